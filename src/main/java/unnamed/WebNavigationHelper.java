/*
 * Static helpers for in-app WebView screens: loadUrl enables cookies before each load, release
 * flushes them and resetSession drops session cookies. handleUrl intercepts the close and top
 * schemes, marks the tutorial done when the intent flags it, and reopens the launch screen when
 * the closing activity is the task root, which notifyClosed also does.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * アプリ内WebView画面の共通処理(読み込み、Cookieセッション、画面を閉じた後の遷移)を提供する。
 */
public class WebNavigationHelper {

    /** 画面を閉じてトップに戻るURL */
    public static final String[] topSchemes = {"izumishufooclose://", "izumishufootop://"};

    /**
     * WebViewにURLを読み込む。
     *
     * @param activity 表示中の画面
     * @param webView WebView
     * @param url URL
     */
    public static void loadUrl(Activity activity, WebView webView, String url) {
        // Cookies are accepted first so the loaded page can keep its session.
        initWebSession();
        webView.loadUrl(url);
    }

    /**
     * WebViewでCookieを受け付ける。
     */
    public static void initWebSession() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * WebViewのセッション(Cookie)を保存する。
     */
    public static void release() {
        // flush writes cookies held in memory to persistent storage.
        CookieManager.getInstance().flush();
    }

    /**
     * WebViewのセッション(セッションCookie)を破棄する。
     *
     * @param activity 表示中の画面
     */
    public static void resetSession(Activity activity) {
        // A null callback means the result of the removal isn't reported.
        CookieManager.getInstance().removeSessionCookies(null);
    }

    /**
     * 他画面の結果をWebViewに渡す。
     * ファイル選択等の結果を待つWebViewは無いため、渡すものは無い。
     */
    public static void handleActivityResult(WebView webView, int requestCode, int resultCode, Intent data) {
    }

    /**
     * 戻るキーをWebViewの状態で処理する。
     *
     * @param webView WebView
     * @return WebViewが解放済みで、戻る先が無い場合true
     */
    public static boolean consumeBack(WebView webView) {
        // Returns true only when webView is null; with a live WebView, the caller handles the back
        // key itself.
        return webView == null;
    }

    /**
     * ページの種類によるボタン操作の可否を返す。Webページ(http/https)の場合のみ可能。
     *
     * @param webView WebView
     * @param url 表示中のURL
     * @return 操作可能な場合true
     */
    public static boolean isAllowedFor(WebView webView, String url) {
        // The "http" prefix covers both http and https; other schemes and null give false.
        return url != null && url.startsWith("http");
    }

    /**
     * アプリ用URLを処理する。閉じる/トップへのURLの場合は画面を閉じる(最後の画面であればトップを開く)。
     * チュートリアル画面であればチュートリアル完了を記録する。
     *
     * @param activity 表示中の画面
     * @param webView WebView
     * @param url URL
     * @param fromScreen 呼び出し元画面
     * @return 処理した場合true
     */
    public static boolean handleUrl(Activity activity, WebView webView, String url, String fromScreen) {
        for (String scheme : topSchemes) {
            // url must be non-null here; both schemes get the same handling and are matched by
            // prefix.
            if (url.startsWith(scheme)) {
                // チュートリアルの最後のページから閉じた場合はチュートリアル完了とする
                if (activity.getIntent().getBooleanExtra("INTENT_EXTRA_KEY_IS_TUTORIAL", false)) {
                    SessionInfo.setTutorialDone(activity.getApplicationContext(), true);
                }
                // When this is the task's last activity, the launch screen is started before
                // finish so the app isn't left with no screen.
                if (activity.isTaskRoot()) {
                    openTop(activity);
                }
                activity.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * 画面を閉じる時、呼び出し元画面が既に閉じている(この画面が最後の画面)場合はトップに戻す。
     *
     * @param activity 閉じる画面
     * @param fromScreen 呼び出し元画面
     */
    public static void notifyClosed(Activity activity, String fromScreen) {
        // Both conditions are required, so an empty fromScreen never reopens the top.
        if (!TextUtils.isEmpty(fromScreen) && activity.isTaskRoot()) {
            openTop(activity);
        }
    }

    /**
     * アプリの起動画面からトップを開き直す。
     */
    public static void openTop(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // If the launch activity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
