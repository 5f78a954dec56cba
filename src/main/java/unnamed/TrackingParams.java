package unnamed;

import android.os.Bundle;

/**
 * トラッキングイベントの共通パラメータ。
 */
public class TrackingParams {

	/**
	 * 共通パラメータを追加する（画面名とURL以外に送る項目はない）。
	 */
	public static void append(Bundle params) {
	}
}
