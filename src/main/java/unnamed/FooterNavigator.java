/*
 * Footer tab actions that switch screens by starting LaunchActivity with a screen-type extra, plus
 * a web URL where needed, and then finishing the current Activity. The notices tab instead
 * delegates to OshiraseListActivity.start.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import dravivik.LaunchActivity;
import dravivik.OshiraseListActivity;

/**
 * フッターのタブから各画面を開く
 */
public class FooterNavigator {

	/**
	 * お気に入り(チラシ)を表示する。トップ画面ではトップ画面の「お気に入り」リンクと同じ処理、
	 * それ以外の画面からはトップ画面に戻る。
	 */
	public static void openFavorite(Activity activity) {
		// Already on LaunchActivity: its web view is switched in place, no new Activity starts and
		// this one is not finished.
		if (activity instanceof LaunchActivity) {
			LaunchNavigator.openHomeWebView(activity, "IZUMI_TOP");
			((LaunchActivity) activity).setFinishOnDestroy(false);
			return;
		}
		Intent intent = new Intent(activity, LaunchActivity.class);
		intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * お知らせ一覧を開く
	 */
	public static void openOshirase(Activity activity) {
		OshiraseListActivity.start(activity);
	}

	/**
	 * カスタムボタン1: カード決済画面
	 */
	public static void openCustom1(Activity activity) {
		openLaunchScreen(activity, "IZUMI_PAYMENT",
				"https://asp.vendor.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_card_payment=true");
	}

	/**
	 * カスタムボタン2: クーポン画面
	 */
	public static void openCustom2(Activity activity) {
		openLaunchScreen(activity, "IZUMI_COUPON",
				"https://asp.vendor.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_coupon_top=true");
	}

	/**
	 * トップ画面を指定の画面種別とURLで開き、今の画面を閉じる(LaunchActivity.startCouponSearch と同じ形)
	 */
	public static void openLaunchScreen(Activity activity, String screenType, String url) {
		final Intent intent = new Intent(activity, LaunchActivity.class);
		intent.putExtra("IZUMI_SCREEN_TYPE", screenType);
		intent.putExtra("IZUMI_WEB_URL", url);
		activity.startActivity(intent);
		// When the caller is itself LaunchActivity, setFinishOnDestroy(false) is applied before
		// the finish below, the same call openFavorite makes.
		if (activity instanceof LaunchActivity) {
			((LaunchActivity) activity).setFinishOnDestroy(false);
		}
		activity.finish();
	}
}
