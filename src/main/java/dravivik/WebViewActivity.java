/*
 * Hosts a full-screen WebView with a header title, footer back/forward/reload/open-in-browser
 * buttons and an optional video overlay shown before the page. Static launch helpers pack a URL
 * and flags into Intent extras; onCreate reads the same keys back, configures window, buttons and
 * WebView settings, installs the PageClient and an anonymous WebChromeClient, and loads the URL.
 * PageClient sends each navigation through a chain of handlers and refreshes the footer buttons
 * when a page finishes. The chrome client swaps the content view for HTML fullscreen video and
 * handles popup windows, geolocation prompts and titles. releaseWebView destroys the WebView and
 * nulls the field, so any code that dereferences mainWebView must run before closeActivity or
 * onDestroy.
 */
package dravivik;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.AppConstants;
import unnamed.AppLifecycle;
import unnamed.AppState;
import unnamed.AlertDialogHelper;
import unnamed.DebugLog2;
import unnamed.DeepLinkHandler;
import unnamed.ExternalUrlHandler;
import unnamed.FavoriteTask;
import unnamed.LoginLogic;
import unnamed.MenuHelper;
import unnamed.PermissionUtils;
import unnamed.PushRegistrar;
import unnamed.RequestHeaderBridge;
import unnamed.SessionInfo;
import unnamed.TimeoutWebViewClient;
import unnamed.UrlFilter;
import unnamed.WebNavigationHelper;

/**
 * Web view activity class<br>
 * WebView Activity
 */
public class WebViewActivity extends ShufooBaseActivity implements View.OnClickListener {
    /**
     * Authentication parameter SUID<br>
     * Authentication parameter SUID
     */
    public static String suidParam = "suid";
    /**
     * Authentication parameter cooperation id<br>
     * Authentication parameter cooperationId
     */
    public static String cooperationIdParam = "cooperationId";
    /**
     * Authentication parameter login status<br>
     * Authentication parameter loginStatus
     */
    public static String loginStatusParam = "loginStatus";
    /**
     * Authentication parameter login value<br>
     * Value during login
     */
    public static String loginValue = "login";
    /**
     * Authentication parameter logout value <br>
     * Value during logout
     */
    public static String logoutValue = "logout";
    /**
     * Caller screen<br>
     * Caller screen ID
     */
    public String fromScreen;
    /**
     * Reload button valid/invalid mode <br>
     * disable mode for reload button
     */
    public boolean reloadDisabled;
    /**
     * Browser action button valid/invalid mode<br>
     * disable mode for browser action button
     */
    public boolean browserActDisabled;
    /**
     * Window width<br>
     * Configuration for Land/Port screen
     */
    public int screenWidth;
    /**
     * Window height<br>
     * Configuration for Land/Port screen
     */
    public int screenHeight;
    /**
     * Push type the screen was opened with; the notification list is opened on close when set<br>
     *
     */
    public String pushType;
    /**
     * Set in onCreate to an ErrorPageClient; onDestroy cancels its timeout timer, guarded by a
     * null check in case onCreate stopped before this was assigned.
     */
    public PageClient pageClient;
    /**
     * WebView title <br>
     * WebView title
     */
    public TextView titleView;

    /**
     * Footer back button; it stays disabled from onCreate until onPageFinished finds history to go
     * back to.
     */
    public ImageView backButton;
    /**
     * Opens the current URL outside the app after a confirm dialog; onCreate hides it when the
     * start URL's fragment carries AppConstants.hideFragment.
     */
    public ImageView actionButton;
    /**
     * Footer forward button; enabled only when the WebView reports forward history in
     * onPageFinished.
     */
    public ImageView forwardButton;
    /**
     * Footer reload button; reloadDisabled keeps it disabled on every page regardless of history.
     */
    public ImageView reloadButton;
    /**
     * ChromeClient for connecting with parent<br>
     * ChromeClient handing page's connection with Parent
     */
    public WebChromeClient chromeClient = null;

    /**
     * Looked up lazily on the first fullscreen request and reinstalled as the content view when
     * fullscreen ends.
     */
    public RelativeLayout rootLayout;

    /**
     * A new black FrameLayout is created on each fullscreen request and becomes the whole content
     * view while the custom view is shown.
     */
    public FrameLayout customViewHolder;
    /**
     * Supplied by the WebView with the fullscreen view; onHideCustomView invokes it so the page
     * learns fullscreen has ended.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Non-null exactly while a fullscreen custom view is shown; the chrome client and the back key
     * use it as the fullscreen flag.
     */
    public View customView;
    /**
     * Shown by ErrorPageClient on load failure and hidden before any reload; while visible, page
     * titles are replaced by the error title.
     */
    public View errorPageContainer;

    /**
     * Reload button inside the error page; it gets its click listener only once an error has
     * occurred.
     */
    public TextView errorReloadButton;
    /**
     * Visible from onPageStarted until onPageFinished.
     */
    public View progressBar;
    /**
     * Set by playGatchVideo and set back to null when playback completes, is skipped, or the
     * WebView is released; onPause and onResume skip it when null.
     */
    public VideoView videoView;
    // 1: gatch video is playing, 2: result video is playing
    public int videoState;

    /**
     * Returned by the main WebView's touch listener in gatch mode: true consumes every touch so
     * the hidden page cannot react under the video, and false, set when the video ends or is
     * skipped, lets touches reach the page.
     */
    public boolean touchEnabled = true;

    /**
     * Main browser view; null after releaseWebView, after which canGoBackWeb, canGoForwardWeb and
     * the footer handlers can no longer be used.
     */
    public WebView mainWebView;
    /**
     * Handed to WebNavigationHelper.handleActivityResult; shouldOverrideUrlLoading clears it
     * before each deep-link check and points it at the main WebView when a deep link is handled.
     */
    public WebView popupWebView;

    /**
     * Static accessors that let the inner and anonymous classes and ErrorPageClient reach instance
     * state; each setter returns the value it just stored.
     */
    public static WebView setPopupWebView (WebViewActivity instance, WebView view) {
        instance.popupWebView = view;
        return view;
    }

    /**
     * Delegates to canGoBackWeb, which dereferences mainWebView, so it is usable only before the
     * WebView is released.
     */
    public static boolean isBackEnabled (WebViewActivity instance) {
        return instance.canGoBackWeb();
    }

    public static ImageView getBackButton (WebViewActivity instance) {
        return instance.backButton;
    }

    /**
     * Same as isBackEnabled but for forward history.
     */
    public static boolean isForwardEnabled (WebViewActivity instance) {
        return instance.canGoForwardWeb();
    }

    public static ImageView getForwardButton (WebViewActivity instance) {
        return instance.forwardButton;
    }

    public static boolean isReloadDisabled (WebViewActivity instance) {
        return instance.reloadDisabled;
    }

    public static ImageView getReloadButton (WebViewActivity instance) {
        return instance.reloadButton;
    }

    /**
     * Goes through disableButton, which ignores a null button, so callers need no null checks.
     */
    public static void setButtonDisabled (WebViewActivity instance, ImageView button) {
        instance.disableButton(button);
    }

    /**
     * Goes through enableButton, which also reattaches this activity as the click listener.
     */
    public static void setButtonEnabled (WebViewActivity instance, ImageView button) {
        instance.enableButton(button);
    }

    public static TextView getErrorReloadButton (WebViewActivity instance) {
        return instance.errorReloadButton;
    }

    public static boolean isBrowserActDisabled (WebViewActivity instance) {
        return instance.browserActDisabled;
    }

    public static ImageView getActionButton (WebViewActivity instance) {
        return instance.actionButton;
    }

    public static VideoView getVideoView (WebViewActivity instance) {
        return instance.videoView;
    }

    public static int getVideoState (WebViewActivity instance) {
        return instance.videoState;
    }

    /**
     * Stores the playback phase used by the completion listener: 1 while the first clip plays, 2
     * while the follow-up clip plays.
     */
    public static int setVideoState (WebViewActivity instance, int state) {
        instance.videoState = state;
        return state;
    }

    public static TextView getTitleView (WebViewActivity instance) {
        return instance.titleView;
    }

    public static View getCustomView (WebViewActivity instance) {
        return instance.customView;
    }

    public static View setCustomView (WebViewActivity instance, View view) {
        instance.customView = view;
        return view;
    }

    public static RelativeLayout getRootLayout (WebViewActivity instance) {
        return instance.rootLayout;
    }

    public static RelativeLayout setRootLayout (WebViewActivity instance, RelativeLayout layout) {
        instance.rootLayout = layout;
        return layout;
    }

    public static FrameLayout getCustomViewHolder (WebViewActivity instance) {
        return instance.customViewHolder;
    }

    public static FrameLayout setCustomViewHolder (WebViewActivity instance, FrameLayout layout) {
        instance.customViewHolder = layout;
        return layout;
    }

    public static WebChromeClient.CustomViewCallback getCustomViewCallback (WebViewActivity instance) {
        return instance.customViewCallback;
    }

    public static WebChromeClient.CustomViewCallback setCustomViewCallback (WebViewActivity instance, WebChromeClient.CustomViewCallback callback) {
        instance.customViewCallback = callback;
        return callback;
    }

    /**
     * Read by the touch listener installed in gatch mode; see touchEnabled for what true and false
     * mean.
     */
    public static boolean isTouchEnabled (WebViewActivity instance) {
        return instance.touchEnabled;
    }

    public static boolean setTouchEnabled (WebViewActivity instance, boolean flag) {
        instance.touchEnabled = flag;
        return flag;
    }

    public static View getProgressBar (WebViewActivity instance) {
        return instance.progressBar;
    }

    public static String getFromScreen (WebViewActivity instance) {
        return instance.fromScreen;
    }

    public static View getErrorPageContainer (WebViewActivity instance) {
        return instance.errorPageContainer;
    }

    public static WebView getWebView (WebViewActivity instance) {
        return instance.mainWebView;
    }

    /**
     * Tears down the main WebView and any playing video; closeActivity and onDestroy both call it,
     * so it must tolerate running twice.
     */
    public final void releaseWebView() {
        if (mainWebView != null) {
            // The view is removed from its parent before destroy, so the layout no longer holds a
            // destroyed WebView.
            ViewGroup parent = (ViewGroup) mainWebView.getParent();
            if (parent != null) {
                parent.removeView(mainWebView);
            }

            // Loading is stopped and cache, form data and history are cleared before the clients
            // are detached and the view is destroyed.
            mainWebView.stopLoading();
            mainWebView.clearCache(true);
            mainWebView.clearFormData();
            mainWebView.clearHistory();
            // Detaching both clients keeps PageClient and the chrome client from receiving
            // callbacks into this activity after destruction.
            mainWebView.setWebViewClient(null);
            mainWebView.setWebChromeClient(null);
            unregisterForContextMenu(mainWebView);
            mainWebView.removeAllViews();
            mainWebView.destroy();
            // 元に戻して解放状況を示すことで多重呼び出し回避
            mainWebView = null;
        }

        // The video is released here too, so closing the screen during the intro clip stops
        // playback.
        if(videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }

    }

    /**
     * Common process for WebView and motion movie player. Release resources.<br>
     *
     */
    public void releaseResources() {
    	// Release WebView
        releaseWebView();
    }


    /**
     * Click handler of the skip button; does the same as the end of the second clip in
     * playGatchVideo: reveals the web layout, hides the video layout, lets touches reach the page
     * again and stops playback.
     */
    private void skipVideo(View view){
        View webView = findViewById(R.id.topWebLayout);
        webView.setAlpha(1);
        View videoViewLayout = findViewById(R.id.videoViewLayout);
        videoViewLayout.setAlpha(0);
        // false makes the WebView's touch listener stop consuming events, so the page becomes
        // interactive.
        touchEnabled = false;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    /**
     * Start activity with specified URL and push type<br>
     *
     * @param context The caller activity context
     * @param url Loading URL
     * @param pushType Push type
     */
    public static void launchWithPushType(final Activity context, final String url, String pushType) {
        // Every launch helper stores the URL under "WEBVIEW_URL", the key onCreate reads; the
        // other keys must also match those onCreate reads or the flag silently falls back to its
        // default.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        // onCreate stores this in pushType; closeActivity then opens the notification list when it
        // is non-empty.
        intent.putExtra("PUSH_TYPE", pushType);
        context.startActivity(intent);
    }

    /**
     * Start activity with specified url and reload parameters<br>
     *
     * @param context The caller activity context
     * @param url Loading URL
     * @param reloadDisabled Reload disabled
     * @param browserActDisabled Browser action disabled
     */
    public static void launchWithReloadOptions(final Activity context, final String url,
                                               final boolean reloadDisabled, final boolean browserActDisabled) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        // onCreate reads both flags with a default of false, so launches that omit them get both
        // buttons enabled.
        intent.putExtra("INTENT_EXTRA_KEY_RELOAD_DISABLED", reloadDisabled);
        intent.putExtra("INTENT_EXTRA_KEY_BROWSER_ACT_DISABLED", browserActDisabled);
        context.startActivity(intent);
    }

    /**
     * Start activity with specified url, reload and from screen parameter<br>
     *
     * @param context The caller activity context
     * @param url     Loading URL
     * @param reloadDisabled Reload disabled
     * @param browserActDisabled Browser action disabled
     * @param fromScreen Caller from screen
     */
    public static void launchWithFromScreen(final Activity context, final String url,
                                               final boolean reloadDisabled, final boolean browserActDisabled, String fromScreen) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        intent.putExtra("INTENT_EXTRA_KEY_RELOAD_DISABLED", reloadDisabled);
        intent.putExtra("INTENT_EXTRA_KEY_BROWSER_ACT_DISABLED", browserActDisabled);
        // Read into fromScreen and later passed to WebNavigationHelper.handleUrl and notifyClosed.
        intent.putExtra("INTENT_EXTRA_KEY_FROM_SCREEN", fromScreen);
        context.startActivity(intent);
    }

    /**
     * Start activity with request no parameter<br>
     *
     * @param context The caller activity context
     * @param url WebView's opening url
     * @param requestCode RequestCode parameter
     */
    public static void launchForResult(final Activity context, final String url, final int requestCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        // The caller receives the result through its own onActivityResult with this request code.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Start activity with request code & other parameters<br>
     *
     * @param context Activity context
     * @param url Displayed URL
     * @param requestCode Request code
     * @param screenId Caller screen id
     * @param isUsingStatusBar Use status bar
     * @param hideHeader Hide header
     * @param hideFooter Hide footer
     */
    public static void launchForResultWithFlags(final Activity context,
                                                final String url,
                                                final int requestCode,
                                                String screenId,
                                                boolean isUsingStatusBar,
                                                boolean hideHeader,
                                                boolean hideFooter) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        intent.putExtra("INTENT_EXTRA_KEY_FROM_SCREEN", screenId);
        // When true, onCreate switches to a white status bar with dark icons before inflating the
        // layout.
        intent.putExtra("INTENT_EXTRA_KEY_SET_STATUS_BAR_COLOR", isUsingStatusBar);
        intent.putExtra("INTENT_EXTRA_KEY_HIDE_HEADER", hideHeader);
        intent.putExtra("INTENT_EXTRA_KEY_HIDE_FOOTER", hideFooter);

        context.startActivityForResult(intent, requestCode);
    }

    public static void launchTutorial(final Activity context,
                                      final String url,
                                      final int requestCode,
                                      boolean isTutorial,
                                      boolean isUsingStatusBar,
                                      boolean hideHeader,
                                      boolean hideFooter) {
        // Same flags as launchForResultWithFlags plus the tutorial flag, which makes onCreate show
        // the splash background and request permissions until the tutorial is done.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        intent.putExtra("INTENT_EXTRA_KEY_IS_TUTORIAL", isTutorial);
        intent.putExtra("INTENT_EXTRA_KEY_SET_STATUS_BAR_COLOR", isUsingStatusBar);
        intent.putExtra("INTENT_EXTRA_KEY_HIDE_HEADER", hideHeader);
        intent.putExtra("INTENT_EXTRA_KEY_HIDE_FOOTER", hideFooter);

        context.startActivityForResult(intent, requestCode);
        // The caller finishes right after launching, so it is not left under this screen.
        context.finish();
    }

    /**
     * Start activity with authentication parameter and request code<br>
     *
     * @param context Activity context
     * @param url WebViewの遷移先URL<br>
     * @param requestCode Request code
     */
    public static void launchWithLoginParams(final Activity context,
                                             final String url, final int requestCode) {
        // Builds the URL with three query parameters that report the login state to the page, then
        // starts for result.
        Intent intent = new Intent(context, WebViewActivity.class);

        Uri.Builder sb = Uri.parse(url).buildUpon();
        // 認証
        AppState appState = AppState.getInstance();
        // suid is appended in both branches; only cooperationId and loginStatus depend on the
        // login state.
        sb.appendQueryParameter(suidParam, MenuHelper.getSuid(context));
        // Logged in or with an active session, the members number and "login" are sent; otherwise
        // an empty cooperationId and "logout". For a URL with no query in the logged-out case the
        // result ends in ?suid=<id>&cooperationId=&loginStatus=logout.
        if(AppState.getInstance().isLoggedIn() || SessionInfo.isSessionActive()) {
            sb.appendQueryParameter(cooperationIdParam, appState.getMembersNo());
            sb.appendQueryParameter(loginStatusParam, loginValue);
        }
        else {
            sb.appendQueryParameter(cooperationIdParam, "");
            sb.appendQueryParameter(loginStatusParam, logoutValue);
        }

        intent.putExtra("WEBVIEW_URL", sb.build().toString());

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch for the gatch flow: header and footer hidden, and the gatch flag makes onCreate cover
     * the page with the video overlay and play the clips picked by videoType and imageType.
     */
    public static void launchGatch(final Activity context,
                                   final String url,
                                   String videoType,
                                   String imageType,
                                   String point) {
        Intent intent = new Intent(context, WebViewActivity.class);

        intent.putExtra("WEBVIEW_URL", url);
        intent.putExtra("INTENT_EXTRA_KEY_HIDE_HEADER", true);
        intent.putExtra("INTENT_EXTRA_KEY_HIDE_FOOTER", true);
        intent.putExtra("INTENT_EXTRA_KEY_GATCH", true);
        intent.putExtra("INTENT_EXTRA_KEY_GATCH_VIDEO_TYPE", videoType);
        intent.putExtra("INTENT_EXTRA_KEY_GATCH_IMAGE_TYPE", imageType);
        intent.putExtra("INTENT_EXTRA_KEY_GATCH_POINT", point);

        context.startActivity(intent);
    }

    /**
     * Pass activity result to topmost popup<br>
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to popupWebView, which may be null when no deep link has been handled since
        // the last navigation.
        WebNavigationHelper.handleActivityResult(popupWebView, requestCode, resultCode, data);
    }

    /**
     * Only the header's short back button is handled; it closes the screen outright instead of
     * stepping back through web history.
     */
    public void onButton(View view) {
        int id = view.getId();
        if (id == R.id.short_button_back) {
            // トップに戻る
            closeActivity();
        }
    }

    /**
     * Handle buttons on click<br>
     * 		Confirm dialog
     * 		Show that URI will be opened in external application
     */
    @Override
    public void onClick(View view) {
        // Reached only for buttons enableButton has given this activity as listener, since
        // disableButton leaves them unclickable.
        switch (view.getId()) {
            case R.id.webFBackButton:
                goBackIfPossible();
                break;
            case R.id.webFForWardButton:
                // History is checked again at click time, because it can change after
                // onPageFinished set the button state.
                if (canGoForwardWeb()) {
                    enableButton(forwardButton);
                    mainWebView.goForward();
                } else {
                    disableButton(forwardButton);
                }

                break;
            case R.id.webFReloadButton:
                // The error page is hidden before reloading, just as ErrorRetryListener does, so a
                // new failure shows it again.
                if (mainWebView != null && errorPageContainer != null) {
                    errorPageContainer.setVisibility(View.GONE);
                    mainWebView.reload();
                }
                break;
            case R.id.webFActionButton:
                // confirm dialog when start action
                AlertDialogHelper.showTwoButtonDialog(
                        this,
                        "",
                        this.getResources().getString(R.string.message_id_i_100_01),
                        this.getResources().getString(R.string.dialog_button_no),
                        new DialogInterface.OnClickListener() {
                            // The No answer closes the dialog without doing anything.
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                return;
                            }
                        },
                        this.getResources().getString(R.string.dialog_button_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 外部ブラウザ呼び出し
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainWebView.getUrl()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                            }
                        }, true
                );
                break;
        }
    }

    /**
     * Close this screen<br>
     * Release the WebView and finish the activity
     */
    public final void closeActivity() {
        // Order matters: the window is hidden and the WebView released first, then the
        // notification list is opened when the screen came from a push, the helper is told which
        // caller screen is closing, and the activity finishes.
        setVisible(false);
        releaseWebView();

        // Open the notification list when called by push
        if (!TextUtils.isEmpty(this.pushType)) {
            OshiraseListActivity.startWithPushType(this, pushType);
        }
        WebNavigationHelper.notifyClosed(this, this.fromScreen);
        finish();
    }

    /**
     * Return to previous screen<br>
     * Return to previous WebView
     */
    public final boolean goBackIfPossible() {
        // Returns whether a back navigation happened; onKeyDown closes the screen on false. The
        // button is enabled or disabled to match the history it found.
        if (canGoBackWeb()) {
            enableButton(backButton);
            mainWebView.goBack();
            return true;
        }
        disableButton(backButton);
        return false;
    }

    /**
     * Enable back navigation<br>
     * Enable back navigation
     *
     * @return enabled Back navigation enabled
     */
    public final boolean canGoBackWeb() {
        // Dereferences mainWebView directly, so calling after releaseWebView throws.
        return mainWebView.canGoBack();
    }

    /**
     * Enable forward navigation<br>
     * Enable forward navigation
     *
     * @return  enabled Forward navigation enabled
     */
    public final boolean canGoForwardWeb() {
        return mainWebView.canGoForward();
    }

    /**
     * Disable the button<br>
     * Button should be displayed semi-transparently
     *
     * @param btn Button
     */
    public final void disableButton(ImageView btn) {
        // Null buttons are ignored, so lookups that find no view are harmless here.
        if (btn == null) {
            return;
        }
        // DST_IN keeps the icon scaled by the filter's alpha 0x99, 153 of 255, so the icon is
        // drawn at about 60 percent opacity.
        btn.setColorFilter(0x99000000, PorterDuff.Mode.DST_IN);
        // Only clickability is turned off; the click listener stays attached until enableButton is
        // called again.
        btn.setClickable(false);
    }

    /**
     * Enable the button<br>
     * Button should be displayed opaque
     *
     * @param btn Button
     */
    public final void enableButton(ImageView btn) {
        if (btn == null) {
            return;
        }
        // Clearing the filter restores full opacity.
        btn.clearColorFilter();
        // Setting a click listener makes the view clickable again, undoing disableButton's
        // setClickable(false).
        btn.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenHeight = display.getHeight();
        // Width becomes the shorter side while height stays the display height: a 2560x1600
        // landscape display gives 1600x1600, a 1600x2560 portrait one gives 1600x2560.
        screenWidth = display.getWidth();
        // 短い方を横幅として扱う
        screenWidth = Math.min(screenWidth, screenHeight);
        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);

        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.webLayout);

        // webLayout is absent while fullscreen video has replaced the content view, so the null
        // check avoids a crash then.
        if(webLayout != null){
        	webLayout.setLayoutParams(lp);
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // WebViewの呼び出し元を取得
        this.fromScreen = intent.getStringExtra("INTENT_EXTRA_KEY_FROM_SCREEN");

        // Get Url from parameter
        String url;
        // Light-status-bar flag and white colour are applied to the window before the layout is
        // inflated.
        if (intent.getBooleanExtra("INTENT_EXTRA_KEY_SET_STATUS_BAR_COLOR", false)) {
            Window window = getWindow();
            View decor = window.getDecorView();
            int flg = decor.getSystemUiVisibility();
            flg |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flg);
            window.setStatusBarColor(Color.WHITE);
        }

        // Must come before any findViewById below; onCreate looks up every view from this layout.
        setContentView(R.layout.asp_top_webview);
        // The splash gradient and background show only while the tutorial is not done;
        // onPageFinished hides them again one second after the first page loads.
        if (intent.getBooleanExtra("INTENT_EXTRA_KEY_IS_TUTORIAL", false)) {
            if (!SessionInfo.isTutorialDone(getApplicationContext())) {
                Window window = getWindow();
                Drawable splashGradation = getDrawable(R.drawable.izumi_splash_gradation);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setBackgroundDrawable(splashGradation);

                View splashBackground = findViewById(R.id.webview_bg);
                splashBackground.setVisibility(View.VISIBLE);
            }
        }

        ShufooAspApp instance = ShufooAspApp.getInstance();
        // Recorded here and compared with this class in onStart to decide whether to mark the app
        // as foreground.
        instance.activityClass = WebViewActivity.class;
        // タブレットの場合、画面サイズを(短い方に)合わせる
        if (!PermissionUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenHeight = display.getHeight();
            screenWidth = display.getWidth();
            // 短い方を横幅として扱う
            screenWidth = Math.min(screenWidth, screenHeight);
            RelativeLayout.LayoutParams lp;
            lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);

            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            findViewById(R.id.webLayout).setLayoutParams(lp);
        }

        // Both default to false, so plain launches get both buttons enabled.
        this.reloadDisabled = intent.getBooleanExtra("INTENT_EXTRA_KEY_RELOAD_DISABLED", false);
        this.browserActDisabled = intent.getBooleanExtra("INTENT_EXTRA_KEY_BROWSER_ACT_DISABLED", false);
        url = intent.getStringExtra("WEBVIEW_URL");
        this.pushType = intent.getStringExtra("PUSH_TYPE");

        View custom_header = findViewById(R.id.webHeader);
        titleView = (TextView) custom_header.findViewById(R.id.headTitle);
        custom_header.findViewById(R.id.short_button_back);
        // Init button
        backButton = findViewById(R.id.webFBackButton);
        forwardButton = findViewById(R.id.webFForWardButton);
        reloadButton = findViewById(R.id.webFReloadButton);
        actionButton = findViewById(R.id.webFActionButton);
        // Back and forward start disabled because the WebView has no history yet; onPageFinished
        // enables them when there is.
        disableButton(backButton);
        disableButton(forwardButton);
        if (reloadDisabled) {
            this.disableButton(reloadButton);
        } else {
            this.enableButton(reloadButton);
        }
        if (browserActDisabled) {
            this.disableButton(actionButton);
        } else {
            this.enableButton(actionButton);
        }

        // launchGatch sets both hide flags to true; other helpers pass them explicitly or leave
        // them false.
        boolean hideHeader = intent.getBooleanExtra("INTENT_EXTRA_KEY_HIDE_HEADER", false);
        if(hideHeader) {
            findViewById(R.id.webHeader).setVisibility(View.GONE);
        }
        boolean hideFooter = intent.getBooleanExtra("INTENT_EXTRA_KEY_HIDE_FOOTER", false);
        if(hideFooter) {
            findViewById(R.id.webFooter).setVisibility(View.GONE);
        }
        try {
            URL urlObj = new URL(url);
            String ref = urlObj.getRef();
            if(!TextUtils.isEmpty(ref) && ref.contains(AppConstants.hideFragment)) {
                actionButton.setVisibility(View.GONE);
                url = url.replace("#" + AppConstants.hideFragment, "");
            }
        }
        catch (MalformedURLException ex) {
            DebugLog2.logThrowable(ex);
        }

        // Both are read by ErrorPageClient and ErrorRetryListener through the static getters.
        errorPageContainer = findViewById(R.id.error_page_container);
        errorReloadButton = findViewById(R.id.webview_reload_button);

        
        progressBar = findViewById(R.id.progressBar);
        // Keeps the screen awake while this activity is shown.
        PermissionUtils.setKeepScreenOn(this, true);
        // Define of WebView
        mainWebView = (WebView) findViewById(R.id.web_view);
        // Clearing the cache before the first load works with LOAD_NO_CACHE below so the page is
        // fetched fresh.
        mainWebView.clearCache(true);

        // The outer instance is passed twice: once as the enclosing WebViewActivity for the inner
        // superclass, once as the Activity the timeout client receives.
        pageClient = new ErrorPageClient(this, this, mainWebView);
        mainWebView.setWebViewClient(pageClient);
        mainWebView.setVerticalScrollbarOverlay(true);
        chromeClient = new WebChromeClient() {
            // Shared by the holder and the custom view so both fill the screen.
            private FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // This cannot happen, just in case now every callback call invalidates
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // Rotation is unlocked during fullscreen so video can be watched in landscape;
                // onHideCustomView locks portrait again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if (rootLayout == null) {
                    setRootLayout(WebViewActivity.this, (RelativeLayout) findViewById(R.id.rootWebView));
                }
                getRootLayout(WebViewActivity.this).setVisibility(View.GONE);
                setCustomViewHolder(WebViewActivity.this, new FrameLayout(WebViewActivity.this));
                getCustomViewHolder(WebViewActivity.this).setLayoutParams(fullScreenParams);
                getCustomViewHolder(WebViewActivity.this).setBackgroundResource(android.R.color.black);
                view.setLayoutParams(fullScreenParams);
                getCustomViewHolder(WebViewActivity.this).addView(view);
                setCustomView(WebViewActivity.this, view);
                setCustomViewCallback(WebViewActivity.this, callback);
                getCustomViewHolder(WebViewActivity.this).setVisibility(View.VISIBLE);
                // Replacing the content view detaches the normal layout until onHideCustomView
                // reinstalls rootLayout.
                setContentView(getCustomViewHolder(WebViewActivity.this));
            }

            @Override
            public void onHideCustomView() {
                // Also reached from the back key; does nothing when no fullscreen view is shown.
                if (customView == null) {
                    return;
                }

                // Hacky way to close movie when they choose to leave fullscreen while movie still playing
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Steps run in reverse of onShowCustomView: the view is hidden and removed, the
                // field cleared so later calls return early, the holder hidden, the page notified
                // through the callback, and the root layout made the content view again.
                getCustomView(WebViewActivity.this).setVisibility(View.GONE);
                getCustomViewHolder(WebViewActivity.this).removeView(customView);
                setCustomView(WebViewActivity.this, null);
                getCustomViewHolder(WebViewActivity.this).setVisibility(View.GONE);
                getCustomViewCallback(WebViewActivity.this).onCustomViewHidden();
                getRootLayout(WebViewActivity.this).setVisibility(View.VISIBLE);
                setContentView(getRootLayout(WebViewActivity.this));
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                final WebView childView = new WebView(view.getContext());
                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Destroy is posted rather than run inline, because this WebView is still
                        // inside its own callback.
                        view.post(view::destroy);
                        // Blocked URLs are dropped, external URLs go to their handler, and
                        // anything else loads in the main WebView; true is returned in every case,
                        // so the child never loads a page itself.
                        if (UrlFilter.isBlocked(url)) {
                            return true;
                        }
                        if (ExternalUrlHandler.handleExternal(WebViewActivity.this, url)) {
                            return true;
                        }
                        getWebView(WebViewActivity.this).loadUrl(url);
                        return true;
                    }
                });
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
                // Per the WebView contract, the child must be set on the transport and the message
                // sent before returning true, or the new window is never attached.
                resultMsg.sendToTarget();
                return true;
            }

            /** Hook for custom database quota management */
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Raises the quota to 5 * 1024 * 1024 = 5,242,880 bytes whatever the current quota
                // or estimated size.
                quotaUpdater.updateQuota(5 * 1024 * 1024);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The user answers each request; the answer is not retained.
                AlertDialogHelper.showTwoButtonDialog(WebViewActivity.this, "", origin + " が位置情報の利用を求めています。許可しますか？",
                        getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        }, null, false);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (getErrorPageContainer(WebViewActivity.this).getVisibility() == View.VISIBLE) {
                    title = WebViewActivity.this.getResources().getString(R.string.load_page_error_title);
                }

                getTitleView(WebViewActivity.this).setText(title);
            }
        };

        // Must be set before loading, or popups, fullscreen and geolocation would go to the
        // default client.
        mainWebView.setWebChromeClient(chromeClient);

        WebSettings settings = mainWebView.getSettings();

        // JavaScript
        settings.setJavaScriptEnabled(true);
        // LocalStorage
        settings.setDomStorageEnabled(true);

        // Database
        settings.setDatabaseEnabled(true);

        // Location info
        settings.setGeolocationEnabled(true);

        // zoom out setting
        settings.setBuiltInZoomControls(true);

        // Display range set the display range to widescreen mode
        settings.setUseWideViewPort(true);
        // Set zoom mode to overview
        settings.setLoadWithOverviewMode(true);

        // Plugin
        settings.setPluginState(WebSettings.PluginState.ON);

        // Multi Window
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // DB
        settings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        // Do not use cache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Set app User-Agent
        String ua  = LoginLogic.getInstance().buildUserAgent(settings.getUserAgentString());
        settings.setUserAgentString(ua);

        // Fixed text zoom
        settings.setTextZoom(100);

        // When the external handler takes the start URL, nothing is loaded and the activity
        // finishes; the tracking and session setup below still run before it closes.
        if (!ExternalUrlHandler.handleExternal(this, url)) {
            WebNavigationHelper.loadUrl(this, mainWebView, url);
        } else {
            finish();
        }
        ShufooAspApp.getInstance().trackScreen(R.string.screen_webview, url);
        WebNavigationHelper.initWebSession();

        // Gatch mode: the web layout is made transparent and the video layout brought to the
        // front, so the page loads unseen under the clips.
        boolean isGatch = intent.getBooleanExtra("INTENT_EXTRA_KEY_GATCH", false);
        if(isGatch) {
            View topWebLayout = findViewById(R.id.topWebLayout);
            topWebLayout.setAlpha((float) 0);
            View videoViewLayout = findViewById(R.id.videoViewLayout);
            videoViewLayout.setAlpha((float) 1);
            videoViewLayout.bringToFront();

            // While touchEnabled is true this listener consumes every touch; after the video ends
            // or is skipped it returns false and the page takes touches normally.
            mainWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isTouchEnabled(WebViewActivity.this);
                }
            });
            String videoType = intent.getStringExtra("INTENT_EXTRA_KEY_GATCH_VIDEO_TYPE");
            String imageType = intent.getStringExtra("INTENT_EXTRA_KEY_GATCH_IMAGE_TYPE");
            String point = intent.getStringExtra("INTENT_EXTRA_KEY_GATCH_POINT");

            // The image-type extra lands in playGatchVideo's second parameter, which picks the
            // follow-up clip.
            playGatchVideo(videoType, imageType, point);
        }

        // The permission request runs only for an unfinished tutorial; a granted push permission
        // is handled in onRequestPermissionsResult.
        if (intent.getBooleanExtra("INTENT_EXTRA_KEY_IS_TUTORIAL", false)) {
            if (!SessionInfo.isTutorialDone(getApplicationContext())) {
                PermissionUtils.requestPermissions(this);
            }
        }
    }

    /**
     * Create menu<br>
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Menu items come from MenuHelper, and onOptionsItemSelected sends selections back to it.
        MenuHelper.createMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The WebView is released before super.onDestroy; after closeActivity this call finds
        // mainWebView already null and skips the WebView teardown.
        setVisible(false);
        releaseWebView();

        super.onDestroy();

        PermissionUtils.recycleView(this.findViewById(R.id.rootWebView));
        // The timeout timer is cancelled so it cannot fire for a destroyed WebView.
        if (pageClient != null) {
            pageClient.cancelTimer();
        }
    }

    /**
     * キーダウンの処理<br>
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Menu key falls through to the default handling; back is always consumed.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                // The helper gets the first chance at the back key.
                if (WebNavigationHelper.consumeBack(mainWebView)) {
                    return true;
                }
                // Back steps out of fullscreen first, then through web history, and closes the
                // screen only when there is no history left.
                if (customView == null) {
                    if (!goBackIfPossible()) {
                        closeActivity();
                    }
                } else {
                    chromeClient.onHideCustomView();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * App menu<br>
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Selections are handed to MenuHelper with this activity, and its result is returned
        // unchanged.
        boolean result = MenuHelper.onItemSelected(item, this);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the intro video when the activity leaves the foreground; onResume restarts it.
        VideoView videoView = getVideoView(WebViewActivity.this);

        if(videoView != null) {
            videoView.pause();
        }
        try {
            // WebView.onPause is called through reflection and any exception is swallowed, so the
            // pause never fails the lifecycle call.
            Method method = WebView.class.getMethod("onPause");
            method.invoke(mainWebView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        new StringBuilder().append("onRequestPermissionsResult() called with: requestCode = [").append(requestCode)
                .append("], permissions = [").append(permissions).append("], grantResults = [").append(grantResults).append("]");
        // Only request code 19 is handled: when at least one result came back and the first
        // permission was granted, push registration runs with the application context.
        switch (requestCode) {
            case 19:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Context context = getApplicationContext();
                    // 通知登録
                    PushRegistrar.register(context);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the video if one is still set, after an onPause paused it.
        VideoView videoView = getVideoView(WebViewActivity.this);

        if(videoView != null) {
            videoView.start();
        }

        try {
            // Matches the reflective onPause call; failures are swallowed the same way.
            Method method = WebView.class.getMethod("onResume");
            method.invoke(mainWebView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // The foreground flag is set only when the class recorded in onCreate has the same
            // name as this class.
            Class<? extends Object> clz = this.getClass();

            Class<?> savedClz = ShufooAspApp.getInstance().activityClass;

            String name = clz.getName();
            String savedName = savedClz.getName();

            if (name.equals(savedName)) {
                // アプリ状態管理フラグをtrueにする
                ShufooAspApp app = ShufooAspApp.getInstance();
                AppLifecycle.setForeground(app, true);
            }
        } catch (Exception e) {
            // Any exception, including a null recorded class, finishes the activity.
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * WebViewClient used for the main view; it inherits a timeout timer from TimeoutWebViewClient
     * that is started on page start, stopped on page finish and cancelled in onDestroy.
     */
    public class PageClient extends TimeoutWebViewClient {
        /**
         * Last URL passed to onPageStarted; used as the target when an intent-scheme link arrives.
         */
        public String currentUrl;

        public PageClient(Activity activity, WebView webView) {
            super(activity, webView);
        }

        /**
         * Required behavior<br>
         *
         * 		button activation/inactivation
         * 		loading indicator
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            // Hides the progress bar, schedules the tutorial splash removal, recalculates all four
            // footer buttons and stops the timeout timer.
            super.onPageFinished(webView, url);
            WebViewActivity.this.setViewVisibility(WebViewActivity.getProgressBar(WebViewActivity.this), View.GONE);

            // During an unfinished tutorial, the splash background is removed and the light status
            // bar restored 1000 ms after each page finishes.
            boolean isTutorial = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_IS_TUTORIAL", false);
            if (isTutorial) {
                if (!SessionInfo.isTutorialDone(getApplicationContext())) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            View webViewBg = findViewById(R.id.webview_bg);
                            if (webViewBg != null) {
                                findViewById(R.id.webview_bg).setVisibility(View.GONE);
                            }
                            Window window = getWindow();
                            View decor = getWindow().getDecorView();
                            int flg = decor.getSystemUiVisibility();
                            flg |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                            decor.setSystemUiVisibility(flg);

                            window.setStatusBarColor(Color.WHITE);
                        }
                    };
                    // A Handler built without a Looper binds to the current thread's looper;
                    // WebView callbacks run on the main thread, so the task runs on the UI thread.
                    Handler mainHandler = new Handler();
                    mainHandler.postDelayed(task, 1000);
                }
            }

            // Back and forward need both history and WebNavigationHelper.isAllowedFor. Reload and
            // action need isAllowedFor and their disabled flag unset. For example, with
            // reloadDisabled true the reload button is disabled on every page.
            if (isBackEnabled(WebViewActivity.this) && WebNavigationHelper.isAllowedFor(webView, url)) {
                setButtonEnabled(WebViewActivity.this, getBackButton(WebViewActivity.this));
            } else {
                setButtonDisabled(WebViewActivity.this, getBackButton(WebViewActivity.this));
            }
            if (isForwardEnabled(WebViewActivity.this) && WebNavigationHelper.isAllowedFor(webView, url)) {
                setButtonEnabled(WebViewActivity.this, getForwardButton(WebViewActivity.this));
            } else {
                setButtonDisabled(WebViewActivity.this, getForwardButton(WebViewActivity.this));
            }
            if (WebNavigationHelper.isAllowedFor(webView, url)) {
                if (isReloadDisabled(WebViewActivity.this)) {
                    setButtonDisabled(WebViewActivity.this, getReloadButton(WebViewActivity.this));
                } else {
                    setButtonEnabled(WebViewActivity.this, getReloadButton(WebViewActivity.this));
                }
            } else {
                setButtonDisabled(WebViewActivity.this, getReloadButton(WebViewActivity.this));
            }
            if (WebNavigationHelper.isAllowedFor(webView, url)) {
                if (isBrowserActDisabled(WebViewActivity.this)) {
                    setButtonDisabled(WebViewActivity.this, getActionButton(WebViewActivity.this));
                } else {
                    setButtonEnabled(WebViewActivity.this, getActionButton(WebViewActivity.this));
                }
            } else {
                setButtonDisabled(WebViewActivity.this, getActionButton(WebViewActivity.this));
            }

            // タイマー中止
            stopTimer();

        }

        /**
         * Starting loading new page<br>
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Shows the progress bar and starts the timeout timer; ErrorPageClient reports
            // failures on top of this.
            super.onPageStarted(webView, url, bitmap);

            // Kept so shouldOverrideUrlLoading can fall back to it for intent-scheme links.
            this.currentUrl = url;
            WebViewActivity.this.setViewVisibility(WebViewActivity.getProgressBar(WebViewActivity.this), View.VISIBLE);

            // タイマー開始
            startTimer();
            // With a network, a stored auth token, the tutorial not done and no logged-in state,
            // the auth attribute is removed and a FavoriteTask is started; the task's errors are
            // ignored.
            if (!PermissionUtils.isNetworkUnavailable(getApplicationContext())) {
                boolean returnFromTutorial = SessionInfo.isTutorialDone(getApplicationContext());
                String sessionToken = AppState.getInstance().getAuth();
                if (!TextUtils.isEmpty(sessionToken) && !returnFromTutorial) {
                    if (!AppState.getInstance().isLoggedIn()) {
                        LoginLogic.removeAttribute(LoginLogic.getAuthKeyName());
                        FavoriteTask task = new FavoriteTask() {
                            @Override
                            public void onError(Exception ex) {
                            }
                        };
                        task.execute(getApplicationContext());
                    }
                }
            }


        }

        /**
         * Specify screen when selecting link to transition to<br>
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String urlStr) {
            // Handlers run in a fixed order and the first one to take the URL wins: gatch scheme,
            // WebNavigationHelper, request-header bridge, URL filter, deep links, external
            // handler, then http(s) loads normally, then LoginLogic, then any other scheme goes to
            // an ACTION_VIEW intent.
            new StringBuilder().append("shouldOverrideUrlLoading() called with: view = [").append(webView)
                    .append("], url = [").append(urlStr).append("]");

            if(urlStr.startsWith("gatch://")) {
                this.handleGatchUrl(urlStr);
                return true;
            }
            if(WebNavigationHelper.handleUrl(WebViewActivity.this, getWebView(WebViewActivity.this), urlStr,
                    getFromScreen(WebViewActivity.this))){
                return true;
            }
            if (RequestHeaderBridge.interceptRequestHeaderUrl(WebViewActivity.this, getWebView(WebViewActivity.this), urlStr)) {
                return true;
            }
            if (UrlFilter.isBlocked(urlStr)) {
                return true;
            }
            // popupWebView is cleared first, so it is set only when a deep link was handled for
            // this URL.
            setPopupWebView(WebViewActivity.this, null);
            if (DeepLinkHandler.handle(WebViewActivity.this, urlStr)) {
                setPopupWebView(WebViewActivity.this, getWebView(WebViewActivity.this));
                return true;
            }
            if (ExternalUrlHandler.handleExternal(WebViewActivity.this, urlStr)) {
                return true;
            }

            // Let WebView handle usual URL
            if (urlStr.startsWith("http") || urlStr.startsWith("https")) {
                // Returning false lets the WebView load the URL itself; the "http" prefix already
                // covers https.
                return false;
            }
            else if (LoginLogic.getInstance().handleUrl(WebViewActivity.this, getWebView(WebViewActivity.this), urlStr)) {
                // Non-http URLs that LoginLogic takes stop here.
                return true;
            }

            // An intent-scheme link is not opened as given; the page that was loading is opened
            // externally instead.
            if (urlStr.startsWith("intent")) {
                // Invalid url
                urlStr = currentUrl;
            }

            DebugLog2.logMessage("useUrl:" + urlStr);
            // The WebView's current load is stopped before the scheme is handed to another app.
            webView.stopLoading();
			/*
			 * common behavior for other schemes example)
			 * mailto:hoge@example.com	←メーラーソフトを起動する
			 * geo:10.00,20.00			←Googleマップなどで現在地を表示する
			 * tel:0000000000			←電話ダイアルを表示する
			 */
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK lets the target app start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no app handles the scheme the exception is only logged, and true still keeps
            // the WebView from loading it.
            try {
                startActivity(intent);
            } catch (Exception e) {
                DebugLog2.logThrowable(e);
            }
            return true;
        }

        private void handleGatchUrl(String urlStr) {
            getApplicationContext();
            String urlWiWParam = urlStr.substring(8);
            String paramStr = "";
            try {
                // On a decoding failure paramStr stays empty; the split then yields one empty
                // element, and reading params[1] throws.
                paramStr = URLDecoder.decode(urlWiWParam, "utf-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog2.logThrowable(e);
            }
            // The text must hold at least three underscore-separated parts; any parts past the
            // third are ignored.
            String[] params = paramStr.split(Pattern.quote("_"));
            String videoType = params[0];
            String imageType = params[1];
            String point = params[2];
            // Only imageType and point go into the query; videoType is passed only to the launched
            // activity.
            String url = "https://asp.example/t/aspapp/v3/app/logic/wv2/endPoint.php?action_web2_Gacha_GachaDisplayPoint=true&gacha_image_kbn="+ imageType +"&point=" + point;

            launchGatch(WebViewActivity.this, url, videoType, imageType, point);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Passes straight through to the parent class.
            super.onLoadResource(view, url);
        }

    }

    /**
     * Plays two clips in sequence over the page: the one picked by type, then the one picked by
     * the second argument, before revealing the web layout. videoState tracks the phase: 1 for the
     * first clip, 2 for the second.
     */
    public void playGatchVideo(String type, String point, String upSellUrl) {
        ConstraintLayout videoViewLayout = (ConstraintLayout) findViewById(R.id.videoViewLayout);

        ImageButton skipButton = (ImageButton) findViewById(R.id.skipButton);

        // Stored in the field so onPause, onResume, skipVideo and releaseWebView can reach the
        // same player.
        videoView = (VideoView) findViewById(R.id.videoView);
        String videoUri = getVideoUri(type);
        String imageUri = getImageUri(point);
        videoView.setVideoURI(Uri.parse(videoUri));
        // Phase 1 tells the completion listener to switch to the second clip next.
        videoState = 1;
        skipButton.setOnClickListener(this::skipVideo);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false means this listener does not claim the error, so VideoView's
                // default error handling applies.
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Scales the video to cover the layout, keeping its aspect ratio, using the larger
                // of the two ratios. For a 1080x1920 layout and a 1280x720 video the ratios are
                // 0.84375 and about 2.667, so the view becomes about 3413x1920: it fills the
                // height and overflows the width.
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();

                float widthRatio = videoViewLayout.getWidth() / (float) videoWidth;
                float heightRatio = videoViewLayout.getHeight() / (float) videoHeight;

                float scaleRatio = Math.max(widthRatio, heightRatio);

                ViewGroup.LayoutParams viewGroup = getVideoView(WebViewActivity.this).getLayoutParams();

                int newWidth = (int) (videoWidth * scaleRatio);
                int newHeight = (int) (videoHeight * scaleRatio);
                viewGroup.width = newWidth;
                viewGroup.height = newHeight;

                getVideoView(WebViewActivity.this).setLayoutParams(viewGroup);
                // Playback starts only once the player is prepared, so the size is set before the
                // first frame shows.
                getVideoView(WebViewActivity.this).start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // End of phase 1 swaps in the second clip and moves to phase 2; end of phase 2
                // reveals the page, lets touches through and releases the player. Any other state
                // does nothing.
                if(getVideoState(WebViewActivity.this) == 1){
                    Uri uri = Uri.parse(imageUri);
                    getVideoView(WebViewActivity.this).setVideoURI(uri);
                    getVideoView(WebViewActivity.this).start();
                    setVideoState(WebViewActivity.this, 2);
                }
                else if(getVideoState(WebViewActivity.this) == 2){
                    View webView = findViewById(R.id.topWebLayout);
                    webView.setAlpha(1);
                    View videoViewLayout = findViewById(R.id.videoViewLayout);
                    videoViewLayout.setAlpha(0);
                    setTouchEnabled(WebViewActivity.this, false);
                    getVideoView(WebViewActivity.this).stopPlayback();
                    // Clearing the field stops onResume from restarting a finished video.
                    videoView = null;
                }
            }
        });
    }

    /**
     * Builds an android.resource URI from the package name and a fixed resource number: "1" and
     * "2" each pick their own, and any other value picks a third. A null type throws, because a
     * switch on a null String raises NullPointerException.
     */
    public String getVideoUri(String type) {
        String uri = "android.resource://" + getPackageName() + "/";
        switch (type) {
            case "1":
                uri += "2131820555";
                break;
            case "2":
                uri += "2131820556";
                break;
            default:
                uri += "2131820557";
        }
        return uri;
    }

    /**
     * "1" through "9" each pick their own resource number and anything else falls to the default;
     * a null argument throws the same way as in getVideoUri.
     */
    public String getImageUri(String point) {
        String uri = "android.resource://" + getPackageName() + "/";
        switch (point) {
            case "1":
                uri += "2131820545";
                break;
            case "2":
                uri += "2131820546";
                break;
            case "3":
                uri += "2131820547";
                break;
            case "4":
                uri += "2131820548";
                break;
            case "5":
                uri += "2131820549";
                break;
            case "6":
                uri += "2131820550";
                break;
            case "7":
                uri += "2131820551";
                break;
            case "8":
                uri += "2131820552";
                break;
            case "9":
                uri += "2131820553";
                break;
            default:
                uri += "2131820554";
        }
        return uri;
    }

    /**
     * Start activity with specified URL<br>
     *
     * @param context Activity context
     * @param url WebViewの遷移先URL
     */
    public static void launchWebView(final Activity context, final String url) {
        // Request code -1 is negative, so startActivityForResult delivers no result and this acts
        // as a plain start, with the login query parameters still appended.
        launchWithLoginParams(context, url, -1);
    }

}
