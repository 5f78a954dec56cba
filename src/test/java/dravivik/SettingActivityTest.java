/*
 * Exercises SettingActivity and the screens its rows open, checking the push registrations
 * StandInServer records. Registrations are counted before an action and only the lines logged
 * after that count are checked, since the log already holds earlier ones. Long work runs off the
 * main thread, so waitFor idles the main looper until a screen finishes or message() shows the
 * expected dialog. Network failure comes from routing connections to a dead proxy or clearing the
 * active network, and networkBack restores the proxy after every test. The cancel tests hold
 * AsyncTasks in a list until the progress dialog's cancel button is clicked.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.firebase.messaging.FirebaseMessaging;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.services.IzumiFcmMessagingService;
import standin.server.StandInServer;
import unnamed.AppConstants;
import unnamed.AppState;
import unnamed.FavoriteStore;
import unnamed.FavoriteTask;
import unnamed.PreferenceHelper;
import unnamed.PushRegistrar;
import unnamed.SessionManager;

/** The settings screen, opened as the top screen's menu button opens it, and its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The application every test acts on, assigned in setUp.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Called before each test, so a test run on its own also has the server.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so every test sees the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e771265a0b1c2d3");
    }

    SettingActivity open() {
        // setup() takes the screen through create, start and resume, and visible() then attaches
        // and shows its window.
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().visible().get();
    }

    /** Opens the screen a row of the settings screen starts, with the intent the row built. */
    <T extends Activity> T openRow(SettingActivity settings, int rowId, Class<T> type) {
        settings.findViewById(rowId).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    /**
     * Polls up to 400 times 25 ms apart, about ten seconds, idling the main looper each time so
     * posted results arrive. The final assertion fails the test right here if the condition never
     * held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The push registrations the stand-in received. */
    static List<String> registrations() throws Exception {
        // Keeps only lines naming the push-user registration script, in logged order, so list
        // indexes count registrations alone.
        List<String> sent = new ArrayList<String>();
        try (InputStream in = new URL("https://asp.flyer-service.example/_standin/requests").openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.contains("regist_push_user_android_v3.php")) {
                    sent.add(line);
                }
            }
        }
        return sent;
    }

    /**
     * Joins the registration lines logged after the first before of them. With before 3 and 5
     * lines logged, it returns the 4th and 5th joined by a newline. It is empty when nothing new
     * was sent, and a before larger than the list makes subList throw.
     */
    static String sentSince(int before) throws Exception {
        List<String> sent = registrations();
        return String.join("\n", sent.subList(before, sent.size()));
    }

    /**
     * Taken when the class loads, before any test changes the default, so networkBack can put the
     * original selector back.
     */
    static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** The network fails: connections go through a proxy that nobody serves. */
    static void networkFails() {
        // Every connection that asks the default ProxySelector is sent to port 9 on the loopback
        // address. This lasts until networkBack runs after the test.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
    }

    @After
    public void networkBack() {
        // Runs after each test, passed or failed, so a proxy set by networkFails cannot reach the
        // next test.
        ProxySelector.setDefault(DIRECT);
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when there is no dialog or the latest was dismissed, so waitFor
        // conditions can compare with equals without a null check.
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clickButton(AlertDialog dialog, int which) {
        // Idles the main looper after the click, so the button's handler and anything it posts run
        // before the caller checks.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuShowsVersionAndRowsByLoginState() {
        SettingActivity guest = open();
        assertEquals("4.7.0", text(guest, R.id.layoutVersionName));
        assertEquals(app.getString(R.string.setting_menu_title_login), text(guest, R.id.loginText));
        assertEquals(View.GONE, guest.findViewById(R.id.layoutMemberInfo).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.layoutCacheClear).getVisibility());

        // The login state is set before the second screen is opened. That screen's login text and
        // its member-info and cache-clear rows follow the new state.
        AppState.getInstance().setLoginState(1);
        SettingActivity member = open();
        assertEquals(app.getString(R.string.setting_menu_title_logout), text(member, R.id.loginText));
        assertEquals(View.VISIBLE, member.findViewById(R.id.layoutMemberInfo).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.layoutCacheClear).getVisibility());
    }

    @Test
    public void loginOpensLoginPageAndRestartsOrReportsFailure() {
        SettingActivity settings = open();
        settings.findViewById(R.id.layoutLogin).performClick();
        // The login row starts LoginWebActivity for a result, so the outcome comes back through
        // receiveResult below.
        Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LoginWebActivity.class.getName(), login.getComponent().getClassName());

        // the login page reports a failure: the screen stays and tells it
        AppState.getInstance().setLoginState(2);
        // RESULT_OK alone is not success: with login state 2 the screen shows the failure message
        // and stays open.
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.message_login_failure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.isFinishing());

        // logged in: every screen is told to finish and the app starts again
        AppState.getInstance().setLoginState(1);
        // The same result with login state 1 makes the screen start LaunchActivity and finish.
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutSyncsFavouritesClearsSessionAndRestarts() throws Exception {
        // the device's own favourites are registered again once the member is logged out
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        AppState.getInstance().setLoginState(1);
        AppState.getInstance().setAuth("auth-1");
        SettingActivity settings = open();
        // Counted before the logout, so only registrations sent by it are checked.
        int before = registrations().size();
        settings.findViewById(R.id.layoutLogin).performClick();
        assertEquals(app.getString(R.string.message_logout_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The confirmation is kept in the screen's dialog field, and its positive button starts
        // the logout.
        clickButton(settings.dialog, DialogInterface.BUTTON_POSITIVE);

        // Logout runs in the background, and the screen finishes only once it is done.
        waitFor(settings::isFinishing);
        assertFalse(AppState.getInstance().isLoggedIn());
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        String sent = sentSince(before);
        // The new registration names shop 1001 as a query parameter.
        assertTrue(sent, sent.contains("&shopid=1001&"));
    }

    @Test
    public void cacheClearRegistersDefaultsThenWipesAndRestarts() throws Exception {
        // VersionCode 47 must survive the wipe while lastArea must go. The notice flag is stored
        // as "0" so its reset can be seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionCode", 47).putString("lastArea", "広島").commit();
        FavoriteTask.setNoticeFlag(app, "0");
        SettingActivity settings = open();
        int before = registrations().size();
        settings.findViewById(R.id.layoutCacheClear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_id_q_008_f_01), shadowOf(confirm).getMessage().toString());
        clickButton(confirm, DialogInterface.BUTTON_POSITIVE);

        waitFor(settings::isFinishing);
        // The device token the cache-clear registration must name, read from the messaging token
        // task.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        String sent = sentSince(before);
        // The token is sent URL-encoded, so each ":" in it appears as %3A.
        assertTrue(sent, sent.contains("devicetoken=" + token.replace(":", "%3A")));
        // notice_flag is sent as 1 again although "0" was stored before the clear.
        assertTrue(sent, sent.contains("notice_flag=1&mini_favorite_flag=1&oshirase_flag=0&all_oshirase_flag=1"));
        assertEquals("1", FavoriteTask.getNoticeFlag(app));
        assertEquals(47, PreferenceManager.getDefaultSharedPreferences(app).getInt("VersionCode", 0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("lastArea"));
        // The app database file is deleted as part of the wipe.
        assertFalse(app.getDatabasePath("Shufoo.db").exists());
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsPrivacyHowToInquiryAndLicencesOpen() {
        SettingActivity settings = open();
        int[] rows = {R.id.layoutConditionOfUse, R.id.layoutPrivacyPolicy, R.id.layoutHowToUse, R.id.layoutInquiry};
        // The privacy row's prefix is empty, and every string starts with "". For that row only
        // the target screen is checked, not its URL.
        String[] urls = {"https://asp.flyer-service.example/t/aspapp/settings/client/agreement/android.html", "",
                "https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_usermanagement_tutorial1=true",
                "https://asp.flyer-service.example/t/aspapp/settings/client/inquiry/android.html"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent web = shadowOf(settings).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // startsWith lets each URL carry further parameters after the prefix.
            assertTrue(web.getStringExtra("WEBVIEW_URL").startsWith(urls[i]));
        }
        settings.findViewById(R.id.licence).performClick();
        Intent licence = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebControllerActivity.class.getName(), licence.getComponent().getClassName());
        // The licence row opens WebControllerActivity with access key 2 instead of a
        // WebViewActivity URL.
        assertEquals(2, licence.getIntExtra("WEB_ACCESS_KEY", 0));
    }

    @Test
    public void flyerDeliveryOffIsSentAndStored() throws Exception {
        // Counted before the start-up registration, so the next line logged is this device's own
        // registration.
        int startUp = registrations().size();
        PushRegistrar.register(app);
        // The test takes the stored registPushUserAction key as the sign that the start-up
        // registration has finished.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains(AppConstants.registPushUserAction));
        // The line at index startUp is the registration made just above.
        String device = registrations().get(startUp);
        FavoriteDeliveryConfigActivity config = openRow(open(), R.id.layoutShopNewsConfig, FavoriteDeliveryConfigActivity.class);
        int before = registrations().size();
        // Flyer delivery starts out on Yes.
        assertTrue(config.postingYesCheck.isChecked());
        config.findViewById(R.id.textViewPostingNo).performClick();
        // Choosing No and then the set button sends the new setting. The screen finishes once the
        // server has answered.
        config.findViewById(R.id.settingFavButton).performClick();

        waitFor(config::isFinishing);
        assertEquals("0", FavoriteTask.getNoticeFlag(app));
        String sent = sentSince(before);
        assertTrue(sent.contains("notice_flag=0&"));
        // the device is named as the start-up registration names it
        assertTrue(sent, sent.contains(device.substring(device.indexOf("devicetoken="), device.indexOf("&devicemodel"))));
        assertTrue(sent, sent.endsWith(device.substring(device.indexOf("&suid="))));
    }

    @Test
    public void miniFlyerDeliveryOffIsSentAndStored() throws Exception {
        MinichirashiDeliveryConfigActivity config = openRow(open(), R.id.layoutMinichiraConfigMod, MinichirashiDeliveryConfigActivity.class);
        int before = registrations().size();
        config.findViewById(R.id.textViewMiniPostingNo).performClick();
        config.findViewById(R.id.settingMiniButton).performClick();

        waitFor(config::isFinishing);
        // The flag reads "0" after the screen finished on a registration sent with
        // mini_favorite_flag=0.
        assertEquals("0", FavoriteTask.getMiniFavoriteFlag(app));
        assertTrue(sentSince(before).contains("mini_favorite_flag=0&"));
    }

    @Test
    public void shopNoticeDeliveryOffIsSentAndStored() throws Exception {
        ShopOshiraseDeliveryConfigActivity config = openRow(open(), R.id.layoutShopOshiraseConfigMod, ShopOshiraseDeliveryConfigActivity.class);
        int before = registrations().size();
        config.findViewById(R.id.textViewWholeOshirasePostingNo).performClick();
        config.findViewById(R.id.settingShopOshiraseButton).performClick();

        waitFor(config::isFinishing);
        // The whole-notice No is stored as oshirase flag 1 set to "0". It is sent as
        // all_oshirase_flag=0 while oshirase_flag stays 1.
        assertEquals("0", FavoriteTask.getOshiraseFlag(app, 1));
        assertTrue(sentSince(before).contains("&oshirase_flag=1&all_oshirase_flag=0&"));
    }

    @Test
    public void pushDisplayModeDialogIsStoredAndUsedByPushHandler() {
        PushPostingModeActivity mode = openRow(open(), R.id.pushPostingMode, PushPostingModeActivity.class);
        // Picks the dialog display mode; the button stores it as "1" and closes the screen.
        mode.findViewById(R.id.pushPostingModeDialog).performClick();
        mode.findViewById(R.id.pushPostingModeButton).performClick();
        assertTrue(mode.isFinishing());
        assertEquals("1", FavoriteTask.getPushPostingMode(app));

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "alloshirase")
                .putExtra("contentid", "n2001").putExtra("message", "アプリをリニューアルしました");
        // A push handled while the mode is "1" starts PostingDialogActivity at once.
        Robolectric.buildService(IzumiFcmMessagingService.class, push).create().startCommand(0, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PostingDialogActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutFailureKeepsTheSession() throws Exception {
        AppState.getInstance().setLoginState(1);
        AppState.getInstance().setAuth("auth-1");
        SettingActivity settings = open();
        settings.findViewById(R.id.layoutLogin).performClick();
        // The network fails only after the confirmation dialog is open, so only the logout request
        // itself fails.
        networkFails();
        clickButton(settings.dialog, DialogInterface.BUTTON_POSITIVE);

        // On failure the screen shows the logout failure message, stays open, and the login state
        // is kept.
        waitFor(() -> message().equals(app.getString(R.string.message_logout_failure)));
        assertTrue(AppState.getInstance().isLoggedIn());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void cacheClearFailureShowsMessageAndCancelRegistersStoredFlags() throws Exception {
        FavoriteTask.setNoticeFlag(app, "0");
        SettingActivity settings = open();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the cache clear fail with the no-connection message.
        // The stored flag and the logged-out state stay as they were.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        settings.findViewById(R.id.layoutCacheClear).performClick();
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().equals(app.getString(R.string.message_id_q_008_f_03)));
        // Puts the network back so the second half can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals("0", FavoriteTask.getNoticeFlag(app));
        assertFalse(AppState.getInstance().isLoggedIn());
        assertFalse(settings.isFinishing());

        // the user cancels while the registration is under way
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTasks go into the list instead of running, so the cancel click lands while the
        // registration is still pending. Running them afterwards lets it proceed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        int before = registrations().size();
        settings.findViewById(R.id.layoutCacheClear).performClick();
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // After cancel the registration still goes out, with the stored notice flag "0" and the
        // other flags 1.
        settings.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        held.forEach(Runnable::run);
        waitFor(() -> {
            try {
                return sentSince(before).contains("notice_flag=0&mini_favorite_flag=1&oshirase_flag=1&all_oshirase_flag=1");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("0", FavoriteTask.getNoticeFlag(app));
        assertFalse(AppState.getInstance().isLoggedIn());
        // The cancelled clear leaves the flag, the login state and the screen as they were.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void resetCancelledBeforeTheTokenKeepsTheLogin() throws Exception {
        AppState.getInstance().setLoginState(1);
        AppState.getInstance().setAuth("auth-1");
        SettingActivity settings = open();
        List<Runnable> held = new ArrayList<Runnable>();
        // Holding the tasks before the click means the cancel comes before the token is fetched.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        settings.findViewById(R.id.layoutCacheClear).performClick();
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        clickButton(settings.progressDialog, DialogInterface.BUTTON_NEGATIVE);
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelled that early, the reset keeps both the login state and the auth.
        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals("auth-1", AppState.getInstance().getAuth());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void deliveryFailureRestoresThePreviousChoice() throws Exception {
        FavoriteDeliveryConfigActivity flyer = openRow(open(), R.id.layoutShopNewsConfig, FavoriteDeliveryConfigActivity.class);
        flyer.findViewById(R.id.textViewPostingNo).performClick();
        networkFails();
        flyer.findViewById(R.id.settingFavButton).performClick();
        // The failed send shows the no-network message. After OK the stored flag is still "1" and
        // the Yes box is checked again.
        waitFor(() -> message().equals(app.getString(R.string.message_network_non)));
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", FavoriteTask.getNoticeFlag(app));
        assertTrue(flyer.postingYesCheck.isChecked());
        assertFalse(flyer.isFinishing());

        // The same failure path on the shop-notice screen, with its own flag and box.
        ShopOshiraseDeliveryConfigActivity shop = openRow(open(), R.id.layoutShopOshiraseConfigMod, ShopOshiraseDeliveryConfigActivity.class);
        shop.findViewById(R.id.textViewWholeOshirasePostingNo).performClick();
        networkFails();
        shop.findViewById(R.id.settingShopOshiraseButton).performClick();
        waitFor(() -> message().equals(app.getString(R.string.message_network_non)));
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", FavoriteTask.getOshiraseFlag(app, 1));
        assertTrue(shop.wholeYesBox.isChecked());
    }

    @Test
    public void expiredSessionShowsSystemErrorAndReturnsToTop() throws Exception {
        AppState.getInstance().setLoginState(1);
        FavoriteDeliveryConfigActivity flyer = openRow(open(), R.id.layoutShopNewsConfig, FavoriteDeliveryConfigActivity.class);
        // the app was left in the background longer than the session lasts
        PreferenceHelper.setLastPauseDate(System.currentTimeMillis() - SessionManager.SESSION_TIMEOUT - 1000);
        // The session is set to expire after the screen opened, so the expiry is met on the send.
        flyer.findViewById(R.id.settingFavButton).performClick();

        // The expiry logs the member out and shows the system error; OK then opens the top screen
        // with screen type IZUMI_TOP.
        waitFor(() -> message().equals(app.getString(R.string.message_system_error)));
        assertFalse(AppState.getInstance().isLoggedIn());
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent top = shadowOf(flyer).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("IZUMI_TOP", top.getStringExtra("IZUMI_SCREEN_TYPE"));
    }

    @Test
    public void screenResumedAfterTheSessionEndedRestartsTheApp() {
        // Driven by hand, so the screen can be paused and resumed around a pause time one second
        // older than SESSION_TIMEOUT allows.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        screen.pause();
        PreferenceHelper.setLastPauseDate(System.currentTimeMillis() - SessionManager.SESSION_TIMEOUT - 1000);
        // On resume after the expired pause the screen starts MainActivity, sends the APP_FINISH
        // broadcast and finishes.
        screen.resume();

        assertTrue(screen.get().isFinishing());
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> "APP_FINISH".equals(sent.getAction())));
    }
}
