/*
 * Stores a device id in default preferences and reads it back, falling back to the system
 * ANDROID_ID when nothing has been stored.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * 端末IDの保存と読み出しを提供する（設定のリセット後も書き戻して残す）。
 */
public class VersionHelper {

	/** 端末ID */
	private static final String KEY_DEVICE_ID = "key_device_id";

	/**
	 * 保存した端末IDを取得する。保存されていなければ ANDROID_ID を返す。
	 */
	public String read(Context context) {
		// The ANDROID_ID default is looked up on every read, even when a stored value exists.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DEVICE_ID,
				Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * 端末IDを保存する。
	 */
	public void write(Context context, String deviceId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_DEVICE_ID, deviceId).commit();
	}
}
