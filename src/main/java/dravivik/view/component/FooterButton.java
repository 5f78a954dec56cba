package dravivik.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import jp.co.izumi.app.chirashi.android.R;

import lib.shufoo.net.api.listener.RetrofitBasicListener;

import dravivik.FavoriteActivity;
import dravivik.FavoriteDeliveryConfigActivity;
import dravivik.LaunchActivity;
import dravivik.MinichirashiDeliveryConfigActivity;
import dravivik.SettingActivity;
import dravivik.ShopInfoListActivity;
import dravivik.ShufooAspApp;
import dravivik.WebControllerActivity;
import dravivik.model.topbadge.TopBadgeInfoData;

import unnamed.ApiRequests;
import unnamed.DebugLog2;
import unnamed.FooterNavigator;
import unnamed.Logger2;

/**
 * A footer tab; its context must be an Activity for taps to work.
 */
public class FooterButton extends CustomImageView {

    public Context context;

    public FooterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void refreshTopBadge(final Activity activity) {
        // The badge request is asynchronous; navigation below does not wait for it, and a failure
        // is only logged.
        ApiRequests.getTopBadgeInfo(new RetrofitBasicListener<TopBadgeInfoData>() {
            @Override
            public void onSuccess(TopBadgeInfoData data) {
                Logger2.storeBadgeInfo(Logger2.parseBadgeInfo(data.getBadgeInfo()));
            }

            @Override
            public void onFailure(String s, int errorCode, Throwable e) {
                DebugLog2.logThrowable(e);
            }
        });
        FooterNavigator.openFavorite(activity);
    }

    /*
	 * コールバック処理をもたせたボタンをセットします。
	 * @param buttonTypeId 設定するボタンの種類 R.string.footer_top 等
	 */
    public void setFooterOnClickListener(final int buttonTypeId){
        // With a non-Activity context no listener is set, so tapping does nothing.
        if (context == null || !(context instanceof Activity)) {
            DebugLog2.logMessage("context異常:" + context);
            return;
        }
        // クリックリスナを設定
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButton(buttonTypeId);
            }
        });
    }

    /**
     * 該当ボタンに対する処理
     *
     * @param buttonTypeId ボタンの定数ID
     */
    public final void handleButton(final int buttonTypeId){
        // Relies on the check in setFooterOnClickListener; calling this directly with a
        // non-Activity context throws ClassCastException.
        Activity activity = (Activity)context;

        switch (buttonTypeId) {
            case R.string.footer_oshirase: // お知らせ
                ShufooAspApp.getInstance().trackTabButton(R.string.footer_oshirase);

                FooterNavigator.openOshirase(activity);
                break;
            case R.string.footer_favorite: // お気に入り
                ShufooAspApp.getInstance().trackTabButton(R.string.footer_favorite);

                refreshTopBadge(activity);
                break;
            case R.string.footer_top: // TOP
                ShufooAspApp.getInstance().trackTabButton(R.string.footer_top);

                openTop(activity);
                break;
            case R.string.footer_custom1:		// カード登録
                ShufooAspApp.getInstance().trackTabButton(R.string.footer_custom1);

                openCustom1(activity);
                break;
            case R.string.footer_custom2:		// クーポン
                ShufooAspApp.getInstance().trackTabButton(R.string.footer_custom2);

                openCustom2(activity);
                break;
            // Search and setting are not passed to trackTabButton, unlike the other tabs.
            case R.string.footer_search:
                openShopInfoList(activity);
                break;
            case R.string.footer_setting:
                openSetting(activity);
                break;
            default:
                DebugLog2.logMessage("unexpected buttonTypeId:" + buttonTypeId);
                break;
        }
    }

    /**
     * Does nothing on the settings screen or the listed screens; otherwise settings replaces the
     * current activity.
     */
    public void openSetting(Activity activity) {
        // 設定画面遷移
        if (!SettingActivity.class.getName().equals(activity.getClass().getName())
                && !FavoriteDeliveryConfigActivity.class.getName().equals(activity.getClass().getName())
                && !MinichirashiDeliveryConfigActivity.class.getName().equals(activity.getClass().getName())
                && !WebControllerActivity.class.getName().equals(activity.getClass().getName())
                && !FavoriteActivity.class.getName().equals(activity.getClass().getName())
                ) {
            Intent intent = new Intent(activity, SettingActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public void openTop(Activity activity){
        Intent intent = new Intent(activity, LaunchActivity.class);
        // CLEAR_TOP reuses an existing LaunchActivity in the task instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (activity instanceof LaunchActivity) {
            LaunchActivity launchActivity = ((LaunchActivity)activity);
            // getScreenType() must not return null here or equals() throws.
            if(launchActivity.getScreenType().equals(
                    "IZUMI_PAYMENT") ||
                    launchActivity.getScreenType().equals(
                            "IZUMI_COUPON")){
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, 0);
            }
            // Set before finish() below so the flag is in place when this activity is destroyed.
            launchActivity.setFinishOnDestroy(false);
        } else {
            activity.startActivityForResult(intent, 0);
        }
        activity.finish();
    }

    public void openCustom1(Activity activity) {
        FooterNavigator.openCustom1(activity);
    }

    public void openCustom2(Activity activity) {
        FooterNavigator.openCustom2(activity);
    }

    public void openShopInfoList(Activity activity){
        Intent intent = new Intent(activity, ShopInfoListActivity.class);
        // The current activity finishes right after, so the list replaces it; request code 0.
        activity.startActivityForResult(intent, 0);
        activity.finish();
    }
}
