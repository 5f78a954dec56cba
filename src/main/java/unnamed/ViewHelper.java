/*
 * Disables tapped views to stop repeated taps, either briefly with a delayed runnable that
 * re-enables the view, or until release is called.
 */
package unnamed;

import android.view.View;

/**
 * タップされたViewの表示効果
 */
public class ViewHelper {

	/** 連打を防ぐため、タップ後にViewを無効にしておく時間(ミリ秒) */
	public static final long CLICK_INTERVAL = 500;

	/**
	 * タップされたViewを一定時間無効にして、連打で同じ処理が重ならないようにする
	 */
	public static void onClickEffect(final View view) {
		view.setEnabled(false);
		// The re-enable step runs on the view's UI thread after CLICK_INTERVAL, 500 ms.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, CLICK_INTERVAL);
	}

	/**
	 * いいねボタンを送信結果が届くまで無効にする。release で戻す。
	 */
	public static void onNiceClickEffect(View view) {
		view.setEnabled(false);
	}

	/**
	 * onNiceClickEffect で無効にしたViewを戻す
	 */
	public static void release(View view) {
		view.setEnabled(true);
	}
}
