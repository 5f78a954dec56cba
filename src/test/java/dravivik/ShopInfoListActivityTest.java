/*
 * Robolectric tests that reach the shop search screen through the top page's search link and check
 * its list, keyword search, GPS search, favorite stars, detail pages and map tab. StandInServer is
 * started once for the class and answers every request; requests() reads back what it received, so
 * tests can check exact query strings. idleUntil polls a condition while advancing the main
 * looper, because lists, markers and dialogs appear only after the call that starts them.
 * atThePort must run before openFromTop, since the location and permission it seeds are read when
 * the screen searches.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.izumi.app.chirashi.android.R;

import standin.server.StandInServer;
import unnamed.AppState;
import unnamed.FavoriteStore;
import unnamed.MenuHelper;
import unnamed.SessionInfo;
import unnamed.ShopDetail;

/** Shop search from the top screen's search entry: list, keyword, location, map, place names, stars, detail pages. */
@RunWith(RobolectricTestRunner.class)
public class ShopInfoListActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test, so every test in the class talks to the same server.
        StandInServer.start();
    }

    @Before
    public void device() {
        // A fixed ANDROID_ID and a finished tutorial are set before each test builds its
        // activities, so every test starts from the same device state.
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "standin-search");
        SessionInfo.setTutorialDone(context, true);
    }

    /**
     * Allowed to throw so conditions can call requests(), which does network I/O.
     */
    interface Condition {
        boolean met() throws Exception;
    }

    static void idleUntil(Condition done) throws Exception {
        // At most 400 rounds of 25 ms, about ten seconds. It returns without failing when time
        // runs out, so the assertions that follow report the failure.
        for (int i = 0; i < 400 && !done.met(); i++) {
            // The real sleep gives the screen's other threads time to finish, and idleFor then
            // runs the main-looper tasks they posted.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** The top page's search link starts the shop search, which lists the shops. */
    static ShopInfoListActivity openFromTop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LaunchActivity top = Robolectric.buildActivity(LaunchActivity.class, new Intent(context, LaunchActivity.class)).setup().get();
        WebView web = top.findViewById(R.id.topWebView);
        // shouldOverrideUrlLoading can only be called once the page has started loading and a
        // WebViewClient is attached.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getWebViewClient() != null);
        // The client must claim the search URL (return true) for the search screen to start.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://search/"));
        ShadowActivity.IntentForResult search = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(ShopInfoListActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(99, search.requestCode);
        while (shadowOf(top).getNextStartedActivity() != null) {
            // the top's intents (this one, the start-up permission request) are handled
        }
        // The screen is built from the exact intent the top page started, so its extras match real
        // navigation. visible() attaches it to a window so the ListView lays out row views.
        ShopInfoListActivity activity = Robolectric.buildActivity(ShopInfoListActivity.class, search.intent).setup().visible().get();
        idleUntil(() -> activity.shopListView != null && activity.shopListView.getChildCount() > 0);
        return activity;
    }

    static String nameAt(ShopInfoListActivity activity, int row) {
        // getChildAt counts laid-out row views, which match list positions only while the first
        // row is the first child.
        return ((TextView) activity.shopListView.getChildAt(row).findViewById(R.id.shopSearch_ShopName)).getText().toString();
    }

    static int starAt(ShopInfoListActivity activity, int row) {
        ImageView star = activity.shopListView.getChildAt(row).findViewById(R.id.starview);
        // Returns the resource ID the star drawable was made from, for comparison with asp_star_on
        // and asp_star_off.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    static void search(ShopInfoListActivity activity, String keyword) throws Exception {
        activity.searchEditText.setText(keyword);
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // If input is rejected before any loading dialog is created, progressDialog is null and
        // this returns at once.
        idleUntil(() -> activity.progressDialog == null || !activity.progressDialog.isShowing());
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when the latest dialog is not showing, so comparing against an expected message
        // also checks the dialog is visible.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** What the stand-in server was asked. */
    static String requests() throws Exception {
        try (InputStream in = new URL("http://asp.example/_standin/requests").openStream()) {
            // The whole request log comes back as one UTF-8 string, which tests search with
            // contains.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void listsAllShopsThirtyAtATimeWithFavoriteStars() throws Exception {
        // Shop 1002 is stored as a favorite before the list opens; row 1 is expected lit and row 0
        // not.
        FavoriteStore.add(new String[] {"1002", "サンプルストア 川沿い店", "広島市南区松原町2-2"});
        ShopInfoListActivity activity = openFromTop();
        assertEquals(30, activity.shopList.size());
        assertEquals("サンプルストア 駅前店", nameAt(activity, 0));
        assertEquals(R.drawable.asp_star_off, starAt(activity, 0));
        assertEquals(R.drawable.asp_star_on, starAt(activity, 1));

        // scrolling to the last row loads the next page
        activity.shopListView.setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        // The first page holds 30 shops; page 2 adds 3 more, so 30 + 3 = 33, with shop 1130 at
        // index 32.
        idleUntil(() -> activity.shopList.size() == 33);
        assertEquals(33, activity.shopList.size());
        assertEquals("1130", activity.shopList.get(32).getShopId());
        // Page 2 is requested with the same empty keyword and a page size of 30.
        assertTrue(requests().contains("shopSearchXML.php?keyword=&pageNumber=2&pageSize=30&mode=6"));
    }

    @Test
    public void keywordSearchAndItsErrorMessages() throws Exception {
        ShopInfoListActivity activity = openFromTop();
        search(activity, "南区");
        // The keyword narrows the list to 2 shops.
        assertEquals(2, activity.shopList.size());
        assertEquals("サンプルストア 川沿い店", nameAt(activity, 0));

        // an empty keyword lists every shop again
        search(activity, "");
        assertEquals(30, activity.shopList.size());

        // A keyword of only an ideographic space is refused with message E_003_09.
        search(activity, "　");
        assertEquals(activity.getString(R.string.message_id_e_003_09), dialogMessage());
        // Closing each error dialog lets the next dialogMessage read the new one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A 31-character keyword is refused with message E_003_10.
        search(activity, "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほま");
        assertEquals(activity.getString(R.string.message_id_e_003_10), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a page past the last one (E004), as when shops went away between two pages
        activity.shopKeywordLoader.load(URLEncoder.encode("南区", "Shift_JIS"), 2);
        idleUntil(() -> !activity.shopKeywordLoader.loading);
        assertEquals("これ以上の検索結果はありません。", dialogMessage());
    }

    /** The device is at the port, its location permitted. */
    static void atThePort() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a network fix is set as the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(34.3541);
        here.setLongitude(132.4669);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @Test
    public void gpsButtonListsTheShopsNearestFirst() throws Exception {
        atThePort();
        ShopInfoListActivity activity = openFromTop();
        activity.findViewById(R.id.button_search_GPS).performClick();
        // The search is done when shop 1003 leads the list.
        idleUntil(() -> "1003".equals(activity.shopList.get(0).getShopId()));
        assertEquals("サンプルマート 港店", nameAt(activity, 0));
        assertEquals(30, activity.shopList.size());
        // The coordinates are sent with six decimals: 34.3541 becomes 34.354100.
        assertTrue(requests().contains("shopListXML.php?lat=34.354100&lng=132.466900&pageNumber=1&pageSize=30"));
    }

    @Test
    public void starTogglesTheFavoriteUpToThirty() throws Exception {
        ShopInfoListActivity activity = openFromTop();
        // Row 0 holds shop 1001.
        activity.shopListView.getChildAt(0).findViewById(R.id.starview).performClick();
        idleUntil(() -> FavoriteStore.isFavorite("1001"));
        assertEquals(R.drawable.asp_star_on, starAt(activity, 0));
        // named as the start-up registration names this device
        assertTrue(requests().contains("devicetoken=" + URLEncoder.encode(FirebaseMessaging.getInstance().getToken().getResult(), "UTF-8")
                + "&devicemodel=Android&deviceversion=15&shopid=1001&"));
        assertTrue(requests().contains("&suid=" + MenuHelper.getSuid(activity) + "&coid=" + AppState.getInstance().getCoid()));

        // A second click on the same star removes the favorite.
        activity.shopListView.getChildAt(0).findViewById(R.id.starview).performClick();
        idleUntil(() -> !FavoriteStore.isFavorite("1001"));
        assertEquals(R.drawable.asp_star_off, starAt(activity, 0));

        // Shops 2001 to 2030 fill the store with 30 favorites.
        for (int i = 0; i < 30; i++) {
            FavoriteStore.add(new String[] {String.valueOf(2001 + i), "店", "住所"});
        }
        activity.shopListView.getChildAt(0).findViewById(R.id.starview).performClick();
        // With 30 stored, the click shows message Q_002_06 instead of adding shop 1001.
        assertEquals(activity.getString(R.string.message_id_q_002_06), dialogMessage());
        assertFalse(FavoriteStore.isFavorite("1001"));
    }

    @Test
    public void rowOpensTheShopPages() throws Exception {
        ShopInfoListActivity activity = openFromTop();
        // Row 2 holds shop 1003.
        activity.shopListView.performItemClick(activity.shopListView.getChildAt(2), 2, 2);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent; polling is needed because the
        // detail request comes first.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FavoriteInfoListActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(6, next[0].getIntExtra("pattern", -1));
        ArrayList<ShopDetail> shops = (ArrayList<ShopDetail>) next[0].getSerializableExtra("shopDetailsInfo");
        assertEquals("1003", shops.get(0).getShopId());
        assertTrue(requests().contains("shopDetailXML.php?shopId=1003&site=1"));

        // the shop page shows the shop's name (this pattern gives no page number)
        FavoriteInfoListActivity page = Robolectric.buildActivity(FavoriteInfoListActivity.class, next[0]).setup().visible().get();
        idleUntil(() -> page.findViewById(R.id.shopNameTxt) != null);
        TextView name = page.findViewById(R.id.shopNameTxt);
        assertTrue(name.isShown());
        assertEquals("サンプルマート 港店", name.getText().toString());
    }

    @Test
    public void mapTabMarksTheShopsAroundTheCameraAndOpensTheirPages() throws Exception {
        atThePort();
        ShopInfoListActivity activity = openFromTop();
        // Tab 1 is the map.
        activity.tabHost.setCurrentTab(1);
        idleUntil(() -> activity.chirashi2Parser != null && !activity.chirashi2Parser.loading);
        // Markers are checked only after the camera has moved to the device location and
        // locationChanged is cleared.
        idleUntil(() -> !activity.locationChanged);
        GoogleMap map = activity.googleMap;
        assertEquals(30, map.markers.size());
        assertEquals(34.3541, map.getCameraPosition().target.latitude, 1e-6);

        // the camera stops over Okayama: a search there marks its shops
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(34.6600, 133.9200), 15, 0, 0)));
        // The wait ends when 30 markers are placed and the first title names 岡山.
        idleUntil(() -> map.markers.size() == 30 && map.markers.get(0).getTitle().contains("岡山"));
        assertTrue(map.markers.get(0).getTitle().contains("岡山"));
        assertTrue(requests().contains("shopListXML.php?lat=34.660000&lng=133.920000&pageNumber=1"));

        // a marker's info window opens the shop pages
        Marker marker = map.markers.get(0);
        View window = map.infoWindowAdapter.getInfoWindow(marker);
        assertEquals(marker.getTitle(), ((TextView) window.findViewById(R.id.mapShopName)).getText().toString());
        // No idling is needed here: the shop page intent is already queued when the click returns.
        map.onInfoWindowClickListener.onInfoWindowClick(marker);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("pattern", -1));
        ArrayList<ShopDetail> shops = (ArrayList<ShopDetail>) next.getSerializableExtra("shopDetailsInfo");
        // Shop IDs in this result start with 11.
        assertTrue(shops.get(0).getShopId().startsWith("11"));
    }

    @Test
    public void placeNameOnTheMapMovesTheCameraToTheChosenPlace() throws Exception {
        atThePort();
        ShopInfoListActivity activity = openFromTop();
        activity.tabHost.setCurrentTab(1);
        idleUntil(() -> activity.chirashi2Parser != null && !activity.chirashi2Parser.loading);
        // On the map tab the keyword is treated as a place name.
        activity.searchEditText.setText("中区");
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> activity.singleChoiceDialog != null);
        // Exactly one place, 広島市中区, matches.
        assertEquals("[広島市中区]", activity.citys.toString());
        shadowOf(activity.singleChoiceDialog).clickOnItem(0);
        idleUntil(() -> requests().contains("shopListXML.php?lat=34.395500&lng=132.459600"));
        // The camera latitude is compared exactly, so the wait ends only at 34.3955 itself.
        idleUntil(() -> activity.googleMap.getCameraPosition().target.latitude == 34.3955);
        assertEquals(132.4596, activity.googleMap.getCameraPosition().target.longitude, 1e-6);
        assertEquals("サンプルストア 駅前店", activity.googleMap.markers.get(0).getTitle());
    }

    @Test
    public void withoutALocationTheGpsMessageShows() throws Exception {
        // Permission is granted but no last known location is set, so the GPS search finds no fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShopInfoListActivity activity = openFromTop();
        activity.findViewById(R.id.button_search_GPS).performClick();
        idleUntil(() -> activity.getString(R.string.message_gps_non).equals(dialogMessage()));
        assertEquals(activity.getString(R.string.message_gps_non), dialogMessage());
        // The button that lists all shops stays visible after the message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.getShopListButton).getVisibility());

        // with location off, the map tab says so, then marks the shops around the default location
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Dismissing the old dialog ensures the next dialogMessage can only read a dialog the map
        // tab shows.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.tabHost.setCurrentTab(1);
        assertEquals(activity.getString(R.string.message_gps_non), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.googleMap != null && !activity.googleMap.markers.isEmpty());
        // The map falls back to the default location, sent as lat=34.401523 and lng=132.473408.
        assertTrue(requests().contains("shopListXML.php?lat=34.401523&lng=132.473408&pageNumber=1"));
    }
}
