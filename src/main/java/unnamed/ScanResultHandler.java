/*
 * Static helpers for a barcode scanning screen: setup locks it to portrait, and each result
 * handler puts the decoded text into a result Intent under its own extra key, sets RESULT_OK and
 * finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * コード読み取り画面の結果を呼び出し元へ返す。
 */
public class ScanResultHandler {

	/**
	 * 読み取り画面を縦向きに固定する。
	 */
	public static void setup(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 読み取ったJANコードを返して画面を閉じる。
	 */
	public static void handleProductResult(Activity activity, BarcodeResult result) {
		Intent intent = new Intent();
		intent.putExtra("IZUMI_SEARCH_JAN", result.getText());
		// setResult comes before finish so the caller receives the scanned text.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * 読み取ったQRコードを返して画面を閉じる。
	 */
	public static void handleQrResult(Activity activity, BarcodeResult result) {
		Intent intent = new Intent();
		intent.putExtra("IZUMI_QR_READ", result.getText());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
