/*
 * Names the fine and coarse location permissions to request, and turns on location in the push
 * SDK's preferences.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.location.LocationPreferences;

/**
 * 位置情報（ジオフェンス・ビーコン）の機能。
 */
public class LocationFeature {

	/**
	 * 位置情報の機能で要求する権限を返す。
	 */
	public static String[] getPermissions() {
		return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	}

	/**
	 * 権限が許可された後に、プッシュSDKの位置情報を有効にする。
	 */
	public static void initialize(Context context) {
		// This only writes the flag and never checks whether the permissions were granted, so call
		// it after they have been.
		LocationPreferences.setEnableLocations(context, true);
	}
}
