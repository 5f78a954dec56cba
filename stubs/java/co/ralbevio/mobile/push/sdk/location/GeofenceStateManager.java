// Stand-in for the push SDK's missing part: geofence states kept in LocationPreferences.
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;

import java.util.List;

public class GeofenceStateManager {

    private final Context context;

    private GeofenceStateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GeofenceStateManager getInstance(Context context) {
        return new GeofenceStateManager(context);
    }

    public synchronized GeofenceState getGeofenceState(String id) {
        for (GeofenceState state : LocationPreferences.getGeofenceStates(context)) {
            if (state.getId().equals(id)) {
                return state;
            }
        }
        return null;
    }

    public synchronized void setGeofenceActive(String id, boolean active, boolean onDevice) {
        List<GeofenceState> states = LocationPreferences.getGeofenceStates(context);
        for (GeofenceState state : states) {
            if (state.getId().equals(id)) {
                state.setActive(active);
                state.setSetOnDevice(onDevice);
            }
        }
        LocationPreferences.setGeofenceStates(context, states);
    }
}
