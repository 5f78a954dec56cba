package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * 画面で個別に処理しないクリックの共通処理(ダイアログ用)
 */
public class ClickRouter {

	/**
	 * 設定画面で個別の処理がないViewのクリック。開くダイアログはないため、何もしない。
	 */
	public static void route(Activity activity, View view) {
	}
}
