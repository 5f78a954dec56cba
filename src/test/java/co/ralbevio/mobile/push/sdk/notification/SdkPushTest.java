/*
 * Feeds SDK push payloads to FcmApi under Robolectric and checks what follows: the notification it
 * posts, the "received" event the server records, what a tap launches, the replay of a custom
 * action whose handler registers late, and that disabling notifications stops new ones. push
 * builds the RemoteMessage each test hands to FcmApi.handleMceFcmMessage. lastNotification reads
 * the newest notification back from the shadow NotificationManager, and tap drives its content
 * intent. The server checks go through the public helpers of RegistrationManagerTest.
 */
package co.ralbevio.mobile.push.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.fcm.FcmApi;
import co.ralbevio.mobile.push.sdk.api.notification.CustomAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationActionRegistryManagerDatabaseHelper;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.registration.RegistrationManagerTest;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.co.izumi.app.chirashi.android.R;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkPushTest {

    /**
     * Runs once before any test in the class, so every test that posts events or reads
     * serverInstall has the server running.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * The "alert" value is itself a JSON string holding subject, alert text and a
     * notification-action of the given type and value. actionType and value are pasted in without
     * escaping, so they must not contain quotes or backslashes.
     */
    static RemoteMessage push(String actionType, String value) {
        Bundle data = new Bundle();
        data.putString("alert", "{\"subject\":\"週末セール\",\"alert\":\"本日限定の特売です\","
                + "\"notification-action\":{\"type\":\"" + actionType + "\",\"name\":\"見る\",\"value\":\"" + value + "\"}}");
        // These two values come back as the attribution and mailingId of the "received" event, and
        // as the attribution of the replayed custom action ("C-100/campaign-1").
        data.putString("attribution", "campaign-1");
        data.putString("mailingId", "m-1");
        return new RemoteMessage(data);
    }

    static Notification lastNotification(Context context) {
        // The shadow manager keeps every notification posted in this test, and the last entry is
        // taken as the newest. If the list is empty, get(-1) throws IndexOutOfBoundsException.
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** Taps the notification: its content intent opens NotificationProcessingActivity, which forwards to NotifActionReceiver. */
    static void tap(Notification notification) {
        // getSavedIntent unwraps the PendingIntent, so the activity can be built directly from the
        // same Intent a real tap would send.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Only create() is run, not start or resume, so whatever the tap triggers must happen
        // during onCreate.
        Robolectric.buildActivity(NotificationProcessingActivity.class, intent).create();
        // Idling runs the work the activity posted to the main looper, so the action's effects
        // exist before the caller inspects started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SDK push is shown as a notification and reported to the server as a "received" event. */
    @Test
    public void sdkPushIsShownAndReported() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Waits for registration first, because serverInstall below looks up the record keyed by
        // this install's channel id.
        RegistrationManagerTest.awaitRegistration(app);
        RemoteMessage message = push("url", "https://flyers.example/sale");
        // The same payload shape that appPushIsNotAnSdkPush builds without an alert key must be
        // recognised here.
        assertTrue(FcmApi.isFcmMessage(message));

        FcmApi.handleMceFcmMessage(app, message);

        Notification notification = lastNotification(app);
        assertEquals("週末セール", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("本日限定の特売です", notification.extras.getString(Notification.EXTRA_TEXT));
        // The event reaches the server asynchronously, so this polls the serialised events array
        // rather than reading it once.
        RegistrationManagerTest.await(() -> RegistrationManagerTest.serverInstall(app).getJSONArray("events").toString()
                .contains("\"name\":\"received\""));
        // Index 0 assumes the received event is the first event in the array for this install.
        JSONObject event = RegistrationManagerTest.serverInstall(app).getJSONArray("events").getJSONObject(0);
        assertEquals("push", event.getString("type"));
        assertEquals("campaign-1", event.getString("attribution"));
        assertEquals("m-1", event.getString("mailingId"));
    }

    /** The app's own pushes are not SDK pushes. */
    @Test
    public void appPushIsNotAnSdkPush() {
        Bundle data = new Bundle();
        data.putString("message", "新しいチラシ");
        data.putString("type", "chirashi");
        // A bundle holding only message and type keys, and no alert, attribution or mailingId,
        // must not be treated as an SDK push.
        assertEquals(false, FcmApi.isFcmMessage(new RemoteMessage(data)));
    }

    /** Tapping a url notification opens the url. */
    @Test
    public void tapRunsTheNotificationAction() {
        Application app = RuntimeEnvironment.getApplication();
        // No registration wait here, because only the local notification and the activity its tap
        // starts are checked.
        FcmApi.handleMceFcmMessage(app, push("url", "https://flyers.example/sale"));

        tap(lastNotification(app));

        // getNextStartedActivity returns null if nothing was started, which would fail at
        // getAction with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://flyers.example/sale", started.getDataString());
    }

    /** A custom action tapped before its handler is registered opens the app and is replayed on registration. */
    @Test
    public void missedCustomActionIsReplayedOnRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 以前の起動で登録された型 (行はあるがハンドラはメモリにない)
        new NotificationActionRegistryManagerDatabaseHelper(app).getCustomActionAccess().add(new CustomAction("coupon"));
        FcmApi.handleMceFcmMessage(app, push("coupon", "C-100"));

        tap(lastNotification(app));
        // With no handler in memory, the tap starts the app's main activity instead of running the
        // action.
        assertEquals("dravivik.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A one-element array lets the anonymous handler hand its result back to the test.
        final String[] replayed = new String[1];
        // The assertion right after this call has no wait, so registering the handler must replay
        // the stored action synchronously.
        MceNotificationActionRegistry.registerNotificationAction(app, "coupon", new MceNotificationAction() {
            public void handleAction(Context c, String type, String name, String attribution, String mailingId, Map<String, String> payload, boolean fromNotification) {
                // Combining value and attribution proves the replay kept both the payload and the
                // original push's attribution.
                replayed[0] = payload.get("value") + "/" + attribution;
            }
            public void init(Context c, JSONObject o) {
            }
            public boolean shouldDisplayNotification(Context c, NotificationDetails d, Bundle b) {
                return true;
            }
            public boolean shouldSendDefaultEvent(Context c) {
                return false;
            }
            public void update(Context c, JSONObject o) {
            }
        });
        assertEquals("C-100/campaign-1", replayed[0]);
        // After the replay, no undelivered missed action may remain for "coupon".
        assertTrue(new NotificationActionRegistryManagerDatabaseHelper(app).getMissedActionAccess().getUndeliveredMissedAction("coupon").isEmpty());
    }

    /** SDK notifications take the app's settings (channel, icons); once disabled, none is shown. */
    @Test
    public void notificationsFollowTheAppsPreferences() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        FcmApi.handleMceFcmMessage(app, push("url", "https://flyers.example/sale"));
        Notification notification = lastNotification(app);
        // The channel and small icon must be the app's own resources, not SDK defaults.
        assertEquals(app.getString(R.string.channel_id_ibm_ma_simple_push), notification.getChannelId());
        assertEquals(R.drawable.push_icon, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);

        MceSdk.getNotificationsClient().disableNotification(app);
        // Disabling may take effect asynchronously, so the test polls until the client reports
        // notifications off.
        RegistrationManagerTest.await(() -> !MceSdk.getNotificationsClient().isNotificationEnabled(app));
        FcmApi.handleMceFcmMessage(app, push("url", "https://flyers.example/next"));
        // Still one notification: the first push's is the only one, so the second push after
        // disabling posted nothing.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
