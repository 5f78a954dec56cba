package dravivik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import dravivik.ChirashiNotifiCationActivity;
import dravivik.OshiraseAllNotifiCationActivity;
import dravivik.PushBaseActivity;

import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import standin.server.StandInServer;

import unnamed.AppConstants;
import unnamed.FavoriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IzumiFcmMessagingServiceTest {

    /** Delivers a push to the app's messaging service as the host does. */
    static void deliver(Intent data) {
        data.setAction("com.google.firebase.MESSAGING_EVENT");
        Robolectric.buildService(IzumiFcmMessagingService.class, data).create().startCommand(0, 1);
    }

    static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** An all-notices push with a content id is shown on its channel; tapping it opens the notice screen. */
    @Test
    public void allNoticePushIsShownAndTapOpensNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // 端末ID (Robolectric の端末には無い)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        deliver(new Intent().putExtra("type", "alloshirase").putExtra("contentid", "n2001").putExtra("message", "アプリをリニューアルしました"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(400022);
        assertEquals(app.getString(R.string.channel_id_all_oshirase), notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("アプリをリニューアルしました", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushBaseActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(PushBaseActivity.class, tap).create();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OshiraseAllNotifiCationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n2001", next.getStringExtra("contentid"));
    }

    /** A flyer push for a favourite shop is shown with the shop; tapping it opens the flyer push screen. */
    @Test
    public void flyerPushForFavouriteIsShown() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        FavoriteStore.add(new String[]{"1001", "イズミ本店", "広島市"});
        deliver(new Intent().putExtra("type", "chirashi").putExtra("updates", "1").putExtra("message", "新しいチラシが届きました"));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(300020);
        assertEquals(app.getString(R.string.channel_id_chirashi), notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("1001", tap.getStringExtra("shopId"));
        Robolectric.buildActivity(PushBaseActivity.class, tap).create();
        assertEquals(ChirashiNotifiCationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A flyer push is dropped when no favourite shop matches; a notice push without a content id too. */
    @Test
    public void pushWithoutFavouriteOrContentIsDropped() {
        FavoriteStore.clear();
        deliver(new Intent().putExtra("type", "chirashi").putExtra("message", "新しいチラシ"));
        deliver(new Intent().putExtra("type", "idoshirase").putExtra("message", "お知らせ"));
        assertTrue(notifications().isEmpty());
    }

    /** A new token is registered with the app's push server and the registration is kept on 200; an unchanged one is not sent again. */
    @Test
    public void newTokenIsRegisteredWithPushServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        StandInServer.start();
        deliver(new Intent().putExtra("token", "token-123"));

        String registered = PreferenceManager.getDefaultSharedPreferences(app).getString(AppConstants.registPushUserAction, null);
        assertTrue(registered.contains("devicetoken=token-123"));

        // the same registration again is not sent
        deliver(new Intent().putExtra("token", "token-123"));
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://asp.example/_standin/requests").openStream(), "UTF-8")) {
            assertEquals(1, in.useDelimiter("\\A").next().split("devicetoken=token-123").length - 1);
        }
    }

    /** An SDK push delivered to the app's messaging service is shown by the SDK. */
    @Test
    public void sdkPushThroughTheServiceIsShown() {
        deliver(new Intent().putExtra("alert", "{\"subject\":\"週末セール\",\"alert\":\"本日限定の特売です\"}"));
        assertEquals("本日限定の特売です", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
