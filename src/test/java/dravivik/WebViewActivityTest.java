package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.SessionInfo;

/** In-app web pages: a page opened from the top, the gacha page and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    static final String PAGE = "https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/info.html";

    private Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsWithoutBarsAndErrorPageReloads() {
        Activity top = caller();
        WebViewActivity.launchForResultWithFlags(top, PAGE, 3, "IZUMI_TOP", true, true, true);
        WebViewActivity web = open(shadowOf(top).getNextStartedActivity());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.webHeader).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.webFooter).getVisibility());

        web.pageClient.onReceivedError(view, -2, "host lookup", PAGE);
        assertEquals(View.VISIBLE, web.findViewById(R.id.error_page_container).getVisibility());
        web.findViewById(R.id.webview_reload_button).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.error_page_container).getVisibility());
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void gachaLinkOpensGachaPageAndPlaysVideoUntilSkipped() {
        Activity top = caller();
        WebViewActivity.launchForResult(top, PAGE, 3);
        WebViewActivity web = open(shadowOf(top).getNextStartedActivity());

        assertTrue(web.pageClient.shouldOverrideUrlLoading(web.mainWebView, "gatch://1_2_3"));
        Intent gacha = shadowOf(web).getNextStartedActivity();
        assertEquals("https://asp.example/t/aspapp/v3/app/logic/wv2/endPoint.php?action_web2_Gacha_GachaDisplayPoint=true&gacha_image_kbn=2&point=3",
                gacha.getStringExtra("WEBVIEW_URL"));

        WebViewActivity page = open(gacha);
        VideoView video = page.findViewById(R.id.videoView);
        assertEquals("android.resource://" + page.getPackageName() + "/2131820555", shadowOf(video).getVideoURIString());
        page.findViewById(R.id.skipButton).performClick();
        assertEquals(1f, page.findViewById(R.id.topWebLayout).getAlpha(), 0f);
    }

    @Test
    public void tutorialAsksPermissionsAndClosingRecordsItDone() {
        Activity launch = caller();
        WebViewActivity.launchTutorial(launch, PAGE, 3, true, true, true, true);
        WebViewActivity tutorial = open(shadowOf(launch).getNextStartedActivity());
        assertEquals(19, shadowOf(tutorial).getLastRequestedPermission().requestCode);

        assertTrue(tutorial.pageClient.shouldOverrideUrlLoading(tutorial.mainWebView, "izumishufooclose://"));
        assertTrue(SessionInfo.isTutorialDone(tutorial));
        assertTrue(tutorial.isFinishing());
    }
}
