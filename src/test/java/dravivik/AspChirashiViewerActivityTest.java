/*
 * Tests AspChirashiViewerActivity under Robolectric, opened the way a shop page opens it through
 * ChirashiLauncher for shop 1001. The tests cover list order and the page counter, switching
 * flyers from the side list or by swipe, the QR login link, closing on the app-finish broadcast,
 * phone and link hotspots, zoom by double tap and pinch, the beacon request, an ended flyer and an
 * expired session. open waits for the first page bitmap and keeps the ActivityController in a
 * static field, so a test can drive pause and resume. The gesture helpers build MotionEvents in
 * view pixels, dispatch them straight to the page view and then drain or advance the main looper.
 * Assertions read the activity's package-visible fields directly.
 */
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
import unnamed.MenuHelper;
import unnamed.PreferenceHelper;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AspChirashiViewerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Waits up to 400 rounds of 25 ms, about 10 s, idling the main looper each round. Unlike
     * RegistrationManagerTest.await it does not assert on timeout but just returns, so callers
     * must check the outcome themselves.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Only the controller of the latest open is kept, and each open overwrites it.
     */
    static ActivityController<AspChirashiViewerActivity> controller;

    /** Opens the viewer as a shop page does, and waits for the flyer's first page. */
    static AspChirashiViewerActivity open(String contentId) throws InterruptedException {
        // a device has an id (the suid of the beacon is made from it)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A bare Activity stands as the caller; the viewer's Intent is whatever ChirashiLauncher
        // started from it.
        Activity shopPage = Robolectric.buildActivity(Activity.class).setup().get();
        ChirashiLauncher.launch(shopPage, "1001", contentId);
        Intent intent = shadowOf(shopPage).getNextStartedActivity();
        controller = Robolectric.buildActivity(AspChirashiViewerActivity.class, intent).setup();
        final AspChirashiViewerActivity viewer = controller.get();
        // The first page counts as shown once the page view's primary tile has a bitmap. If that
        // never happens within the wait, open still returns the viewer.
        waitFor(() -> viewer.pageView != null && viewer.pageView.primaryTile.bitmap != null);
        return viewer;
    }

    @Test
    public void flyerListLoadsSortedAndTheChosenFlyerOpens() throws Exception {
        AspChirashiViewerActivity viewer = open("9500101");
        // newest start date first; the requested flyer is shown, four pages two by two
        assertEquals("9500102", viewer.allItems.get(0).contentId);
        assertEquals("9500101", viewer.chirashi.info.contentId);
        assertTrue(viewer.titleText.getText().toString().startsWith("週末のお買い得品"));
        // The counter counts spreads: four pages two by two give "1 / 2", matching pageCount 2.
        assertEquals("1 / 2", viewer.pageCounter.getText().toString());
        assertEquals(2, viewer.pageView.pageCount);

        viewer.footerRightButton.performClick();
        assertEquals("2 / 2", viewer.pageCounter.getText().toString());
    }

    @Test
    public void sideListThumbnailOpensThatFlyer() throws Exception {
        final AspChirashiViewerActivity viewer = open("9500101");
        // Side-list thumbnails are found by their index used as view id, so id 0 is the first item
        // of the sorted list, 9500102.
        final ImageView first = (ImageView) viewer.sideBarList.findViewById(0);
        // The click listener is attached only after the thumbnail is ready, so clicking earlier
        // would do nothing.
        waitFor(() -> first.hasOnClickListeners());
        first.performClick();
        waitFor(() -> "9500102".equals(viewer.chirashi.info.contentId) && viewer.pageView.primaryTile.bitmap != null);
        assertEquals("9500102", viewer.chirashi.info.contentId);
        assertEquals("1 / 3", viewer.pageCounter.getText().toString());
        // the first flyer's page and its QR login button are off the screen
        for (int i = 0; i < viewer.rootLayout.getChildCount(); i++) {
            android.view.View child = viewer.rootLayout.getChildAt(i);
            assertTrue(child == viewer.pageView || !(child instanceof unnamed.ChirashiView || child instanceof android.widget.Button));
        }
    }

    @Test
    public void qrLoginButtonOpensTheLoginPage() throws Exception {
        AspChirashiViewerActivity viewer = open("9500101");
        viewer.qrLoginButton.performClick();
        // The expected chirashiId is 500101, while the content id passed to open is 9500101.
        assertEquals("https://mobile.flyer.example/sh/smartphone/login.jsp?target=qr&shopId=1001&chirashiId=500101",
                shadowOf(viewer).getNextStartedActivity().getDataString());
    }

    @Test
    public void appFinishBroadcastClosesTheViewer() throws Exception {
        AspChirashiViewerActivity viewer = open("9500102");
        AppFinishBroadcastReceiver.sendFinishBroadcast(viewer);
        // The broadcast is delivered through the main looper, so idling is needed before
        // isFinishing can be true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    static String message(AlertDialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void phoneHotspotAsksThenDials() throws Exception {
        final AspChirashiViewerActivity viewer = open("9500101");
        // the hotspot x=10 y=10 w=50 h=30 on page 0, tapped at its middle
        AlertDialog dialog = tapHotspot(viewer, 35, 25);
        // The message is a resource prefix followed directly by the number, and the number also
        // becomes the tel: data of the dial intent.
        assertEquals(viewer.getString(R.string.lib_v_message_id_q_004_a_02) + "082-000-0001", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:082-000-0001", dial.getDataString());
    }

    @Test
    public void linkHotspotAsksThenOpensTheBrowser() throws Exception {
        AspChirashiViewerActivity viewer = open("9500101");
        // the hotspot x=10 y=100 w=100 h=40 on page 0
        AlertDialog dialog = tapHotspot(viewer, 60, 120);
        String link = "https://flyers.example/t/spasp/sp/sp.html?shop=1001&item=1";
        assertEquals(viewer.getString(R.string.lib_v_message_web_access) + link, message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    /** Taps the page at (x, y) in page units and returns the dialog it shows. */
    static AlertDialog tapHotspot(final AspChirashiViewerActivity viewer, float px, float py) throws InterruptedException {
        // Hotspots load separately from the page image, so a tap before page 0's list exists would
        // hit nothing.
        waitFor(() -> viewer.chirashi.getHotspotSource().getHotspots(0) != null);
        // Converts page units to view pixels as the view's offset plus scale times the coordinate.
        // For example, with getX 0 and scale 2, px 35 lands at x 70.
        float x = viewer.pageView.getX() + viewer.pageView.getScale() * px;
        float y = viewer.pageView.getY() + viewer.pageView.getScale() * py;
        long t = SystemClock.uptimeMillis();
        viewer.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the looper past the double-tap timeout so the gesture is taken as a confirmed
        // single tap rather than the first half of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Drags the page by (dx, dy) pixels and lets go slowly (no fling). */
    static void drag(AspChirashiViewerActivity viewer, float dx, float dy) {
        float x = viewer.pageView.getWidth() / 2f;
        float y = viewer.pageView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        viewer.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move covers the whole offset. The up follows 950 ms later at the same point, so the
        // tracked velocity at release is near zero and no fling starts.
        viewer.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        viewer.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the page twice and lets the zoom animation end. */
    static void doubleTap(unnamed.ChirashiView page) {
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The second down comes 150 ms after the first, inside the platform's default double-tap
        // timeout of 300 ms, so the two taps count as a double tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms of looper time lets the zoom animation reach its final scale before the caller
        // reads getScale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Two fingers on the page's middle move from `from` to `to` pixels apart. */
    static void pinch(unnamed.ChirashiView page, float from, float to) {
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at x - from / 2 and the second at x + from / 2. Both then
        // move to ±to / 2, so the finger distance changes by to / from; with 200 to 300 that is
        // 1.5.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - from / 2, y, 0));
        page.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_2_DOWN, x, y, from));
        page.dispatchTouchEvent(twoFingers(t, t + 50, MotionEvent.ACTION_MOVE, x, y, to));
        page.dispatchTouchEvent(twoFingers(t, t + 60, MotionEvent.ACTION_POINTER_2_UP, x, y, to));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x - to / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1 placed apart pixels across (x, y) on one
     * horizontal line. The trailing arguments are meta state, button state, x and y precision 1,
     * device id, edge flags, source and flags.
     */
    static MotionEvent twoFingers(long down, long t, int action, float x, float y, float apart) {
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        // Pointer 0 keeps the default id 0, so only the second pointer needs an id set.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = x - apart / 2;
        at[1].x = x + apart / 2;
        at[0].y = at[1].y = y;
        return MotionEvent.obtain(down, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void doubleTapZoomsInAndBackAndPinchScales() throws Exception {
        AspChirashiViewerActivity viewer = open("9500101");
        unnamed.ChirashiView page = viewer.pageView;
        // The view starts at its base fit scale, and every zoom below is measured against it.
        float base = page.getOrgScale();
        assertEquals(base, page.getScale(), 0.001f);
        // zoom level 2: the first double tap doubles the base zoom, the next one goes back to it
        doubleTap(page);
        assertEquals(2 * base, page.getScale(), 0.001f);
        doubleTap(page);
        assertEquals(base, page.getScale(), 0.001f);
        // fingers 1.5 times further apart: 1.5 times the zoom
        pinch(page, 200, 300);
        assertEquals(1.5f * base, page.getScale(), 0.001f);
    }

    @Test
    public void swipesTurnThePageAndChangeTheFlyer() throws Exception {
        final AspChirashiViewerActivity viewer = open("9500101");
        // past the right edge: the next spread
        drag(viewer, -2000, 0);
        assertEquals("2 / 2", viewer.pageCounter.getText().toString());
        // past the top edge: the flyer before it in the list
        drag(viewer, 0, 2000);
        waitFor(() -> "9500102".equals(viewer.chirashi.info.contentId) && viewer.pageView.primaryTile.bitmap != null);
        assertEquals("1 / 3", viewer.pageCounter.getText().toString());
        // past the bottom edge: the next flyer again, from its first spread
        drag(viewer, 0, -2000);
        waitFor(() -> "9500101".equals(viewer.chirashi.info.contentId) && viewer.pageView.primaryTile.bitmap != null);
        assertEquals("1 / 2", viewer.pageCounter.getText().toString());
    }

    @Test
    public void theFirstFlyerHasNoFlyerBeforeIt() throws Exception {
        // 9500102 is first in the sorted list, so a downward drag has no earlier flyer to load.
        AspChirashiViewerActivity viewer = open("9500102");
        unnamed.ChirashiView shown = viewer.pageView;
        drag(viewer, 0, 2000);
        // nothing loads: no progress, the same flyer and page view, and the next swipe is taken
        assertTrue(viewer.progressDialog == null);
        assertEquals("9500102", viewer.chirashi.info.contentId);
        assertTrue(shown == viewer.pageView);
        assertTrue(!viewer.navigating);
    }

    @Test
    public void shownFlyerSendsItsBeacon() throws Exception {
        AspChirashiViewerActivity viewer = open("9500101");
        // the timestamped suid, the shop, the client and session ids of this list load, the app version
        final java.util.regex.Pattern beacon = java.util.regex.Pattern.compile(
                "act.flyer-service.example /log/asp_viewer.gif\\?id=" + MenuHelper.getSuid(viewer) + "\\d+&shopid=1001&cid=100&sid="
                + viewer.chirashi.info.sessionId + "&widgetId=jp.co.izumi.app.chirashi.android_4.7.0");
        waitFor(() -> beacon.matcher(requests()).find());
        // requests() is passed as the failure message, so a failing run prints the whole request
        // log.
        assertTrue(requests(), beacon.matcher(requests()).find());
    }

    static String requests() {
        // Any error, such as the server not answering yet, yields an empty string, so waitFor
        // keeps polling instead of throwing.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://asp.example/_standin/requests").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void endedFlyerShowsItsEndMessageAndClosesTheViewer() throws Exception {
        // The end message dialog is already showing when open returns, since open does not fail
        // when no page is drawn.
        AspChirashiViewerActivity viewer = open("9500103");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.lib_v_message_chirashi_end), message(dialog));
        // Dismissing the dialog is what finishes the viewer, and the main looper must run before
        // isFinishing turns true.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void expiredSessionClosesTheViewerOnResume() throws Exception {
        AspChirashiViewerActivity viewer = open("9500102");
        controller.pause();
        // The timestamp is backdated between pause and resume, so resume sees a pause one second
        // longer than SESSION_TIMEOUT.
        PreferenceHelper.setLastPauseDate(System.currentTimeMillis() - SessionManager.SESSION_TIMEOUT - 1000);
        controller.resume();
        assertTrue(viewer.isFinishing());
        // The viewer must end with RESULT_CANCELED when the session has timed out.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
    }
}
