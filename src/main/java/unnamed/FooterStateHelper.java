/*
 * Picks the footer drawables and marks the footer button that matches the screen LaunchActivity is
 * showing. Badges are fetched asynchronously for non-top screens and applied only while the
 * Activity is still alive.
 */
package unnamed;

import android.app.Activity;

import jp.co.izumi.app.chirashi.android.R;

import lib.shufoo.net.api.listener.RetrofitBasicListener;

import dravivik.LaunchActivity;
import dravivik.model.topbadge.BadgeInfo;
import dravivik.model.topbadge.TopBadgeInfoData;
import dravivik.view.component.FooterButton;

/**
 * フッターボタンの画像とアクティブ状態、バッジ表示
 */
public class FooterStateHelper {

	public static int getTopIcon() {
		return R.drawable.ft_button_selecter_top;
	}

	/** カスタムボタン1(カード決済) */
	public static int getCustom1Icon() {
		return R.drawable.ft_button_selecter_2;
	}

	/** カスタムボタン2(クーポン) */
	public static int getCustom2Icon() {
		return R.drawable.ft_button_selecter_3;
	}

	/**
	 * トップ画面が決済またはクーポンの表示中なら、そのボタンをアクティブ表示にしてクリックを無効にする。
	 *
	 * @return アクティブ表示にした場合true(TOPボタンはアクティブにしない)
	 */
	public static boolean applyCustomActiveState(Activity activity, FooterButton topButton,
			FooterButton custom1Button, FooterButton custom2Button) {
		// The cast requires a LaunchActivity; any other Activity throws ClassCastException here.
		String screenType = LaunchNavigator.defaultScreenType(((LaunchActivity) activity).getScreenType());
		FooterButton button;
		int drawableId;
		if ("IZUMI_PAYMENT".equals(screenType)) {
			button = custom1Button;
			drawableId = R.drawable.asp_nav_custom1_on;
		} else if ("IZUMI_COUPON".equals(screenType)) {
			button = custom2Button;
			drawableId = R.drawable.asp_nav_custom2_on;
		} else {
			// Any other screen type, the top one included, leaves every button as it is.
			return false;
		}
		// フッターにそのボタンがない場合はnull
		if (button != null) {
			button.setDrawableImage(drawableId);
			button.setClickable(false);
		}
		// Returns true even when the matching button is null, because the result depends only on
		// the screen type.
		return true;
	}

	/**
	 * お気に入りとお知らせのボタンに新着バッジを付ける。
	 * トップ画面はバッジ情報を取得した時に自身で付ける(LaunchActivity.fetchTopBadgeInfo)。
	 */
	public static void applyBadges(final Activity activity, final FooterButton favoriteButton,
			final FooterButton oshiraseButton) {
		if (activity instanceof LaunchActivity) {
			return;
		}
		ApiRequests.getTopBadgeInfo(new RetrofitBasicListener<TopBadgeInfoData>() {
			@Override
			public void onSuccess(TopBadgeInfoData data) {
				// The response can arrive after the screen has closed; its buttons are then left
				// alone.
				if (activity.isFinishing()) return;

				BadgeInfo badgeInfo = data.getBadgeInfo();
				// 保存済みの日付と比べてバッジの要否を設定する
				Logger2.createSavedDate(badgeInfo);
				// Either button may be null when the footer lacks it, and the notices badge also
				// needs a logged-in state.
				if (favoriteButton != null && badgeInfo.isShouldAddFavBadge()) {
					favoriteButton.setDrawableImage(R.drawable.izumi_chirashi_badge_off);
				}
				if (oshiraseButton != null && AppState.getInstance().isLoggedIn()
						&& badgeInfo.isShouldAddAllOshiraseBadge()) {
					oshiraseButton.setDrawableImage(R.drawable.izumi_oshirase_badge_off);
				}
			}

			@Override
			public void onFailure(String s, int errorCode, Throwable e) {
				// On failure only the throwable is logged, and the buttons keep their current
				// images.
				DebugLog2.logThrowable(e);
			}
		});
	}
}
