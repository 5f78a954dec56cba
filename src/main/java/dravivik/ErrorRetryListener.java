/*
 * Click handler for the error page's reload button: it hides the error container and reloads the
 * main WebView, both reached through the ErrorPageClient it was built with.
 */
package dravivik;

import android.view.View;

/**
 * Hides the error page and reloads the WebView
 */
public class ErrorRetryListener implements View.OnClickListener {
    public final ErrorPageClient errorPageClient;

    public ErrorRetryListener(ErrorPageClient errorPageClient) {
        this.errorPageClient = errorPageClient;
    }

    @Override
    public void onClick(View v) {
        // The container is hidden before reloading, so a second failure shows it again through
        // ErrorPageClient.onReceivedError.
        WebViewActivity.getErrorPageContainer(this.errorPageClient.webViewActivity).setVisibility(View.GONE);
        WebViewActivity.getWebView(this.errorPageClient.webViewActivity).reload();
    }
}
