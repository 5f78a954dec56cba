/*
 * Fixed answers for the favourite info list screen: its layout ID, a false footer-disabled flag,
 * and a setShopCount hook with an empty body, so the count passed in is dropped.
 */
package unnamed;

import android.app.Activity;

import jp.co.izumi.app.chirashi.android.R;

/**
 * お気に入り情報一覧画面(FavoriteInfoListActivity)のレイアウトと設定
 */
public class AppUtils2 {

	/**
	 * お気に入り情報一覧画面のレイアウト
	 */
	public static int getLayoutId() {
		return R.layout.asp_favorite_info_list;
	}

	/**
	 * フッターを使わない場合true。この画面はフッターを使う。
	 */
	public static boolean isFooterDisabled() {
		return false;
	}

	/**
	 * 取得した店舗数の通知。件数はタイトル表示で画面側が使うため、ここで保持するものはない。
	 */
	public static void setShopCount(Activity activity, int count) {
	}
}
