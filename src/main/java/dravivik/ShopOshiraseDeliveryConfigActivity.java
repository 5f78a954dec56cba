/*
 * Lets the user choose whether to receive whole-audience notices, then sends that choice to the
 * server together with the stored shop-notice flag. onCreate reads both stored flags through
 * FavoriteTask (kind 1 is whole, kind 2 is shop), keeps copies of them for rollback, and ticks the
 * matching check boxes. PostingClickListener keeps each Yes/No pair mutually exclusive and writes
 * the pick into static fields. The settings button sends those fields; on success it stores them
 * and closes the screen, and on failure it restores the loaded values once the user closes an
 * alert.
 */
package dravivik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.view.component.FooterView;

import unnamed.FavoriteTask;
import unnamed.MenuHelper;
import unnamed.PermissionUtils;
import unnamed.AlertDialogHelper;
import unnamed.AppLifecycle;

public class ShopOshiraseDeliveryConfigActivity extends ShufooBaseActivity implements FooterView.SettingNavActivity {

    /**
     * Current shop-notice flag sent by the settings button. It is static, so every instance of
     * this screen shares it, and the send callback reads it through getShopPosting.
     */
    public static String shopPosting;
    /**
     * Current whole-notice flag. The check box logic treats "0" as No and "1" as Yes, and the
     * other static flag fields use the same encoding.
     */
    public static String wholePosting;
    /**
     * onButton reuses this reference so that a second tap does not open another dialog while one
     * is still showing.
     */
    public NoticeDialog infoDialog;
    /**
     * Assigned only in onConfigurationChanged and passed to NoticeDialog; until a configuration
     * change runs here, both keep Java's default of 0.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * AlertDialogHelper receives the old reference and returns the dialog to keep, and every show
     * or dismiss stores that return value back here.
     */
    public ProgressDialog progressDialog;
    public CheckedTextView wholeNoBox;
    public CheckedTextView wholeYesBox;
    public Context context = this;
    public CheckedTextView shopNoBox;
    public CheckedTextView shopYesBox;
    /**
     * Whole-notice flag as loaded in onCreate; the failure handler restores the stored value and
     * the check boxes from it.
     */
    public static String defaultPosting;
    /**
     * Holds the shop-notice flag (kind 2) as loaded in onCreate; the failure handler restores the
     * shop value and shop boxes from it.
     */
    public static String savedWholePosting;

    /**
     * 画面回転対応
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 画面サイズを再取得
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        screenHeight = disp.getHeight();
        screenWidth = disp.getWidth();
        // 画面の短い方に 応じて サイズを調整
        screenWidth = Math.min(screenWidth, screenHeight);
        // The width is clamped to the shorter side so the layout keeps a portrait shape: a
        // 1920x1080 landscape display gives 1080x1080, while a 1080x1920 portrait display stays
        // 1080x1920.
        RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        // RelativeLayout treats -1 as TRUE for verb rules such as CENTER_IN_PARENT, so the resized
        // layout is centred in its parent.
        prm.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        View layout = findViewById(R.id.shopOshiraseDeliveryLayout);
        layout.setLayoutParams(prm);
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_shop_oshirsae_delivery);

        // 現在の画面クラスを登録する
        ShufooAspApp.getInstance().activityClass = ShopOshiraseDeliveryConfigActivity.class;
        // The class registered just above is what onStart compares against before it marks the app
        // as being in the foreground.
        applyScreenLayout(R.id.shopOshiraseDeliveryLayout);

        LinearLayout header = (LinearLayout) findViewById(R.id.shopOshiraseDeliveryHeader);
        ImageView logo = (ImageView) header.findViewById(R.id.headLogo);
        // The header shows a text title instead of the logo, and the info button is set INVISIBLE,
        // so it is hidden but still takes up its space.
        logo.setVisibility(View.GONE);

        TextView title = (TextView) header.findViewById(R.id.headTitle);
        title.setVisibility(View.VISIBLE);
        title.setText(this.getResources().getString(R.string.setting_menu_title_shop_oshirsae_config));
        ImageButton back = (ImageButton) header.findViewById(R.id.button_back);
        back.setBackgroundResource(R.drawable.asp_header_btn_prev_w_2);
        ImageButton infomation = (ImageButton) header.findViewById(R.id.button_infomation);
        infomation.setVisibility(View.INVISIBLE);

        //全体向け情報のお知らせ機能
        ((LinearLayout) findViewById(R.id.wholeDeliveryLayout)).setVisibility(View.VISIBLE);
        wholeNoBox = (CheckedTextView) findViewById(R.id.textViewWholeOshirasePostingNo);
        // Both whole-notice boxes share this listener class; the shop boxes are looked up further
        // down but are given no listener in this method.
        wholeNoBox.setOnClickListener(new PostingClickListener());
        wholeYesBox = (CheckedTextView) findViewById(R.id.textViewWholeOshirasePostingYes);
        wholeYesBox.setOnClickListener(new PostingClickListener());

        // Kind 1 is the whole-notice flag, and the loaded value is copied into defaultPosting for
        // rollback.
        wholePosting = FavoriteTask.getOshiraseFlag(context, 1);
        defaultPosting = wholePosting;
        // 初期値（データなし）時のため、デフォルトチェックを入れる。
        if ("0".equals(wholePosting)) {
            wholeNoBox.setChecked(true);
        } else if ("1".equals(wholePosting)) {
            wholeYesBox.setChecked(true);
        }
        // ショップ向けお知らせは項目を出さないため、保存済みの値をそのまま送り、失敗時に戻す
        shopNoBox = (CheckedTextView) findViewById(R.id.textViewShopOshirasePostingNo);
        shopYesBox = (CheckedTextView) findViewById(R.id.textViewShopOshirasePostingYes);
        // The stored shop flag becomes the value the settings button sends, and a copy is kept in
        // savedWholePosting for rollback.
        shopPosting = FavoriteTask.getOshiraseFlag(context, 2);
        savedWholePosting = shopPosting;
        // 設定ボタンの初期リスナー
        ((TextView) findViewById(R.id.settingShopOshiraseButton)).setOnClickListener(new PostingClickListener());

        /**
         * GAトラッキング
         */
        ShufooAspApp.getInstance().trackScreenById(R.string.screen_setting_info);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items come from MenuHelper, and selections are routed back to it together with this
        // activity.
        MenuHelper.createMenu(menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onItemSelected(item, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and passes the root view of this screen to
        // PermissionUtils.recycleView.
        PermissionUtils.recycleView(findViewById(R.id.oshiraseDeliveryRoot));
    }

    /**
     * Android戻るボタン
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sets RESULT_CANCELED and finishes the screen, and the key event is still
                // passed on to super.onKeyDown afterwards.
                cancelAndFinish();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Marks the app as foreground only when this class is the one registered in onCreate.
            // If activityClass is null, getName throws, and the catch block finishes the screen.
            if (getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
                AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * ボタン等で呼ばれるメソッド
     * @param view View
     */
    public void onButton(View view) {

        // ソフトウェアキーボードを隠す
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the tapped view's window token before the tap is handled.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.button_back: // 戻るボタンが押された時に前画面へ遷移
                cancelAndFinish();
                break;

            case R.id.button_infomation: // ?ボタンが押された時にインフォメーション画面
                // A new dialog is created only when none exists or the previous one has closed, so
                // repeated taps do not stack dialogs; it is sized from screenWidth and
                // screenHeight.
                if (infoDialog == null || infoDialog.isShowing() == false) {
                    infoDialog = new NoticeDialog(this, screenWidth, screenHeight);
                    infoDialog.show();
                    // isDebug is a static switch on NoticeDialog, and it is reset to false after
                    // each show.
                    NoticeDialog.isDebug = false;
                }
                break;

        }
    }

    /**
     * The back key, the back button and a successful save all end here, so each of these paths
     * hands RESULT_CANCELED to the caller.
     */
    public final void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 設定ボタンクリック
     *
     */
    public class PostingClickListener implements View.OnClickListener {
        /**
         * Each choice case checks the tapped box, unchecks its partner if it was checked, and then
         * records "0" or "1". After any tap the tapped box is checked and its partner is not.
         */
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.textViewShopOshirasePostingNo:
                    if (shopYesBox.isChecked()) {
                        shopYesBox.setChecked(false);
                        shopNoBox.setChecked(true);
                    } else {
                        shopNoBox.setChecked(true);
                    }

                    setShopPosting("0");
                    break;

                case R.id.textViewShopOshirasePostingYes:
                    if (shopNoBox.isChecked()) {
                        shopNoBox.setChecked(false);
                        shopYesBox.setChecked(true);
                    } else {
                        shopYesBox.setChecked(true);
                    }

                    setShopPosting("1");

                    break;

                case R.id.textViewWholeOshirasePostingNo:
                    if (wholeYesBox.isChecked()) {
                        wholeYesBox.setChecked(false);
                        wholeNoBox.setChecked(true);
                    } else {
                        wholeNoBox.setChecked(true);
                    }

                    setWholePosting("0");

                    break;

                case R.id.textViewWholeOshirasePostingYes:
                    if (wholeNoBox.isChecked()) {
                        wholeNoBox.setChecked(false);
                        wholeYesBox.setChecked(true);
                    } else {
                        wholeYesBox.setChecked(true);
                    }

                    setWholePosting("1");

                    break;

                case R.id.settingShopOshiraseButton:
                    // Sends the current whole and shop values with the member and device keys.
                    // Nothing is stored locally until onFinished reports the outcome.
                    synchronized (this) {
                        progressDialog = AlertDialogHelper.showProgressDialog(context, progressDialog,
                                getResources().getString(R.string.message_get_data), "");
                        new FavoriteTask() {
                            @Override
                            public void onFinished(Exception e) {
                                // The code treats a non-null exception as failure and null as
                                // success.
                                if (e != null) {
                                    // On failure the progress dialog is closed and an alert is
                                    // shown; the rollback runs only when the user taps the alert's
                                    // close button.
                                    progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                                    AlertDialogHelper.showAlert(context, "", R.string.message_network_non,
                                                    R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 変更前の値を保存し直す
                                                    FavoriteTask.setOshiraseFlag(context , defaultPosting, 1);
                                                    // Writes the loaded whole value back to the store
                                                    // and into wholePosting. Any value other than "0",
                                                    // including null, then checks the Yes box.
                                                    setWholePosting(defaultPosting);
                                                    // 変更前の値のチェック状態に戻す
                                                    if ("0".equals(defaultPosting)) {
                                                        wholeNoBox.setChecked(true);
                                                        wholeYesBox.setChecked(false);
                                                    } else {
                                                        wholeYesBox.setChecked(true);
                                                        wholeNoBox.setChecked(false);
                                                    }

                                                    // 変更前の値を保存し直す
                                                    FavoriteTask.setOshiraseFlag(context , savedWholePosting, 2);
                                                    // The same rollback is applied to the shop flag,
                                                    // using the copy kept in savedWholePosting.
                                                    setShopPosting(savedWholePosting);
                                                    // 変更前の値のチェック状態に戻す
                                                    if ("0".equals(savedWholePosting)) {
                                                        shopNoBox.setChecked(true);
                                                        shopYesBox.setChecked(false);
                                                    } else {
                                                        shopYesBox.setChecked(true);
                                                        shopNoBox.setChecked(false);
                                                    }
                                                }
                                            });
                                } else {
                                    // On success the sent values are stored (kind 1 for whole,
                                    // kind 2 for shop) with the application context, and then the
                                    // screen closes.
                                    progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
                                    // ここで設定値を保存する
                                    FavoriteTask.setOshiraseFlag(ShopOshiraseDeliveryConfigActivity.this.getApplicationContext(), getWholePosting(), 1);
                                    FavoriteTask.setOshiraseFlag(ShopOshiraseDeliveryConfigActivity.this.getApplicationContext(), getShopPosting(), 2);
                                    cancelAndFinish();
                                }
                            }
                        }.send(ShopOshiraseDeliveryConfigActivity.this.getApplicationContext(),
                                FavoriteTask.getMemberKey(context), FavoriteTask.getDeviceKey(context), getWholePosting(), getShopPosting());
                    }
            }
        }
    }

    /**
     * Static accessors over the shared flag fields; the send call and its callback read the
     * current choices through them.
     */
    public static String getShopPosting() {
        return shopPosting;
    }

    public static String setShopPosting(String posting) {
        // The setter returns the value it assigns, so a caller can set and use the value in one
        // expression.
        return shopPosting = posting;
    }

    public static String getWholePosting() {
        return wholePosting;
    }

    public static String setWholePosting(String posting) {
        return wholePosting = posting;
    }

    public static String getDefaultPosting() {
        return defaultPosting;
    }

    public static String getSavedWholePosting() {
        return savedWholePosting;
    }

}
