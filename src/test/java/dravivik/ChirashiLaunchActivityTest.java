/*
 * Tests where ChirashiLaunchActivity sends the user when a favorite shop is stored, depending on
 * the IS_FAVORITE_STORE_CLOSED extra and on location. With "FALSE" it starts
 * FavoriteInfoListActivity (pattern 0). With "TRUE" and no provider, it shows a dialog whose
 * positive button opens ShopInfoListActivity (pattern 2). With "TRUE" and a location fix, it opens
 * FavoriteInfoListActivity with pattern 5. start builds and sets up the activity with the flag and
 * drains the main looper. Each outcome is read back as an intent started for result, by its
 * component, request code or "pattern" extra.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import jp.co.izumi.app.chirashi.android.R;
import standin.server.StandInServer;
import unnamed.FavoriteStore;

@RunWith(RobolectricTestRunner.class)
public class ChirashiLaunchActivityTest {

    static ChirashiLaunchActivity start(String favoriteStoreClosed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChirashiLaunchActivity.class);
        // The flag travels as the string "TRUE" or "FALSE", not as a boolean extra.
        intent.putExtra("IS_FAVORITE_STORE_CLOSED", favoriteStoreClosed);
        ChirashiLaunchActivity activity = Robolectric.buildActivity(ChirashiLaunchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void favoritesOpenTheFavoriteShopPages() {
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        ChirashiLaunchActivity activity = start("FALSE");

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FavoriteInfoListActivity.class.getName(), next.intent.getComponent().getClassName());
        // Request code 99 and pattern 0 identify the favorites list started directly. The launcher
        // finishes itself after starting it.
        assertEquals(99, next.requestCode);
        assertEquals(0, next.intent.getIntExtra("pattern", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedFavoritesWithoutLocationOpenTheShopSearch() {
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are off, so no location source exists and the no-location
        // dialog appears.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ChirashiLaunchActivity activity = start("TRUE");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_gps_non), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button leads on to the shop search; the dialog alone starts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShopInfoListActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.intent.getIntExtra("pattern", -1));
    }

    @Test
    public void closedFavoritesWithALiveFixOpenTheNearbyShops() throws Exception {
        // Only this test starts the server, since the class has no @BeforeClass and only this path
        // needs it.
        StandInServer.start();
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        // Fine location permission is granted before the activity starts, so it can ask for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ChirashiLaunchActivity activity = start("TRUE");
        LaunchActivityTest.liveFixAMomentLater(activity);
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult consumes what it returns, so the first non-null result
        // is kept in the array. The lambda can capture the array because it is effectively final.
        // The wait does not assert by itself, so a timeout surfaces as a NullPointerException on
        // the next line.
        SettingActivityTest.waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(FavoriteInfoListActivity.class.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(5, next[0].intent.getIntExtra("pattern", -1));
    }
}
