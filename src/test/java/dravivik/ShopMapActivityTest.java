/*
 * Drives the shop map screen under Robolectric along the path a user takes: the shop list, then
 * the shop pages, then the map opened by tapping the address. It checks the marker, the camera,
 * the shop name and the route intent, and separately checks a shop whose coordinates are "0". The
 * class starts StandInServer once and reuses ShopInfoListActivityTest's device setup before each
 * test. Screens load asynchronously, so the test polls with idleUntil and builds each started
 * intent into a new activity itself, because Robolectric records started activities but does not
 * launch them.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.izumi.app.chirashi.android.R;

import standin.server.StandInServer;

/** The shop map, from the shop pages' address: the shop's marker and name, the route, missing coordinates. */
@RunWith(RobolectricTestRunner.class)
public class ShopMapActivityTest {

    /**
     * The server must be running before any activity is built, since the list and the shop pages
     * fetch from it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void device() {
        // Gives each test the same device state that the list tests rely on.
        new ShopInfoListActivityTest().device();
    }

    @Test
    public void addressShowsTheShopOnTheMapAndTheRouteToIt() throws Exception {
        ShopInfoListActivityTest.atThePort();
        ShopInfoListActivity list = ShopInfoListActivityTest.openFromTop();
        // Taps the first row, at position 0 with id 0.
        list.shopListView.performItemClick(list.shopListView.getChildAt(0), 0, 0);
        // A one-element array lets the lambda store the intent it polls for, because lambdas
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored in the
        // same step that sees it.
        ShopInfoListActivityTest.idleUntil(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        FavoriteInfoListActivity pages = Robolectric.buildActivity(FavoriteInfoListActivity.class, next[0]).setup().visible().get();
        // The address row exists only after the shop pages have loaded.
        ShopInfoListActivityTest.idleUntil(() -> pages.findViewById(R.id.addressLayout) != null);
        pages.findViewById(R.id.addressLayout).performClick();
        // The address click starts the map straight away, so this intent is read without polling.
        Intent mapIntent = shadowOf(pages).getNextStartedActivity();
        assertEquals(ShopMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        ShopMapActivity map = Robolectric.buildActivity(ShopMapActivity.class, mapIntent).setup().visible().get();
        // googleMap is set asynchronously once the map is ready, so it stays null until then.
        ShopInfoListActivityTest.idleUntil(() -> map.googleMap != null);
        LatLng marker = map.googleMap.markers.get(0).getPosition();
        // The marker must sit on the shop's coordinates to within 1e-6 degrees.
        assertEquals(34.3963, marker.latitude, 1e-6);
        assertEquals(132.4596, marker.longitude, 1e-6);
        // The camera is centred on the marker's latitude.
        assertEquals(34.3963, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals("サンプルストア 駅前店", ((TextView) map.findViewById(R.id.shopMapNameTxt)).getText().toString());

        map.findViewById(R.id.button_rootSearch).performClick();
        Intent[] route = new Intent[1];
        // The route intent is polled for, because the route button does not start it
        // synchronously.
        ShopInfoListActivityTest.idleUntil(() -> (route[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, route[0].getAction());
        // daddr repeats the marker's 34.3963,132.4596, while saddr is a different point.
        assertEquals("https://asp.shop.example/t/aspapp/settings/store/navi?saddr=34.3541,132.4669&daddr=34.3963,132.4596",
                route[0].getDataString());
    }

    @Test
    public void missingCoordinatesShowTheNetworkMessageAndClose() {
        // The coordinates are passed as the string extras "0" and "0", which the map treats as
        // missing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopMapActivity.class)
                .putExtra("shopName", "サンプルストア 駅前店").putExtra("lat", "0").putExtra("lng", "0");
        ShopMapActivity map = Robolectric.buildActivity(ShopMapActivity.class, intent).setup().get();
        // The dialog is already showing once setup returns, so no idling is needed before it is
        // read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.message_network_non), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper must run for the finish that follows the OK click to take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
    }
}
