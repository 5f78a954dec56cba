/*
 * Reruns the app object's service setup and only then sets initialized, so a throw from
 * initServices leaves the flag unset.
 */
package unnamed;

import android.app.Activity;

import dravivik.ShufooAspApp;

/**
 * アプリの共通初期化を行う。
 */
public class AppInitializer {

	/**
	 * 共通初期化を（再）実行し、初期化済みにする。
	 */
	public static void initialize(Activity activity) {
		ShufooAspApp app = ShufooAspApp.getInstance();
		app.initServices();
		app.initialized = true;
	}
}
