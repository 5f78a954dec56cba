/*
 * Gives the notice-list screen class and formats a listing period with the separator from
 * MenuHelper.
 */
package unnamed;

import dravivik.IzumiOshiraseListActivity;

/**
 * お知らせ一覧の画面クラスと表示形式
 */
public class AppUtils {

	/**
	 * お知らせ一覧として開く画面(メッセージBOXボタンのあるもの)
	 */
	public static Class<?> getOshiraseListActivityClass() {
		return IzumiOshiraseListActivity.class;
	}

	/**
	 * 掲載期間を「開始 〜 終了」の形式にする
	 */
	public static String formatPeriod(String start, String end) {
		// formatPeriod("A", "B") yields "A <separator> B"; the separator becomes part of the
		// format string, so a % in it would be read as a format specifier.
		return String.format("%s " + MenuHelper.getPeriodSeparator() + " %s", start, end);
	}
}
