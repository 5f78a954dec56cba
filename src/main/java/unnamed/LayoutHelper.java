/*
 * Returns the layout resource that the shop map screen inflates.
 */
package unnamed;

import jp.co.izumi.app.chirashi.android.R;

/**
 * 店舗地図画面(ShopMapActivity)のレイアウト
 */
public class LayoutHelper {

	public static int getLayoutId() {
		return R.layout.asp_shop_map;
	}
}
