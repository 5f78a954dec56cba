/*
 * Keeps the foreground flag in one static field shared by all callers, and records the current
 * screen's class on the app object. The flag lives only in memory, so it is false again after the
 * process restarts.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import dravivik.ShufooAspApp;

/**
 * アプリが前面で動作中かを保持する。
 */
public class AppLifecycle {

	/** 前面で動作中か */
	public static boolean running = false;

	/**
	 * 前面で動作中かを設定する（画面の onStart で true、ホームボタンで false）。
	 */
	public static void setForeground(Application app, boolean foreground) {
		running = foreground;
	}

	/**
	 * 前面で動作中であれば true を返す。
	 */
	public static boolean isRunning(Context context) {
		return running;
	}

	/**
	 * 表示中の画面として登録する。
	 */
	public static void register(Activity activity) {
		// Overwrites the previous class, so the last registered screen wins.
		ShufooAspApp.getInstance().activityClass = activity.getClass();
	}
}
