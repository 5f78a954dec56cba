/*
 * Session logic shared by subclasses, which supply clearUserData and clearAuthData. initialize
 * must run first, because refreshState rebinds AppState to the stored appContext. logout clears
 * the session before the user data, and restoreSession rebuilds a session from a three-element
 * snapshot.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

/**
 * ログイン状態を扱うロジックの基底クラス。
 *
 */
public abstract class BaseLogic {
	/* static property */
	public static BaseLogic instance;
	public static Context appContext;

	/**
	 * 処理結果を受け取るコールバック。
	 */
	public interface ResultCallback {
		void onResult(int result);
	}

	/**
	 * 必要な初期化処理を行う。
	 */
	public static void initialize(Context context) {
		// The application context is kept so the static field outlives any screen it came from.
		appContext = context.getApplicationContext();
	}

	/**
	 * 登録しているユーザ情報を削除する。
	 */
	public abstract void clearUserData();

	/**
	 * AppStateクラスに設定されたログイン情報を削除する。
	 */
	public abstract void clearAuthData();

	/**
	 * ログアウト状態にする。
	 */
	public void logout() {
		// The session goes first, then the subclass clears its user data.
		clearSession();
		clearUserData();
	}

	/**
	 * ログイン状態と認証情報を削除する。getAuthInfo()で退避した値はrestoreSession()で戻せる。
	 */
	public void clearSession() {
		// AppState keys are removed first, then the subclass clears its own auth data.
		AppState.getInstance().clear();
		clearAuthData();
	}

	/**
	 * getAuthInfo()で退避したログイン情報(auth, authTime, membersNo)を戻す。
	 *
	 * @param authInfo 退避したログイン情報
	 */
	public void restoreSession(Object[] authInfo) {
		// authInfo must hold at least three Strings, in the order auth, authTime, membersNo; a
		// shorter array throws ArrayIndexOutOfBoundsException and another type throws
		// ClassCastException.
		AppState s = AppState.getInstance();
		s.setAuth((String) authInfo[0]);
		s.setAuthTime((String) authInfo[1]);
		s.setMembersNo((String) authInfo[2]);
		// 退避時に未ログイン(認証情報なし)なら未ログインのまま
		if (!TextUtils.isEmpty((String) authInfo[0])) {
			// With auth "" after clearSession, the values are written back but the state stays at
			// 0, so isLoggedIn() is false.
			s.setLoginState(1);
		}
	}

	/**
	 * 保存されているログイン状態を読み直す。
	 */
	public void refreshState() {
		// If initialize was never called, appContext is null and the next preference access fails.
		AppState.getInstance().init(appContext);
	}

	/**
	 * ログイン失敗の結果を設定する。
	 *
	 * @param code 結果コード
	 * @param message エラーメッセージ
	 */
	public void setErrorResult(String code, String message) {
		AppState s = AppState.getInstance();
		// The code is not stored; only state 2 and the message are saved.
		s.setLoginState(2);
		s.setErrorDetail(message);
	}

	/**
	 * 起動時のページかどうかを調べるためのURLのパターンを取得する。(#以降を除いたURL)
	 *
	 * @param url URL
	 * @return パターン
	 */
	public String getUrlPattern(String url) {
		// "page.html#top" gives "page.html", a URL without '#' comes back unchanged, and "#top"
		// gives ""; a null url throws.
		int index = url.indexOf('#');
		if (index < 0) {
			return url;
		}
		return url.substring(0, index);
	}

	/**
	 * HTTP認証を要求された場合、WebViewに保存されている認証情報があれば使用する。
	 */
	public void handleHttpAuth(WebView view, HttpAuthHandler handler, String host, String realm) {
		String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
		// If the name or the password is missing, the request is cancelled, so the page gets the
		// auth failure and the user is not asked.
		if (credentials != null && credentials[0] != null && credentials[1] != null) {
			handler.proceed(credentials[0], credentials[1]);
		} else {
			handler.cancel();
		}
	}
}
