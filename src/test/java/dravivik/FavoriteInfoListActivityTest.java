/*
 * Robolectric tests of FavoriteInfoListActivity, the pager of shop detail pages, run end to end
 * against the server that StandInServer starts before each test. Helpers open the activity the
 * ways the app does: from ChirashiLaunchActivity's favourite path, from a LaunchActivity deep
 * link, or from hand-built intents carrying a pattern code. waitFor then polls with the main
 * looper drained until the current ShopDetailFragment reports a tab. Tests act on page views and
 * adapter rows, then check started intents, dialogs, FavoriteStore contents and the request log
 * that requests() fetches. Each check on a server-driven effect follows a waitFor.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.model.minichira.Minichira;
import dravivik.model.oshirase.Oshirase;
import dravivik.model.shop.Chirashi;
import standin.server.StandInServer;
import unnamed.FavoriteStore;
import unnamed.MenuHelper;
import unnamed.SessionInfo;
import unnamed.ShopDetail;

@RunWith(RobolectricTestRunner.class)
public class FavoriteInfoListActivityTest {

    @Before
    public void server() throws Exception {
        // (again before each test: a server of another test run on this machine may have gone)
        StandInServer.start();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // It polls at most 600 rounds of 25 ms, about 15 seconds. On timeout it returns silently,
        // so the assertion after it is what fails. Each round idles the main looper so posted
        // results are delivered.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String requests() throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://asp.example/_standin/requests").openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token, so
            // callers search it with contains. An empty body would make next() throw, which is why
            // the polling lambdas catch Exception and return false.
            return in.useDelimiter("\\A").next();
        }
    }

    static void device() {
        // A fixed ANDROID_ID and an emptied FavoriteStore give every test that calls this the same
        // device and no favourites left over from earlier tests.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        FavoriteStore.clear();
    }

    static FavoriteInfoListActivity show(Intent intent) throws InterruptedException {
        final FavoriteInfoListActivity activity = Robolectric.buildActivity(FavoriteInfoListActivity.class, intent).setup().get();
        // The tests treat a non-zero currentTab as a page that has loaded, so this waits for the
        // adapter, a current fragment and its tab in turn.
        waitFor(() -> activity.pagerAdapter != null && page(activity) != null && page(activity).currentTab != 0);
        return activity;
    }

    /** Opens the favourite shops as the start screen's favourite path does (ChirashiLaunchActivity, pattern 0). */
    static FavoriteInfoListActivity openFavorites(String... shopIds) throws InterruptedException {
        device();
        for (String id : shopIds) {
            FavoriteStore.add(new String[] {id, "店" + id, "広島市"});
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChirashiLaunchActivity.class);
        // The flag is passed as the string "FALSE", not a boolean extra.
        start.putExtra("IS_FAVORITE_STORE_CLOSED", "FALSE");
        ChirashiLaunchActivity launch = Robolectric.buildActivity(ChirashiLaunchActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch screen starts the pager for a result; that intent is taken from its shadow
        // and the pager is built from it.
        return show(shadowOf(launch).getNextStartedActivityForResult().intent);
    }

    /** Opens one shop from the top screen's shop deep link (pattern 11). */
    static FavoriteInfoListActivity openShop(String shopId) throws InterruptedException {
        device();
        SessionInfo.setTutorialDone(RuntimeEnvironment.getApplication(), true);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("izumichirashishopinfo://" + shopId),
                RuntimeEnvironment.getApplication(), LaunchActivity.class);
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        Intent shop = null;
        // getNextStartedActivity pops one intent per call, so the loop keeps polling until an
        // intent with a component appears and passes over any without one. After 600 rounds shop
        // may still be null or componentless.
        for (int i = 0; i < 600 && (shop == null || shop.getComponent() == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            shop = shadowOf(top).getNextStartedActivity();
        }
        return show(shop);
    }

    static ShopDetailFragment page(FavoriteInfoListActivity activity) {
        return activity.pagerAdapter.getCurrentFragment();
    }

    static View tap(ShopDetailFragment page, int tabId) throws InterruptedException {
        page.getView().findViewById(tabId).performClick();
        // The wait ends once the page reports the tapped tab as current; the view returned is the
        // same page view.
        waitFor(() -> page.currentTab == tabId);
        return page.getView();
    }

    /** The list row of the page's item at index (as the ListView asks the adapter for it). */
    static View row(ShopDetailFragment page, int index) {
        // The page's ListView wraps its adapter with header and footer views. Indices in the
        // wrapped adapter start at the first item, so index 0 here is the first list item, not a
        // header.
        ListAdapter adapter = ((HeaderViewListAdapter) page.listView.getAdapter()).getWrappedAdapter();
        return adapter.getView(index, null, page.listView);
    }

    static View shopInfo(ShopDetailFragment page) {
        // Unlike row, this uses the outer adapter, whose last position holds the shop information
        // view.
        ListAdapter adapter = page.listView.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, page.listView);
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button) {
        // The click is followed by a looper drain so work the button's handler posted runs before
        // the test reads the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favoritesShowAsPagesWithCounterAndArrows() throws Exception {
        final FavoriteInfoListActivity activity = openFavorites("1001", "1002");
        assertEquals(2, activity.pagerAdapter.getCount());
        View header = page(activity).getView();
        // The subtitle shows position/total. On the first page the arrow_h arrow is hidden because
        // there is no earlier page.
        assertEquals("お気に入りのお店(1/2)", ((TextView) header.findViewById(R.id.subTitle)).getText().toString());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.arrow_h).getVisibility());

        // arrow_m moves to the next page. The wait requires both a different page view and a
        // chosen tab, so the asserts see the second page fully loaded.
        header.findViewById(R.id.arrow_m).performClick();
        waitFor(() -> page(activity).getView() != header && page(activity).currentTab != 0);
        assertEquals(1, activity.currentShopIndex);
        View second = page(activity).getView();
        assertEquals("お気に入りのお店(2/2)", ((TextView) second.findViewById(R.id.subTitle)).getText().toString());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.arrow_m).getVisibility());
        // Both favourites are fetched in one request, the ids comma-joined and the comma
        // URL-encoded as %2C.
        assertTrue(requests().contains("shopDetailXML.php?site=1&shopId=1001%2C1002"));
    }

    @Test
    public void nearbyShopsAndPushTargetsShowAsPages() throws Exception {
        device();
        ArrayList<ShopDetail> shops = new ArrayList<>();
        shops.add(new ShopDetail("1001"));
        shops.add(new ShopDetail("1003"));
        // nearby shops as the top screen hands them over (code 5)
        android.app.Activity top = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FavoriteInfoListActivity.startActivityWithShops(top, null, 5, shops);
        // The nearby list is read from the intent that startActivityWithShops started on the plain
        // top Activity.
        FavoriteInfoListActivity nearby = show(shadowOf(top).getNextStartedActivity());
        assertEquals("現在地周辺のお店(1/2)", ((TextView) page(nearby).getView().findViewById(R.id.subTitle)).getText().toString());

        // a mini-flyer push (pattern 8, category 1) shows the shop's mini-flyers only, with no counter
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FavoriteInfoListActivity.class);
        push.putExtra("errorCd", 0);
        push.putExtra("minicat", "1");
        push.putExtra("shopId", "1001");
        push.putExtra("pattern", 8);
        // A fresh ArrayList is passed because a subList view is not Serializable, while ArrayList
        // is.
        push.putExtra("shopDetailsInfo", new ArrayList<>(shops.subList(0, 1)));
        ShopDetailFragment mini = page(show(push));
        // With category 1 the page opens on tab3, and only the two mini-flyers are listed.
        assertEquals(R.id.tab3, mini.currentTab);
        assertEquals(2, mini.getItems().size());
        assertTrue(mini.getItems().stream().allMatch(o -> o instanceof Minichira));
        // The textLayout holding the counter is GONE for this push page.
        assertEquals(View.GONE, mini.getView().findViewById(R.id.textLayout).getVisibility());
    }

    @Test
    public void failedShopLookupOffersRetryThatLoadsTheShop() throws Exception {
        device();
        // what the shop search hands over when its lookup of the tapped row failed
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteInfoListActivity.class);
        // Pattern 6 with errorCd 1 is how the shop search reports a failed lookup of shop 1002.
        intent.putExtra("pattern", 6);
        intent.putExtra("errorCd", 1);
        intent.putExtra("shopId", "1002");
        // the retry loads the shop whether or not location is granted
        for (boolean granted : new boolean[] {false, true}) {
            if (granted) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            final FavoriteInfoListActivity activity = Robolectric.buildActivity(FavoriteInfoListActivity.class, intent).setup().get();
            // The network message is already showing right after setup(), before any polling.
            assertEquals(activity.getString(R.string.message_network_non), message(ShadowAlertDialog.getLatestAlertDialog()));
            // The positive button retries. Afterwards the activity's shopDetail must hold shop
            // 1002 and the pager must be visible.
            answer(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> activity.pagerAdapter != null && page(activity) != null && page(activity).currentTab != 0);
            assertEquals("1002", activity.shopDetail.getData().getShop().get(0).getId());
            assertEquals(View.VISIBLE, activity.shopPager.getVisibility());
        }
    }

    @Test
    public void tabsListNewestFirstAndEmptyTabsSaySo() throws Exception {
        FavoriteInfoListActivity activity = openShop("1001");
        ShopDetailFragment page = page(activity);
        // all: mini-flyers (2025) before flyers (2020), each newest first
        List<Object> all = page.getItems();
        // m1002 sorts before m1001, and both come before the 2020 flyer 9500102.
        assertEquals("m1002", ((Minichira) all.get(0)).getMiniId());
        assertEquals("m1001", ((Minichira) all.get(1)).getMiniId());
        assertEquals("9500102", ((Chirashi) all.get(2)).getContentId());

        tap(page, R.id.tab1);
        assertTrue(page.getItems().stream().allMatch(o -> o instanceof Chirashi));
        tap(page, R.id.tab2);
        assertEquals("o1001", ((Oshirase) page.getItems().get(0)).getContentId());
        // Notices are fetched when tab2 is opened, from shopOshirase.php.
        assertTrue(requests().contains("shopOshirase.php"));
        tap(page, R.id.tab3);
        assertTrue(page.getItems().stream().allMatch(o -> o instanceof Minichira));
        // tab3 has mini-flyers, so the empty-message layout stays hidden.
        assertEquals(View.GONE, page.chirashiEmptyLayout.getVisibility());
        // back on the all tab, the notices are listed again with the rest
        tap(page, R.id.tab0);
        assertTrue(page.getItems().stream().anyMatch(o -> o instanceof Oshirase));

        // a shop with no flyers tells so on its flyer tab
        ShopDetailFragment port = page(openShop("1003"));
        tap(port, R.id.tab1);
        assertEquals(View.VISIBLE, port.chirashiEmptyLayout.getVisibility());
        assertEquals(activity.getString(R.string.message_chirashi_no_data),
                ((TextView) port.chirashiEmptyLayout.findViewById(R.id.chirashiEmptyText)).getText().toString());
    }

    @Test
    public void starAddsAndRemovesTheFavoriteUpToThirty() throws Exception {
        final FavoriteInfoListActivity activity = openShop("1002");
        // 1002 is opened from a deep link, not from favourites, so it starts out of the store, and
        // the star first adds it.
        assertFalse(FavoriteStore.isFavorite("1002"));
        page(activity).getView().findViewById(R.id.statusSwitching).performClick();
        waitFor(() -> FavoriteStore.isFavorite("1002"));
        assertTrue(FavoriteStore.isFavorite("1002"));

        page(activity).getView().findViewById(R.id.statusSwitching).performClick();
        waitFor(() -> !FavoriteStore.isFavorite("1002"));
        assertFalse(FavoriteStore.isFavorite("1002"));

        // Thirty other favourites fill the store with ids 900 to 9029. The next star must be
        // refused with message_id_q_002_06 and leave 1002 out.
        for (int i = 0; i < 30; i++) {
            FavoriteStore.add(new String[] {"90" + i, "店", "広島市"});
        }
        page(activity).getView().findViewById(R.id.statusSwitching).performClick();
        // Only the looper is drained here: the refusal dialog is read straight after, with no
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.message_id_q_002_06), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(FavoriteStore.isFavorite("1002"));
    }

    @Test
    public void removedFavoriteLeavesThePagesAndTheLastShowsTheEmptyList() throws Exception {
        final FavoriteInfoListActivity activity = openFavorites("1001", "1002");
        // Unstarring the first page removes 1001 from both the pager and the store, leaving
        // shopDetail with only 1002.
        page(activity).getView().findViewById(R.id.statusSwitching).performClick();
        waitFor(() -> activity.pagerAdapter.getCount() == 1);
        assertEquals("1002", activity.shopDetail.getData().getShop().get(0).getId());
        assertEquals("[1002]", FavoriteStore.getShopIds().toString());

        // The wait lasts until the current page has been rebuilt for shop 1002, so the next star
        // click lands on that shop and not on the page just removed.
        waitFor(() -> page(activity) != null && page(activity).shop.getId().equals("1002"));
        page(activity).getView().findViewById(R.id.statusSwitching).performClick();
        waitFor(() -> activity.pagerAdapter.getCount() == 0);
        // With no pages left, the favoriteEmpty view is shown in place of the pager.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteEmpty).getVisibility());

        // back goes to the top screen
        activity.findViewById(R.id.button_back).performClick();
        // Back starts LaunchActivity by class name and finishes this activity.
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endedFlyerPushSaysSoOverTheShopPage() throws Exception {
        device();
        ArrayList<ShopDetail> shops = new ArrayList<>();
        shops.add(new ShopDetail("1001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteInfoListActivity.class);
        // Pattern 7 with errorCd 2 opens the page for shop 1001 and shows the ended-flyer message
        // over it; the single page is still there.
        intent.putExtra("pattern", 7);
        intent.putExtra("errorCd", 2);
        intent.putExtra("shopDetailsInfo", shops);
        FavoriteInfoListActivity activity = show(intent);
        assertEquals(activity.getString(R.string.message_new_chirashi_end), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(1, activity.pagerAdapter.getCount());
    }

    @Test
    public void flyerOpensTheViewerAndThumbnailsComeFromTheThumbnailEndpoint() throws Exception {
        FavoriteInfoListActivity activity = openShop("1001");
        ShopDetailFragment page = page(activity);
        // In the wrapped adapter, index 2 is flyer 9500102, after the two mini-flyers at 0 and 1.
        row(page, 2).findViewById(R.id.chirashiImage).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AspChirashiViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer request carries the content id as its URL, the shop id as its label and the
        // suid as its caption, as the three asserts check.
        unnamed.ViewerRequest request = (unnamed.ViewerRequest) viewer.getSerializableExtra("extra_chirashi_viewer_item");
        assertEquals("9500102", request.getUrl());
        assertEquals("1001", request.getLabel());
        assertEquals(MenuHelper.getSuid(activity), request.getCaption());
        // Thumbnail requests reach the log after the viewer starts, so the test polls. requests()
        // may throw while polling, and the lambda then answers false.
        waitFor(() -> { try { return requests().contains("getbychirashi?id="); } catch (Exception e) { return false; } });
        assertTrue(requests().contains("asp.example /t/aspappthumb/getbychirashi?id="));
    }

    @Test
    public void miniFlyerLikeCountsAndShareAsksFirst() throws Exception {
        FavoriteInfoListActivity activity = openShop("1001");
        // Row 1 is mini-flyer m1001, whose like and share buttons are used below.
        final View mini = row(page(activity), 1);
        final View nice = mini.findViewById(R.id.snsNice);
        nice.performClick();
        // The wait lasts until the like button is enabled again, which the test takes as the like
        // request having finished. The balloon then shows 1.
        waitFor(() -> nice.isEnabled());
        assertEquals("1", ((TextView) mini.findViewById(R.id.snsNiceBalloon)).getText().toString());
        assertTrue(requests().contains("setNice.php?suid=" + MenuHelper.getSuid(activity) + "&shopId=1001&miniId=m1001"));
        // a user likes a mini-flyer once: the server refuses the second like
        nice.performClick();
        waitFor(() -> nice.isEnabled());
        assertEquals(activity.getString(R.string.message_id_e_002_12), message(ShadowAlertDialog.getLatestAlertDialog()));
        // counts from 10000 on show as 10k+
        activity.onNiceCountResult("m1001", (android.widget.ImageView) nice, "1", "12345", null);
        assertEquals("10k+", ((TextView) mini.findViewById(R.id.snsNiceBalloon)).getText().toString());

        // Sharing first asks with message_id_i_100_01. Only after the positive answer does it
        // start an ACTION_VIEW intent with the share URL.
        mini.findViewById(R.id.snsLine).performClick();
        assertEquals(activity.getString(R.string.message_id_i_100_01), message(ShadowAlertDialog.getLatestAlertDialog()));
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertTrue(share.getDataString().startsWith("http://line.me/R/msg/text/?"));
    }

    @Test
    public void couponIsUsedOnceAsTheServerRecords() throws Exception {
        // Two activities on the same shop act as two screens, each with its own list items and
        // coupon state.
        FavoriteInfoListActivity first = openShop("1001");
        FavoriteInfoListActivity second = openShop("1001");
        ShopDetailFragment page = page(first);
        tap(page, R.id.tab2);
        ShopDetailFragment other = page(second);
        tap(other, R.id.tab2);

        // Row 1 on the notice tab is the coupon. In this dialog the negative button is the one
        // that goes on to use the coupon, as the wait on isTeared that follows shows.
        row(page, 1).findViewById(R.id.chirashiImage).performClick();
        assertEquals(first.getString(R.string.message_use_coupon), message(ShadowAlertDialog.getLatestAlertDialog()));
        answer(DialogInterface.BUTTON_NEGATIVE);
        final Oshirase coupon = (Oshirase) page.getItems().get(1);
        waitFor(() -> coupon.isTeared());
        assertTrue(coupon.isTeared());
        // The row is fetched again after the coupon is torn, and the used-coupon label on it must
        // become visible.
        final View used = row(page, 1).findViewById(R.id.used_coupon_text_view);
        waitFor(() -> used.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, used.getVisibility());
        assertTrue(requests().contains("setKeshikomi.php"));

        // the other screen still offers it; the server refuses the second use
        row(other, 1).findViewById(R.id.chirashiImage).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The second screen's item is not marked used locally. The refusal arrives as the server's
        // message, so the wait polls the latest dialog's text.
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).contains("ご利用済み"));
        assertEquals("このクーポンはご利用済みです。", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(((Oshirase) other.getItems().get(1)).isTeared());
    }

    @Test
    public void noticeImageOpensItsLinkAndShownItemsAreLogged() throws Exception {
        FavoriteInfoListActivity activity = openShop("1001");
        ShopDetailFragment page = page(activity);
        tap(page, R.id.tab2);
        // Row 0 on the notice tab is a notice whose image opens its link with ACTION_VIEW.
        row(page, 0).findViewById(R.id.chirashiImage).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://flyers.example/t/spasp/sp/sp.html?shop=1001&info=1", link.getDataString());
        // The link log is sent after the intent starts, so the test polls for it. The view logs
        // checked next are sent by rows that were drawn.
        waitFor(() -> { try { return requests().contains("page=oshirase_link"); } catch (Exception e) { return false; } });
        String sent = requests();
        assertTrue(sent.contains("page=oshirase_link"));
        // the notice and mini-flyer rows shown sent their view logs
        assertTrue(sent.contains("page=oshirase_view"));
        assertTrue(sent.contains("page=minichira_view"));
    }

    @Test
    public void shopInfoOpensMapDialHomePageAndRelatedLink() throws Exception {
        FavoriteInfoListActivity activity = openShop("1001");
        View info = shopInfo(page(activity));

        // The address opens ShopMapActivity, passing the shop's latitude as a string extra.
        info.findViewById(R.id.addressLayout).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("34.3963", map.getStringExtra("lat"));

        info.findViewById(R.id.phoneLayout).performClick();
        // The phone number asks before dialling. The positive answer starts ACTION_DIAL with a
        // tel: URI; it does not place a call.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:082-000-0001", dial.getDataString());

        info.findViewById(R.id.urlLayout).performClick();
        assertEquals("https://flyers.example/t/spasp/sp/sp.html?shop=1001", shadowOf(activity).getNextStartedActivity().getDataString());

        // The related link adds the page number and the user's suid to the shop's page URL.
        info.findViewById(R.id.pageLink3_1).performClick();
        assertEquals("https://flyers.example/t/spasp/sp/sp.html?shop=1001&page=1&suid=" + MenuHelper.getSuid(activity),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void miniFlyerImageOpensTheZoomViewer() throws Exception {
        FavoriteInfoListActivity activity = openShop("1001");
        ShopDetailFragment page = page(activity);
        // Item 1 is a mini-flyer. Its image opens ImageScaleViewerActivity with that mini-flyer's
        // image URL under KEY_IMAGE_URL.
        Minichira mini = (Minichira) page.getItems().get(1);
        row(page, 1).findViewById(R.id.chirashiImage).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageScaleViewerActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(mini.getMinichiraImageUrl(), zoom.getStringExtra("KEY_IMAGE_URL"));
    }
}
