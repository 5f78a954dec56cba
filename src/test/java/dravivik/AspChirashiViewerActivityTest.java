package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.receivers.AppFinishBroadcastReceiver;
import standin.server.StandInServer;
import unnamed.ChirashiLauncher;
import unnamed.PreferenceHelper;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AspChirashiViewerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ActivityController<AspChirashiViewerActivity> controller;

    /** Opens the viewer as a shop page does, and waits for the flyer's first page. */
    static AspChirashiViewerActivity open(String contentId) throws InterruptedException {
        // a device has an id (the suid of the beacon is made from it)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Activity shopPage = Robolectric.buildActivity(Activity.class).setup().get();
        ChirashiLauncher.launch(shopPage, "1001", contentId);
        Intent intent = shadowOf(shopPage).getNextStartedActivity();
        controller = Robolectric.buildActivity(AspChirashiViewerActivity.class, intent).setup();
        final AspChirashiViewerActivity viewer = controller.get();
        waitFor(() -> viewer.pageView != null && viewer.pageView.primaryTile.bitmap != null);
        return viewer;
    }

    @Test
    public void flyerListLoadsSortedAndTheChosenFlyerOpens() throws Exception {
        AspChirashiViewerActivity viewer = open("c500101");
        // newest start date first; the requested flyer is shown, four pages two by two
        assertEquals("c500102", viewer.allItems.get(0).contentId);
        assertEquals("c500101", viewer.chirashi.info.contentId);
        assertTrue(viewer.titleText.getText().toString().startsWith("週末のお買い得品"));
        assertEquals("1 / 2", viewer.pageCounter.getText().toString());
        assertEquals(2, viewer.pageView.pageCount);

        viewer.footerRightButton.performClick();
        assertEquals("2 / 2", viewer.pageCounter.getText().toString());
    }

    @Test
    public void sideListThumbnailOpensThatFlyer() throws Exception {
        final AspChirashiViewerActivity viewer = open("c500101");
        final ImageView first = (ImageView) viewer.sideBarList.findViewById(0);
        waitFor(() -> first.hasOnClickListeners());
        first.performClick();
        waitFor(() -> "c500102".equals(viewer.chirashi.info.contentId) && viewer.pageView.primaryTile.bitmap != null);
        assertEquals("c500102", viewer.chirashi.info.contentId);
        assertEquals("1 / 3", viewer.pageCounter.getText().toString());
    }

    @Test
    public void qrLoginButtonOpensTheLoginPage() throws Exception {
        AspChirashiViewerActivity viewer = open("c500101");
        viewer.qrLoginButton.performClick();
        assertEquals("https://mobile.flyer.example/sh/smartphone/login.jsp?target=qr&shopId=1001&chirashiId=500101",
                shadowOf(viewer).getNextStartedActivity().getDataString());
    }

    @Test
    public void appFinishBroadcastClosesTheViewer() throws Exception {
        AspChirashiViewerActivity viewer = open("c500102");
        AppFinishBroadcastReceiver.sendFinishBroadcast(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void phoneHotspotAsksThenDials() throws Exception {
        final AspChirashiViewerActivity viewer = open("c500101");
        waitFor(() -> viewer.chirashi.getHotspotSource().getHotspots(0) != null);
        // the hotspot x=10 y=10 w=50 h=30 on page 0, tapped at its middle
        float x = viewer.pageView.getX() + viewer.pageView.getScale() * 35;
        float y = viewer.pageView.getY() + viewer.pageView.getScale() * 25;
        long t = SystemClock.uptimeMillis();
        viewer.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.lib_v_message_id_q_004_a_02) + "082-000-0001", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:082-000-0001", dial.getDataString());
    }

    @Test
    public void endedFlyerShowsItsEndMessageAndClosesTheViewer() throws Exception {
        AspChirashiViewerActivity viewer = open("c500103");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.lib_v_message_chirashi_end), message(dialog));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void expiredSessionClosesTheViewerOnResume() throws Exception {
        AspChirashiViewerActivity viewer = open("c500102");
        controller.pause();
        PreferenceHelper.setLastPauseDate(System.currentTimeMillis() - SessionManager.SESSION_TIMEOUT - 1000);
        controller.resume();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
    }
}
