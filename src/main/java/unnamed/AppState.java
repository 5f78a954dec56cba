/*
 * Singleton over the default SharedPreferences. init must run before any getter or setter, because
 * every access builds the preferences from mContext. Absent strings read as empty and an absent
 * login state as 0. Writes use apply(), and clear() removes the login keys but keeps the area ID.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;

/**
 * ログイン状態・会員情報を保持する。値はデフォルトのプリファレンスに保存する。
 */
public class AppState {
	/* static property */
	public static AppState instance;

	/** 会員の coid */
	private static final String KEY_COID = "key_asp_new_coid_izumi";
	/** 認証トークン */
	private static final String KEY_AUTH_TOKEN = "key_asp_auth_token_izumi";
	/** リフレッシュトークン */
	private static final String KEY_REFRESH_TOKEN = "key_asp_refresh_token_izumi";
	private static final String KEY_AUTH = "key_asp_auth_izumi";
	private static final String KEY_AUTH_TIME = "key_asp_auth_time_izumi";
	private static final String KEY_MEMBERS_NO = "key_asp_members_no_izumi";
	private static final String KEY_LOGIN_STATE = "key_asp_login_state_izumi";
	private static final String KEY_ERROR_DETAIL = "key_asp_error_detail_izumi";
	private static final String KEY_PASSWORD_CHANGE_FLAG = "key_asp_password_change_flag_izumi";
	private static final String KEY_AREA_ID = "key_asp_area_id_izumi";

	/** 状態を読み書きするコンテキスト */
	private Context mContext;

	/**
	 * インスタンスを取得する。
	 */
	public static AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	/**
	 * 状態の保存先を設定する。
	 */
	public void init(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not keep
		// a screen alive.
		mContext = context.getApplicationContext();
	}

	private SharedPreferences getPreferences() {
		// mContext is null until init runs, and this lookup then fails.
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	private String getString(String key) {
		return getPreferences().getString(key, "");
	}

	private void putString(String key, String value) {
		// apply() writes to disk asynchronously, but a read right after already sees the new
		// value.
		getPreferences().edit().putString(key, value).apply();
	}

	/**
	 * ログイン中であれば true を返す。
	 */
	public boolean isLoggedIn() {
		// Only state 1 counts: 0 (never set) and 2 (failed) both read as logged out.
		return getLoginStatus() == 1;
	}

	/**
	 * ログイン状態を設定する（1: ログイン中、2: ログイン失敗）。
	 */
	public void setLoginState(int state) {
		getPreferences().edit().putInt(KEY_LOGIN_STATE, state).apply();
	}

	public int getLoginStatus() {
		return getPreferences().getInt(KEY_LOGIN_STATE, 0);
	}

	/**
	 * ログイン失敗の詳細を取得する。
	 */
	public String getErrorDetail() {
		return getString(KEY_ERROR_DETAIL);
	}

	public void setErrorDetail(String errorDetail) {
		putString(KEY_ERROR_DETAIL, errorDetail);
	}

	/**
	 * ログイン情報をすべて削除する。
	 */
	public void clear() {
		// KEY_AREA_ID is not in this list, so the area ID survives logout.
		removeKeys(new String[] {KEY_COID, KEY_AUTH_TOKEN, KEY_REFRESH_TOKEN, KEY_AUTH, KEY_AUTH_TIME,
				KEY_MEMBERS_NO, KEY_LOGIN_STATE, KEY_ERROR_DETAIL, KEY_PASSWORD_CHANGE_FLAG});
	}

	/**
	 * 指定のキーの値を削除する。
	 */
	public void removeKeys(String[] keys) {
		// One editor and one apply() for all keys, so they are removed together; an empty array
		// changes nothing.
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}

	public String getAuth() {
		return getString(KEY_AUTH);
	}

	public void setAuth(String auth) {
		putString(KEY_AUTH, auth);
	}

	public String getAuthTime() {
		return getString(KEY_AUTH_TIME);
	}

	public void setAuthTime(String authTime) {
		putString(KEY_AUTH_TIME, authTime);
	}

	public String getMembersNo() {
		return getString(KEY_MEMBERS_NO);
	}

	public void setMembersNo(String membersNo) {
		putString(KEY_MEMBERS_NO, membersNo);
	}

	/**
	 * No method in this class writes KEY_COID; here it is only read and cleared.
	 */
	public String getCoid() {
		return getString(KEY_COID);
	}

	public String getAuthToken() {
		return getString(KEY_AUTH_TOKEN);
	}

	/**
	 * Writes KEY_AUTH_TOKEN, the key getAuthToken reads, despite the differing names.
	 */
	public void setAccessToken(String token) {
		putString(KEY_AUTH_TOKEN, token);
	}

	/**
	 * Reads the refresh token written by setRefreshToken.
	 */
	public String getRef() {
		return getString(KEY_REFRESH_TOKEN);
	}

	public void setRefreshToken(String token) {
		putString(KEY_REFRESH_TOKEN, token);
	}

	public void setPasswordChangeFlag(String flag) {
		putString(KEY_PASSWORD_CHANGE_FLAG, flag);
	}

	/**
	 * 端末IDを取得する。
	 */
	public String getDeviceId() {
		// A new VersionHelper reads the value on each call; nothing is cached here.
		return new VersionHelper().read(mContext);
	}

	/**
	 * お知らせ取得に使う地域コードを取得する。
	 */
	public String getAreaId() {
		return getString(KEY_AREA_ID);
	}

	/**
	 * 通知が許可されていれば true を返す。
	 */
	public boolean isPushEnabled() {
		// Asks the system on each call; the answer is not stored in preferences.
		return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
	}
}
