/*
 * Sends mailto, tel, geo and market URLs to outside apps and switches whether a WebView accepts
 * taps. handleExternal checks the prefix list and hands matches to openUrl, which starts an
 * ACTION_VIEW intent and ignores the case where no app can open it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * WebViewの外(外部アプリ)で開くURLを処理する。
 */
public class ExternalUrlHandler {

    /** 外部アプリで開くスキーム(メーラー、電話、地図、Google Play) */
    public static final String[] externalSchemes = {"mailto:", "tel:", "geo:", "market:"};

    /**
     * 外部アプリで開くURLであれば開く。
     *
     * @param context コンテキスト
     * @param url URL
     * @return 外部アプリで開いた(開くべきURLだった)場合true
     */
    public static boolean handleExternal(Context context, String url) {
        // A null URL counts as not external and is left to the caller.
        if (url == null) {
            return false;
        }
        for (String scheme : externalSchemes) {
            // Prefix matching is case-sensitive, so "MAILTO:" does not match and stays in the
            // WebView.
            if (url.startsWith(scheme)) {
                // Returns true even when no app can open the URL, because openUrl swallows that
                // failure.
                openUrl(context, url);
                return true;
            }
        }
        return false;
    }

    /**
     * URLを外部アプリで開く。
     *
     * @param context コンテキスト
     * @param url URL
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as the application, start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 開けるアプリが無い場合は何もしない
        }
    }

    /**
     * WebViewのタップ受付を切り替える。
     *
     * @param webView WebView
     * @param active 受け付ける場合true
     */
    public static void setWebViewActive(WebView webView, boolean active) {
        if (webView == null) {
            return;
        }
        // Disabling both enabled and clickable stops the WebView from taking taps; a null view is
        // simply ignored.
        webView.setEnabled(active);
        webView.setClickable(active);
    }
}
