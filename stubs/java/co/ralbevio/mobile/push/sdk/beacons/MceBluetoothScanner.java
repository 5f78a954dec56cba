// Stand-in for the push SDK's missing part: the iBeacon scanner (no Bluetooth on this host).
package co.ralbevio.mobile.push.sdk.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.util.Logger;

public class MceBluetoothScanner {

    private static final String TAG = "MceBluetoothScanner";

    public static void startBluetoothScanner(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Logger.d(TAG, "Bluetooth is not available; beacons are not scanned");
            return;
        }
        Logger.d(TAG, "Beacon scanning is not supported by this SDK build");
    }
}
