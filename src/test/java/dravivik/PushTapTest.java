/*
 * Follows each kind of push from delivery to the screen it ends on. tap hands a push to
 * IzumiFcmMessagingService, reads the notification posted under the given id, replays its content
 * intent into PushBaseActivity and starts the screen that forwards to. nextOf then waits for the
 * screen that follows once its feed fetch answers. The server started once for the class answers
 * those fetches and records them, which requests() reads back. The device id and FavoriteStore are
 * reset before each test, and tests add their favourites before tapping.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.receivers.AppFinishBroadcastReceiver;
import dravivik.services.IzumiFcmMessagingService;
import standin.server.StandInServer;
import unnamed.AppLifecycle;
import unnamed.ContentsBean;
import unnamed.FavoriteStore;

/** Taps on the app's push notifications, from the push the host delivers to the screen they open. */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    /**
     * Started once for the class, so all tests share the server and its request log; the checks
     * therefore look for a request being present rather than counting requests.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void device() {
        // Gives ANDROID_ID a fixed value in every test, so any code reading the device id sees the
        // same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Empties the favourites, so each test starts with only the shops it adds.
        FavoriteStore.clear();
    }

    /**
     * Polls up to 400 times 25 ms apart, about ten seconds, idling the main looper after each
     * sleep so results posted from background work are delivered. It returns quietly when time
     * runs out, so callers must check the outcome themselves.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String requests() throws Exception {
        // Reads the server's whole request log as one string: the "\A" delimiter matches only at
        // the start of input, so next() yields everything. An empty log makes next() throw
        // NoSuchElementException.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://asp.example/_standin/requests").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers the push as the host does, taps its notification and returns the screen the tap routes to, started. */
    static Activity tap(Intent push, int notificationId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the action a Firebase message delivery carries, so the service handles the intent
        // as an incoming message.
        push.setAction("com.google.firebase.MESSAGING_EVENT");
        // create() and then startCommand with flags 0 and start id 1 deliver the push as a single
        // start.
        Robolectric.buildService(IzumiFcmMessagingService.class, push).create().startCommand(0, 1);
        // A push that posts nothing under this id gives null here and a NullPointerException on
        // the next line.
        Notification notification = shadowOf(notifications()).getNotification(notificationId);
        // Replays the tap: the intent saved in the notification's PendingIntent goes to
        // PushBaseActivity, and create() alone is enough for it to pick and start the next screen.
        Robolectric.buildActivity(PushBaseActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        // That screen is started through the application context, so its intent is read from the
        // application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            // Loads the routed class by name and starts it with its own intent. An unknown name
            // turns into an AssertionError, failing the test without a checked exception.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the tapped screen goes on to, once the feed it fetched has answered. */
    static Intent nextOf(final Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda store what it found, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        // Each call to getNextStartedActivity takes one started intent off the queue. The
        // assignment inside the condition keeps the first non-null one, and null is returned if
        // none arrives in time.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A flyer push for favourite shops with flyers opens the flyers of both in the viewer, the newest first. */
    @Test
    public void flyerPushOpensTheFlyers() throws Exception {
        // A favourite is a shop id, name and address; shops 1001 and 1002 are added, and only 1001
        // is checked in the request log below.
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        FavoriteStore.add(new String[] {"1002", "サンプルストア 川沿い店", "広島市南区松原町2-2"});
        // 300020 is the id the flyer notification is looked up by.
        Activity screen = tap(new Intent().putExtra("type", "chirashi").putExtra("updates", "1").putExtra("message", "新しいチラシ"), 300020);
        assertTrue(screen instanceof ChirashiNotifiCationActivity);

        Intent next = nextOf(screen);
        assertEquals(AspChirashiViewerActivity.class.getName(), next.getComponent().getClassName());
        // Each requests() call fetches the log anew, after the flyer fetch has answered.
        assertTrue(requests().contains("shopDetailXML.php?") && requests().contains("shopId=1001"));
        AspChirashiViewerActivity viewer = Robolectric.buildActivity(AspChirashiViewerActivity.class, next).setup().get();
        // Waits until the viewer has a page view whose first tile holds a decoded bitmap, before
        // chirashi and allItems are read.
        waitFor(() -> viewer.pageView != null && viewer.pageView.primaryTile.bitmap != null);
        assertEquals("9500201", viewer.chirashi.info.contentId);
        // The contentIds are compared as one list string, so both the members and their order must
        // match.
        assertEquals("[9500201, 9500102, 9500101, 9500103]", viewer.allItems.stream().map(i -> i.contentId).collect(java.util.stream.Collectors.toList()).toString());
    }

    /** A flyer push for a favourite shop without flyers opens the shop pages with the ended message (errorCd 2). */
    @Test
    public void flyerPushWithoutFlyersOpensTheShopPages() throws Exception {
        // Shop 1003, and a push without the updates extra.
        FavoriteStore.add(new String[] {"1003", "サンプルマート 港店", "広島市南区"});
        Intent next = nextOf(tap(new Intent().putExtra("type", "chirashi").putExtra("message", "新しいチラシ"), 300020));

        assertEquals(FavoriteInfoListActivity.class.getName(), next.getComponent().getClassName());
        // Pattern 7 together with errorCd 2 is what the shop pages receive on this route.
        assertEquals(7, next.getIntExtra("pattern", -1));
        assertEquals(2, next.getIntExtra("errorCd", -1));
        Robolectric.buildActivity(FavoriteInfoListActivity.class, next).setup();
        // ProgressDialog extends AlertDialog, so the loading dialog would also count as the
        // latest; the condition waits past it to the message dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_new_chirashi_end),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // The notification is cancelled even though no flyer was opened.
        assertNull(shadowOf(notifications()).getNotification(300020));
    }

    /** A mini-flyer push fetches the shop's mini-flyers and opens the shop pages on pattern 8. */
    @Test
    public void miniFlyerPushOpensTheShopsMiniFlyers() throws Exception {
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        // The push's "shopid" extra comes back as "shopId", and "minicat" passes through unchanged
        // as "2".
        Activity screen = tap(new Intent().putExtra("type", "minifav").putExtra("shopid", "1001").putExtra("minicat", "2").putExtra("message", "本日のお魚"), 300021);
        assertTrue(screen instanceof MinichiraNotifiCationActivity);

        Intent next = nextOf(screen);
        assertEquals(FavoriteInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("pattern", -1));
        // errorCd is 0 here, where mini-flyers were found, against 2 in the cases without items.
        assertEquals(0, next.getIntExtra("errorCd", -1));
        assertEquals("2", next.getStringExtra("minicat"));
        assertEquals("1001", next.getStringExtra("shopId"));
        // Only that the mini-flyer fetch happened is checked, not its parameters.
        assertTrue(requests().contains("getMinichira.php?"));
    }

    /** A shop-notice push fetches the shop's notices and opens the shop pages on pattern 15. */
    @Test
    public void shopNoticePushOpensTheShopsNotices() throws Exception {
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        // This push carries no minicat, yet the next screen gets "4".
        Activity screen = tap(new Intent().putExtra("type", "oshirase").putExtra("shopid", "1001").putExtra("contentid", "o1001").putExtra("message", "営業時間変更"), 400020);
        assertTrue(screen instanceof OshiraseNotifiCationActivity);

        Intent next = nextOf(screen);
        assertEquals(FavoriteInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(15, next.getIntExtra("pattern", -1));
        assertEquals(0, next.getIntExtra("errorCd", -1));
        assertEquals("4", next.getStringExtra("minicat"));
        assertTrue(requests().contains("shopOshirase.php?shopId=1001"));
    }

    /** An all-notice push opens the matching notice and cancels its notification. */
    @Test
    public void allNoticePushOpensTheNotice() throws Exception {
        // 400022 is the id the all-notice notification is posted under.
        Activity screen = tap(new Intent().putExtra("type", "alloshirase").putExtra("contentid", "n2001").putExtra("message", "アプリをリニューアルしました"), 400022);
        assertTrue(screen instanceof OshiraseAllNotifiCationActivity);

        Intent next = nextOf(screen);
        assertEquals(OshiraseContentsActivity.class.getName(), next.getComponent().getClassName());
        // The matching notice travels as a serialized ContentsBean under "CONTENTS_BEAN", and the
        // push type under "push_type".
        assertEquals("n2001", ((ContentsBean) next.getSerializableExtra("CONTENTS_BEAN")).getContentId());
        assertEquals("alloshirase", next.getStringExtra("push_type"));
        assertNull(shadowOf(notifications()).getNotification(400022));
        assertTrue(screen.isFinishing());
    }

    /** A mini-flyer or shop-notice push for a shop that has none opens the favourites and cancels its notification. */
    @Test
    public void pushWithoutItemsFallsBackToTheFavourites() throws Exception {
        // Shop 1002 gets both a mini-flyer push and a shop-notice push, and both end with errorCd
        // 2.
        FavoriteStore.add(new String[] {"1002", "サンプルストア 川沿い店", "広島市"});
        Intent mini = nextOf(tap(new Intent().putExtra("type", "minifav").putExtra("shopid", "1002").putExtra("minicat", "1").putExtra("message", "ミニチラシ"), 300021));
        Intent notice = nextOf(tap(new Intent().putExtra("type", "oshirase").putExtra("shopid", "1002").putExtra("contentid", "o9").putExtra("message", "お知らせ"), 400020));
        assertEquals(2, mini.getIntExtra("errorCd", -1));
        // The category "1" from the push is dropped: the next intent carries an empty minicat.
        assertEquals("", mini.getStringExtra("minicat"));
        assertEquals(2, notice.getIntExtra("errorCd", -1));

        for (Intent shopPages : new Intent[] {mini, notice}) {
            Activity pages = Robolectric.buildActivity(FavoriteInfoListActivity.class, shopPages).setup().get();
            // With errorCd 2 the shop pages start another screen with int extra "1" set to 3 and
            // finish.
            assertEquals(3, shadowOf(pages).getNextStartedActivity().getIntExtra("1", 0));
            assertTrue(pages.isFinishing());
        }
        // Both notifications are gone after their taps.
        assertNull(shadowOf(notifications()).getNotification(300021));
        assertNull(shadowOf(notifications()).getNotification(400020));
    }

    /** An all-notice push opens the top page for a notice linking to the app's site, and the list when no notice matches. */
    @Test
    public void allNoticePushRoutesByTheNotice() throws Exception {
        // Notice n2003 goes to the top screen with its link under CAMPAIGN_URL rather than to the
        // notice view.
        Intent top = nextOf(tap(new Intent().putExtra("type", "alloshirase").putExtra("contentid", "n2003").putExtra("message", "会員限定"), 400022));
        assertEquals(LaunchActivity.class.getName(), top.getComponent().getClassName());
        assertTrue(top.getStringExtra("CAMPAIGN_URL").startsWith("https://asp.vendor.example/"));

        // An "idoshirase" push is posted under 400021, and its push type is carried on to the list
        // screen.
        Intent list = nextOf(tap(new Intent().putExtra("type", "idoshirase").putExtra("contentid", "n9999").putExtra("message", "終了"), 400021));
        assertEquals(IzumiOshiraseListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("idoshirase", list.getStringExtra("push_type"));
        assertNull(shadowOf(notifications()).getNotification(400021));
    }

    /** The home key marks the app inactive; the app-finish broadcast finishes the flyer viewer that registered for it. */
    @Test
    public void homeKeyAndAppFinishReachTheViewer() throws Exception {
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        Intent open = nextOf(tap(new Intent().putExtra("type", "chirashi").putExtra("message", "新しいチラシ"), 300020));
        Activity viewer = Robolectric.buildActivity(AspChirashiViewerActivity.class, open).setup().get();
        assertTrue(AppLifecycle.isRunning(viewer));

        // The broadcast the system sends when the home key closes system dialogs. Idling the main
        // looper delivers it before the running state is read again.
        viewer.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppLifecycle.isRunning(viewer));

        // Sent through the application context, so the viewer is reached only through its own
        // registered receiver.
        AppFinishBroadcastReceiver.sendFinishBroadcast(viewer.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }
}
