/*
 * Typed getters and setters over the app's preference store for pause time, the update-dialog
 * record, login-bonus script data and badge dates, all tied to ShufooAspApp's application context.
 * Object values are stored as Gson JSON strings: saveObject serialises with the object's runtime
 * class, and getSavedObject parses back into the class asked for. Both sides must use the same key
 * and compatible types.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dravivik.ShufooAspApp;
import dravivik.model.topbadge.SavedBadgeDate;

/**
 * プリファレンスの保存を提供する。
 *
 */
public class PreferenceHelper extends PreferenceStore {
	/* static property */
	public static PreferenceHelper instance;

	@Override
	public String getPreferenceName() {
		return null;
	}

	/**
	 * インスタンスを取得する。
	 */
	public static PreferenceHelper getInstance() {
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		return instance;
	}

	/**
	 * Returns null when the key is missing or empty, or when the JSON fails to parse; parse errors
	 * are logged, not thrown.
	 */
	public static <T> T getSavedObject(String key, Class<T> classOfT) {
		// 保存されたデータの文字列表現を取得する
		String savedBadgeDate = PreferenceHelper.getInstance().getString(
				getAppContext(), key, null);
		if (TextUtils.isEmpty(savedBadgeDate)) {
			return null;
		}

		// 保存されている文字列を指定クラスのオブジェクトに変換する
		Gson gson = new Gson();
		T obj = null;
		try {
			obj = gson.fromJson(savedBadgeDate, classOfT);
		} catch (JsonSyntaxException e) {
			DebugLog2.logThrowable(e);
		}
		return obj;
	}

	public static <T> void saveObject(String key, T object) {
		Gson gson = new Gson();
		// object.getClass() throws NullPointerException for a null object, so only non-null values
		// can be saved.
		String str = gson.toJson(object, object.getClass());
		PreferenceHelper.getInstance().putString(
				getAppContext(), key, str);
	}

	/**
	 * applicationcontext を取得する。
	 */
	public static Context getAppContext() {
		return ShufooAspApp.getInstance().getApplicationContext();
	}

	/**
	 * 最後のpause日時を取得する.
	 */
	public static long getLastPauseDate() {
		// 0 when no pause time has been stored.
		return  getInstance().getLong(getAppContext(), "key_last_pause_date", 0L);
	}

	/**
	 * おすすめアプリアップデートダイアログ表示記録を取得する.
	 */
	public static String getRecommendVersionUpDialog() {
		// null when unset, whereas the login-bonus getters default to "".
		return getInstance().getString(getAppContext(),
				"key_recommend_version_up_dialog", null);
	}

	/**
	 * ログインボーナス抽選スクリプト結果を取得する。
	 * @return ログインボーナス抽選スクリプト結果
	 */
	public static String getLoginBonusScriptResult() {
		return getInstance().getString(getAppContext(),
				"key_login_bonus_script_result", "");

	}

	/**
	 * ログインボーナス抽選スクリプト実行した時間を取得する。
	 * @return ログインボーナス抽選スクリプト実行した時間
	 */
	public static String getLoginBonusScriptTime() {
		return getInstance().getString(getAppContext(),
				"key_login_bonus_script_time", "");
	}

	public static SavedBadgeDate getOshiraseBadgeDate() {
		return getSavedObject("oshirase_badge_date",
				SavedBadgeDate.class);
	}

	public static SavedBadgeDate getTopBadgeDate() {
		return getSavedObject("top_badge_date",
				SavedBadgeDate.class);
	}

	/**
	 * 最後のpause日時を設定する.
	 * @param date
	 */
	public static void setLastPauseDate(long date) {
		getInstance().putLong(getAppContext(),
				"key_last_pause_date", date);
	}

	/**
	 * おすすめアプリアップデートダイアログ表示記録.
	 * @param strDate
	 */
	public static void setRecommendVersionUpDialog(String strDate) {
		getInstance().putString(getAppContext(),
				"key_recommend_version_up_dialog", strDate);
	}

	/**
	 * ログインボーナス抽選スクリプト実行結果を設定する。
	 * @param loginBonusScriptResult
	 */
	public static void setLoginBonusScriptResult(String loginBonusScriptResult) {
		getInstance().putString(getAppContext(),
				"key_login_bonus_script_result", loginBonusScriptResult);
	}

	/**
	 * ログインボーナス抽選スクリプト実行した時間を設定する。
	 * @param loginBonusScriptTime
	 */
	public static void setLoginBonusScriptTime(String loginBonusScriptTime) {
		getInstance().putString(getAppContext(),
				"key_login_bonus_script_time", loginBonusScriptTime);
	}

	public static void setOshiraseBadgeDate(SavedBadgeDate badge) {
		saveObject("oshirase_badge_date", badge);
	}

	public static void setTopBadgeDate(SavedBadgeDate badge) {
		saveObject("top_badge_date", badge);
	}
}
