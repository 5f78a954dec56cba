/*
 * Reads and writes the tutorial-done flag in default shared preferences, and judges the web
 * session by whether AppState holds a non-empty auth token; clear resets both.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * チュートリアルの完了状態とWebのセッション状態を提供する。
 */
public class SessionInfo {

	/** チュートリアル完了フラグ */
	private static final String KEY_TUTORIAL_DONE = "key_tutorial_done";

	/**
	 * チュートリアルが完了していれば true を返す。
	 */
	public static boolean isTutorialDone(Context context) {
		// Returns false when the flag was never written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_TUTORIAL_DONE, false);
	}

	/**
	 * チュートリアルの完了を記録する。
	 */
	public static void setTutorialDone(Context context, boolean done) {
		// apply writes to disk asynchronously, but a read right after already sees the new value
		// in memory.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_TUTORIAL_DONE, done).apply();
	}

	/**
	 * 認証トークンを持っていれば true を返す。
	 */
	public static boolean isSessionActive() {
		return !TextUtils.isEmpty(AppState.getInstance().getAuthToken());
	}

	/**
	 * チュートリアルの完了状態とログイン情報を消す。
	 */
	public static void clear(Context context) {
		setTutorialDone(context, false);
		AppState.getInstance().clear();
	}
}
