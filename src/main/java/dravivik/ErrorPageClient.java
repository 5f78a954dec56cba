/*
 * Shows the error page when a page load fails and wires its reload button. The class extends the
 * activity's inner PageClient, so it must be built with an outer WebViewActivity instance. It
 * keeps that instance so the retry listener can reach the error container and the WebView.
 */
package dravivik;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Page client that shows the error page when loading fails
 */
public class ErrorPageClient extends WebViewActivity.PageClient {
    public final WebViewActivity webViewActivity;

    public ErrorPageClient(WebViewActivity webViewActivity, Activity activity, WebView webView) {
        // PageClient is a non-static inner class of WebViewActivity, so the qualified super call
        // supplies the enclosing instance it needs.
        webViewActivity.super(activity, webView);
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String url) {
        super.onReceivedError(webView, errorCode, description, url);
        // Making the container visible also makes the chrome client's onReceivedTitle replace the
        // page title with the load-error title.
        WebViewActivity.getErrorPageContainer(this.webViewActivity).setVisibility(View.VISIBLE);
        // A new listener is attached on every error, replacing the previous one, so the button
        // does nothing before the first failure.
        WebViewActivity.getErrorReloadButton(this.webViewActivity).setOnClickListener(new ErrorRetryListener(this));
    }
}
