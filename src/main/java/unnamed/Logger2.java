/*
 * Decides which top-screen badges to show by comparing the server's dates with the dates saved
 * when each badge was last seen, then builds a javascript: URL that passes the chosen badges to
 * the page. createSavedDate must run first, because it sets the badge flags on the BadgeInfo that
 * getEvaluateScript reads later. It also returns the snapshot that markFavoriteSeen or
 * markAllInfoSeen store. Dates are compared as plain strings, so they must share one fixed-width
 * format for text order to match time order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import dravivik.model.topbadge.BadgeInfo;
import dravivik.model.topbadge.SavedBadgeDate;

/**
 * トップ画面のバッジの既読日時を記録し、バッジを表示するスクリプトを作る。
 */
public class Logger2 {

	/**
	 * サーバのバッジ日時と既読日時を比べてバッジを付けるかを設定し、
	 * 今回の日時（既読にする時に保存する値）を返す。
	 *
	 * @param info サーバから受け取ったバッジ情報
	 * @return 今回のバッジ日時
	 */
	public static SavedBadgeDate createSavedDate(BadgeInfo info) {
		SavedBadgeDate current = new SavedBadgeDate();
		// The favorite date is the newest of the three favorite sources, and null sources are
		// skipped: latest(null, "B") gives "B".
		current.setCompareFavDateStr(latest(latest(info.getFavChirashi(), info.getFavMinichira()), info.getFavOshirase()));
		current.setCompareAllOshiraseDateStr(info.getAllOshirase());

		SavedBadgeDate favSeen = PreferenceHelper.getTopBadgeDate();
		SavedBadgeDate allInfoSeen = PreferenceHelper.getOshiraseBadgeDate();
		// When no snapshot has been saved, the badge counts as never seen, so any non-empty
		// current date shows it.
		info.setShouldAddFavBadge(isNewer(current.getCompareFavDateStr(),
				favSeen == null ? null : favSeen.getCompareFavDateStr()));
		info.setShouldAddAllOshiraseBadge(isNewer(current.getCompareAllOshiraseDateStr(),
				allInfoSeen == null ? null : allInfoSeen.getCompareAllOshiraseDateStr()));
		return current;
	}

	/**
	 * お気に入りのバッジを既読にする。
	 */
	public static void markFavoriteSeen(SavedBadgeDate current) {
		if (current != null) {
			PreferenceHelper.setTopBadgeDate(current);
		}
	}

	/**
	 * 全体お知らせのバッジを既読にする。
	 */
	public static void markAllInfoSeen(SavedBadgeDate current) {
		if (current != null) {
			PreferenceHelper.setOshiraseBadgeDate(current);
		}
	}

	/**
	 * 表示するバッジをトップ画面に通知するスクリプトを返す。
	 * 例: javascript:SHUFOOAPP_ASP.BADGE(["favorite","allinfo"])
	 */
	public static String getEvaluateScript(BadgeInfo info) {
		List<String> badges = new ArrayList<String>();
		if (info.isShouldAddFavBadge()) {
			badges.add("\"favorite\"");
		}
		// The all-info badge is added only for logged-in users, even when its flag is set.
		if (AppState.getInstance().isLoggedIn() && info.isShouldAddAllOshiraseBadge()) {
			badges.add("\"allinfo\"");
		}
		LaunchNavigator.addInboxBadge(info, AppState.getInstance().isLoggedIn(), badges);
		return "javascript:SHUFOOAPP_ASP.BADGE([" + StringUtils.join(badges, ",") + "])";
	}

	/**
	 * 店舗詳細の取得日時（HTTPのDateヘッダ）を記録する。
	 */
	public static void record(String date) {
		PreferenceHelper.getInstance().putString(PreferenceHelper.getAppContext(),
				AppConstants.footerChirashiDateKey, date);
	}

	/**
	 * 日時文字列の新しい方を返す（同じ書式の文字列を比べる）。
	 */
	public static String latest(String a, String b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		// On a tie, a is returned. With differing widths the text order misleads: "9" beats "10".
		// This is why the format must be fixed-width.
		return a.compareTo(b) >= 0 ? a : b;
	}

	/**
	 * current が seen より新しければ true を返す。
	 */
	public static boolean isNewer(String current, String seen) {
		// An empty current date never counts as newer. An equal date is not newer either, so the
		// badge clears once that date is saved.
		return !StringUtils.isEmpty(current) && (seen == null || current.compareTo(seen) > 0);
	}
}
