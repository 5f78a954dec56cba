/*
 * Base for key-value storage over SharedPreferences. A subclass picks the file name, and every
 * getter and putter looks up that file again on each call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * プリファレンスの読み書きを提供する。
 * getPreferenceName() が null の場合はデフォルトのプリファレンスを使う。
 */
public abstract class PreferenceStore {

	public abstract String getPreferenceName();

	/**
	 * プリファレンスを取得する。
	 */
	public SharedPreferences getPreferences(Context context) {
		if (getPreferenceName() == null) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		// Named files are opened in private mode, so only this app can read them.
		return context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
	}

	public String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public void putString(Context context, String key, String value) {
		// apply writes to disk in the background. The new value can be read at once from the same
		// preferences.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public long getLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	public void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}
}
