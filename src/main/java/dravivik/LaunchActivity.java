/*
 * Entry screen that either shows the tutorial or sets up one WebView-based screen chosen by the
 * intent's screen type, then routes the user onward. The top screen types first fetch settings,
 * may show an update notice, and then run initTopScreen, which parses any deep link and loads the
 * member or visitor page; coupon, payment and other types load the intent's URL at once.
 * LaunchWebViewClient intercepts custom-scheme URLs from the page and opens other screens, setting
 * finishOnDestroy to false whenever another screen takes over. Shop and flyer lookups run as a
 * chain: loadFavoriteShops or a location search feeds onLoadResult, which queues feed requests,
 * then saveAndLoadShops and finally moveToNextScreen, which dispatches on nextScreenCode. Badge
 * state written by fetchTopBadgeInfo is guarded by SYNC_LOCK.
 */
package dravivik;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.izumi.app.chirashi.android.R;
import lib.shufoo.net.api.listener.RetrofitBasicListener;

import dravivik.model.settings.SettingsData;
import dravivik.model.settings.Update;
import dravivik.model.topbadge.SavedBadgeDate;
import dravivik.model.topbadge.TopBadgeInfoData;
import dravivik.view.component.FooterView;

import unnamed.AlertDialogHelper;
import unnamed.ApiRequests;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.AppLifecycle;
import unnamed.AppState;
import unnamed.Chirashi2;
import unnamed.ChirashiDataSource;
import unnamed.ChirashiDataSourceImpl;
import unnamed.ChirashiLauncher;
import unnamed.CursorParser;
import unnamed.DatabaseManager;
import unnamed.DateUtils;
import unnamed.DebugLog2;
import unnamed.DeepLinkHandler;
import unnamed.ExternalUrlHandler;
import unnamed.FavoriteEntry;
import unnamed.FavoriteShop;
import unnamed.FavoriteStore;
import unnamed.FavoriteTask;
import unnamed.HttpFactory;
import unnamed.ImageCache;
import unnamed.LaunchNavigator;
import unnamed.ListUtils;
import unnamed.Logger2;
import unnamed.LoginLogic;
import unnamed.MenuHelper;
import unnamed.MinichiraFeedHandler;
import unnamed.NavigationHelper;
import unnamed.NetworkUtils;
import unnamed.NotificationHelper;
import unnamed.PageState;
import unnamed.PermissionUtils;
import unnamed.PreferenceHelper;
import unnamed.RequestHeaderBridge;
import unnamed.SessionInfo;
import unnamed.ShopDao;
import unnamed.ShopDaoImpl;
import unnamed.ShopDetail;
import unnamed.ShopDetailParser;
import unnamed.ShopListParser;
import unnamed.StringUtils;
import unnamed.UrlFilter;
import unnamed.WebNavigationHelper;

/**
 * Besides its own screen logic, it serves as the dialog-helper callback, the PageState listener
 * (onLoadFinished), the footer's top-navigation activity and the notice dialog host
 * (onHostDismissed); most of its state sits in public fields that inner classes and callbacks read
 * and write directly.
 */
public class LaunchActivity extends ShufooBaseActivity
        implements AlertDialogHelper.Callback, PageState.PageListener, FooterView.TopNavActivity, NoticeDialog.NoticeHost {

    /** Log */
    public static final String TAG = "LaunchActivity";

    /**
     * Static, so one lock is shared by every instance; fetchTopBadgeInfo's success callback and
     * updateBadges both take it, so replacing savedBadgeDate and topBadgeInfo never interleaves
     * with pushing the badge script into the WebView.
     */
    public static final Object SYNC_LOCK = new Object();

    // ---------------------------------------------------------------------
    // 外部 Public メソッド
    // ---------------------------------------------------------------------

    /**
     * キャンペーンURL付きでTop画面起動
     *
     * @param activity 親
     * @param campaignUrl キャンペーンURL
     */
    public static void startWithCampaignUrl(Activity activity, String campaignUrl) {
        // Any LaunchActivity already on the stack is brought to the front with everything above it
        // cleared, and a new task is used when the caller is outside one.
        Intent intent = new Intent(activity, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read once in fetchSettings; the campaign page is opened only after settings load and
        // only when no update notice was shown.
        intent.putExtra("CAMPAIGN_URL", campaignUrl);
        activity.startActivity(intent);
    }

    /**
     * Top画面再起動
     *
     * @param activity 親画面
     */
    public static void relaunchFromIntent(Activity activity) {
        // Reuses the caller's action and data URI so that initTopScreen, which reads
        // getDataString, sees the same deep link again.
        final Intent intent = activity.getIntent();
        final Intent topIntent = new Intent(intent.getAction(), intent.getData(), activity, LaunchActivity.class);
        // In onCreate this flag swaps in the splash background and shows launch_bg, but only when
        // the mapped screen type is the top one.
        topIntent.putExtra("IS_APP_LAUNCH", true);
        activity.startActivity(topIntent);
        activity.finish();
    }

    /**
     * クーポン検索画面の起動
     *
     * @param activity      遷移元
     * @param buyNum        JANコード
     * @param shopNum       店舗コード
     */
    public static void startCouponSearch(Activity activity, String buyNum, String shopNum) {
        // loadWebView reads these extras: the base URL, then appends the favorite shop ids and
        // finally the JAN query built by buildJanSearchQuery from the two search extras.
        final Intent intent = new Intent(activity, LaunchActivity.class);
        intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_COUPON");
        intent.putExtra("IZUMI_WEB_URL",
                "https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_coupon_top=true");
        intent.putExtra("IZUMI_SEARCH_JAN", buyNum);
        intent.putExtra("IZUMI_SEARCH_JAN_STORE_CODE", shopNum);
        activity.startActivity(intent);
        // When the caller is itself a LaunchActivity, clearing finishOnDestroy stops its onDestroy
        // from calling WebNavigationHelper.release while the new coupon screen starts.
        if (activity instanceof LaunchActivity) {
            ((LaunchActivity) activity).setFinishOnDestroy(false);
        }
        activity.finish();
    }


    // ---------------------------------------------------------------------
    // プロパティ
    // ---------------------------------------------------------------------

    /** 画面種別 */
    public String screenType;

    /** ディープリンクで指定されたコンテンツID */
    public String shopCode;

    /** 検索種別 */
    public int searchType = -1;

    /** WebView */
    public WebView webView;

    /** プログレスビュー */
    public View progressView;

    /** GPS位置 */
    public GpsLocationListener mGpsListener = null;

    /** GPS位置情報管理 */
    public LocationManager mLocationManager;

    /** 位置取得タイマー */
    public Timer mTimer;

    /** お知らせダイアログ */
    public NoticeDialog infoDialog;

    /** アラートダイアログ */
    public AlertDialog alertDialog;

    /**
     * Recommended-update dialog; while it is showing, showUpdateNoticeIfNeeded returns true at
     * once, and onUpdateDialogClosed clears it after starting the top screen.
     */
    public AlertDialog updateDialog;

    /** プログレスダイアログ */
    public ProgressDialog progressDialog;

    /** チラシDB */
    public ChirashiDataSource dbHelper = new ChirashiDataSourceImpl(this);

    /** 店舗DAO */
    public ShopDao shopDao = new ShopDaoImpl(this);

    /** 店舗詳細取得 */
    public ShopDetailParser shopDetailParser;

    /**
     * ShopTable rows read by saveAndLoadShops when searchType is not 5; parsed into shopInfoList.
     */
    public Cursor cursor;

    /** ディープリンクで指定された店舗ID */
    public String shopId;

    /** 次に進む画面 */
    public int nextScreenCode = -1;

    /**
     * Set in onLoadResult when the deep-linked content id matches an entry in shopList; makes
     * ChirashiListLoader query by contentId_ instead of by shop id.
     */
    public boolean couponRequest = false;

    /**
     * requestCount is how many feed requests were queued in feedHandlers; requestIndex is the next
     * one to send. Example: two favorite entries with minichira 1 give count 2; result type 1
     * sends index 0 and moves to 1; the next result sends index 1 and moves to 2; the following
     * result sees 2 == 2 and calls saveAndLoadShops.
     */
    public int requestIndex = 0;
    public int requestCount = 0;

    /** 戻るボタンでの中断 */
    public boolean cancelled = false;

    /**
     * Queue of feed handlers paired with the shop id each one fetches; filled in onLoadResult case
     * 1 and drained one request per callback.
     */
    public ArrayList<Pair<MinichiraFeedHandler, String>> feedHandlers = new ArrayList<>();

    /**
     * Stored by dbHelper.insertAll inside saveAndLoadShops; handed to each feed request and
     * replaced by the list each type 2 or 3 result carries.
     */
    public ArrayList<Chirashi2> shopList;

    /** 店舗詳細リスト */
    public ArrayList<ShopDetail> shopInfoList;

    /**
     * Entries stored by shopDao.insertAll in saveAndLoadShops; its minichira flags decide which
     * feed requests are queued.
     */
    public ArrayList<FavoriteEntry> chirashiList;

    /** トップ画面のURL */
    public String topUrl;

    /**
     * Set by parseDeepLink; when true, errors and empty results fall back to loadFavoriteShops
     * with screen code 14 instead of code 4, and saveAndLoadShops keeps the deep-link screen code.
     */
    public boolean fromDeepLink;

    /**
     * Filled by saveVersionInfo; its versionCode is compared with savedVersionCode to detect that
     * the app was upgraded.
     */
    public PackageInfo packageInfo;

    /** 読み込みエラー発生フラグ */
    public boolean networkLoading = false;

    /**
     * Version code stored by the previous run, 0 when none was stored, so a first install also
     * counts as an upgrade.
     */
    public int savedVersionCode;

    /**
     * Text after the JAN-search scheme prefix, kept by onSearchJan before the code reader is
     * started.
     */
    public String scannedCode;

    /** 破棄時にWebViewセッションを解放するか */
    public boolean finishOnDestroy = true;

    /**
     * Built from the latest badge info; passed to Logger2 when the favorite or all-info links are
     * opened, to mark those badges as seen.
     */
    public SavedBadgeDate savedBadgeDate;

    /** バッジ情報Model */
    public TopBadgeInfoData topBadgeInfo;

    /**
     * Set only when onCreate returned early to show the tutorial; onDestroy then skips all cleanup
     * because nothing below that return was set up.
     */
    public boolean tutorialLaunched = false;

    /** サーバの時刻(yyyyMMddHHmmss) */
    public String serverTime = null;


    // ---------------------------------------------------------------------
    // Activityライフサイクル
    // ---------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tutorial check runs after super.onCreate but before setContentView, so on that path
        // no layout, WebView or lifecycle registration exists.
        super.onCreate(savedInstanceState);

        // チュートリアル未完了ならチュートリアルを表示する
        if (!SessionInfo.isTutorialDone(getApplicationContext())) {
            // Lets onDestroy know this instance never got past the tutorial branch.
            tutorialLaunched = true;
            final String eulaUrl = "https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_usermanagement_tutorial1=true";
            // The tutorial screen takes over; this activity stays without a layout and does none
            // of the work below.
            WebViewActivity.launchTutorial(this, eulaUrl, 3, true, true, true, true);
            return;
        }

        // Registration happens only for instances that reach the real launch flow.
        AppLifecycle.register(this);

        // May be null; every comparison goes through LaunchNavigator.defaultScreenType, so raw
        // values are never compared directly.
        screenType = getIntent().getStringExtra("IZUMI_SCREEN_TYPE");
        fromDeepLink = false;
        this.setContentView(R.layout.asp_launch);

        // The external-browser type opens the URL extra with an ACTION_VIEW intent and then
        // carries on exactly as the top screen.
        if (LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_TOP_WITH_EXTERNAL_BROWSER")) {
            Uri uri = Uri.parse(getIntent().getStringExtra("IZUMI_EXTERNAL_BROWSER_URL"));
            Intent intent = new Intent();
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            // トップに戻す
            screenType = "IZUMI_TOP";
        }
        //ステータスバー透過対応
        if (LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_TOP")) {
            Window window = getWindow();
            Drawable dw = getDrawable(R.drawable.izumi_gradation);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(dw);
        } else if (LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_PAYMENT")) {
            Window window = getWindow();
            Drawable dw = getDrawable(R.drawable.izumi_gradation);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(dw);
        } else if (LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_COUPON")) {
            Window window = getWindow();
            //クーポン画面はステータスバーを白くする
            View mDecorView = getWindow().getDecorView();
            // OR-ing the flag keeps any system UI flags already set on the decor view.
            mDecorView.setSystemUiVisibility(mDecorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
            findViewById(R.id.launchHeader).setVisibility(View.GONE);
            findViewById(R.id.launchFooterbtn).setVisibility(View.VISIBLE);
        }

        // ローディング画面の背景を設定
        if (getIntent() != null && getIntent().getBooleanExtra("IS_APP_LAUNCH", false)
                && LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_TOP")) {
            // Only an app launch onto the top screen shows the splash gradient and launch_bg;
            // onPageFinished hides launch_bg once the page has loaded without a network error.
            Window window = getWindow();
            Drawable dw = getDrawable(R.drawable.izumi_splash_gradation);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(dw);
            findViewById(R.id.launch_bg).setVisibility(View.VISIBLE);
        }

        // The application singleton records this class and the process id; onStart compares the
        // recorded class name with this class before marking the app as foreground.
        ShufooAspApp.getInstance().activityClass = LaunchActivity.class;
        ShufooAspApp.getInstance().tabIndex = android.os.Process.myPid();

        // 画面レイアウトサイズ調整
        applyScreenLayout(R.id.launchLayout);

        // プログレスビュー
        progressView = findViewById(R.id.progressBar);

        // WebView非表示
        findViewById(R.id.topWebLayout).setVisibility(View.GONE);

        findViewById(R.id.launch_bg).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Every type other than the two top types loads its WebView now; the top types only reach
        // loadWebView later, through fetchSettings, its success callback and initTopScreen.
        if (!LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_TOP")
                && !LaunchNavigator.defaultScreenType(screenType).equals("OTHER_TOP")) {
            // WebView表示
            webView = (WebView) findViewById(R.id.topWebView);
            // webView must be assigned before loadWebView, which dereferences it inside its try
            // block.
            loadWebView();
        } else {
            // Settings load asynchronously; the top screen is built in the success callback, or
            // after the update dialog closes.
            fetchSettings();
            // Cleared so a dismissed notice dialog can trigger LaunchNavigator.onResumeLaunch in
            // onHostDismissed; onButton sets it back to true.
            NoticeDialog.isLogging = false;
            PermissionUtils.requestPermissions(this);
        }

        // Runs on every create that passed the tutorial check, whatever the screen type.
        WebNavigationHelper.release();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, before the foreground check below.
        LaunchNavigator.handleInboxRedirect(this);

        try {
            // Only the activity class recorded in onCreate marks the app as foreground; any
            // exception here, such as a null recorded class, ends the screen.
            if (getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
                AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the image cache and asks for a garbage collection on every resume.
        ImageCache.clear();
        System.gc();

        try {
            // WebView.onResume is called through reflection; when webView is still null (top
            // screen before initTopScreen) invoke throws and the catch skips re-enabling the view.
            Method method = WebView.class.getMethod("onResume", (Class[]) null);
            method.invoke(webView, (Object[]) null);
            // Re-enables touches that shouldOverrideUrlLoading may have disabled for its 1.5
            // second window.
            ExternalUrlHandler.setWebViewActive(webView, true);
        } catch (Exception e) { //NOPMD
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Same reflective call for pausing; with a null webView the exception is swallowed.
            Method method = WebView.class.getMethod("onPause", (Class[]) null);
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) { //NOPMD
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 画面終了時にメモリーからの消去
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A tutorial-only instance set up no timer, listener or WebView, so cleanup is skipped.
        if (tutorialLaunched) {
            return;
        }

        setVisible(false);

        // Stops the repeating location fallback timer so it cannot fire into a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Both must be set, since the listener is created on a worker thread after the manager is
        // fetched.
        if (mGpsListener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(mGpsListener);
        }

        // Every navigation path that hands work to another screen clears this flag first, so the
        // shared WebNavigationHelper state is released only when this screen really ends.
        if (finishOnDestroy) {
            WebNavigationHelper.release();
        }

        // Detaches and destroys the WebView; destroyWebView also calls finish, which is harmless
        // during onDestroy.
        destroyWebView();

        // A notice dialog open at destroy time sets isDebug, so the next showNoticeOrCheckPage on
        // a new instance shows it again instead of loading the page state.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            NoticeDialog.isDebug = true;
        }

        removeDialog(0);
        PermissionUtils.recycleView(findViewById(R.id.launchRoot));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the layout box: height is the display height and width is capped at that
        // height. Example: a 1920x1080 landscape display gives height 1080 and width min(1920,
        // 1080) = 1080, a centered 1080 square.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        layoutHeight = display.getHeight();
        layoutWidth = Math.min(display.getWidth(), layoutHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        findViewById(R.id.launchLayout).setLayoutParams(params);
        // 表示中のお知らせダイアログを新しいサイズで出し直す
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            // A notice dialog cannot be resized in place, so it is rebuilt with the new width and
            // height and shown again.
            infoDialog = new NoticeDialog(this, layoutWidth, layoutHeight);
            infoDialog.show();
        }
    }


    /**
     * 現在地の店舗取得リクエスト
     */
    public class GpsLocationListener implements LocationListener {

        /**
         * コンストラクタ
         *
         * @param locationManager GPS制御
         */
        public GpsLocationListener(LocationManager locationManager) {
            // The constructor writes the outer mLocationManager, so the listener and the activity
            // always share one manager.
            mLocationManager = locationManager;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {

            // Without a network there is no point querying shops; screen code 3 sends the user to
            // the shop list via startShopInfoList.
            if (PermissionUtils.isNetworkUnavailable(LaunchActivity.this)) {
                nextScreenCode = 3;
                moveToNextScreen();
                return;
            }
            // A fix has arrived, so the 10 second fallback timer from searchCurrentLocation is no
            // longer needed.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            // 座標更新を停止する
            PermissionUtils.removeLocationUpdates(LaunchActivity.this, mGpsListener, mLocationManager);

            // 現在地からの店舗リスト取得
            try {
                // The nearby-shop query uses the current searchType; any exception thrown while
                // starting it sends the user to screen code 3 instead.
                ShopListParser shopListParser = new ShopListParser(LaunchActivity.this, searchType);
                shopListParser.loadNearby(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                nextScreenCode = 3;
                moveToNextScreen();
            }
        }
    }

    /**
     * Opens the flyer viewer for a deep-linked shop (screen code 12), but first checks in the
     * local database that there is something to show.
     */
    public class ChirashiListLoader {
        /** チラシリスト */
        public ArrayList<Chirashi2> list;
        /** 店舗ID */
        public String id;

        public ChirashiListLoader(ArrayList<Chirashi2> list, String id) {
            this.list = list;
            this.id = id;
        }

        public void loadAndOpen() {
            // For code 12 the passed list is replaced by a database query: by content id when
            // couponRequest was set, otherwise by shop id with chirashiType_ "1", newest
            // publishStartTime_ first.
            if (12 == nextScreenCode) {
                if (couponRequest) {
                    list = dbHelper.query(LaunchActivity.this,
                            "SELECT _id,searchType_,shopId_,shopName_,shopIndex_,groupId_,groupIdFirstShop_,categoryId_,newShop_,coupon_,id_,title_,thumb_,contentURI_,chirashiIndex_,contentId_,timeShowPermit_,publishStartTime_,publishEndTime_,publishDisplayTime_,ticker_,miniId_,miniUrl_,miniCategory_,miniTitle_,miniPubDate_,minichiraImageSmallUrl_,minichiraImageLargeUrl_,description_,niceManager_,facebookUrl_,tweetUrl_,mixiUrl_,oshiraseCount_,oshiraseTitle_,oshiraseImage_,oshiraseLinkUrl_,oshiraseBody_,oshirasePushMsg_,oshiraseStartTime_,oshiraseEndTime_,oshiraseContentId_,chirashiType_,miniImageLinkUrl_ FROM ChirashiTable WHERE contentId_ = ?;",
                            new String[]{shopCode});
                } else {
                    list = dbHelper.query(LaunchActivity.this,
                            "SELECT _id,searchType_,shopId_,shopName_,shopIndex_,groupId_,groupIdFirstShop_,categoryId_,newShop_,coupon_,id_,title_,thumb_,contentURI_,chirashiIndex_,contentId_,timeShowPermit_,publishStartTime_,publishEndTime_,publishDisplayTime_,ticker_,miniId_,miniUrl_,miniCategory_,miniTitle_,miniPubDate_,minichiraImageSmallUrl_,minichiraImageLargeUrl_,description_,niceManager_,facebookUrl_,tweetUrl_,mixiUrl_,oshiraseCount_,oshiraseTitle_,oshiraseImage_,oshiraseLinkUrl_,oshiraseBody_,oshirasePushMsg_,oshiraseStartTime_,oshiraseEndTime_,oshiraseContentId_,chirashiType_,miniImageLinkUrl_ FROM ChirashiTable WHERE shopId_ = ? AND chirashiType_ =?  ORDER BY publishStartTime_ DESC;",
                            new String[]{id, "1"});
                }
            }

            // No rows means there is nothing to open; the progress dialog is closed and an
            // end-of-flyer message shown, and the user stays on this screen.
            if (list.size() == 0) {
                progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                AlertDialogHelper.showAlert(LaunchActivity.this, "",
                        R.string.message_chirashi_end, R.string.dialog_button_close,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                return;
            }
            // The launcher receives only the ids; the queried list is used just for the emptiness
            // check.
            ChirashiLauncher.launch(LaunchActivity.this, shopId, shopCode);
        }
    }

    /**
     * 店舗リスト・チラシ取得結果
     *
     * @param type 取得種別
     * @param shopList    店舗リスト
     * @param chirashiList お気に入り情報
     * @param error 取得エラー
     */
    public void onLoadResult(final int type, final ArrayList<Chirashi2> shopList, final ArrayList<FavoriteEntry> chirashiList, Exception error) {

        // Any NullPointerException in the chain is caught at the bottom and sends the user to
        // screen code 5.
        try {

            // The progress dialog's cancel button sets cancelled; later results are dropped so no
            // navigation happens after the user backed out.
            if (cancelled) {
                // 既に戻るボタンで戻っているので、処理を終了する。
                return;
            }

            // On an error a deep link first tries favorites with code 14; if that did not take
            // over, code 1 (favorite search) or 2 is chosen, and the switch below still runs with
            // whatever lists arrived.
            if (error != null) {
                if (fromDeepLink) {
                    nextScreenCode = 14;
                    if (loadFavoriteShops()) {
                        return;
                    }
                }
                if (searchType == 5) {
                    nextScreenCode = 1;
                } else {
                    nextScreenCode = 2;
                }
                progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
            }

            // type 0 carries a nearby shop list, type 1 the favorite entries, and types 2 and 3
            // feed results; other values are ignored.
            switch (type) {
                case 0: {
                    if (ListUtils.isEmpty(shopList)) {
                        if (fromDeepLink) {
                            nextScreenCode = 14;
                            if (loadFavoriteShops()) {
                                return;
                            }
                        } else {
                            nextScreenCode = 4;
                        }
                        moveToNextScreen();
                        break;
                    }
                    // Joins shop ids with commas and no trailing comma. Example: ids "101" and
                    // "205" give "101,205".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < shopList.size(); i++) {
                        builder.append(shopList.get(i).getShopId());
                        if (!(i == shopList.size() - 1)) {
                            builder.append(",");
                        }
                    }
                    String ids = builder.toString();
                    // The detail request uses the comma list; a MalformedURLException is only
                    // printed, so no further step follows from this branch.
                    this.shopDetailParser = new ShopDetailParser(this, this.searchType);
                    try {
                        this.shopDetailParser.setShopId(ids);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    if (ListUtils.isEmpty(chirashiList)) {
                        if (fromDeepLink) {
                            nextScreenCode = 14;
                            if (loadFavoriteShops()) {
                                return;
                            }
                        } else {
                            nextScreenCode = 4;
                        }
                        moveToNextScreen();
                        break;
                    }
                    // Entries are copied, while shopList is only copied when it was not already
                    // set by an earlier result.
                    this.chirashiList = new ArrayList<>(chirashiList);
                    if (this.shopList == null) {
                        this.shopList = new ArrayList<>(shopList);
                    }
                    // A deep link with a content id becomes a coupon request when any shop list
                    // entry carries that content id.
                    if (fromDeepLink && StringUtils.isNotEmpty(shopCode)) {
                        // 指定されたコンテンツがリストにあればクーポン指定として扱う
                        for (int i = 0; i < this.shopList.size(); i++) {
                            if (shopCode.equals(this.shopList.get(i).getContentId())) {
                                couponRequest = true;
                                break;
                            }
                        }
                    }
                    // A normal (non-deep-link, non-favorite) search with entries always goes to
                    // screen code 5.
                    if (ListUtils.isNotEmpty(this.chirashiList) && !fromDeepLink && searchType != 5) {
                        nextScreenCode = 5;
                    }
                    // Codes 0 and 5 need no feed data, so the data is stored and the next screen
                    // opened straight away.
                    if (nextScreenCode == 0 || nextScreenCode == 5) {
                        saveAndLoadShops();
                        return;
                    }
                    // One feed request is queued for each entry whose minichira flag is 1;
                    // duplicates are not merged.
                    for (int i = 0; i < this.chirashiList.size(); i++) {
                        if (this.chirashiList.get(i).getMinichira() == 1) {
                            requestCount++;
                            feedHandlers.add(new Pair(new MinichiraFeedHandler(this, this.searchType),
                                    this.chirashiList.get(i).getShopId()));
                        }
                    }
                    // Only the first request is sent here; each later result (type 2 or 3) sends
                    // the next one, so the requests run strictly one after another.
                    if (requestCount != 0 && this.shopList.size() != 0) {
                        try {
                            feedHandlers.get(0).first.loadMinichiras(feedHandlers.get(0).second, 1, 10, this.shopList);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        requestIndex++;
                    } else {
                        saveAndLoadShops();
                    }
                    break;
                }
                // Feed results: each one carries the accumulated shop list and either triggers the
                // next queued request or, once all are sent, the save.
                case 2:
                case 3: {
                    if (ListUtils.isEmpty(shopList)) {
                        nextScreenCode = 4;
                        moveToNextScreen();
                        break;
                    }
                    // The list from this result becomes shopList and is passed to the next
                    // request, so each feed request builds on the previous one's list.
                    this.shopList = shopList;
                    if (requestCount != requestIndex) {
                        try {
                            feedHandlers.get(requestIndex).first.loadMinichiras(feedHandlers.get(requestIndex).second,
                                    1, 10, this.shopList);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        requestIndex++;
                    } else {
                        saveAndLoadShops();
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (NullPointerException e) {
            new StringBuilder().append(e).append(" [")
                    .append(LaunchActivity.class.getName()).append(".")
                    .append(Thread.currentThread().getStackTrace()[3].getMethodName())
                    .append("]");
            // Any null value anywhere in the chain lands on the favorite info list screen.
            nextScreenCode = 5;
            moveToNextScreen();
        }
    }

    /**
     * 次画面へ遷移
     */
    public void moveToNextScreen() {
        // Every dispatch starts by closing any progress dialog left by the search.
        progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

        // Navigation may happen before the app-wide initialization ran, for example straight after
        // an error.
        if (!ShufooAspApp.getInstance().initialized) {
            AppInitializer.initialize(this);
        }

        // Codes 0, 5, 11 and 14 open the favorite info list and end this screen; 1 to 4, 13 and 99
        // open the shop info list while this screen stays; 12 opens the flyer viewer; any other
        // code does nothing.
        switch (nextScreenCode) {
            case 0:
            case 5:
            case 11:
            case 14:
                FavoriteInfoListActivity.startActivityWithShops(this, shopId, nextScreenCode, shopInfoList);
                finish();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 13:
            case 99:
                startShopInfoList();
                break;
            case 12:
                // searchType is forced to 12 before the loader's database check.
                searchType = 12;
                ChirashiListLoader loader = new ChirashiListLoader(shopList, shopId);
                loader.loadAndOpen();
                break;
            default:
                break;
        }
    }

    /**
     * 取得した店舗・チラシ情報をDBに保存し、店舗詳細リストを作成する
     */
    public final void saveAndLoadShops() {
        // Both inserts share one transaction: if either throws, setTransactionSuccessful is
        // skipped and endTransaction rolls both back, so the tables never hold half a result.
        SQLiteDatabase database = DatabaseManager.openDatabase();
        database.beginTransaction();
        try {
            dbHelper.insertAll(shopList, database);
            shopDao.insertAll(chirashiList, database);
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            DatabaseManager.closeDatabase();
        }
        // Favorites (searchType 5) come from FavoriteStore; every other search reads up to 30
        // ShopTable rows in _id order.
        List<FavoriteShop> favoriteList = null;
        if (searchType == 5) {
            favoriteList = FavoriteStore.getFavorites();
        } else {
            cursor = shopDao.query(this,
                    "SELECT _id,id_,name_,shopIndex_,newShop_,zipCode_,address_,tel_,url_,lat_,lng_,relatedUrl1_,relatedUrl2_,relatedUrl3_,minichira_,shopOshirase_,shopGroupId_,shopCompanyId_ FROM ShopTable ORDER BY _id ASC  LIMIT 30;",
                    null);
        }
        // No shops either way means screen code 4, the empty-result screen.
        if (5 == searchType ? !ListUtils.isNotEmpty(favoriteList) : cursor.getCount() == 0) {
            nextScreenCode = 4;
        } else {
            if (5 == searchType) {
                shopInfoList = CursorParser.toShopDetails(this, favoriteList);
            } else {
                shopInfoList = CursorParser.parseShopDetails(this, cursor, searchType, -1);
            }
            // A normal search always goes to code 5; deep links keep code 11, 12 or 14 and
            // favorites keep their code.
            if (!fromDeepLink && 5 != searchType) {
                nextScreenCode = 5;
            }
        }
        // Checked after the database work, so a cancel during saving still stops navigation.
        if (cancelled) {
            return;
        }
        moveToNextScreen();
    }

    @Override
    public void onUpdateDialogClosed() {
        // Runs when the recommended-update dialog closes, which is when fetchSettings skipped
        // initTopScreen.
        initTopScreen();
        updateDialog = null;
    }

    /**
     * WebClient
     */
    public class LaunchWebViewClient extends WebViewClient {

        /** アラートダイアログ */
        public AlertDialog dialog;

        /** アクティビティ */
        public Activity activity;

        /** WebView */
        public WebView webView;

        /** 読み込みタイムアウト用Handler */
        public Handler handler;

        /**
         * Timeout task posted by onPageStarted for the coupon and payment types and removed by
         * onPageFinished.
         */
        public Runnable timeoutRunnable;

        /**
         * コンストラクタ
         */
        public LaunchWebViewClient(Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        /**
         * 引数で指定されたダイアログを表示します。
         *
         * @param title title
         * @param msg msg
         * @param listener インタフェース
         */
        public final void showConfirmDialog(final String title, final String msg, final DialogInterface.OnClickListener listener) {
            // The same listener receives both buttons; LogoutClickListener tells them apart by the
            // which value.
            final AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(android.R.string.ok, listener);
            builder.setNegativeButton(android.R.string.no, listener);
            // Stored in the outer field so LogoutClickListener can cancel it on the negative
            // button.
            alertDialog = builder.create();
            alertDialog.show();
            AlertDialogHelper.centerDialog(alertDialog);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // ロード完了時の色も変更
            switch (LaunchNavigator.defaultScreenType(screenType)) {
                case "IZUMI_TOP":
                case "IZUMI_PAYMENT": {
                    Window window = getWindow();
                    Drawable dw = getDrawable(R.drawable.izumi_gradation);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setBackgroundDrawable(dw);
                    break;
                }
                default:
                    break;
            }

            // 読み込みタイムアウトを解除
            switch (LaunchNavigator.defaultScreenType(screenType)) {
                case "IZUMI_COUPON":
                case "IZUMI_PAYMENT":
                    // Removing the callback before the 60 seconds pass keeps a finished page from
                    // being closed by the timeout.
                    if (handler != null && timeoutRunnable != null) {
                        handler.removeCallbacks(timeoutRunnable);
                        handler = null;
                    }
                    break;
                default:
                    break;
            }

            // Only the top page itself, a URL starting with topUrl, loads badges and runs the
            // launch-resume step; other pages in the same view skip it.
            if ((LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_TOP")
                    || LaunchNavigator.defaultScreenType(screenType).equals("OTHER_TOP"))
                    && url.startsWith(topUrl)) {
                fetchTopBadgeInfo();
                LaunchNavigator.onResumeLaunch(LaunchActivity.this);
            }

            // プログレスビュー非表示
            setViewVisibility(progressView, View.GONE);

            // ネットワークエラーが発生していた場合は、エラーダイアログを表示
            if (networkLoading) {
                // At most one network error dialog at a time; its dismiss listener clears the
                // field so a later failure can show it again.
                if (dialog == null) {
                    dialog = AlertDialogHelper.showTwoButtonDialog(LaunchActivity.this, "",
                            getResources().getString(R.string.message_network_non),
                            getResources().getString(R.string.dialog_button_close),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            },
                            getResources().getString(R.string.dialog_button_research),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retrying calls loadWebView, which resets networkLoading
                                    // before loading again.
                                    loadWebView();
                                }
                            }, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    LaunchWebViewClient.this.dialog = null;
                                }
                            });
                }
                // Returning here keeps the web layout hidden and the splash in place while the
                // error dialog is up.
                return;
            }

            // Content is shown and the splash hidden only after a load without errors.
            findViewById(R.id.topWebLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.launch_bg).setVisibility(View.GONE);

            // ロード完了時の色も変更
            switch (LaunchNavigator.defaultScreenType(screenType)) {
                case "IZUMI_TOP":
                case "IZUMI_PAYMENT": {
                    Window window = getWindow();
                    Drawable dw = getDrawable(R.drawable.izumi_gradation);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setBackgroundDrawable(dw);
                    break;
                }
                default:
                    break;
            }

            //おすすめアップデート・メンテナンス予告
            showNoticeOrCheckPage();

            // Only logged-in users on the top types get the transition script, built from the
            // stored current URL and page name.
            if ((LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_TOP")
                    || LaunchNavigator.defaultScreenType(screenType).equals("OTHER_TOP"))
                    && isLoggedIn() && webView != null) {
                final String script = LaunchNavigator.buildTransitionScript(
                        ShufooAspApp.getInstance().getCurrentUrl(),
                        ShufooAspApp.getInstance().getPageName());
                if (!TextUtils.isEmpty(script)) {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // The server time is fetched only after the transition script has run,
                            // which in turn can request the login bonus.
                            fetchServerTime();
                        }
                    });
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                String host, String realm) {

            // Delegates to the default WebViewClient handling.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress view is shown and the web layout hidden for every page load;
            // onPageFinished reverses both.
            setViewVisibility(progressView, View.VISIBLE);
            // WebView非表示
            findViewById(R.id.topWebLayout).setVisibility(View.GONE);

            // Payment pages get full screen brightness and the secure window flag, which keeps
            // their content out of screenshots and the recent-apps preview.
            if (LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_PAYMENT")) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            switch (LaunchNavigator.defaultScreenType(screenType)) {
                case "IZUMI_COUPON":
                case "IZUMI_PAYMENT":
                    // 60秒以内に読み込みが終わらなければ画面を閉じる
                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // A timeout firing after the activity started finishing only drops the
                            // activity reference.
                            if (activity.isFinishing()) {
                                activity = null;
                                return;
                            }
                            // Loading is stopped first so the page does not finish behind the
                            // timeout alert.
                            webView.stopLoading();
                            AlertDialogHelper.showAlert(activity, "", LaunchNavigator.getTimeoutMessageId(), R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closing the alert resets the web session itself and finishes
                                    // without the release in onDestroy.
                                    WebNavigationHelper.resetSession(activity);
                                    finishOnDestroy = false;
                                    activity.finish();
                                }
                            });
                        }
                    };
                    // The Handler binds to the looper of the thread calling onPageStarted, so the
                    // timeout runs there.
                    handler = new Handler();
                    handler.postDelayed(timeoutRunnable, 60000);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);

            // On every type except coupon, touches are blocked for 1500 ms after a link so a
            // double tap cannot start two navigations.
            if (!LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_COUPON")) {
                // 連続タップを防ぐため一時的にWebViewを無効にする
                ExternalUrlHandler.setWebViewActive(webView, false);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExternalUrlHandler.setWebViewActive(webView, true);
                    }
                }, 1500);
            }

            // Blocked URLs are consumed and never loaded.
            if (UrlFilter.isBlocked(url)) {
                return true;
            }

            switch (LaunchNavigator.defaultScreenType(screenType)) {
                case "IZUMI_TOP":
                case "IZUMI_COUPON":
                case "IZUMI_PAYMENT":
                    // The login logic gets the first chance at URLs on the top, coupon and payment
                    // screens.
                    if (LoginLogic.getInstance().handleUrl(LaunchActivity.this, webView, url)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }

            switch (LaunchNavigator.defaultScreenType(screenType)) {
                case "IZUMI_TOP": {
                    // The close scheme on the top screen destroys the WebView, which also finishes
                    // this activity, then restarts the app services.
                    if (url.startsWith("izumishufooclose://")) {
                        destroyWebView();
                        ShufooAspApp.getInstance().initServices();
                        return true;
                    }
                    // Clearing the stored page name and URL means the next transition script is
                    // built from empty values.
                    if (url.startsWith("deletetransitionclass://")) {
                        ShufooAspApp.getInstance().setPageName("");
                        ShufooAspApp.getInstance().setCurrentUrl("");
                        return true;
                    }

                    //ログインボーナスイベント終了の処理
                    if (url.startsWith("loginbonuseventend://")) {
                        // The login bonus result is stored only for logged-in users; otherwise the
                        // URL is just consumed.
                        if (!AppState.getInstance().isLoggedIn()) {
                            return true;
                        }

                        // 21 is the length of the scheme prefix, so the rest is the URL-encoded
                        // result. onServerTimeReceived later reads this result with serverTime: a
                        // result of "9" on the same day requests the bonus again after 60 minutes.
                        String flg = url.substring(21);//"loginbonuseventend://".length()
                        String result = "";
                        try {
                            result = URLDecoder.decode(flg, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            DebugLog2.logThrowable(e);
                        }

                        // Stored together with the server time known when the result arrived; with
                        // no fetched time serverTime is still null.
                        PreferenceHelper.setLoginBonusScriptResult(result);
                        PreferenceHelper.setLoginBonusScriptTime(serverTime);
                        return true;
                    }

                    // Handed-off URLs clear finishOnDestroy so the shared web session survives
                    // when this screen ends.
                    if (DeepLinkHandler.handle(LaunchActivity.this, url)) {
                        finishOnDestroy = false;
                        return true;
                    }

                    if (RequestHeaderBridge.interceptRequestHeaderUrl(LaunchActivity.this, webView, url)) {
                        finishOnDestroy = false;
                        return true;
                    }

                    // Top-screen URLs not handled above fall through to the inner-scheme handling
                    // below.
                    break;
                }
                case "IZUMI_COUPON": {
                    // The close scheme on the coupon screen starts a fresh top screen, keeps the
                    // session and destroys this WebView, which finishes this activity.
                    if (url.startsWith("izumishufooclose://")) {
                        Intent intent = new Intent(activity, LaunchActivity.class);
                        intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
                        startActivity(intent);
                        finishOnDestroy = false;
                        destroyWebView();
                        return true;
                    }

                    if (DeepLinkHandler.handle(LaunchActivity.this, url)) {
                        finishOnDestroy = false;
                        return true;
                    }

                    // Links the external handler accepts are consumed and do not load here.
                    if (ExternalUrlHandler.handleExternal(LaunchActivity.this, url)) {
                        return true;
                    }

                    // This one exact registration page opens in WebViewActivity as a menu screen,
                    // and the coupon screen closes.
                    if (url.equals("https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_Usermanagement_inputPromotionInfo=true&user_info_type=favorite")) {
                        WebViewActivity.launchForResultWithFlags(LaunchActivity.this, "https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_Usermanagement_inputPromotionInfo=true&user_info_type=favorite",
                                3, "IZUMI_MENU", true, true, true);
                        finishOnDestroy = false;
                        LaunchActivity.this.finish();
                        return true;
                    }

                    // The JAN-search scheme starts the camera code reader, after a permission
                    // request if needed.
                    if (url.startsWith("izumisearchjan://")) {
                        onSearchJan(url);
                        return true;
                    }
                    // Any other coupon URL loads inside the WebView.
                    return false;
                }
                case "IZUMI_PAYMENT": {
                    // The payment screen handles the close scheme exactly like the coupon screen.
                    if (url.startsWith("izumishufooclose://")) {
                        Intent intent = new Intent(activity, LaunchActivity.class);
                        intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
                        startActivity(intent);
                        finishOnDestroy = false;
                        destroyWebView();
                        return true;
                    }

                    if (DeepLinkHandler.handle(LaunchActivity.this, url)) {
                        finishOnDestroy = false;
                        return true;
                    }

                    if (ExternalUrlHandler.handleExternal(LaunchActivity.this, url)) {
                        return true;
                    }

                    // Inner webview links open in WebViewActivity with the payment screen type,
                    // and this screen closes.
                    if (url.startsWith("info.izumi.izumiapp.inner://webview/")) {

                        // 36 is the length of the inner webview prefix. Example: a URL ending in
                        // "page?hideheader=1" gives gVal "page?hideheader=1", so the header is
                        // hidden and the footer kept.
                        String gVal = url.substring(36);//"info.izumi.izumiapp.inner://webview/".length()
                        Uri uri = Uri.parse(gVal);

                        // ヘッダー非表示/フッター非表示パラメータ処理
                        boolean argHideHeader = TextUtils.equals(uri.getQueryParameter("hideheader"), "1");
                        // Only the exact value "1" hides a bar; a missing or other value keeps it.
                        boolean argHideFooter = TextUtils.equals(uri.getQueryParameter("hidefooter"), "1");

                        WebViewActivity.launchForResultWithFlags(LaunchActivity.this, gVal, 3,
                                "IZUMI_PAYMENT", true, argHideHeader, argHideFooter);
                        finishOnDestroy = false;
                        LaunchActivity.this.finish();
                    }

                    // The MPM scheme starts the camera reader with request code 7, after a
                    // permission request if needed.
                    if (url.startsWith("izumimpm://")) {
                        requestCameraForMpm();
                    }

                    // Every URL that gets this far on the payment screen is consumed, so the page
                    // never navigates by link inside this WebView.
                    return true;
                }
                default:
                    break;
            }

            // Matches the inner scheme anywhere in the URL, not only at the start; everything that
            // enters this block is consumed.
            if (url.contains("info.izumi.izumiapp.inner://")) {

                // The login path opens the login screen with request code 1, whose result
                // onActivityResult handles.
                if (url.startsWith("info.izumi.izumiapp.inner://login/")) {

                    String appLinkString = null;
                    // 34 is the length of the login prefix, so only a URL longer than the prefix
                    // carries a target URL to open after login.
                    if (url.length() > 34) {//"info.izumi.izumiapp.inner://login/".length()
                        appLinkString = url.substring(34);
                    }

                    if (TextUtils.isEmpty(appLinkString)) {
                        LoginWebActivity.startForResult(LaunchActivity.this, 1);
                    } else {
                        LoginWebActivity.startWithUrl(LaunchActivity.this, 1, appLinkString);
                    }
                    finishOnDestroy = false;
                    return true;
                }

                // LaunchNavigator's own inner-scheme routes are checked before the ones listed
                // below.
                if (LaunchNavigator.shouldOverrideUrl(LaunchActivity.this, view, url)) {
                    finishOnDestroy = false;
                    return true;
                }

                // 検索
                if (url.startsWith("info.izumi.izumiapp.inner://search/")) {
                    // Search jumps to the shop info list through screen code 99 while this screen
                    // stays.
                    nextScreenCode = 99;
                    moveToNextScreen();
                    finishOnDestroy = false;
                    return true;
                }
                // お気に入り
                else if (url.startsWith("info.izumi.izumiapp.inner://favorite/")) {
                    // Opening favorites marks that badge as seen and clears it in the page before
                    // the home WebView opens.
                    Logger2.markFavoriteSeen(savedBadgeDate);
                    if (topBadgeInfo != null) topBadgeInfo.getBadgeInfo().setShouldAddFavBadge(false);
                    loadBadgeUrl();

                    LaunchNavigator.openHomeWebView(LaunchActivity.this, "IZUMI_TOP");
                    finishOnDestroy = false;
                    return true;
                } else if (url.startsWith("info.izumi.izumiapp.inner://setting/")) {
                    // Settings return through request code 5, which onActivityResult's default
                    // branch handles.
                    Intent intent = new Intent(LaunchActivity.this, SettingActivity.class);
                    startActivityForResult(intent, 5);
                    finishOnDestroy = false;
                    return true;
                } else if (url.startsWith("info.izumi.izumiapp.inner://allinfo/")) {
                    // Opening all notices clears that badge the same way, then opens the notice
                    // list with request code 2.
                    Logger2.markAllInfoSeen(savedBadgeDate);
                    if (topBadgeInfo != null) topBadgeInfo.getBadgeInfo().setShouldAddAllOshiraseBadge(false);
                    loadBadgeUrl();

                    OshiraseListActivity.startForResult(LaunchActivity.this, 2);
                    finishOnDestroy = false;
                    return true;
                } else if (url.startsWith("info.izumi.izumiapp.inner://webview/")) {

                    // Same 36-character prefix as on the payment screen; the top-screen type is
                    // used when a bar is hidden.
                    String gVal = url.substring(36);//"info.izumi.izumiapp.inner://webview/".length()
                    Uri uri = Uri.parse(gVal);

                    // ヘッダー非表示/フッター非表示パラメータ処理
                    boolean argHideHeader = TextUtils.equals(uri.getQueryParameter("hideheader"), "1");
                    boolean argHideFooter = TextUtils.equals(uri.getQueryParameter("hidefooter"), "1");

                    // Without hide flags the plain launch is used.
                    if (argHideHeader || argHideFooter) {
                        WebViewActivity.launchForResultWithFlags(LaunchActivity.this, gVal, 3,
                                "IZUMI_TOP", true, argHideHeader, argHideFooter);
                    } else {
                        WebViewActivity.launchForResult(LaunchActivity.this, gVal, 3);
                    }

                    finishOnDestroy = false;
                    return true;
                }
                // ログアウト
                else if (url.startsWith("info.izumi.izumiapp.inner://logout/")) {
                    // Logout only asks for confirmation here; the URL still falls through to the
                    // checks below and is consumed at the end.
                    showConfirmDialog(null, getResources().getString(R.string.message_logout_message), new LogoutClickListener());
                }

                //リロード
                if (url.startsWith("info.izumi.izumiapp.inner://reload/")) {
                    // The reload link is consumed without reloading anything.
                    return true;
                }

                if (url.startsWith("info.izumi.izumiapp.inner://camera/")) {
                    LaunchNavigator.openCamera(LaunchActivity.this);
                    return true;
                }

                // Opening the favorite store keeps the session, and the URL is consumed by the
                // return below.
                if (url.startsWith("info.izumi.izumiapp.inner://favorite_store/")) {
                    LaunchNavigator.openFavoriteStore(LaunchActivity.this, "IZUMI_TOP");
                    finishOnDestroy = false;
                }
                // Any other inner-scheme URL is swallowed.
                return true;
            }

            // Error pages served by the service host are shown inside the WebView; a URL that
            // fails to parse skips this check.
            try {
                URL parsedUrl = new URL(url);
                // Both the host and the "errorpage" text must match.
                if ("asp.flyers.example".equals(parsedUrl.getHost()) && url.contains("errorpage")) {
                    // エラーページはWebView内で表示する
                    setViewVisibility(progressView, View.GONE);
                    return false;
                }
            } catch (Exception e) {
                // Ignore it.
            }
            // Remaining URLs are tried as deep links; a match loads the shop details, otherwise
            // any URL containing "http" opens in an outside app, and every URL is consumed.
            parseDeepLink(url);
            if (fromDeepLink) {
                loadShopDetail();
            } else if (url.contains("http")) {
                // SINGLE_TOP with NEW_TASK reuses a matching activity already on top instead of
                // stacking another.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            return true;
        }

        /**
         * ログアウト確認ダイアログのボタン処理
         */
        public class LogoutClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only cancels the confirmation dialog.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        alertDialog.cancel();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:

                        // The auth info is saved before the session is cleared, so a failed logout
                        // can put it back.
                        final Object sessionLogin[] = LoginLogic.getInstance().getAuthInfo();
                        LoginLogic.getInstance().clearSession();
                        // The logout is confirmed by the FavoriteTask result: success hands over
                        // to NavigationHelper and keeps the web session, failure shows an error
                        // and restores the saved session.
                        new FavoriteTask() {
                            @Override
                            public void onFinished(Exception error) {
                                if (null == error) {
                                    finishOnDestroy = false;
                                    NavigationHelper.onLogoutSucceeded(LaunchActivity.this);
                                } else {
                                    // 失敗時はセッションを元に戻す
                                    AlertDialog dialog = new AlertDialog.Builder(LaunchActivity.this)
                                            .setMessage(R.string.message_logout_failure)
                                            .setNegativeButton(R.string.dialog_button_close, null).create();
                                    dialog.setOnDismissListener(null);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    AlertDialogHelper.centerDialog(dialog);
                                    // The session is restored after the failure dialog is shown.
                                    LoginLogic.getInstance().restoreSession(sessionLogin);
                                }
                            }
                        }.execute(LaunchActivity.this);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Keeps the default SSL error handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only sets the flag; onPageFinished then shows the retry dialog and keeps the content
            // hidden.
            networkLoading = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the top, payment and coupon screens Back is handed to the page's GOBACK function
            // and always consumed; with no WebView it is consumed without effect.
            switch (LaunchNavigator.defaultScreenType(screenType)) {
                case "IZUMI_TOP":
                case "IZUMI_PAYMENT":
                case "IZUMI_COUPON":
                    if (webView == null) {
                        return true;
                    }
                    // 戻る処理はWeb側に任せる
                    webView.evaluateJavascript("javascript:SHUFOOAPP_ASP.GOBACK()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                    return true;
                default:
                    // Any other screen type destroys its WebView, which finishes the activity,
                    // restarts services and then lets the default Back handling run.
                    destroyWebView();
                    ShufooAspApp.getInstance().initServices();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 画面表示
     */
    public void loadWebView() {

        // Reset on each load so an error from a previous attempt does not block this one.
        networkLoading = false;

        // WebView非表示
        findViewById(R.id.topWebLayout).setVisibility(View.GONE);

        // 接続チェック
        if (PermissionUtils.isNetworkUnavailable(LaunchActivity.this)) {
            // Offline: Close finishes the screen; Retry initializes the app if needed and calls
            // this method again.
            AlertDialogHelper.showTwoButtonDialog(this, "",
                    getResources().getString(R.string.message_network_non),
                    getResources().getString(R.string.dialog_button_close),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    getResources().getString(R.string.dialog_button_research),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!ShufooAspApp.getInstance().initialized) {
                                AppInitializer.initialize(LaunchActivity.this);
                            }
                            // 再読み込み
                            loadWebView();
                        }
                    }, null);
            return;
        }

        // The screen is kept on from the first online load.
        PermissionUtils.setKeepScreenOn(this, true);

        try {
            // A new client is made for each load, so per-client state such as the timeout handler
            // and error dialog starts empty.
            webView.setWebViewClient(new LaunchWebViewClient(LaunchActivity.this, webView));
            // The cache is cleared before every load, including disk files.
            webView.clearCache(true);
            webView.setVerticalScrollbarOverlay(true);
            // Pages that open a new window get a fresh WebView handed back through the transport
            // message; that view is not added to any layout here.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(LaunchActivity.this);
                    newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    newWebView.getSettings().setSupportMultipleWindows(true);

                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });

            WebSettings webSettings = webView.getSettings();
            // The user agent is the default one as extended by LoginLogic.buildUserAgent.
            webSettings.setUserAgentString(LoginLogic.getInstance().buildUserAgent(webSettings.getUserAgentString())); // user-agentの設定
            webSettings.setUseWideViewPort(true); // ワイドビューポートを設定する
            webSettings.setLoadWithOverviewMode(true); // 画面サイズに合わせる
            webSettings.setBuiltInZoomControls(false); // ズームコントロールを表示しない

            webSettings.setSupportZoom(false); // ズームを無効にする
            webSettings.setJavaScriptEnabled(true); // JavascriptがWebView上で動作することを許可します
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Fixed text zoom keeps the system font size setting from scaling page text.
            webSettings.setTextZoom(100);

            // Non-top types build their URL from the intent; the appended parts start with "&", so
            // the base URL needs a query already.
            if (!LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_TOP")
                    && !LaunchNavigator.defaultScreenType(screenType).equals("OTHER_TOP")) {
                String url = getIntent().getStringExtra("IZUMI_WEB_URL");

                // The coupon screen always adds the shopid parameter. Example: favorite shop ids
                // "12" and "34" give "&shopid=12,34"; with none it adds an empty "&shopid=".
                if (LaunchNavigator.defaultScreenType(screenType).equals("IZUMI_COUPON")) {
                    ArrayList<String> list = FavoriteStore.getShopIds();
                    if (list.size() == 0) {
                        url += "&shopid=";
                    } else {
                        url += "&shopid=" + StringUtils.join(list, ",");
                    }
                }

                // JAN search parameters follow, only when both search extras are present.
                String optionUrl = buildJanSearchQuery(getIntent());

                if (optionUrl != null) {
                    url += optionUrl;
                }

                WebNavigationHelper.loadUrl(this, webView, url);
            } else {
                // topUrl is kept because onPageFinished runs its top-only steps only for URLs that
                // start with it.
                if (AppState.getInstance().isLoggedIn()) {
                    topUrl = LaunchNavigator.getMemberUrl(this);
                } else {
                    topUrl = LaunchNavigator.getVisitorUrl(this);
                }

                WebNavigationHelper.loadUrl(this, webView, topUrl);
            }
        } catch (Exception e) {
            // Any failure setting up or loading the WebView restarts the screen with the same
            // intent.
            e.printStackTrace();
            startActivity(getIntent());
        }
    }


    /** 最新の更新が通知済みかチェック */
    public final boolean isLatestVersionNotified(String latest) {
        // Returns whether the latest version was already announced, comparing the stored version
        // part by part as integers.
        String recommendVersion = PreferenceHelper.getRecommendVersionUpDialog();
        if (StringUtils.isEmpty(recommendVersion)) return false;

        // Example: stored "1.2.3" and latest "1.3.0": the first parts are equal and 2 < 3, so
        // false and the dialog is shown; stored "1.3.0" and latest "1.3.0" match in every part and
        // return true.
        List<String> recommendVersionElems = Arrays.asList(recommendVersion.split("\\."));
        List<String> latestVersionElems = Arrays.asList(latest.split("\\."));

        // 最新のアップデート通知済みかチェック(0.0.0.0の形式でチェック)
        for (int i = 0; i < recommendVersionElems.size(); i++) {
            // Parts are compared as numbers, so "10" is greater than "9".
            int recommend = Integer.valueOf(recommendVersionElems.get(i));
            int latest2 = Integer.valueOf(latestVersionElems.get(i));
            if (recommend > latest2) {
                // 最新より確認済みバージョンが大きい時は既に確認済みのため表示しない
                return true;
            } else if (recommend < latest2) {
                // 確認済みよりも最新の方が大きい場合は、まだ確認してないため表示する
                return false;
            }
        }
        // Every part equal means this version was already announced.
        return true;
    }

    /**
     * お気に入り店舗があれば一覧へ、無ければ現在地から検索する
     *
     * @return 現在地検索を開始した場合、またはお気に入り店舗一覧へ遷移した場合はtrue
     */
    public final boolean loadFavoriteShops() {
        // With no favorites the flow switches to a current-location search; with favorites it
        // jumps straight to their list.
        final List<FavoriteShop> favoriteList = FavoriteStore.getFavorites();
        if (favoriteList.size() == 0) {
            // お気に入り店舗が無い時は、現在地の情報で処理を行う
            searchType = 0;
            // true only means the location search was started; its result arrives later through
            // the listener.
            try {
                searchCurrentLocation();
                return true;
            } catch (Exception e) {
                // A failure to start the search goes to the shop info list with code 99.
                nextScreenCode = 99;
                moveToNextScreen();
                return false;
            }
        }
        // お気に入り店舗があるときは、店舗一覧を表示する
        searchType = 5;
        // Code 0 goes to the favorite info list, and the favorites become the shop detail list
        // directly without any network request.
        nextScreenCode = 0;
        shopInfoList = CursorParser.toShopDetails(this, favoriteList);
        moveToNextScreen();
        return true;
    }

    /**
     * 位置情報検索
     */
    public void searchCurrentLocation() {
        try {
            // With location off, code 2 is set and the alert's Close button performs the
            // navigation.
            if (!PermissionUtils.isLocationEnabled(this)) {
                nextScreenCode = 2;
                progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                AlertDialogHelper.showAlert(this, "", R.string.message_gps_non,
                        R.string.dialog_button_close, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveToNextScreen();
                            }
                        });
            } else if (PermissionUtils.isNetworkUnavailable(this)) {
                progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                AlertDialogHelper.showAlert(this, "", R.string.message_network_non, R.string.dialog_button_close,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                nextScreenCode = 3;
                                moveToNextScreen();
                            }
                        });
            } else {
                // Permission request code 9: the result handler calls this method again when
                // granted, or opens the shop list when denied.
                if (!PermissionUtils.requestPermissionIfNeeded(LaunchActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION, 9)) {
                    return;
                }
                // The manager is fetched on the calling thread before the worker thread starts.
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // The Handler belongs to the calling thread's looper, so posts from the worker and
                // timer threads run there.
                final Handler handler = new Handler();
                // スレッドを生成して処理を開始
                new Thread() {
                    @Override
                    public void run() {
                        // GPS座標取得
                        mGpsListener = new GpsLocationListener(mLocationManager);

                        // A timer left by an earlier search is cancelled before being replaced.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mTimer = new Timer();
                        // Fallback timer: first run after 10 seconds, then every 10 seconds, using
                        // last-known fixes when no live fix has arrived.
                        mTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // 位置情報の権限確認
                                if (PermissionUtils.isPermissionMissing(Manifest.permission.ACCESS_FINE_LOCATION)
                                        && PermissionUtils.isPermissionMissing(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    // With neither location permission granted, fine location is
                                    // requested with code 0, which the result handler passes to
                                    // LaunchNavigator.
                                    ActivityCompat.requestPermissions(LaunchActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                                    return;
                                }

                                // 座標更新を停止する
                                mLocationManager.removeUpdates(mGpsListener);
                                Location net = null;
                                Location gps = null;
                                try {
                                    gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                    net = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                                    // No last-known fix from either provider goes to the catch,
                                    // which shows the location-unavailable alert.
                                    if (gps == null && net == null) {
                                        throw new NullPointerException();
                                    }

                                    // 両方ある場合は新しい方を使う
                                    if (gps != null && net != null) {
                                        // The newer fix wins. Example: a GPS time of 1000 and a
                                        // network time of 2000 drop the GPS fix and use the
                                        // network fix.
                                        if (gps.getTime() < net.getTime()) {
                                            gps = null;
                                        } else {
                                            net = null;
                                        }
                                    }

                                    // The listener runs on the timer thread here, and it cancels
                                    // this timer itself.
                                    if (gps != null) {
                                        mGpsListener.onLocationChanged(gps);
                                    }
                                    if (net != null) {
                                        mGpsListener.onLocationChanged(net);
                                    }
                                } catch (Exception e) {
                                    // Stops the repeating timer so the alert is not shown again
                                    // every 10 seconds.
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                        mTimer = null;
                                    }
                                    // Dialogs are shown on the Handler's thread, not the timer
                                    // thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                                            AlertDialogHelper.showAlert(LaunchActivity.this, "", R.string.message_gps_non,
                                                    R.string.dialog_button_yes, new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            nextScreenCode = 99;
                                                            moveToNextScreen();
                                                        }

                                                    });
                                        }
                                    });
                                }
                            }
                        }, 10000, 10000); // the live updates registered below come first

                        // Live updates are started through the Handler, not on the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PermissionUtils.startLocationUpdates(LaunchActivity.this, mGpsListener, mLocationManager);
                            }
                        });
                    }
                }.start();
            }
        } catch (Exception e) {
            // Any exception while setting up the search shows the location alert, then goes to
            // code 99.
            AlertDialogHelper.showAlert(this, "", R.string.message_gps_non, R.string.dialog_button_close,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nextScreenCode = 99;
                            moveToNextScreen();
                        }
                    });
        }
    }

    /**
     * お知らせダイアログの表示、またはページ状態の確認
     */
    public final void showNoticeOrCheckPage() {
        // Returns at once unless the activity is finishing or LaunchNavigator.isLaunchAvailable
        // returns false.
        if (!isFinishing() && LaunchNavigator.isLaunchAvailable(this)) {
            return;
        }

        // Set when a notice dialog was open at destroy time; it is shown again once and the flag
        // cleared.
        if (NoticeDialog.isDebug) {
            if (infoDialog == null) {
                infoDialog = new NoticeDialog(LaunchActivity.this, layoutWidth, layoutHeight);
                infoDialog.show();
                NoticeDialog.isDebug = false;
            }
        } else {
            // Otherwise the page state is loaded with this activity as listener, which calls
            // onLoadFinished.
            PageState pageState = new PageState();
            pageState.load(this, this);
            // Marks the shop list's first launch as over from this screen.
            ShopInfoListActivity.firstLaunch = false;
        }
    }

    /**
     * 最新版のリリース通知
     *
     * @param noticeUpdate アップデート情報
     * @return ダイアログを表示した(または表示中の)場合はtrue
     */
    public final boolean showUpdateNoticeIfNeeded(Update noticeUpdate) {
        // true tells the caller to skip initTopScreen; onUpdateDialogClosed runs it when the
        // dialog closes.
        if (updateDialog != null && updateDialog.isShowing()) {
            return true;
        }

        // A missing update block or one without the notice flag never blocks the top screen.
        if (noticeUpdate == null || !noticeUpdate.getNotice()) {
            return false;
        }

        // Forced updates return whatever LaunchNavigator.applyUpdate returns.
        if (noticeUpdate.isForce()) {
            // 強制アップデートを促す
            return LaunchNavigator.applyUpdate(this, noticeUpdate);
        } else {
            // 最新版通知済みのため表示しない
            if (isLatestVersionNotified(noticeUpdate.getLatest())) return false;

            // 推奨アップデートを促す
            updateDialog = AlertDialogHelper.showUpdateDialog(this, noticeUpdate);
            // 最新版通知済み設定(次回以降は同じバージョンでは表示しない)
            PreferenceHelper.setRecommendVersionUpDialog(noticeUpdate.getLatest());
        }
        // Reached after a recommended dialog was shown and its version stored, so the same version
        // is not announced twice.
        return true;
    }

    /**
     * トップ画面の初期化
     */
    public final void initTopScreen() {
        // The WebView is looked up here because the top types skipped that step in onCreate.
        webView = (WebView) findViewById(R.id.topWebView);
        Intent intent = getIntent();
        // A non-empty "type" extra is routed as a notification.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("type"))) {
            PushBaseActivity.routeToNotification(this, intent);
        }

        // Must run before the version check: it reads the stored code into savedVersionCode, then
        // writes the current one.
        saveVersionInfo();

        // After an upgrade, when PermissionUtils.isEnabled holds, the login state is refreshed and
        // favorites synced; a sync error offers a restart into a fresh top screen.
        if (packageInfo != null && packageInfo.versionCode > savedVersionCode) {
            if (PermissionUtils.isEnabled()) {
                LoginLogic.getInstance().refreshState();
                new FavoriteTask() {
                    @Override
                    public void onError(Exception error) {
                        AlertDialogHelper.showAlert(LaunchActivity.this, null, getString(R.string.message_system_error), R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(LaunchActivity.this, LaunchActivity.class);
                                        intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                }.execute(getApplicationContext());
            }

            // The update menu is shown after every detected upgrade.
            MenuHelper.showUpdateMenu(this);
        }

        // A favorites sync runs on every top-screen start, with its result ignored.
        new FavoriteTask() {
            @Override
            public void onFinished(Exception error) {
            }
        }.execute(this);

        // URLの取得
        String uri = getIntent().getDataString();
        // A deep link in the launch intent's data sets shopId, shopCode and nextScreenCode before
        // the shop details are requested.
        parseDeepLink(uri);

        if (fromDeepLink) {
            loadShopDetail();
        }
        // The top page loads whether or not a deep link was found.
        loadWebView();

        // 各画面のトラッキング
        ShufooAspApp.getInstance().trackScreenById(isLoggedIn() ?
                R.string.screen_logged_in_top : R.string.screen_top);
    }

    /**
     * サーバ時刻を取得する
     */
    public final void fetchServerTime() {
        // The request runs on a new thread; the first line of the response is handed to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://asp.flyers.example/t/deliverychirashi/servertime.php");
                    HttpURLConnection con = HttpFactory.openConnection(url);

                    // 30 second limits for both connecting and reading.
                    con.setReadTimeout(30000);
                    con.setConnectTimeout(30000);
                    con.setRequestMethod("GET");
                    // 接続
                    con.connect();

                    //取得した文字列を格納する変数
                    final String line;

                    InputStream is = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    // Only the first line is used; an empty body gives null, which
                    // onServerTimeReceived ignores.
                    line = reader.readLine();

                    // Posted to the main looper because the result may call into the WebView.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onServerTimeReceived(line);
                        }
                    });

                } catch (IOException e) {
                    // nothing
                }
            }
        }).start();
    }

    /**
     * サーバ時刻から、ログインボーナスを要求するか判定する
     *
     * @param date サーバ時刻(yyyyMMddHHmmss)
     */
    public final void onServerTimeReceived(String date) {
        // Ignores a missing time; serverTime keeps its previous value.
        if (date == null) {
            return;
        }
        // Stored so the login bonus handler can save it with the result.
        serverTime = date;

        // With no stored run time the bonus is requested at once.
        String lastDate = PreferenceHelper.getLoginBonusScriptTime();
        if (lastDate.equals("")) {
            //保存された時間がない時
            requestLoginBonus();
            return;
        }
        // Both times use the yyyyMMddHHmmss format.
        String result = PreferenceHelper.getLoginBonusScriptResult();
        Date updateDate = DateUtils.parseDate(lastDate, "yyyyMMddHHmmss");
        Date serverDate = DateUtils.parseDate(date, "yyyyMMddHHmmss");

        String sDate;
        String uDate;

        // yyyyMMdd部分
        sDate = date.substring(0, 8);
        // The first 8 characters are the yyyyMMdd day, so equal strings mean the same day.
        uDate = lastDate.substring(0, 8);

        // Same day: a stored result of "9" requests again only after more than 60 whole minutes.
        // Example: 61 minutes later gives 61 > 60 and requests; 60 minutes 59 seconds gives 60 by
        // integer division and does not. A later day always requests; an earlier one never does.
        if (sDate.equals(uDate)) {
            //年月日が一緒の時
            if (result.equals("9")) {
                // 前回の実施から60分を超えていれば再度要求する
                if ((serverDate.getTime() - updateDate.getTime()) / 60000 > 60) {
                    requestLoginBonus();
                }
            }
        } else if (sDate.compareTo(uDate) > 0) {
            requestLoginBonus();
        }
    }

    /**
     * JS側にログインボーナスを要求する
     */
    public final void requestLoginBonus() {
        // Without a WebView there is nothing to call into.
        if (webView == null) {
            return;
        }

        // Member number, device id, auth token and ref are each URL-encoded, then passed to
        // NetworkUtils.toFilteredJsonArray to form the GETLOGINBONUS call's argument list.
        final String uidStr = AppState.getInstance().getMembersNo();
        final String devIDStr = MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext());
        final String token = AppState.getInstance().getAuthToken();
        final String mform = AppState.getInstance().getRef();

        //ログインボーナスメソッド
        String func = "javascript:SHUFOOAPP_ASP.GETLOGINBONUS";
        try {
            // The call has the form GETLOGINBONUS(array) with the array text built from the four
            // encoded values.
            final String instrumentedScript = func + "(" + NetworkUtils.toFilteredJsonArray(false,
                    URLEncoder.encode(uidStr, "UTF-8"),
                    URLEncoder.encode(devIDStr, "UTF-8"),
                    URLEncoder.encode(token, "UTF-8"),
                    URLEncoder.encode(mform, "UTF-8")) + ")";

            // The result stored by onServerTimeReceived is written only by the login bonus scheme
            // handler in shouldOverrideUrlLoading.
            webView.evaluateJavascript(instrumentedScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * JAN検索URLを受け取り、コードリーダーを起動する
     */
    public final void onSearchJan(String searchJanString) {
        // "izumisearchjan://"以降を保持
        scannedCode = searchJanString.substring(17);
        // 17 is the length of the JAN-search prefix; the code reader starts with request code 17,
        // after camera permission request code 16 if needed.
        requestCameraForCodeReader();
    }

    /**
     * Loads the same badge script that evaluateBadgeScript runs, passed to loadUrl instead.
     */
    public final void loadBadgeUrl() {
        if (topBadgeInfo == null || webView == null) return;
        // Logger2 builds the script from the badge flags, which the favorite and all-info links
        // clear first.
        String url = Logger2.getEvaluateScript(topBadgeInfo.getBadgeInfo());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * バッジ表示をWebViewに反映
     */
    public void updateBadges() {
        // Skipped while finishing, so a closing screen's WebView is not touched.
        if (isFinishing()) {
            return;
        }
        // Both badge steps run together under the shared lock.
        synchronized (SYNC_LOCK) {
            evaluateBadgeScript();
            loadBadgeUrl();
        }
    }

    /**
     * バッジ情報取得処理
     */
    public final void fetchTopBadgeInfo() {
        // The request is asynchronous; a success after the activity started finishing is ignored.
        ApiRequests.getTopBadgeInfo(new RetrofitBasicListener<TopBadgeInfoData>() {
            @Override
            public void onSuccess(TopBadgeInfoData data) {
                if (isFinishing()) return;

                // Badge data and its saved date are replaced together under the lock, then pushed
                // to the footer and page.
                synchronized (SYNC_LOCK) {
                    savedBadgeDate = Logger2.createSavedDate(data.getBadgeInfo());
                    topBadgeInfo = data;

                    // フッタのバッジ更新
                    FooterView footerView = (FooterView) findViewById(R.id.menubarLinearLayout);
                    // The favorite badge is set on the footer when its flag is on.
                    if (topBadgeInfo.getBadgeInfo().isShouldAddFavBadge()) footerView.getFavoriteButton()
                            .setDrawableImage(R.drawable.izumi_chirashi_badge_off);
                    // The notice badge is shown only to logged-in users.
                    if (AppState.getInstance().isLoggedIn() && topBadgeInfo.getBadgeInfo().isShouldAddAllOshiraseBadge()) footerView.getmOshiraseButton()
                            .setDrawableImage(R.drawable.izumi_oshirase_badge_off);

                    // webView更新
                    evaluateBadgeScript();
                    loadBadgeUrl();
                }
            }

            @Override
            public void onFailure(String error, int statusCode, Throwable exception) {
                // Failures are only logged; the previous badge state stays.
                DebugLog2.logThrowable(exception);
            }
        });
    }

    /**
     * Topwebviewにバッジ情報を通知
     */
    public final void evaluateBadgeScript() {
        // Does nothing until badge info has arrived and while a WebView exists.
        if (topBadgeInfo == null || webView == null) return;
        String script = Logger2.getEvaluateScript(topBadgeInfo.getBadgeInfo());
        if (!TextUtils.isEmpty(script)) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }


    /**
     * バージョン情報の保存
     */
    public final void saveVersionInfo() {

        // Default shared preferences hold the version data.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LaunchActivity.this);
        SharedPreferences.Editor editor = preferences.edit();

        // 0 when nothing was stored, so any installed version code above 0 counts as an upgrade.
        savedVersionCode = preferences.getInt("VersionCode", 0);
        try {
            // GET_META_DATA is requested though only versionCode and versionName are read.
            packageInfo = LaunchActivity.this.getPackageManager().getPackageInfo(
                    LaunchActivity.this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (AppConfig.DEBUG) {
            new StringBuilder().append("VersionCode =")
                    .append(String.valueOf(packageInfo.versionCode));
        }
        // バージョン情報を更新して保存する
        editor.putInt("VersionCode", packageInfo.versionCode);
        editor.putString("VersionName", packageInfo.versionName);
        // commit writes synchronously, so the new code is stored before initTopScreen continues.
        editor.commit();
    }

    public void resetScreenTypeAndSearch() {
        // Clears the screen type and starts the favorite or location search.
        screenType = null;
        showProgressAndSearch();
    }

    public final void showProgressAndSearch() {
        // The cancel button only sets cancelled; onLoadResult and saveAndLoadShops check it and
        // stop before navigating.
        progressDialog = AlertDialogHelper.showProgressDialog(this, progressDialog, "", R.string.message_get_data,
                R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                    }
                });
        // May navigate right away when favorites exist.
        loadFavoriteShops();
    }

    /**
     * ディープリンクURLの解析
     *
     * @param uri URL
     */
    public final void parseDeepLink(String uri) {
        // A null URI changes nothing; fromDeepLink is not reset here.
        if (uri != null) {
            // Three patterns are tried in order and later matches overwrite earlier ones; find()
            // lets a pattern match anywhere in the URI.
            Pattern p = Pattern.compile(getString(R.string.intent_filter_scheme_chirashi_shop_info) + "://([0-9]+)/?");
            Matcher m = p.matcher(uri);

            if (m.find()) {
                shopId = m.group(1);
                fromDeepLink = true;
                nextScreenCode = 11;
            }

            // The flyer-info scheme with one number sets code 12 and the shop id.
            p = Pattern.compile(getString(R.string.intent_filter_scheme_chirashi_info) + "://([0-9]+)/?");
            m = p.matcher(uri);

            if (m.find()) {
                shopId = m.group(1);
                fromDeepLink = true;
                nextScreenCode = 12;
            }

            // With a second number it also sets shopCode. Example: ".../123/456" on the flyer-info
            // scheme gives shopId 123, shopCode 456 and code 12.
            p = Pattern.compile(getString(R.string.intent_filter_scheme_chirashi_info) + "://([0-9]+)/([0-9]+)/?");
            m = p.matcher(uri);
            if (m.find()) {
                shopId = m.group(1);
                shopCode = m.group(2);
                fromDeepLink = true;
                nextScreenCode = 12;
            }
        }
    }

    @Override
    public void onLoadFinished(Exception error, boolean completed, ApiResponse response) {
        // Errors from the page state load are ignored.
        if (error != null) {
            return;
        }

        // A completed load shows the notice dialog unless one is already showing; a
        // BadTokenException from a gone window is ignored.
        if (completed) {
            if (this.infoDialog == null || !this.infoDialog.isShowing()) {
                try {
                    infoDialog = new NoticeDialog(this, layoutWidth, layoutHeight);
                    infoDialog.show();
                    NoticeDialog.isDebug = false;
                } catch (WindowManager.BadTokenException e) {
                    // 画面終了後に表示しようとした場合は無視する
                }
            }
        } else if (!this.isFinishing() && !this.isFinishing()) {
            // An incomplete load hands over to LaunchNavigator.shouldShowNotice while the screen
            // is not finishing.
            LaunchNavigator.shouldShowNotice(this);
        }
    }

    public void onButton(View v) {
        // The info button opens the notice dialog and sets isLogging, so its dismissal skips the
        // resume step in onHostDismissed.
        if (v.getId() == R.id.topInfomation) {
            if (infoDialog == null || !infoDialog.isShowing()) {
                infoDialog = new NoticeDialog(this, layoutWidth, layoutHeight);
                infoDialog.show();
                NoticeDialog.isDebug = false;
                NoticeDialog.isLogging = true;
            }
        } else {
            // Every other button id goes to LaunchNavigator's menu handling.
            LaunchNavigator.handleMenuClick(this, v.getId());
        }
    }

    @Override
    public void onHostDismissed() {
        // Runs the launch-resume step after a dismissal unless the screen is finishing or the
        // dialog came from the info button.
        if (!this.isFinishing() && !NoticeDialog.isLogging) {
            LaunchNavigator.onResumeLaunch(this);
        }
    }

    /**
     * 設定情報取得
     */
    public final void fetchSettings() {
        // The campaign URL is read before the request so the callback can use it; it is empty when
        // the intent is null.
        Intent intent = getIntent();
        final String campaignUrl = intent != null ? intent.getStringExtra("CAMPAIGN_URL") : "";

        ApiRequests.getSettings(new RetrofitBasicListener<SettingsData>() {
            @Override
            public void onSuccess(SettingsData data) {
                // A response arriving while finishing is dropped.
                if (isFinishing()) return;

                // Missing data or settings are treated like a network failure, showing the retry
                // dialog.
                if (data == null || data.getShufooSetting() == null) {
                    onFailure("", 0, new IllegalStateException("データが不正です"));
                    return;
                }
                // Settings are stored on the application singleton before the update check.
                ShufooAspApp.getInstance().setSettingsData(data);
                Update update = data.getShufooSetting().getUpdate();

                // The top screen and campaign page start only when no update notice took over.
                if (!showUpdateNoticeIfNeeded(update)) {
                    initTopScreen();
                    if (StringUtils.isNotEmpty(campaignUrl)) {
                        // キャンペーンURLからの起動の場合は、指定のURLに遷移
                        WebViewActivity.launchWebView(LaunchActivity.this, campaignUrl);
                    }
                }
            }

            @Override
            public void onFailure(String s, int i, Throwable exception) {
                // Close finishes the screen; Retry calls fetchSettings again, with no limit on
                // attempts.
                AlertDialogHelper.showTwoButtonDialog(LaunchActivity.this, "", getResources().getString(R.string.message_network_non),
                        getResources().getString(R.string.dialog_button_close),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        },
                        getResources().getString(R.string.dialog_button_research),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchSettings();
                            }
                        });
            }
        });
    }

    public final void loadShopDetail() {
        // The detail request always uses searchType 0.
        searchType = 0;
        // Runs only when a shop id was parsed.
        if (StringUtils.isNotEmpty(shopId)) {
            shopDetailParser = new ShopDetailParser(this, this.searchType);
            try {
                shopDetailParser.setShopId(shopId);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A bad detail URL sets code 99 but navigates nowhere from here.
                nextScreenCode = 99;
            }
        }
    }

    public final String buildJanSearchQuery(Intent intent) {
        // The call site passes getIntent(), so both values come from the launch intent.
        String codeNumber = intent.getStringExtra("IZUMI_SEARCH_JAN");
        String shopCode = getIntent().getStringExtra("IZUMI_SEARCH_JAN_STORE_CODE");
        if (codeNumber == null || codeNumber.isEmpty()
                || shopCode == null || shopCode.isEmpty()) {
            return null;
        }

        // Example: JAN "123" and store "45" give
        // "&display_shop=45&search_key=1&search_string=123"; a null or empty value for either
        // gives null.
        String backData = "&display_shop=" + shopCode;
        backData += "&search_key=1";
        backData += "&search_string=" + codeNumber;
        return backData;
    }

    public final boolean requestCameraForCodeReader() {
        // Permission request code 16; when granted later, onRequestPermissionsResult starts the
        // reader.
        boolean ok = PermissionUtils.requestPermissionIfNeeded(this, Manifest.permission.CAMERA, 16);
        if (ok) {
            startCodeReader();
        }
        return ok;
    }

    public final void startCodeReader() {
        Intent intent = new Intent(this, CodeReaderActivity.class);
        // Request code 17; its result goes to the default branch of onActivityResult.
        startActivityForResult(intent, 17);
    }

    public final boolean requestCameraForMpm() {
        // Permission request code 6, then the reader with code 7 and the MPM reader type extra.
        boolean ok = PermissionUtils.requestPermissionIfNeeded(this, Manifest.permission.CAMERA, 6);
        if (ok) {
            startMpmReader();
        }
        return ok;
    }

    public final void startMpmReader() {
        Intent intent = new Intent(this, CodeReaderActivity.class);
        final String readerType = "izumimpm://";
        intent.putExtra("ReaderType", readerType);
        startActivityForResult(intent, 7);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code maps to its follow-up action, run only when the first permission was
        // granted; unknown codes go to LaunchNavigator.
        switch (requestCode) {
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMpmReader();
                }
                break;
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCodeReader();
                }
                break;
            // Code 19 cancels all notifications once granted.
            case 19:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NotificationHelper.cancelAll(getApplicationContext());
                }
                break;
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LaunchNavigator.openCamera(this);
                }
                break;
            // Code 9: a grant reruns the location search, a denial opens the shop list with the
            // current screen code.
            case 9:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    searchCurrentLocation();
                } else {
                    startShopInfoList();
                }
                break;
            default:
                LaunchNavigator.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                break;
        }
    }

    public final void startShopInfoList() {
        // The current nextScreenCode travels as the "pattern" extra.
        Intent intent = new Intent(this, ShopInfoListActivity.class);
        intent.putExtra("pattern", nextScreenCode);
        // Request code 99 reaches the default branch of onActivityResult.
        startActivityForResult(intent, 99);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugLog2.logMessage(TAG + " _life_cycle_ onActivityResult() requestCode = " + requestCode);

        // 各画面のトラッキング
        ShufooAspApp.getInstance().trackScreenById(isLoggedIn() ?
                R.string.screen_logged_in_top : R.string.screen_top);
        // Every result first records a screen view, then branches on the request code.
        switch (requestCode) {
            case 1:
                // ログイン
                if (resultCode != RESULT_CANCELED) {
                    AppState appState = AppState.getInstance();
                    // Login status 2 means failure: a dialog shows the error detail and the page
                    // is not reloaded.
                    if (2 == appState.getLoginStatus()) {
                        // ログイン失敗
                        AlertDialog mDialog = new AlertDialog.Builder(LaunchActivity.this)
                                .setMessage(getString(R.string.message_login_failure) + "\n（" + appState.getErrorDetail() + "）")
                                .setNegativeButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        mDialog.setOnShowListener(null);
                        mDialog.show();
                        AlertDialogHelper.centerDialog(mDialog);
                        return;
                    }
                    // A non-cancelled login reloads the WebView and updates the footer buttons.
                    loadWebView();
                    LoginLogic.getInstance().updateFooterButtons(LaunchActivity.this);
                }
                break;
            // Code 4 opens the favorite list and closes this screen without releasing the web
            // session.
            case 4:
                FavoriteInfoListActivity.startActivityWithShops(this, shopId, nextScreenCode, shopInfoList);
                finishOnDestroy = false;
                finish();
                break;
            default:
                // All other results re-check notices, then go to LaunchNavigator.
                showNoticeOrCheckPage();
                LaunchNavigator.handleActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returns the raw type, not the value mapped by defaultScreenType.
     */
    public String getScreenType() {
        return screenType;
    }

    /**
     * false keeps onDestroy from calling WebNavigationHelper.release.
     */
    public void setFinishOnDestroy(boolean b) {
        finishOnDestroy = b;
    }

    /**
     * WebViewを破棄して画面を終了する
     */
    public final void destroyWebView() {
        // The WebView is removed from its parent before it is destroyed, and its clients are
        // cleared so no late callback reaches this activity.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            unregisterForContextMenu(webView);
            // webView is nulled after destroy, so a second call does nothing.
            webView.destroy();
            webView = null;
            // Every caller also ends the activity.
            LaunchActivity.this.finish();
        }
    }

    /**
     * Setter for the recommended-update dialog field read by showUpdateNoticeIfNeeded.
     */
    public void setUpdateDialog(AlertDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    /**
     * Reads the login state from AppState.
     */
    public final boolean isLoggedIn() {
        return AppState.getInstance().isLoggedIn();
    }

}
