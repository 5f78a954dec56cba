/*
 * Adds the app's identifying headers to Apache HttpClient GET requests. The suid is always added.
 * The coid, auth token and ref are added only while the user is logged in.
 */
package unnamed;

import org.apache.http.client.methods.HttpGet;

import dravivik.ShufooAspApp;

/**
 * Apache HttpClientのリクエストに、アプリを識別するヘッダを付ける。付けるヘッダは
 * LaunchNavigator.HeaderInterceptorと同じで、会員のときだけ認証情報を付ける。
 */
public class RequestHelper {

    /**
     * 認証情報を持つ(会員としてログインしている)かどうか。
     */
    public static boolean isAuthEnabled() {
        return AppState.getInstance().isLoggedIn();
    }

    public static void setHeaders(String url, HttpGet request) {
        // The suid is rebuilt on every call by hashing the device ID again.
        request.addHeader("X-IZM-suId", MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext()));
        if (AppState.getInstance().isLoggedIn()) {
            request.addHeader("coid", AppState.getInstance().getCoid());
            request.addHeader("X-IZM-Auth", AppState.getInstance().getAuthToken());
            request.addHeader("X-IZM-Ref", AppState.getInstance().getRef());
        }
    }
}
