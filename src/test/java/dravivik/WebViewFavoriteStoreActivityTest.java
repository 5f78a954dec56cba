/*
 * Tests the top page's favorite_store/ link and the screens it leads to. followLink builds
 * LaunchActivity with the tutorial marked done, waits for its web view to load, then feeds the
 * link to the view's client. nextScreen polls for the first started intent that names a component.
 * The link leads to one of three outcomes: WebViewFavoriteStoreActivity with one tab per
 * favourite, the info page, or a message. Which one depends on the favourites in FavoriteStore and
 * on StandInServer's answer, so each test sets the favourites first. The tab screen's buttons are
 * checked against the WebView shadow's history and invocation counters.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.izumi.app.chirashi.android.R;
import standin.server.StandInServer;
import unnamed.FavoriteStore;
import unnamed.SessionInfo;

/** The top page's favorite_store/ link: one web tab per favourite shop, or the info page / message. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFavoriteStoreActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once, before any top page loads, because the link handling queries this server.
        StandInServer.start();
    }

    @Before
    public void device() {
        // Each test gets an ANDROID_ID, which Robolectric's device does not provide.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1b2d4a68");
    }

    /** The top page, after the page's script sent the favorite_store/ link. */
    static LaunchActivity followLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the tutorial marked done, the top screen loads its page instead of the tutorial.
        SessionInfo.setTutorialDone(app, true);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).setup().get();
        final WebView web = top.findViewById(R.id.topWebView);
        // The link is fed in only after the top web view has loaded something, so the page client
        // is in place.
        IzumiOshiraseListActivityTest.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The client must claim the link by returning true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://favorite_store/"));
        return top;
    }

    static Intent nextScreen(final LaunchActivity top) throws Exception {
        final Intent[] next = new Intent[1];
        IzumiOshiraseListActivityTest.await(() -> {
            Intent i = shadowOf(top).getNextStartedActivity();
            // Intents without a component are skipped: the start-up permission request has none.
            if (i != null && i.getComponent() != null) {
                next[0] = i; // (skips the start-up permission request)
            }
            return next[0] != null;
        });
        return next[0];
    }

    static WebView page(WebViewFavoriteStoreActivity activity) {
        // The web view belongs to the current tab's fragment, so this view changes when another
        // tab is selected.
        return activity.currentFragment.getView().findViewById(R.id.web_wiew);
    }

    @Test
    public void favouriteShopsOpenAsTabsWithTheirPages() throws Exception {
        // The favourites are added in order, and that order becomes the tab order, with 1001
        // first.
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        FavoriteStore.add(new String[] {"1002", "サンプルストア 川沿い店", "広島市南区1-2"});
        LaunchActivity top = followLink();
        Intent tabs = nextScreen(top);
        assertEquals(WebViewFavoriteStoreActivity.class.getName(), tabs.getComponent().getClassName());
        // The top screen finishes once it hands over to the tabs.
        assertTrue(top.isFinishing());
        // The shop ids are sent as one parameter, joined by a URL-encoded comma: 1001%2C1002.
        assertTrue(IzumiOshiraseListActivityTest.requests().contains(
                "asp.flyer-app.example /t/aspapp/v3/retailer/logic/wv2/endPoint.php?action_web2_favoriteShop_homePage=true&shop_id=1001%2C1002"));

        WebViewFavoriteStoreActivity activity = Robolectric.buildActivity(WebViewFavoriteStoreActivity.class, tabs).setup().visible().get();
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("サンプルストア 駅前店", tabLayout.getTabAt(0).getText().toString());
        assertEquals("サンプルストア 川沿い店", tabLayout.getTabAt(1).getText().toString());
        // Only the selected first tab's page has loaded at this point.
        assertEquals("https://flyers.example/t/spasp/sp/sp.html?shop=1001", shadowOf(page(activity)).getLastLoadedUrl());

        tabLayout.getTabAt(1).select();
        // Selecting the second tab swaps the current fragment, so page() now returns the page for
        // shop 1002.
        assertEquals("https://flyers.example/t/spasp/sp/sp.html?shop=1002", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void tabButtonsDriveThePageAndBackReturnsToTheTop() throws Exception {
        ArrayList<WebViewFavoriteStoreActivity.StoreInfo> list = new ArrayList<>();
        list.add(new WebViewFavoriteStoreActivity.StoreInfo("サンプルストア 駅前店", "https://flyers.example/t/spasp/sp/sp.html?shop=1001"));
        // Builds the tab screen directly from a one-shop list extra, without going through the top
        // page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFavoriteStoreActivity.class).putExtra("SHOP_NAME_URL_LIST", list);
        WebViewFavoriteStoreActivity activity = Robolectric.buildActivity(WebViewFavoriteStoreActivity.class, intent).setup().visible().get();
        WebView web = page(activity);
        // a link followed inside the page: back is offered, then forward
        shadowOf(web).pushEntryToHistory("https://flyers.example/t/spasp/sp/sp.html?shop=1001");
        shadowOf(web).pushEntryToHistory("https://flyers.example/t/spasp/sp/sp.html?shop=1001&page=2");
        // onPageFinished lets the activity update its buttons from the history pushed just above.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://flyers.example/t/spasp/sp/sp.html?shop=1001&page=2");
        activity.backButton.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://flyers.example/t/spasp/sp/sp.html?shop=1001");
        activity.forwardButton.performClick();
        // After returning to the first entry, forward is offered, so it is pressed once.
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        activity.reloadButton.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // an intent link in the page opens its address outside
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://maps.example/place#Intent;scheme=https;end"));
        assertEquals("https://maps.example/place", shadowOf(activity).getNextStartedActivity().getDataString());

        // open in the browser after confirming
        activity.actionButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_id_i_100_01), shadowOf(confirm).getMessage().toString());
        // The browser opens only after the positive button is pressed and the main looper has run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser receives the web view's current address.
        assertEquals(web.getUrl(), browser.getDataString());

        // The short back button returns to LaunchActivity with IZUMI_TOP and finishes this screen.
        activity.findViewById(R.id.short_button_back).performClick();
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("IZUMI_TOP", top.getStringExtra("IZUMI_SCREEN_TYPE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPagesOpenTheInfoPageAndAnUnknownShopShowsItsMessage() throws Exception {
        // no favourites (a visitor): the info page, without asking the server
        Intent info = nextScreen(followLink());
        // With no favourites saved, the link opens WebViewActivity on the info page.
        assertEquals(WebViewActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/info.html", info.getStringExtra("WEBVIEW_URL"));

        // result 1: the favourite shop has no page
        FavoriteStore.add(new String[] {"1003", "サンプルマート 港店", "広島市南区1-3"});
        // A favourite shop without a page also leads to the info page, not to tabs.
        info = nextScreen(followLink());
        assertEquals("https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/info.html", info.getStringExtra("WEBVIEW_URL"));

        // result 9: no such shop
        FavoriteStore.deleteFavorite("1003");
        // Shop 1003 is removed first, so only the unknown shop is sent.
        FavoriteStore.add(new String[] {"9999", "閉店したストア", "広島市南区1-2"});
        final LaunchActivity top = followLink();
        final String message = top.getString(R.string.message_favorite_store_non);
        // Searches all shown dialogs, not only the latest, for the unknown-shop message.
        IzumiOshiraseListActivityTest.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    return true;
                }
            }
            return false;
        });

        // offline once the top page is shown: the network message, nothing opened
        Application app = RuntimeEnvironment.getApplication();
        LaunchActivity offline = Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).setup().get();
        final WebView web = offline.findViewById(R.id.topWebView);
        IzumiOshiraseListActivityTest.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The network is removed only after the top page has loaded, so the link itself meets the
        // offline check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://favorite_store/"));
        assertEquals(offline.getString(R.string.message_network_non), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // While offline, the top screen stays open and shows the network message.
        assertFalse(offline.isFinishing());
    }
}
