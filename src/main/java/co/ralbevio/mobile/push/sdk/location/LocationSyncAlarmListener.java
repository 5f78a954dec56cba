/*
 * Keeps the location and beacon features running on a schedule. runLocationSync holds the shared
 * work: when locations are enabled and a channel ID exists, it starts the Bluetooth scanner if
 * beacons are tracked and scanning is enabled, then starts location updates. The listener sets a
 * repeating wake-up alarm at the sync interval. When the alarm fires while the SDK is registered,
 * the listener runs one sync, starts LocationSyncJob as a repeating task and cancels its own
 * alarm, so the job carries later runs.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.beacons.IBeaconsPreferences;
import co.ralbevio.mobile.push.sdk.beacons.MceBluetoothScanner;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.AlarmScheduler;
import co.ralbevio.mobile.push.sdk.wi.WakefulAlarmListener;

import java.util.Map;

public class LocationSyncAlarmListener extends WakefulAlarmListener implements SdkTags {

    private static final String TAG = "@Location.@ServerSync.@AlarmListener";

    /**
     * Runs location synchronization. Called either from a JobService or an AlarmListener. Schedules location updates
     * and Bluetooth scanning if needed
     * @param context Application context
     */
    public static void runLocationSync(Context context) {
        Logger.v(TAG, "Location responsiveness service called [" + LocationPreferences.isEnableLocations(context) + "]", "Loc");
        if (LocationPreferences.isEnableLocations(context)) {
            Logger.v(TAG, "Location responsiveness service called", "Loc");
            // A null channel ID ends the sync before any scanner or location-update work starts.
            if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
                return;
            }

            boolean enabled = LocationPreferences.isEnableLocations(context);
            if (enabled) {
                Logger.v(TAG, "Locations are enabled. Initializing locations support", "Loc");
                LocationPreferences.LocationsState trackingState = LocationPreferences.getCurrentLocationsState(context);
                Logger.d(TAG, "@Location tracked beacons on start are: " + trackingState.getTrackedBeaconsIds(), "Loc");

                // Scanning needs at least one tracked beacon ID and the scanner preference on; an
                // empty tracked set skips scanning even when the scanner is enabled.
                if (!trackingState.getTrackedBeaconsIds().isEmpty() && IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                    Logger.v(TAG,"iBeacons found. Initializing bluetooth scanner", "Loc");
                    MceBluetoothScanner.startBluetoothScanner(context);
                } else {
                    Logger.v(TAG, "iBeacons not found.", "Loc");
                }

                // Location updates start on every pass that reaches here, whichever beacon branch
                // was taken.
                LocationRetrieveService.startLocationUpdates(context, false);
            } else {
                Logger.v(TAG, "Locations are disabled.", "Loc");
            }
        }
    }

    /**
     * Work happens only in the REGISTERED state; in any other state the alarm is not cancelled, so
     * it fires again at the next interval.
     */
    @Override
    public void onWakefulTrigger(Context context, Map<String, String> property) {
        SdkState state = MceSdk.getRegistrationClient().getSdkState(context);
        if(SdkState.REGISTERED.equals(state)) {
            runLocationSync(context);
            Logger.d(TAG, "Location sync service called on OS level " + Build.VERSION.SDK_INT + ". Reverting to job", "Loc", "Task");
            MceSdkTaskScheduler.startRepeatingTask(context, new LocationSyncJob(), null, false);

            // The alarm is cancelled only after the repeating job has been started, so the
            // listener stops triggering once the job takes over.
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.cancel(context, this);
        }
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean override) {
        if(LocationPreferences.isEnableLocations(context)) {
            long interval = LocationPreferences.getSyncInterval(context);
            // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The first
            // trigger is due now and later ones follow about every interval, and the system may
            // batch them. When locations are disabled, no alarm is set.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    interval, pendingIntent);
            Logger.d(TAG, "Location sync service was scheduled with interval " + interval, "Loc", "Task");
        }
    }

    public LocationSyncAlarmListener() {
        super(LocationSyncAlarmListener.class.getName());
    }

    /**
     * The maximum age is the sync interval, the same value used for the alarm period and the job
     * repeat.
     */
    @Override
    public long getMaxAge(Context context) {
        return LocationPreferences.getSyncInterval(context);
    }

    /**
     * Names LocationSyncJob as the job that pairs with this alarm, the same job that
     * onWakefulTrigger starts as a repeating task.
     */
    @Override
    public Class getJobClass(Context context) {
        return LocationSyncJob.class;
    }
}
