/*
 * Drives LoginWebActivity as a caller would launch it for a result. It then plays the login web
 * page's part by calling the installed WebViewClient directly with the URLs the page would
 * navigate to. Each test builds a fresh screen through openLogin and reads the outcome from
 * AppState, FavoriteStore, the next started activity, the result code, the latest AlertDialog and
 * isFinishing. The success, failure and back cases rely on shouldOverrideUrlLoading consuming the
 * app's own schemes. The error and timeout cases need the main looper idled before the dialog
 * exists or the screen finishes.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.AppState;
import unnamed.FavoriteStore;

/** Login through the web page, from the top page's login link. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {

    /**
     * Goes through the public startForResult entry point from a plain host activity, with request
     * code 1. It builds the screen from the intent that call started, so the screen sees exactly
     * the extras the entry point puts in.
     */
    private LoginWebActivity openLogin() {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        LoginWebActivity.startForResult(top, 1);
        Intent intent = shadowOf(top).getNextStartedActivity();
        return Robolectric.buildActivity(LoginWebActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's shadow keeps the client the activity set on the view, so tests can fire its
     * callbacks without any network.
     */
    private static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    @Test
    public void loginResultStoresLoginAndFavouritesAndOpensTop() {
        LoginWebActivity login = openLogin();
        WebView view = login.findViewById(R.id.login_web_view);
        // The page the screen loads first, once setup() has taken it through create and resume.
        assertEquals("https://asp.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_usermanagement_authentication=true&regist_menu=login",
                shadowOf(view).getLastLoadedUrl());

        // The assertions below tie the result's second "|"-separated field to the auth and its
        // fourth to the member number. They tie the comma list "101,102" at the end to the two
        // stored favourite shop ids. A true return means the client consumed the URL instead of
        // letting the view load it.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "izumishufootop://00|AUTH1|20260101120000|M123|top||101,102"));

        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals("AUTH1", AppState.getInstance().getAuth());
        assertEquals("M123", AppState.getInstance().getMembersNo());
        assertEquals(2, FavoriteStore.getShopIds().size());
        // On success the screen opens the top screen itself, marked with the "IZUMI_TOP" screen
        // type, and finishes.
        Intent top = shadowOf(login).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("IZUMI_TOP", top.getStringExtra("IZUMI_SCREEN_TYPE"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedLoginClosesWithTheErrorKept() {
        LoginWebActivity login = openLogin();
        WebView view = login.findViewById(R.id.login_web_view);

        // A result beginning with an error code: the text after "|" becomes the kept error detail
        // and the login status becomes 2.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "izumishufootop://E01|ID or password wrong"));

        assertEquals(2, AppState.getInstance().getLoginStatus());
        assertEquals("ID or password wrong", AppState.getInstance().getErrorDetail());
        // A failed login still returns RESULT_OK, so the caller must tell failure from success by
        // the login status in AppState.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void backSchemeCloses() {
        LoginWebActivity login = openLogin();
        WebView view = login.findViewById(R.id.login_web_view);
        // The back scheme ends the screen with RESULT_CANCELED rather than RESULT_OK.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "exampleback://"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loadErrorShowsMessageAndClosesOnOk() {
        LoginWebActivity login = openLogin();
        WebView view = login.findViewById(R.id.login_web_view);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the failure a device without a working network
        // reports.
        client(view).onReceivedError(view, -2, "host lookup", "https://asp.example/");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.message_login_network_non), shadowOf(dialog).getMessage().toString());
        // The screen finishes only once the OK handler has run, which idling the main looper lets
        // happen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
    }

    @Test
    public void timeoutAfterSixtySecondsShowsMessage() throws Exception {
        LoginWebActivity login = openLogin();
        WebView view = login.findViewById(R.id.login_web_view);
        // The cast reaches startTimer and timerThread, which exist only on the activity's own
        // client type.
        LoginWebActivity.LoginWebViewClient client = (LoginWebActivity.LoginWebViewClient) client(view);

        // startTimer runs a separate watch thread. Moving the shadowed system clock 61 seconds
        // puts it past the sixty-second limit without real waiting.
        client.startTimer();
        Thread watch = client.timerThread;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // Waits up to five seconds for the watch thread to end. It then idles the main looper so
        // the dialog the thread posted there is shown before it is read.
        watch.join(5000);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.izumi_message_time_out), shadowOf(dialog).getMessage().toString());
    }
}
