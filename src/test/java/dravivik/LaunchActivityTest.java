package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.izumi.app.chirashi.android.R;

import standin.server.StandInServer;
import unnamed.PageState;
import unnamed.SessionInfo;

/** The top screen: first run → tutorial; later runs → top page after the settings; deep links; notice dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void firstRunOpensTheTutorial() {
        Context context = RuntimeEnvironment.getApplication();
        Intent top = new Intent(context, LaunchActivity.class).putExtra("IS_APP_LAUNCH", true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, top).create().get();
        Intent tutorial = shadowOf(launch).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_usermanagement_tutorial1=true",
                tutorial.getStringExtra("WEBVIEW_URL"));
        assertTrue(tutorial.getBooleanExtra("INTENT_EXTRA_KEY_IS_TUTORIAL", false));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void laterRunShowsVisitorTopPageWhoseLinksOpenScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionInfo.setTutorialDone(context, true);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(context, LaunchActivity.class)).setup().get();
        WebView web = top.findViewById(R.id.topWebView);
        for (int i = 0; i < 800 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://asp.flyer-app.example/t/aspapp/settings/retailer/home2/visitor/android.html",
                shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://setting/"));
        assertEquals(SettingActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        assertTrue(client.shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://webview/https://asp.example/page?hideheader=1"));
        Intent page = shadowOf(top).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://asp.example/page?hideheader=1", page.getStringExtra("WEBVIEW_URL"));
        assertTrue(page.getBooleanExtra("INTENT_EXTRA_KEY_HIDE_HEADER", false));
    }

    @Test
    public void shopDeepLinkOpensTheShopPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionInfo.setTutorialDone(context, true);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("izumichirashishopinfo://1001"), context, LaunchActivity.class);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        Intent shop = null;
        for (int i = 0; i < 800 && shop == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            shop = shadowOf(top).getNextStartedActivity();
            if (shop != null && shop.getComponent() == null) {
                shop = null; // the startup permission request
            }
        }
        assertEquals(FavoriteInfoListActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1001", shop.getStringExtra("shopId"));
        assertEquals(11, shop.getIntExtra("pattern", -1));
    }

    @Test
    public void infoButtonShowsTheNoticeDialog() {
        Context context = RuntimeEnvironment.getApplication();
        PageState.sLastResponse = null;
        SessionInfo.setTutorialDone(context, true);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(context, LaunchActivity.class)).setup().get();
        top.findViewById(R.id.topInfomation).performClick();
        assertTrue(top.infoDialog.isShowing());
        assertEquals(android.view.View.VISIBLE, top.infoDialog.findViewById(R.id.noticeMessage).getVisibility());
    }

    @Test
    public void paymentPageScansQrAndOpensThePayPage() {
        Context context = RuntimeEnvironment.getApplication();
        SessionInfo.setTutorialDone(context, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        String url = "https://asp.vendor.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_card_payment=true";
        Intent payment = new Intent(context, LaunchActivity.class).putExtra("IZUMI_SCREEN_TYPE", "IZUMI_PAYMENT").putExtra("IZUMI_WEB_URL", url);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, payment).setup().get();
        WebView web = top.findViewById(R.id.topWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "izumimpm://"));
        Intent reader = shadowOf(top).getNextStartedActivity();
        assertEquals(CodeReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("izumimpm://", reader.getStringExtra("ReaderType"));

        shadowOf(top).receiveResult(reader, android.app.Activity.RESULT_OK, new Intent().putExtra("IZUMI_QR_READ", "QR123"));
        Intent pay = shadowOf(top).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv2/endPoint.php?action_web2_card_mpm=true&starpay_url=QR123",
                pay.getStringExtra("WEBVIEW_URL"));
    }
}
