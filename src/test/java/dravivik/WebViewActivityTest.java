package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.izumi.app.chirashi.android.R;

import com.google.firebase.messaging.FirebaseMessaging;

import standin.server.StandInServer;
import unnamed.AppState;
import unnamed.FavoriteStore;
import unnamed.SessionInfo;

/** In-app web pages: a page opened from the top, the gacha page and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The address passed to every launch in this class; it is also the info page that the
     * favourite-shop tests expect.
     */
    static final String PAGE = "https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/info.html";

    private Activity caller() {
        // A bare Activity is enough to act as the caller, because its shadow records the intent
        // the launcher starts.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private WebViewActivity open(Intent intent) {
        // setup() runs create, start and resume, so the page is already loaded when this returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsWithoutBarsAndErrorPageReloads() {
        Activity top = caller();
        // Launched with all three boolean flags set; with these flags, the assertions below expect
        // the header and footer to be gone.
        WebViewActivity.launchForResultWithFlags(top, PAGE, 3, "IZUMI_TOP", true, true, true);
        WebViewActivity web = open(shadowOf(top).getNextStartedActivity());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.webHeader).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.webFooter).getVisibility());

        // Reports a host-lookup failure on the page client directly, which must bring up the error
        // container.
        web.pageClient.onReceivedError(view, -2, "host lookup", PAGE);
        assertEquals(View.VISIBLE, web.findViewById(R.id.error_page_container).getVisibility());
        web.findViewById(R.id.webview_reload_button).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.error_page_container).getVisibility());
        // One reload button press gives exactly one reload, after hiding the error page.
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // a page asking for the location waits for the user's answer
        boolean[] allowed = new boolean[2];
        // The callback records that it was called and the allow value it received; it must not
        // fire until the dialog is answered.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example",
                (origin, allow, retain) -> { allowed[0] = true; allowed[1] = allow; });
        assertFalse(allowed[0]);
        // Declining the dialog must pass allow as false.
        SettingActivityTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
    }

    @Test
    public void gachaLinkOpensGachaPageAndPlaysVideoUntilSkipped() {
        Activity top = caller();
        WebViewActivity.launchForResult(top, PAGE, 3);
        WebViewActivity web = open(shadowOf(top).getNextStartedActivity());

        // The gatch scheme is intercepted: shouldOverrideUrlLoading returns true, and a second
        // WebViewActivity is started for the gacha address.
        assertTrue(web.pageClient.shouldOverrideUrlLoading(web.mainWebView, "gatch://1_2_3"));
        Intent gacha = shadowOf(web).getNextStartedActivity();
        assertEquals("https://asp.example/t/aspapp/v3/app/logic/wv2/endPoint.php?action_web2_Gacha_GachaDisplayPoint=true&gacha_image_kbn=2&point=3",
                gacha.getStringExtra("WEBVIEW_URL"));

        WebViewActivity page = open(gacha);
        VideoView video = page.findViewById(R.id.videoView);
        // The video comes from an android.resource URI built from the package name and a raw
        // resource id.
        assertEquals("android.resource://" + page.getPackageName() + "/2131820555", shadowOf(video).getVideoURIString());
        page.findViewById(R.id.skipButton).performClick();
        // Skipping the video makes the page layer fully opaque.
        assertEquals(1f, page.findViewById(R.id.topWebLayout).getAlpha(), 0f);
    }

    @Test
    public void tutorialAsksPermissionsAndClosingRecordsItDone() {
        Activity launch = caller();
        WebViewActivity.launchTutorial(launch, PAGE, 3, true, true, true, true);
        WebViewActivity tutorial = open(shadowOf(launch).getNextStartedActivity());
        // The tutorial requests permissions as soon as it opens, with request code 19; the grant
        // test below answers with the same code.
        assertEquals(19, shadowOf(tutorial).getLastRequestedPermission().requestCode);

        // The close scheme records the tutorial as done in SessionInfo and finishes the screen.
        assertTrue(tutorial.pageClient.shouldOverrideUrlLoading(tutorial.mainWebView, "izumishufooclose://"));
        assertTrue(SessionInfo.isTutorialDone(tutorial));
        assertTrue(tutorial.isFinishing());
    }

    /** The requests the stand-in server received, one a line. */
    static String requests() {
        // Reads the request log that StandInServer serves on this path.
        try (InputStream in = new URL("https://asp.flyer-service.example/_standin/requests").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure returns "", so polling callers keep waiting instead of throwing.
            return "";
        }
    }

    /** The page answers a member scheme with its result message, as notifyWebViewResult asks it to. */
    private void pageAnswers(WebViewActivity web, String message) throws Exception {
        assertTrue(shadowOf(web.mainWebView).getLastEvaluatedJavascript().startsWith("document.location.href = 'youme://'"));
        assertTrue(web.pageClient.shouldOverrideUrlLoading(web.mainWebView, "youme://" + URLEncoder.encode(message, "UTF-8")));
        // The message dialog appears asynchronously, so the test waits for its text before
        // pressing OK.
        SettingActivityTest.waitFor(() -> SettingActivityTest.message().equals(message));
        SettingActivityTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void memberPageSchemesOpenTheStoreAndStoreTheUpdatedMemberInfo() throws Exception {
        StandInServer.start();
        Activity top = caller();
        WebViewActivity.launchForResult(top, PAGE, 3);
        WebViewActivity web = open(shadowOf(top).getNextStartedActivity());
        assertTrue(web.pageClient.shouldOverrideUrlLoading(web.mainWebView, "market://details?id=jp.co.izumi.app.chirashi.android"));
        // The store link is started through the application context, so its intent is recorded on
        // the application's shadow and not the activity's.
        assertEquals("market://details?id=jp.co.izumi.app.chirashi.android",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        // Shop 1001 is a favourite before this call; after the page answers, the favourites must
        // be exactly 1002 and 1003, matching the tail of the scheme's path.
        assertTrue(web.pageClient.shouldOverrideUrlLoading(web.mainWebView, "izumishufooupdatemembersinfo://00_M123_1002,1003"));
        pageAnswers(web, "会員情報を変更しました");
        assertEquals(Arrays.asList("1002", "1003"), FavoriteStore.getShopIds());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());

        WebViewActivity.launchForResult(top, PAGE, 3);
        WebViewActivity password = open(shadowOf(top).getNextStartedActivity());
        // An error code in the password scheme is formatted into message_members_info_error, so
        // E05 appears in the dialog.
        assertTrue(password.pageClient.shouldOverrideUrlLoading(password.mainWebView, "izumishufooupdatepass://E05"));
        assertEquals(password.getString(R.string.message_members_info_error, "E05"), SettingActivityTest.message());
        SettingActivityTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(password.isFinishing());
    }

    @Test
    public void logoutSchemesLogOutAndReturnToTheTop() throws Exception {
        StandInServer.start();
        // Sets an ANDROID_ID, which Robolectric's device lacks, before the logout call to the
        // server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e771265a0b1c2d3");
        AppState.getInstance().setLoginState(1);
        AppState.getInstance().setAuth("auth-1");
        Activity top = caller();
        WebViewActivity.launchForResult(top, PAGE, 3);
        WebViewActivity forced = open(shadowOf(top).getNextStartedActivity());
        // A forced logout clears the login state at once, before any dialog. It then shows the
        // completion message, returns to the top screen with IZUMI_TOP and sends the logout API
        // request in the background.
        assertTrue(forced.pageClient.shouldOverrideUrlLoading(forced.mainWebView, "izumishufooforcedlogout://"));
        assertFalse(AppState.getInstance().isLoggedIn());
        SettingActivityTest.waitFor(() -> SettingActivityTest.message().equals(forced.getString(R.string.message_logout_completed)));
        SettingActivityTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("IZUMI_TOP", shadowOf(forced).getNextStartedActivity().getStringExtra("IZUMI_SCREEN_TYPE"));
        assertTrue(forced.isFinishing());
        SettingActivityTest.waitFor(() -> requests().contains("action_web2_usermanagement_logoutAPI=true"));

        WebViewActivity.launchForResult(top, PAGE, 3);
        WebViewActivity logout = open(shadowOf(top).getNextStartedActivity());
        assertTrue(logout.pageClient.shouldOverrideUrlLoading(logout.mainWebView, "izumishufoologout://"));
        pageAnswers(logout, "ログアウトしました");
        assertEquals(LaunchActivity.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logout.isFinishing());
    }

    @Test
    public void tutorialPermissionGrantedRegistersForPush() throws Exception {
        StandInServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e771265a0b1c2d3");
        Activity launch = caller();
        WebViewActivity.launchTutorial(launch, PAGE, 3, true, true, true, true);
        WebViewActivity tutorial = open(shadowOf(launch).getNextStartedActivity());
        String[] asked = shadowOf(tutorial).getLastRequestedPermission().requestedPermissions;
        // Grants every permission the tutorial asked for, in the same order.
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);

        tutorial.onRequestPermissionsResult(19, asked, granted);
        // The Firebase token is URL-encoded in the same way it appears in the registration query.
        String token = URLEncoder.encode(FirebaseMessaging.getInstance().getToken().getResult(), "UTF-8");
        // Granting the permissions must register for push with the server; the request is awaited
        // because it is sent asynchronously.
        SettingActivityTest.waitFor(() -> requests().contains("regist_push_user_android_v3.php?appid=YOUR_APP_ID&appversion=4.7.0&devicetoken=" + token));
    }
}
