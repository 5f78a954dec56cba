/*
 * Tests the SDK registration that starts with the app under Robolectric. Registration state and
 * details must match the server's record, a changed app key and timezone must be moved over, a
 * session start must be broadcast, a member's AUTH_KEY attribute must be uploaded and removed
 * across login and logout, and a refused token update must stay queued. The public static helpers
 * await, serverInstall and awaitRegistration are also used by SdkPushTest. await polls a condition
 * while draining the main looper, and serverInstall fetches the server's JSON of all installs and
 * picks this install's entry by channel id. Every test first waits for the registration that the
 * app's start began.
 */
package co.ralbevio.mobile.push.sdk.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import dravivik.LaunchActivity;
import dravivik.LoginWebActivity;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.izumi.app.chirashi.android.R;

import standin.server.StandInServer;

import unnamed.AppState;
import unnamed.DefaultLocation;
import unnamed.LoginLogic;
import unnamed.SessionInfo;

@RunWith(RobolectricTestRunner.class)
public class RegistrationManagerTest {

    /**
     * Runs once before any test in the class; each later HTTP call and serverInstall lookup
     * depends on it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Polls up to 2400 times with a 25 ms sleep, about 60 s in all, and idles the main looper on
     * each round so callbacks posted there run. Background threads move on during the sleeps. The
     * final assert calls the condition once more and fails on timeout. An exception thrown by the
     * condition, such as a JSONException from a missing key, escapes at once instead of being
     * retried.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** What the stand-in SDK server holds for this install. */
    public static JSONObject serverInstall(Application app) throws Exception {
        // The body of the GET is expected to be a JSON object keyed by channel id.
        HttpHelper.Response response = HttpHelper.get("https://mobile-sdk-lib-ap-2.brilliantcollector.com/_standin/push");
        // getJSONObject throws JSONException if the server holds no entry for this install's
        // channel id.
        return new JSONObject(response.getResponseMessage()).getJSONObject(RegistrationPreferences.getChannelId(app));
    }

    /** Waits for the SDK start of the application (ShufooAspApp -> LoginLogic.initSdk) to register and send the token. */
    public static void awaitRegistration(final Application app) throws Exception {
        await(() -> MessagingPreferences.isServerMessagingServiceRegistered(app));
    }

    /**
     * The app's start registers the SDK with the server and sends the messaging token; on
     * registration the guest's empty AUTH_KEY attribute is uploaded and removed a second later.
     */
    @Test
    public void appStartRegistersSdkAndSendsToken() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        awaitRegistration(app);

        // Each field the server stored must equal the local registration data: userId, the app
        // key, the messaging registration id and the push flag.
        assertEquals(SdkState.REGISTERED, MceSdk.getRegistrationClient().getSdkState(app));
        JSONObject install = serverInstall(app);
        assertEquals(install.getString("userId"), MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId());
        assertEquals(DefaultLocation.MCE_APP_KEY, install.getString("appKey"));
        assertEquals(MessagingPreferences.getRegistrationId(app), install.getString("registrationId"));
        assertTrue(install.getBoolean("isPushEnabled"));

        await(() -> serverInstall(app).getJSONObject("attributes").has("AUTH_KEY"));
        // The main looper's clock does not advance by itself under Robolectric, so idleFor moves
        // it one second to make the delayed AUTH_KEY removal fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !serverInstall(app).getJSONObject("attributes").has("AUTH_KEY"));
    }

    /**
     * A later start after the app key and the timezone changed: the registration is moved from the
     * old key to the new one (the old key is cleared) and the new timezone is sent.
     */
    @Test
    public void laterStartUpdatesAppKeyAndTimezone() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        awaitRegistration(app);
        // 前回の起動は別のアプリキー・別のタイムゾーン
        RegistrationPreferences.setAppKey(app, "old-app-key");
        TimeZone zone = TimeZone.getDefault();
        // The default zone is replaced only inside the try, and the finally restores it so later
        // tests run in the original zone even if the wait fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try {
            LoginLogic.initSdk(app);
            await(() -> "Pacific/Honolulu".equals(serverInstall(app).optString("timezoneId")));
        } finally {
            TimeZone.setDefault(zone);
        }

        // After the move the old key must be cleared locally, and the server entry must carry the
        // current key.
        assertEquals(null, RegistrationPreferences.getOldAppKey(app));
        assertEquals(DefaultLocation.MCE_APP_KEY, serverInstall(app).getString("appKey"));
        try (Scanner in = new Scanner(new URL("https://mobile-sdk-lib-ap-2.brilliantcollector.com/_standin/requests").openStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole request log as one token. The log
            // must show a request addressed with the old key.
            assertTrue(in.useDelimiter("\\A").next().contains("/3.0/registration/gcm/old-app-key"));
        }
    }

    /** Registration starts session tracking, whose session start is broadcast to the app's notifier. */
    @Test
    public void registrationStartsASession() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        awaitRegistration(app);
        await(() -> {
            // Scans every broadcast the shadow application recorded for one whose feedback action
            // extra is SESSION_START.
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("SESSION_START".equals(intent.getStringExtra(Constants.Feedback.EXTRA_BROADCAST_ACTION))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A member's next start uploads the member's AUTH_KEY; logging out from the top page deletes it. */
    @Test
    public void memberAuthKeyIsUploadedOnStartAndDeletedOnLogout() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        awaitRegistration(app);
        // Lets the guest's delayed AUTH_KEY removal fall due before the member logs in, so the
        // later checks see only the member's key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LoginWebActivity.startForResult(home, 1);
        LoginWebActivity login = Robolectric.buildActivity(LoginWebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView page = login.findViewById(R.id.login_web_view);
        // Feeds the login page's WebView client the custom-scheme URL a finished web login
        // produces. Its pipe-separated fields include the AUTH1 key that must later reach the
        // server.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "izumishufootop://00|AUTH1|20260101120000|M123|top||1001");

        // A second initSdk stands for the member's next start, which is when the key is uploaded.
        LoginLogic.initSdk(app);
        await(() -> "AUTH1".equals(serverInstall(app).getJSONObject("attributes").optString("AUTH_KEY")));

        // Tutorial completion and a device id are set before LaunchActivity is built, and the test
        // then waits for its top WebView to load a URL before sending the logout scheme.
        SessionInfo.setTutorialDone(app, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e771265a0b1c2d3");
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).setup().get();
        final WebView web = top.findViewById(R.id.topWebView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "izumishufoologout://");
        await(() -> !serverInstall(app).getJSONObject("attributes").has("AUTH_KEY"));
        // Logout must clear both the server attribute and the local login state, and end with a
        // dialog on screen.
        assertFalse(AppState.getInstance().isLoggedIn());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** A token registration the server refuses stays at the head of the persistent queue for its retry; the next one waits behind it. */
    @Test
    public void refusedTokenRegistrationStaysQueuedForRetry() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        awaitRegistration(app);
        // サーバが知らないチャネル (404)
        RegistrationPreferences.setChannelId(app, "channel-unknown");

        // Two identical update tasks are queued, so the second can show whether it overtakes the
        // refused first one.
        RegistrationIntentService.addToQueue(app, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
        RegistrationIntentService.addToQueue(app, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
        // A backoff counter of 1 for the listener shows exactly one failed attempt so far.
        await(() -> Preferences.getInt(app, QueueAlarmListener.BACKOFF_PREFIX + RegistrationIntentService.Listener.class.getName(), 0) == 1);
        // Both rows remain: the refused task was not dropped, and the one behind it did not run
        // past it.
        assertEquals(2, new TasksQueue(app, RegistrationTasksTable.TABLE_NAME).elementCount());
    }
}
