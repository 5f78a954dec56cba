// Stand-in for the push SDK's missing part: location updates for the location sync.
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * Reads the last known location when the app holds the location permission; the location sync
 * reads it from LocationManager on its next run.
 */
public class LocationRetrieveService {

    private static final String TAG = "LocationRetrieveService";

    public static void startLocationUpdates(Context context, boolean force) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Logger.d(TAG, "Last known location: " + location, "Loc");
        } catch (SecurityException e) {
            Logger.w(TAG, "No location permission", "Loc");
        }
    }
}
