/*
 * Application subclass that keeps app-wide state and sets up shared services when the process
 * starts. The constructor publishes the instance for getInstance, attachBaseContext installs
 * MultiDex, and onCreate runs StartupHook and then initServices. initServices initializes the
 * database, app state, login and other helpers, creates notification channels, and obtains
 * FirebaseAnalytics. Screens register their class and record the page name and WebView URL here,
 * and they call the tracking methods to send events to Firebase Analytics. Once set, the settings
 * data feeds the comma-joined company and group lists and the group icon lookup.
 */
package dravivik;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.model.settings.Icon;
import dravivik.model.settings.SettingsData;

import unnamed.DatabaseManager;
import unnamed.ListUtils;
import unnamed.PermissionUtils;
import unnamed.DebugLog2;
import unnamed.StartupHook;
import unnamed.LoginLogic;
import unnamed.AppState;
import unnamed.ServiceSetup;
import unnamed.TrackingParams;

/**
 * チラシAspAppクラス。ASPマルチ用のチラシアプリにアプリ共通で保持される情報はここで保持する<br>
 */
public class ShufooAspApp extends Application {

    /**
     * Assigned by the constructor, which Android runs before any activity starts, so getInstance
     * returns this object while the app is running.
     */
    public static ShufooAspApp instance;
    /**
     * Holds the class of the screen registered most recently, which activities compare with their
     * own class in onStart; initServices clears it to null.
     */
    public Class<?> activityClass = null;

    public int tabIndex = 0;

    /**
     * initServices clears this flag, and no method in this class sets it to true.
     */
    public boolean initialized = false;

    /* Current page name */
    public String pageName = "";

    public String currentUrl = "";

    public FirebaseAnalytics analytics;

    public SettingsData settingsData;

    public ShufooAspApp() {
        instance = this;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can be loaded
        // during startup.
        MultiDex.install(this);
    }

    /**
     * アプリ起動時処理
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // StartupHook runs before initServices, and remote WebView debugging is turned off for the
        // whole process afterwards.
        StartupHook.run();
        initServices();
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Firebaseなどの共通初期化
     */
    public void initServices() {
        activityClass = null;
        initialized = false;

        // The database, permission helper, app state and login are initialized in this order
        // before ServiceSetup runs; getTabButtonId later reads the login state from AppState.
        DatabaseManager.init(this);

        PermissionUtils.setApplication(this);

        AppState.getInstance().init(this);

        LoginLogic.initialize(this);

        // analytics is obtained last. The tracking methods call it without a null check, so they
        // work only after initServices has completed.
        ServiceSetup.run();

        // 通知チャンネルを作成
        createNotificationChannels();

        // firebase analyticsを取得しておく
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public static ShufooAspApp getInstance() {
        return instance;
    }

    /**
     * ページ名取得
     *
     * @return {String} ページ名文字列
     */
    public String getPageName() {
        return pageName;
    }

    /**
     * ページ名設定
     *
     * @param pageName ページ名文字列
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * 現在のWebViewのurl取得
     *
     * @return {String} url文字列
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * 現在のWebViewのurl設定
     *
     * @param currentUrl url文字列
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }


    /**
     * firebase へ画面名を通知
     * @param screenId R.string.screen_*
     */
    public void trackScreenById(int screenId) {
        // Uses the page_default string as the URL for screens that have no WebView address.
        trackScreen(screenId, getString(R.string.page_default) );
    }

    /**
     * firebase へ画面名を通知
     * @param screenId R.string.screen_*
     * @param url WebViewのurl
     */
    public void trackScreen(int screenId, String url) {
        // -1 means the screen has no title resource, and such screens send nothing.
        if (screenId == -1) {
            // タイトル未定義のものはトラッキング対象外
            return;
        }

        String screenName = getString(screenId);

        DebugLog2.logMessage("send screen (" + screenName + ") name to firebase analytics");
        DebugLog2.logMessage("webview url:" + url);

        Bundle params = new Bundle();
        // For example, a screen string "Settings" is sent as ScreenName "examplemart: Settings"
        // under the custom event "Tracking", after the bundle passes through
        // TrackingParams.append.
        params.putString("ScreenName", "examplemart: " + screenName);
        params.putString("URL", url);
        TrackingParams.append(params);
        analytics.logEvent("Tracking", params);
    }

    public final void trackSelectContent(String type, String id) {
        Bundle params = new Bundle();
        // Uses Firebase's standard select_content event, with the content type and item id
        // parameters.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    // tabIndex : R.string.footer_*
    public void trackTabButton(int tabIndex) {
        // tabIndex is a footer string resource id, not a position. Unknown ids map to -1, and then
        // nothing is sent.
        int tabId = getTabButtonId(tabIndex);
        if (tabId == -1) {
            return;
        }

        String name = getString(tabId);
        DebugLog2.logMessage("buttonName: " + name);
        trackSelectContent(getString(R.string.ga_param_value_tab_bar), name);
    }

    public final int getTabButtonId(int index) {
        // The login state picks the member or visitor variant for each tab, so the same tab
        // reports different GA values for members and visitors.
        boolean isLoggedIn = AppState.getInstance().isLoggedIn();
        if (index == R.string.footer_top) {
            return isLoggedIn ? R.string.ga_param_value_member_tab_button_home : R.string.ga_param_value_visitor_tab_button_home;
        } else if (index == R.string.footer_favorite) {
            return isLoggedIn ? R.string.ga_param_value_member_tab_button_chirashi : R.string.ga_param_value_visitor_tab_button_chirashi;
        } else if (index == R.string.footer_custom1) {
            return isLoggedIn ? R.string.ga_param_value_member_tab_button_payment : R.string.ga_param_value_visitor_tab_button_payment;
        } else if (index == R.string.footer_custom2) {
            return isLoggedIn ? R.string.ga_param_value_member_tab_button_coupon : R.string.ga_param_value_visitor_tab_button_coupon;
        } else if (index == R.string.footer_oshirase) {
            return isLoggedIn ? R.string.ga_param_value_member_tab_button_oshirase : R.string.ga_param_value_visitor_tab_button_oshirase;
        }
        return -1;
    }

    public void setSettingsData(SettingsData settingsData) {
        this.settingsData = settingsData;
    }

    /**
     * 表示している企業のリスト取得
     * @return 企業のリスト
     */
    public String joinCompanies() {
        // Missing settings at any level give an empty string instead of an error.
        if (settingsData == null || settingsData.getShufooSetting() == null || settingsData.getShufooSetting().getAspCompanyList() == null) {
            return "";
        }

        List<String> companies = settingsData.getShufooSetting().getAspCompanyList().getCompany();
        if (ListUtils.isEmpty(companies)) {
            // 企業リストが空の場合
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Entries are joined with commas and no spaces, so ["A","B","C"] gives "A,B,C". A comma
        // follows an entry whose first index comes before the last position.
        for (String company : companies) {
            stringBuilder.append(company);
            if (companies.indexOf(company) < companies.size() - 1) {
                stringBuilder.append(",");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 表示している群のリスト取得
     * @return 群のリスト
     */
    public String joinGroups() {
        if (settingsData == null || settingsData.getShufooSetting() == null || settingsData.getShufooSetting().getAspGroupList() == null) {
            return "";
        }

        List<String> groups = settingsData.getShufooSetting().getAspGroupList().getGroup();
        if (ListUtils.isEmpty(groups)) {
            // グループリストが空の場合
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String group : groups) {
            stringBuilder.append(group);
            if (groups.indexOf(group) < groups.size() - 1) {
                stringBuilder.append(",");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 引数で渡されたgroupIdに対応するパスを返す
     * @param groupId 群ID
     * @return 群ID に対応するパス
     */
    public String getIconPathForGroup(String groupId) {
        // An empty or null groupId returns "" before the settings are examined.
        if (TextUtils.isEmpty(groupId)) {
            return "";
        }

        if (settingsData == null || settingsData.getShufooSetting() == null || settingsData.getShufooSetting().getIconlist() == null ) {
            return "";
        }

        List<Icon> icons = settingsData.getShufooSetting().getIconlist().getIcon();
        // Icons are scanned in list order and the first icon that lists the group wins. The scan
        // ends with "" at the first null icon or the first icon without group ids, so later icons
        // are not checked.
        for (Icon icon : icons) {
            // 群IDを持たないアイコンに当たった時点で検索を終える
            if (icon == null || icon.getGroupidList() == null || ListUtils.isEmpty(icon.getGroupidList().getGroup())) {
                return "";
            }

            List<Integer> groups = icon.getGroupidList().getGroup();
            for (Integer iconGroupId : groups) {
                // The comparison is done on strings, so groupId "12" matches Integer 12, but "012"
                // does not.
                if (TextUtils.equals(groupId, String.valueOf(iconGroupId.intValue()))) {
                    return icon.getPath();
                }
            }
        }

        return "";
    }

    public final void createNotificationChannels() {
        // 通知チャンネルを生成
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Four channels are registered, each taking its id and its user-visible name from string
        // resources.
        createNotificationChannel(R.string.channel_id_chirashi, R.string.channel_name_chirashi);
        createNotificationChannel(R.string.channel_id_all_oshirase, R.string.channel_name_all_oshirase);
        createNotificationChannel(R.string.channel_id_shop_oshirase, R.string.channel_name_shop_oshirase);
        createNotificationChannel(R.string.channel_id_minichira, R.string.channel_name_minichira);
    }

    public final void createNotificationChannel(int channelId, int channelName){
        // Android keeps one channel per id, so calling this on every start updates the existing
        // channel instead of adding another. All four channels use default importance.
        NotificationChannel channel = new NotificationChannel(
                getString(channelId),
                getString(channelName),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
