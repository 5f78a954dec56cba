/*
 * Supplies the settings screen's layout and its navigation. It shows member-only rows by login
 * state and returns to the top screen. It opens the favorites, tutorial and inquiry screens, and
 * restarts the app after a logout. Several hooks return false or do nothing, which leaves that
 * work to the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.FavoriteActivity;
import dravivik.LaunchActivity;
import dravivik.WebViewActivity;
import dravivik.receivers.AppFinishBroadcastReceiver;

/**
 * 設定画面(SettingActivity)の表示と画面遷移
 */
public class NavigationHelper {

	/** ログイン時だけ表示する設定項目 */
	public static final int[] MEMBER_ITEM_IDS = { R.id.layoutPushNotificationSetting, R.id.layoutMemberInfo,
			R.id.layoutYoumeKidsClub, R.id.layoutCreditDetail, R.id.layoutAnatadakeHistory, R.id.creditDetailDivider,
			R.id.anatadakeHistoryDivider, R.id.memberInfoDivider, R.id.youmeKidsClubDivider,
			R.id.pushNotificationSettingDivider, R.id.layoutCacheClear, };

	/**
	 * 設定画面のレイアウト
	 */
	public static int getSettingLayout() {
		return R.layout.asp_setting;
	}

	/**
	 * 設定画面のスクロール監視。スクロールに応じて変える表示はないため、何もしない。
	 */
	public static void enableScrollObserver(Activity activity) {
	}

	/**
	 * ミニチラ投函モード設定の項目を表示する
	 */
	public static void showPushButton(Activity activity) {
		// The activity's layout must contain this view; otherwise findViewById returns null here.
		activity.findViewById(R.id.pushPostingMode).setVisibility(View.VISIBLE);
	}

	/**
	 * ログイン状態に応じて設定項目の表示・非表示を切り替える
	 */
	public static void updateMenuState(Activity activity) {
		// Each row and each divider goes to LoginLogic one by one, so items and their separators
		// follow the login state together.
		for (int id : MEMBER_ITEM_IDS) {
			LoginLogic.getInstance().applyViewVisibility(activity.findViewById(id));
		}
	}

	/**
	 * 設定画面を閉じてトップ画面に戻る(設定画面はトップ画面を閉じて開かれる)
	 */
	public static void goBack(Activity activity) {
		Intent intent = new Intent(activity, LaunchActivity.class);
		// This extra marks the launch as a return to the top screen. restartApp sends no such
		// extra.
		intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
		activity.startActivity(intent);
		// The settings screen finishes after the next activity starts, so back does not return to
		// it.
		activity.finish();
	}

	/**
	 * 設定画面から開いた画面の結果のうち、ここで処理するもの。該当するものはない。
	 *
	 * @return 処理した場合true
	 */
	public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * クリック共通処理。ここで止めるクリックはない。
	 *
	 * @return 処理した場合true
	 */
	public static boolean handleCommonClick(Activity activity, View view) {
		return false;
	}

	/**
	 * フッターのクリック。フッターボタンは自身のリスナで処理するため、ここで処理するものはない。
	 *
	 * @return 処理した場合true
	 */
	public static boolean handleFooterClick(Activity activity, View view) {
		return false;
	}

	/**
	 * お気に入り管理画面を開く
	 */
	public static void openFavoriteEdit(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, FavoriteActivity.class);
		// The result comes back to this activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 使い方(チュートリアルのページ)を開く
	 */
	public static void openHowToUse(Activity activity, int requestCode) {
		// Opens the tutorial page in a web view and expects a result under requestCode.
		WebViewActivity.launchForResult(activity,
				"https://asp.flyers.example/t/aspapp/v3/store/logic/wv2/endPoint.php?action_web2_usermanagement_tutorial1=true",
				requestCode);
	}

	/**
	 * お問い合わせページを開く(suidとログイン状態を付けて開く)
	 */
	public static void openInquiry(Activity activity) {
		WebViewActivity.launchWebView(activity,
				"https://asp.flyer-service.example/t/aspapp/settings/client/inquiry/android.html");
	}

	/**
	 * ライセンス画面を開いた後に設定画面を閉じるか。設定画面に戻れるよう閉じない。
	 */
	public static boolean shouldFinishOnTransition() {
		return false;
	}

	/**
	 * ログアウト成功時: 全画面に終了を通知し、アプリを最初から開き直す
	 */
	public static void onLogoutSucceeded(Activity activity) {
		// Other screens are told to finish first. Then the launch screen is started again, and
		// finally this screen closes itself.
		AppFinishBroadcastReceiver.sendFinishBroadcast(activity);
		restartApp(activity);
		activity.finish();
	}

	/**
	 * リセット前のセッション情報の退避。SessionInfo はリセット確認時にクリア済みのため、退避するものはない。
	 */
	public static void cacheSessionInfo() {
	}

	/**
	 * アプリの全画面を終了する。登録済みの画面は直後の APP_FINISH 通知で閉じるため、ここで加えて行うことはない。
	 */
	public static void finishAllScreens(Context context) {
	}

	/**
	 * トップ画面を開き直す
	 */
	public static void restartApp(Activity activity) {
		// No extras are set, unlike goBack, so the launch activity gets no screen type.
		Intent intent = new Intent(activity, LaunchActivity.class);
		activity.startActivity(intent);
	}
}
