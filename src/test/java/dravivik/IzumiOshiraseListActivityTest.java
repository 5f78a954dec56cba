/*
 * Robolectric tests drive the notice list screen: opened from the top page's allinfo link or
 * straight from an intent, its rows are checked against what the server returns, and taps on rows,
 * the inbox button and back are followed to the screens they start. openFromTop builds the top
 * screen, feeds the link to its WebView client and passes the started intent to open, which shows
 * the list and waits until rows or the empty view appear. Logs the app sends are checked by
 * reading the server's request record through requests(). The server is started once per class,
 * and the device id is set again before every test.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import co.ralbevio.mobile.push.sdk.registration.RegistrationManagerTest;
import co.ralbevio.mobile.push.sdk.registration.RegistrationPreferences;
import jp.co.izumi.app.chirashi.android.R;
import standin.server.StandInServer;
import unnamed.ContentsBean;
import unnamed.SessionInfo;

/** The all-notice list (the top page's allinfo/ link), one notice, the inbox button, back. */
@RunWith(RobolectricTestRunner.class)
public class IzumiOshiraseListActivityTest {

    /**
     * Runs once, before the first test of the class builds any activity.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void device() {
        // Set before each test because Robolectric gives every test a fresh application, and with
        // it a fresh Settings store.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1b2d4a68");
    }

    /**
     * The helpers and tests below wait on asynchronous loads with this. It uses the same polling
     * as RegistrationManagerTest.await.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        RegistrationManagerTest.await(condition);
    }

    static String requests() throws IOException {
        // Reads the whole request record in one token, because the "\\A" delimiter (start of
        // input) never matches again. An empty body yields "" rather than a NoSuchElementException
        // from next().
        try (Scanner in = new Scanner(new URL("https://asp.example/_standin/requests").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** The top page's notice link, as the page's script sends it. */
    static IzumiOshiraseListActivity openFromTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the tutorial marked done, LaunchActivity shows the top page instead of starting the
        // tutorial.
        SessionInfo.setTutorialDone(app, true);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).setup().get();
        final WebView web = top.findViewById(R.id.topWebView);
        // The link can only be handled once the page has been asked for, because that is when the
        // WebView's client is in place.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The link goes straight to the client instead of through a page script; true means the
        // app took the URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://allinfo/"));
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        // Started entries without a component are skipped until the list screen's intent comes up.
        while (started.intent.getComponent() == null) {
            started = shadowOf(top).getNextStartedActivityForResult(); // the start-up permission request
        }
        assertEquals(IzumiOshiraseListActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 2 is also the code the row tap uses when it starts the contents screen.
        assertEquals(2, started.requestCode);
        return open(started.intent);
    }

    static IzumiOshiraseListActivity open(Intent intent) throws Exception {
        // visible() attaches the window so the ListView lays out its rows. row() and the wait
        // below depend on those laid-out rows.
        final IzumiOshiraseListActivity list = Robolectric.buildActivity(IzumiOshiraseListActivity.class, intent).setup().visible().get();
        // Either way the wait ends: rows after a list that loaded, or the empty view after a
        // failed list (see the last test).
        await(() -> list.listView.getChildCount() > 0 || list.findViewById(R.id.oshiraseEmpty).getVisibility() == View.VISIBLE);
        return list;
    }

    static View row(IzumiOshiraseListActivity list, int position) {
        // getChildAt counts only laid-out children, so the position equals the adapter position
        // only while the list is unscrolled. That holds for the short lists here.
        return list.listView.getChildAt(position);
    }

    @Test
    public void topPageLinkShowsTheNoticesWithThumbnails() throws Exception {
        IzumiOshiraseListActivity list = openFromTop();
        ListView rows = list.listView;
        // notices for everyone still on show (no area chosen): n2001, n2003
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("アプリをリニューアルしました", ((TextView) row(list, 0).findViewById(R.id.oshiraseTitle)).getText().toString());
        assertEquals("2020-01-01 00:00:00 〜 2099-12-31 23:59:59",
                ((TextView) row(list, 0).findViewById(R.id.oshirasePublicationPeriod)).getText().toString());
        assertEquals("会員限定キャンペーン", ((TextView) row(list, 1).findViewById(R.id.oshiraseTitle)).getText().toString());
        final ImageView thumb = row(list, 0).findViewById(R.id.oshiraseThumb);
        final View progress = row(list, 0).findViewById(R.id.oshiraseProgress);
        // Thumbnails load after the rows appear, and each row's progress view is hidden once its
        // image is set.
        await(() -> thumb.getDrawable() != null && progress.getVisibility() == View.GONE);
        // Without a stored area, areaCode and shopId go out empty. The area test below stores one
        // and gets an extra notice.
        assertTrue(requests().contains("asp.flyer-service.example /t/aspapp/api/allOshirase.php?aspappKey=examplestore&areaCode=&shopId=&dpi="));
    }

    @Test
    public void noticeShowsItsContentsAndSendsItsLogs() throws Exception {
        IzumiOshiraseListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), IzumiOshiraseListActivity.class));
        row(list, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(OshiraseContentsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The contents screen is started for a result, which is why a second tap does nothing
        // until that screen returns.
        assertEquals(2, started.requestCode);
        // a second tap opens nothing until the notice screen returns
        row(list, 0).performClick();
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        // The contents screen is built from the very intent the list sent, so it shows the notice
        // of the tapped row.
        OshiraseContentsActivity contents = Robolectric.buildActivity(OshiraseContentsActivity.class, started.intent).setup().visible().get();
        assertEquals("アプリをリニューアルしました", ((TextView) contents.findViewById(R.id.contentsTitle)).getText().toString());
        assertEquals("2020-01-01 00:00:00 〜 2099-12-31 23:59:59", ((TextView) contents.findViewById(R.id.contentsPeriod)).getText().toString());
        TextView body = contents.findViewById(R.id.contentsBody);
        // The body text carries spans; the first URLSpan is the notice's link.
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
        assertEquals("https://flyers.example/t/spasp/sp/sp.html?news=1", links[0].getURL());
        final ImageView image = contents.findViewById(R.id.contentsThumb);
        await(() -> image.getDrawable() != null);
        // The view log is sent once the notice is shown; both the log path and its page value must
        // appear in the record.
        await(() -> requests().contains("/log/asp.gif?") && requests().contains("page=alloshirase_view"));

        // a tap on the body's link opens it and sends its link log
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.text.Layout layout = body.getLayout();
        // The offset lies three characters inside the link, so the tap lands on the link and not
        // on its edge; a span starting at 10 gives 13.
        int at = ((Spanned) body.getText()).getSpanStart(links[0]) + 3;
        int line = layout.getLineForOffset(at);
        float x = body.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        // Layout coordinates leave out padding, so the padding is added. y is the middle of the
        // line holding that offset.
        float y = body.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down then an up at the same point make a tap; the started VIEW intent checked next
        // shows that the link handled it.
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(links[0].getURL(), shadowOf(contents).getNextStartedActivity().getDataString());
        // The link log carries the target URL form-encoded with URLEncoder, so the expected text
        // is encoded the same way.
        await(() -> requests().contains("page=alloshirase_link&widgetId=jp.co.izumi.app.chirashi.android_4.7.0&linkurl="
                + java.net.URLEncoder.encode("https://flyers.example/t/spasp/sp/sp.html?news=1", "UTF-8")));
    }

    @Test
    public void loginRequiredLinkOpensTheWebPageWithLoginParameters() throws Exception {
        IzumiOshiraseListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), IzumiOshiraseListActivity.class));
        row(list, 1).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // With nobody logged in, cooperationId is empty, loginStatus is logout, and suid is
        // whatever MenuHelper gives for this activity.
        assertEquals("https://asp.vendor.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_coupon_top=true"
                + "&suid=" + unnamed.MenuHelper.getSuid(list) + "&cooperationId=&loginStatus=logout", page.getStringExtra("WEBVIEW_URL"));
    }

    @Test
    public void inboxButtonOpensTheInboxOnceRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registration has to finish first, because the inbox only opens once registered.
        RegistrationManagerTest.awaitRegistration(app);
        IzumiOshiraseListActivity list = open(new Intent(app, IzumiOshiraseListActivity.class));
        list.findViewById(R.id.button_inbox).performClick();
        // The inbox is started through the application, so its intent is read from the
        // application's shadow.
        Intent inbox = shadowOf(app).getNextStartedActivity();
        assertEquals(co.ralbevio.mobile.push.sdk.plugin.inbox.RichInboxActivity.class.getName(), inbox.getComponent().getClassName());

        // without a user id the toast tells so (after the 1.5 s double-tap lock)
        RegistrationPreferences.setUserId(app, "");
        // The main looper's clock is moved on by the 1.5 s lock before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        list.findViewById(R.id.button_inbox).performClick();
        assertEquals(app.getString(R.string.ibm_wca_sdk_toast_message_no_user_id_or_no_channel_id), ShadowToast.getTextOfLatestToast());
        // Besides the toast, nothing is started without a user id.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backFinishesOrReturnsToTheTopWhenOpenedFromAPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IzumiOshiraseListActivity list = open(new Intent(app, IzumiOshiraseListActivity.class));
        list.findViewById(R.id.button_back).performClick();
        // Opened plainly, back only finishes and starts nothing.
        assertTrue(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());

        // With push type alloshirase, back starts the top screen and passes the push type on
        // before finishing.
        IzumiOshiraseListActivity fromPush = open(new Intent(app, IzumiOshiraseListActivity.class).putExtra("push_type", "alloshirase"));
        fromPush.findViewById(R.id.button_back).performClick();
        Intent top = shadowOf(fromPush).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("alloshirase", top.getStringExtra("push_type"));
        assertTrue(fromPush.isFinishing());
    }

    @Test
    public void noticeFromAPushOpensItsImageLinkAndBackGoesToTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Area 34 changes the list, so that row 1 holds notice n2002.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_asp_area_id_izumi", "34").commit();
        IzumiOshiraseListActivity list = open(new Intent(app, IzumiOshiraseListActivity.class));
        row(list, 1).performClick();
        ContentsBean bean = (ContentsBean) shadowOf(list).getNextStartedActivity().getSerializableExtra("CONTENTS_BEAN");
        assertEquals("n2002", bean.getContentId());

        // as OshiraseContentsActivity.startWithPushType builds it
        Intent push = new Intent(app, OshiraseContentsActivity.class).putExtra("push_type", "alloshirase").putExtra("CONTENTS_BEAN", bean);
        OshiraseContentsActivity contents = Robolectric.buildActivity(OshiraseContentsActivity.class, push).setup().visible().get();
        // Opened with a push type, the contents screen shows its outside image.
        assertEquals(View.VISIBLE, contents.findViewById(R.id.contentsOutSideImage).getVisibility());
        // A tap on the image layout opens the notice's second link and sends the same kind of link
        // log as the body link.
        contents.findViewById(R.id.thumbLayout).performClick();
        assertEquals("https://flyers.example/t/spasp/sp/sp.html?news=2", shadowOf(contents).getNextStartedActivity().getDataString());
        await(() -> requests().contains("page=alloshirase_link&widgetId=jp.co.izumi.app.chirashi.android_4.7.0&linkurl="
                + java.net.URLEncoder.encode("https://flyers.example/t/spasp/sp/sp.html?news=2", "UTF-8")));

        // From a push, back returns to the list rather than just finishing, and carries the push
        // type along.
        contents.findViewById(R.id.button_back).performClick();
        Intent back = shadowOf(contents).getNextStartedActivity();
        assertEquals(IzumiOshiraseListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("alloshirase", back.getStringExtra("push_type"));
        assertTrue(contents.isFinishing());
    }

    @Test
    public void areaAddsItsNoticesAndAFailedListShowsTheEmptyView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_asp_area_id_izumi", "34").commit();
        IzumiOshiraseListActivity list = open(new Intent(app, IzumiOshiraseListActivity.class));
        // Area 34 adds its own notice: 3 rows instead of the 2 that show with no area, with the
        // area's notice at position 1.
        assertEquals(3, list.listView.getAdapter().getCount());
        assertEquals("広島県のお客様へ", ((TextView) row(list, 1).findViewById(R.id.oshiraseTitle)).getText().toString());

        // the server refuses an unknown area
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_asp_area_id_izumi", "99").commit();
        // Reopening reads the area again, now 99.
        list = open(new Intent(app, IzumiOshiraseListActivity.class));
        assertEquals(View.VISIBLE, list.findViewById(R.id.oshiraseEmpty).getVisibility());
        // A failed list hides the progress view and never sets an adapter.
        assertEquals(View.GONE, list.progressView.getVisibility());
        assertNull(list.listView.getAdapter());
    }
}
