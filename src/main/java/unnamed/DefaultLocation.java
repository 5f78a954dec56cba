package unnamed;

import com.google.android.gms.maps.model.LatLng;

import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * アプリ共通の既定値。
 */
public class DefaultLocation {

	/** 地図の既定の中心（東京駅）。元の値はコードにない。 */
	public static final LatLng LATLNG = new LatLng(35.681236, 139.767125);

	/** プッシュSDKのアプリキー */
	public static final String MCE_APP_KEY = "YOUR_MCE_APP_KEY";

	/** プッシュSDKのログレベル */
	public static final Logger.LogLevel MCE_LOG_LEVEL = Logger.LogLevel.error;

	/** お知らせ行の背景色 */
	public static final int OSHIRASE_BACKGROUND_COLOR = 0xfffff4e5;

	/** ログイン画面の「ブラウザで開く」ボタンを使うか */
	public static final boolean actionButtonEnabled = true;
}
