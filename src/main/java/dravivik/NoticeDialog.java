package dravivik;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.ExternalUrlHandler;
import unnamed.LoginLogic;
import unnamed.PageState;
import unnamed.UrlFilter;

/**
 * Shows a notice page in a WebView, full screen or at a fixed size, or a message when no page is
 * available.
 */
public class NoticeDialog extends Dialog {
    public static boolean isDebug;
    public static boolean isLogging;
    public Context context;
    public int height;
    public NoticeHost host;
    public boolean isLinkNavigated;
    public PageState pageState = new PageState();
    public int width;

    public interface NoticeHost {
        void onHostDismissed();
    }

    public NoticeDialog(Context context, int width, int height) {
        super(context, R.style.NoticeDialogTheme);
        this.context = context;
        this.width = width;
        this.height = height;
        // Only a context that implements NoticeHost hears about dismissal; otherwise dismissal
        // notifies no one.
        if (context instanceof NoticeHost) {
            this.host = (NoticeHost) context;
        } else {
            this.host = null;
        }
    }

    private void onDismissed(DialogInterface dialogInterface) {
        if (this.host != null) {
            this.host.onHostDismissed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isShowing()) {
            WebView webView = (WebView) findViewById(R.id.noticeView);
            // Back on key down steps back through the notice's own history. With no history it
            // falls through to the default handling.
            if (event.getAction() == 0 && keyCode == 4 && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        // Content and listeners are set after super.show(), so they are rebuilt on every show.
        setContentView(R.layout.notice_dialog);
        // A width or height of 0 means match parent in both directions.
        if (this.width == 0 || this.height == 0) {
            getWindow().setLayout(-1, -1);
        } else {
            getWindow().setLayout(this.width, this.height);
        }
        setOnDismissListener(dialogInterface -> {
            onDismissed(dialogInterface);
        });
        ((ImageView) findViewById(R.id.noticeCloseButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog.this.dismiss();
            }
        });
        WebView webView = (WebView) findViewById(R.id.noticeView);
        // true also clears disk files, so each show fetches the notice anew.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(LoginLogic.getInstance().buildUserAgent(userAgent));
        if (AppConfig.debugEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("user agent:");
            sb.append(userAgent);
        }
        // only links the user actually touched are opened outside the dialog
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch arms the flag; the next URL change consumes it.
                NoticeDialog.this.isLinkNavigated = true;
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Blocked URLs are dropped before the touch flag is checked, so the flag stays
                // armed.
                boolean error = UrlFilter.isBlocked(url);
                if (error) return true;
                // A navigation with no touch since the last one, such as a redirect, loads inside
                // the dialog.
                if (!NoticeDialog.this.isLinkNavigated) {
                    return false;
                }
                NoticeDialog.this.isLinkNavigated = false;

                if (ExternalUrlHandler.handleExternal(context, url)) {
                    return true;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setData(uri);
                intent.setAction("android.intent.action.VIEW");
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
                intent.setFlags(268435456);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        });
        ApiResponse response;
        response = pageState.load(context);
        // A null response shows the message and hides the WebView.
        if (response == null) {
            findViewById(R.id.noticeMessage).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.noticeMessage).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(response.getUrl());
        }
        ShufooAspApp.getInstance().trackScreenById(R.string.screen_info_modal_dialog);
    }
}
