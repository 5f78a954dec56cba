/*
 * Opens the shared image scale viewer for a mini-flyer image URL, with two false flags and the
 * mini-flyer screen-name resource.
 */
package dravivik;

import android.app.Activity;

import jp.co.izumi.app.chirashi.android.R;

/**
 * ミニチラシ画像閲覧用Activity.
 *
 */
public class MinichiraScaleViewerActivity extends ImageScaleViewerActivity {

	/**
	 * 画像のスケール表示用ビューアーを起動する.
	 * @param activity 親のアクティビティ.
	 * @param url 表示するurl.
	 */
	public static void showScaleViewer(final Activity activity, final String url) {
		ImageScaleViewerActivity.startViewer(activity, url, false, false, R.string.screen_scale_minichira);
	}

}
