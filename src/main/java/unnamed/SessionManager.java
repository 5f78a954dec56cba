/*
 * Stores the last pause time in preferences, where zero means none recorded, and treats the
 * session as valid until SESSION_TIMEOUT (1,800,000 ms) has passed.
 */
package unnamed;

/**
 * 画面の一時停止からの経過時間でセッションの有効性を管理する。
 */
public class SessionManager {

	/** セッションのタイムアウト：一時停止からセッションが有効な時間（ミリ秒、30分）。 */
	public static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	/**
	 * 一時停止を記録する。
	 */
	public static void pause() {
		PreferenceHelper.setLastPauseDate(System.currentTimeMillis());
	}

	/**
	 * 一時停止の記録がないか、記録から有効時間内であれば true を返す。
	 */
	public static boolean isLoggedIn() {
		long pauseDate = PreferenceHelper.getLastPauseDate();
		// The comparison is strict: paused at T, the session is still valid at T+29:59 and expired
		// at exactly T+30:00.
		return pauseDate == 0L || System.currentTimeMillis() - pauseDate < SESSION_TIMEOUT;
	}

	/**
	 * 一時停止の記録を消す。
	 */
	public static void clearSession() {
		PreferenceHelper.setLastPauseDate(0L);
	}
}
