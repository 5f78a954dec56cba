/*
 * Robolectric tests of the top screen: the first run starts the tutorial, later runs load the top
 * page, and its WebView client turns inner links and custom schemes into screens, scans, a logout
 * and login-bonus requests. They also cover deep links by scheme, the notice dialog, update
 * dialogs, footer badges and the location fallback for unknown shop links. openTop marks the
 * tutorial done and sets the device id, loaded waits until the page has been asked for, and next
 * skips started intents with neither a component nor data. Many tests set PageState.sLastResponse
 * to null and wait for it to be filled again, as a sign that a server reply has been handled. All
 * waiting goes through SettingActivityTest.waitFor.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.view.component.FooterView;
import standin.server.StandInServer;
import unnamed.AppState;
import unnamed.FavoriteStore;
import unnamed.PageState;
import unnamed.PreferenceHelper;
import unnamed.SessionInfo;

/** The top screen: first run → tutorial; later runs → top page after the settings; deep links; notice dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** A later run's top screen, as the launcher opens it. */
    static LaunchActivity openTop(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // A finished tutorial is what sends a run down the top-page path (compare
        // firstRunOpensTheTutorial).
        SessionInfo.setTutorialDone(context, true);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e771265a0b1c2d3");
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    static LaunchActivity openTop() {
        return openTop(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
    }

    /** The top page's WebView once the settings came back and the page was asked for. */
    static WebView loaded(LaunchActivity top) throws Exception {
        WebView web = top.findViewById(R.id.topWebView);
        SettingActivityTest.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /** The next screen the activity starts, past the permission requests. */
    static Intent next(android.app.Activity activity) throws Exception {
        // A lambda cannot assign a local variable, so the intent it finds is kept in a one-element
        // array.
        Intent[] found = new Intent[1];
        SettingActivityTest.waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Intents with neither a component nor data are skipped, such as permission requests.
            // Intents with only data, like the market link in the update test, are kept.
            if (intent != null && (intent.getComponent() != null || intent.getData() != null)) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void firstRunOpensTheTutorial() {
        Context context = RuntimeEnvironment.getApplication();
        Intent top = new Intent(context, LaunchActivity.class).putExtra("IS_APP_LAUNCH", true);
        // Only create() is run, because the tutorial is started and the activity finishes within
        // that step.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, top).create().get();
        Intent tutorial = shadowOf(launch).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_usermanagement_tutorial1=true",
                tutorial.getStringExtra("WEBVIEW_URL"));
        assertTrue(tutorial.getBooleanExtra("INTENT_EXTRA_KEY_IS_TUTORIAL", false));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void laterRunShowsVisitorTopPageWhoseLinksOpenScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionInfo.setTutorialDone(context, true);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(context, LaunchActivity.class)).setup().get();
        WebView web = top.findViewById(R.id.topWebView);
        // Polls for up to 800 × 25 ms = 20 s, idling the main looper each round so replies posted
        // to it are handled.
        for (int i = 0; i < 800 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://asp.flyer-app.example/t/aspapp/settings/retailer/home2/visitor/android.html",
                shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://setting/"));
        assertEquals(SettingActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        // Everything after "webview/" becomes the page URL, and its hideheader=1 also sets the
        // hide-header extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://webview/https://asp.example/page?hideheader=1"));
        Intent page = shadowOf(top).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://asp.example/page?hideheader=1", page.getStringExtra("WEBVIEW_URL"));
        assertTrue(page.getBooleanExtra("INTENT_EXTRA_KEY_HIDE_HEADER", false));
    }

    @Test
    public void shopDeepLinkOpensTheShopPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionInfo.setTutorialDone(context, true);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("izumichirashishopinfo://1001"), context, LaunchActivity.class);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        Intent shop = null;
        // Same polling as above; intents with no component are dropped so the loop keeps waiting
        // for the shop screen.
        for (int i = 0; i < 800 && shop == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            shop = shadowOf(top).getNextStartedActivity();
            if (shop != null && shop.getComponent() == null) {
                shop = null; // the startup permission request
            }
        }
        assertEquals(FavoriteInfoListActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1001", shop.getStringExtra("shopId"));
        // Pattern 11 comes from a shop id the server knows; the fallback tests below get 14, 0 and
        // 2 instead.
        assertEquals(11, shop.getIntExtra("pattern", -1));
    }

    @Test
    public void flyerDeepLinkOpensThatFlyer() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("izumichirashiinfo://1001/9500101"),
                RuntimeEnvironment.getApplication(), LaunchActivity.class);
        // The link's path part, 9500101, reaches the viewer as the content id of the loaded flyer.
        Intent open = next(openTop(link));
        assertEquals(AspChirashiViewerActivity.class.getName(), open.getComponent().getClassName());
        AspChirashiViewerActivity viewer = Robolectric.buildActivity(AspChirashiViewerActivity.class, open).setup().get();
        SettingActivityTest.waitFor(() -> viewer.chirashi != null);
        assertEquals("9500101", viewer.chirashi.info.contentId);
    }

    @Test
    public void infoButtonShowsTheNoticeDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionInfo.setTutorialDone(context, true);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(context, LaunchActivity.class)).setup().get();
        // once the top page has loaded, the top screen checks the server's notice page
        WebView web = loaded(top);
        // Clearing it first means the wait below ends only on the reply that follows this
        // page-finished call.
        PageState.sLastResponse = null;
        // The page-finished call is made by hand; it is what makes the top screen fetch the notice
        // page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        SettingActivityTest.waitFor(() -> PageState.sLastResponse != null);
        top.findViewById(R.id.topInfomation).performClick();
        assertTrue(top.infoDialog.isShowing());
        assertEquals(PageState.NOTICE_URL, shadowOf((WebView) top.infoDialog.findViewById(R.id.noticeView)).getLastLoadedUrl());
    }

    @Test
    public void paymentPageScansQrAndOpensThePayPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionInfo.setTutorialDone(context, true);
        // The camera is granted beforehand, so the reader can be started without a permission
        // request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        String url = "https://asp.vendor.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_card_payment=true";
        Intent payment = new Intent(context, LaunchActivity.class).putExtra("IZUMI_SCREEN_TYPE", "IZUMI_PAYMENT").putExtra("IZUMI_WEB_URL", url);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, payment).setup().get();
        WebView web = top.findViewById(R.id.topWebView);
        // A payment screen type loads IZUMI_WEB_URL as is, with no wait for the settings.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The izumimpm scheme opens the code reader and passes the whole URL on as the ReaderType
        // extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "izumimpm://"));
        Intent reader = shadowOf(top).getNextStartedActivity();
        assertEquals(CodeReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("izumimpm://", reader.getStringExtra("ReaderType"));

        PageState.sLastResponse = null;
        // The scanned value is sent with starpay_url once the server reply comes back, and the pay
        // page opens in a WebViewActivity.
        shadowOf(top).receiveResult(reader, android.app.Activity.RESULT_OK, new Intent().putExtra("IZUMI_QR_READ", "QR123"));
        SettingActivityTest.waitFor(() -> PageState.sLastResponse != null);
        Intent pay = shadowOf(top).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv2/endPoint.php?action_web2_card_mpm=true&starpay_url=QR123",
                pay.getStringExtra("WEBVIEW_URL"));
    }

    @Test
    public void newerReleaseShowsRecommendedUpdateOnceAndForcedUpdateAlways() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The properties are cleared in finally so later tests in the same JVM never see them.
        System.setProperty("standin.update.latest", "4.8.0");
        try {
            LaunchActivity top = openTop();
            SettingActivityTest.waitFor(() -> top.updateDialog != null);
            assertEquals(context.getString(R.string.message_update_recommend), shadowOf(top.updateDialog).getMessage().toString());
            // Declining the recommended update clears updateDialog and lets the page load; the
            // next run shows no dialog, so it is offered only once.
            SettingActivityTest.clickButton(top.updateDialog, DialogInterface.BUTTON_NEGATIVE);
            loaded(top);
            assertNull(top.updateDialog);

            LaunchActivity again = openTop();
            loaded(again);
            assertNull(again.updateDialog);

            System.setProperty("standin.update.force", "true");
            LaunchActivity forced = openTop();
            SettingActivityTest.waitFor(() -> forced.updateDialog != null);
            assertEquals(context.getString(R.string.message_update_force), shadowOf(forced.updateDialog).getMessage().toString());
            // A forced update cannot be cancelled, and it stays showing after the update button
            // has opened the store link.
            assertFalse(shadowOf(forced.updateDialog).isCancelable());
            forced.updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=jp.co.izumi.app.chirashi.android", next(forced).getDataString());
            assertTrue(forced.updateDialog.isShowing());
        } finally {
            System.clearProperty("standin.update.latest");
            System.clearProperty("standin.update.force");
        }
    }

    @Test
    public void topBadgesFromTheServerMarkTheFooterIcons() throws Exception {
        // Logged in and with one favourite shop, the top info from the server reports badges.
        AppState.getInstance().setLoginState(1);
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        LaunchActivity top = openTop();
        WebView web = loaded(top);
        PageState.sLastResponse = null;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        SettingActivityTest.waitFor(() -> top.topBadgeInfo != null && PageState.sLastResponse != null);

        FooterView footer = top.findViewById(R.id.menubarLinearLayout);
        // The footer icons keep their badge-off drawables, while the page itself gets the badge
        // names through the BADGE script.
        assertEquals(R.drawable.izumi_chirashi_badge_off, shadowOf(footer.getFavoriteButton().getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.izumi_oshirase_badge_off, shadowOf(footer.getmOshiraseButton().getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:SHUFOOAPP_ASP.BADGE([\"favorite\",\"allinfo\""));

        // the favourite link marks the favourite badge seen: the next top page has only the notice badge
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://favorite/"));
        LaunchActivity again = openTop();
        WebView page = loaded(again);
        PageState.sLastResponse = null;
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        SettingActivityTest.waitFor(() -> again.topBadgeInfo != null && PageState.sLastResponse != null);
        // Only the favourite badge was marked seen, so the notice badge is still due.
        assertFalse(again.topBadgeInfo.getBadgeInfo().isShouldAddFavBadge());
        assertTrue(again.topBadgeInfo.getBadgeInfo().isShouldAddAllOshiraseBadge());
    }

    @Test
    public void loginBonusAsksThePageWithTheServerTimeAndStoresItsResult() throws Exception {
        AppState.getInstance().setLoginState(1);
        AppState.getInstance().setMembersNo("M123");
        LaunchActivity top = openTop();
        WebView web = loaded(top);
        WebViewClient client = shadowOf(web).getWebViewClient();
        PageState.sLastResponse = null;
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Page-finished evaluates the TRANSITION script first, and its callback is kept so the
        // test can answer it later.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:SHUFOOAPP_ASP.TRANSITION("));
        android.webkit.ValueCallback<String> transitionDone = shadowOf(web).getLastEvaluatedJavascriptCallback();
        SettingActivityTest.waitFor(() -> top.topBadgeInfo != null && PageState.sLastResponse != null);

        // Answering the transition lets the top screen go on to the login-bonus request.
        transitionDone.onReceiveValue(null);
        // one task at a time: the inbox badge sync may evaluate the badge script right after
        String bonus = null;
        for (int i = 0; i < 400 && bonus == null; i++) {
            Thread.sleep(25);
            // Tasks run one at a time, and the last script is checked after each, for up to 400
            // rounds of 25 ms. Running them in bulk could let a later script hide the login-bonus
            // one.
            while (bonus == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String script = shadowOf(web).getLastEvaluatedJavascript();
                bonus = script.startsWith("javascript:SHUFOOAPP_ASP.GETLOGINBONUS(") ? script : null;
            }
        }
        assertTrue(bonus.contains("M123"));

        // The end link stores the page's answer, 1, together with the server time the request was
        // made at.
        assertTrue(client.shouldOverrideUrlLoading(web, "loginbonuseventend://1"));
        assertEquals("1", PreferenceHelper.getLoginBonusScriptResult());
        assertEquals(top.serverTime, PreferenceHelper.getLoginBonusScriptTime());
        // The server time is a 14-digit string.
        assertTrue(top.serverTime.matches("\\d{14}"));
    }

    /** Whether the top page was asked for the login bonus since the last look. */
    private static boolean bonusAsked(WebView web) {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Evaluating an empty script resets the last evaluated one, so each call reports only
        // requests made since the last call.
        web.evaluateJavascript("", null);
        return script != null && script.startsWith("javascript:SHUFOOAPP_ASP.GETLOGINBONUS(");
    }

    @Test
    public void loginBonusIsAskedOnceADayOrAgainAnHourAfterARetryAnswer() throws Exception {
        AppState.getInstance().setLoginState(1);
        LaunchActivity top = openTop();
        WebView web = loaded(top);
        PreferenceHelper.setLoginBonusScriptTime("20261215090000");
        PreferenceHelper.setLoginBonusScriptResult("1");
        // With answer 1 stored, three hours later on the same day is not asked again; a time just
        // past the next midnight is.
        top.onServerTimeReceived("20261215120000");
        assertFalse(bonusAsked(web));
        top.onServerTimeReceived("20261216000100");
        assertTrue(bonusAsked(web));

        PreferenceHelper.setLoginBonusScriptResult("9");
        // With answer 9 stored, the gap is one hour from the stored time: 59 minutes later gives
        // no request, 61 minutes later gives one.
        top.onServerTimeReceived("20261215095900");
        assertFalse(bonusAsked(web));
        top.onServerTimeReceived("20261215100100");
        assertTrue(bonusAsked(web));

        AppState.getInstance().setLoginState(0);
        // Logged out, the end link's answer is not stored, so the earlier 9 stays.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "loginbonuseventend://1");
        assertEquals("9", PreferenceHelper.getLoginBonusScriptResult());
    }

    @Test
    public void logoutFromTheTopPageClearsTheSessionSyncsFavouritesAndRestarts() throws Exception {
        AppState.getInstance().setLoginState(1);
        AppState.getInstance().setAuth("auth-1");
        LaunchActivity top = openTop();
        WebView web = loaded(top);
        // The logout link only asks for confirmation; the session is kept until the button is
        // pressed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://logout/"));
        assertEquals(top.getString(R.string.message_logout_message), shadowOf(top.alertDialog).getMessage().toString());

        // the restart follows only a successful favourites sync
        SettingActivityTest.clickButton(top.alertDialog, DialogInterface.BUTTON_POSITIVE);
        Intent restart = next(top);
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(AppState.getInstance().isLoggedIn());
        assertTrue(top.isFinishing());
    }

    @Test
    public void logoutWhoseSyncFailsSaysSoAndKeepsTheSession() throws Exception {
        AppState.getInstance().setLoginState(1);
        AppState.getInstance().setAuth("auth-1");
        LaunchActivity top = openTop();
        WebView web = loaded(top);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://logout/");
        // The network failure is undone in finally, where DIRECT is put back as the default
        // ProxySelector so later tests connect again.
        SettingActivityTest.networkFails();
        try {
            SettingActivityTest.clickButton(top.alertDialog, DialogInterface.BUTTON_POSITIVE);
            SettingActivityTest.waitFor(() -> SettingActivityTest.message().equals(top.getString(R.string.message_logout_failure)));
        } finally {
            java.net.ProxySelector.setDefault(SettingActivityTest.DIRECT);
        }
        // A failed sync keeps the login state and the auth value and leaves the screen open.
        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals("auth-1", AppState.getInstance().getAuth());
        assertFalse(top.isFinishing());
    }

    @Test
    public void janLinkOnTheCouponPageScansAndSearchesTheCoupons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        String url = "https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_coupon_top=true";
        LaunchActivity coupon = openTop(new Intent(context, LaunchActivity.class)
                .putExtra("IZUMI_SCREEN_TYPE", "IZUMI_COUPON").putExtra("IZUMI_WEB_URL", url));
        WebView web = coupon.findViewById(R.id.topWebView);
        // The coupon page gets the favourite shop's id appended as shopid.
        assertEquals(url + "&shopid=1001", shadowOf(web).getLastLoadedUrl());

        // The part after the izumisearchjan scheme, 0123, returns later as display_shop.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "izumisearchjan://0123"));
        Intent reader = shadowOf(coupon).getNextStartedActivity();
        assertEquals(CodeReaderActivity.class.getName(), reader.getComponent().getClassName());
        PageState.sLastResponse = null;
        shadowOf(coupon).receiveResult(reader, android.app.Activity.RESULT_OK, new Intent().putExtra("IZUMI_SEARCH_JAN", "4901234567894"));
        SettingActivityTest.waitFor(() -> PageState.sLastResponse != null);

        // After the scan, the coupon screen starts a new top screen with the search URL and
        // finishes itself. Opening that intent shows the full query it built.
        LaunchActivity search = openTop(shadowOf(coupon).getNextStartedActivity());
        assertEquals(url + "&shopid=1001&display_shop=0123&search_key=1&search_string=4901234567894",
                shadowOf((WebView) search.findViewById(R.id.topWebView)).getLastLoadedUrl());
        assertTrue(coupon.isFinishing());
    }

    /** A shop link the server does not know, with no favourite shops: the search falls back to the location. */
    private static Intent unknownShopLink(boolean located) {
        Context context = RuntimeEnvironment.getApplication();
        // Location access is always granted; the flag only turns both providers on or off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, located);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, located);
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("izumichirashishopinfo://9999"), context, LaunchActivity.class);
    }

    /** No fix is cached: the first one comes from the live updates, a moment after they start. */
    static void liveFixAMomentLater(android.app.Activity activity) throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix is sent only after the activity has registered for live updates, then a second's
        // wait and an idle so work it scheduled has run.
        SettingActivityTest.waitFor(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(34.3963);
        here.setLongitude(132.4594);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    @Test
    public void withoutFavouritesTheShopsNearbyAreShown() throws Exception {
        LaunchActivity top = openTop(unknownShopLink(true));
        liveFixAMomentLater(top);
        Intent shops = next(top);
        assertEquals(FavoriteInfoListActivity.class.getName(), shops.getComponent().getClassName());
        // With a fix and no favourites, the shop list opens with pattern 14.
        assertEquals(14, shops.getIntExtra("pattern", -1));
    }

    @Test
    public void withFavouritesTheFavouriteShopsOpenOnce() throws Exception {
        FavoriteStore.clear();
        FavoriteStore.add(new String[] {"1001", "店", "広島市"});
        LaunchActivity top = openTop(unknownShopLink(true));
        // Once the activity finishes, every started intent is drained and those without a
        // component are ignored. Exactly one screen must remain.
        SettingActivityTest.waitFor(top::isFinishing);
        java.util.List<Intent> screens = new java.util.ArrayList<>();
        for (Intent started; (started = shadowOf(top).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                screens.add(started);
            }
        }
        assertEquals(1, screens.size());
        assertEquals(FavoriteInfoListActivity.class.getName(), screens.get(0).getComponent().getClassName());
        // With favourites, the list opens with pattern 0 and no location is needed.
        assertEquals(0, screens.get(0).getIntExtra("pattern", -1));
    }

    @Test
    public void withoutLocationItSaysSoAndOpensTheShopSearch() throws Exception {
        LaunchActivity top = openTop(unknownShopLink(false));
        // With both providers off, a location message appears; accepting it opens the shop search
        // with pattern 2.
        SettingActivityTest.waitFor(() -> SettingActivityTest.message().equals(top.getString(R.string.message_gps_non)));
        SettingActivityTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent search = next(top);
        assertEquals(ShopInfoListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("pattern", -1));
    }
}
