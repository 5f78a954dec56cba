/*
 * Replaces the pending activity transition with the platform slide-in-left and slide-out-right
 * animations.
 */
package unnamed;

import android.app.Activity;

/**
 * 画面を閉じるときの遷移アニメーション
 */
public class ScreenTransition {

	public static void apply(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
}
