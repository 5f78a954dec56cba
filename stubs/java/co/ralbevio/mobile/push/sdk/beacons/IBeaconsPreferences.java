// Stand-in for the push SDK's missing part: iBeacon settings.
package co.ralbevio.mobile.push.sdk.beacons;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;

public class IBeaconsPreferences extends Preferences {

    private static final String BLUETOOTH_SCANNER_ENABLED = "bluetoothScannerEnabled";
    private static final String BEACONS_UUID = "beaconsUUID";

    public static boolean isBluetoothScannerEnabled(Context context) {
        return getBoolean(context, BLUETOOTH_SCANNER_ENABLED, false);
    }

    public static String getBeaconsUUID(Context context) {
        return getString(context, BEACONS_UUID, null);
    }
}
