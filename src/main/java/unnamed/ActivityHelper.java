/*
 * Per-screen hooks kept in one place: getLayoutId gives the shop-search layout, while setup and
 * prepareIntent have empty bodies, so calling them changes nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import jp.co.izumi.app.chirashi.android.R;

/**
 * 画面ごとのレイアウトと、setContentView 直後の共通設定
 */
public class ActivityHelper {

	/**
	 * 店舗検索画面(ShopInfoListActivity)のレイアウト
	 */
	public static int getLayoutId() {
		return R.layout.asp_shop_info_list;
	}

	/**
	 * setContentView 直後の共通設定。
	 * 向きの固定や表示中の画面クラスの設定は各画面で行うため、ここで加えて行うことはない。
	 */
	public static void setup(Activity activity) {
	}

	/**
	 * お気に入り情報一覧を開くIntentの準備。必要なExtraは呼び出し側で設定済みのため、加えるものはない。
	 */
	public static void prepareIntent(Intent intent) {
	}
}
