/*
 * Shows a two-choice setting for how push notifications are presented, and saves the choice.
 * onCreate builds the header, reads the stored value through FavoriteTask into the static mode
 * field and checks the matching box. ModeClickListener keeps the two boxes mutually exclusive,
 * updates mode on each tap, and on the confirm button writes mode back and closes the screen.
 * Because mode is static, one value is shared by every instance until onCreate reloads it. The
 * back key, the header back button and confirm all leave through finishWithCancel.
 */
package dravivik;

import android.app.Activity;
import android.content.Context;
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
import unnamed.AppLifecycle;

/**
 * プッシュ通知方式の設定画面
 *
 */
public class PushPostingModeActivity extends ShufooBaseActivity implements FooterView.SettingNavActivity {

    // チェックボックス
    public CheckedTextView dialogCheckBox;
    public CheckedTextView defaultCheckBox;
    // 選択した設定
    public static String mode;
    /**
     * Holds the activity itself, used as the context when the stored mode is read in onCreate.
     */
    public Context context =this;

    // インフォメーションダイアログ
    public NoticeDialog infoDialog;
    //画面サイズ
    public int width, height;

    /**
     * OnCreateイベント
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_push_posting_mode);
        // Records this class as the current screen; onStart compares its own class name against
        // this value before marking the app as foreground.
        ShufooAspApp.getInstance().activityClass = PushPostingModeActivity.class;

        // 画面サイズ取得
        this.applyScreenLayout(R.id.pushPostingModelayout);

        /**
         * ヘッダ設定
         */
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.pushPostingModeHeader);
        // ヘッダロゴ
        ImageView headLogo = (ImageView) headerLayout.findViewById(R.id.headLogo);
        // The header shows a text title instead of the logo on this screen.
        headLogo.setVisibility(View.GONE);
        // ヘッダタイトル
        TextView headTitle = (TextView) headerLayout.findViewById(R.id.headTitle);
        headTitle.setVisibility(View.VISIBLE);

        headTitle.setText(getResources().getString(R.string.setting_menu_title_push_posting_mode));

        // 戻るボタン
        ImageButton backButton = (ImageButton) headerLayout.findViewById(R.id.button_back);
        backButton.setBackgroundResource(R.drawable.asp_header_btn_prev_w_2);

        // お知らせボタン（非表示）
        ImageButton infomationButton = (ImageButton) headerLayout.findViewById(R.id.button_infomation);
        // INVISIBLE rather than GONE keeps the button's space in the header; onButton still has a
        // case for its id.
        infomationButton.setVisibility(View.INVISIBLE);

        dialogCheckBox = (CheckedTextView)findViewById(R.id.pushPostingModeDialog);
        // Each of the three views gets its own listener instance; the listener keeps no state and
        // acts only on the clicked view's id, so the instances behave alike.
        dialogCheckBox.setOnClickListener(new ModeClickListener());
        defaultCheckBox = (CheckedTextView)findViewById(R.id.pushPostingModeDefault);
        defaultCheckBox.setOnClickListener(new ModeClickListener());

        // 設定値の取得
        mode = FavoriteTask.getPushPostingMode(context);
        // "1" selects the dialog style and "0" the default style; any other stored value leaves
        // both boxes unchecked, and confirming without a tap then writes that same value back
        // unchanged.
        if("1".equals(mode)) {
            dialogCheckBox.setChecked(true);
        } else if("0".equals(mode)) {
            defaultCheckBox.setChecked(true);
        }

        // 決定ボタン
        TextView okButton = (TextView)findViewById(R.id.pushPostingModeButton);
        okButton.setOnClickListener(new ModeClickListener());

        // 画面表示の記録
        ShufooAspApp.getInstance().trackScreenById(R.string.screen_setting_notification_style);
    }

    // ボタン
    public void onButton(View v) {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // The soft keyboard is hidden first for either button, then the view id picks the action.
        switch (v.getId()) {
        case R.id.button_back:
            this.finishWithCancel(); //戻る
            break;
        case R.id.button_infomation:
            // Only one info dialog is created at a time; a tap while one is showing is ignored.
            if(infoDialog == null || !infoDialog.isShowing()){
                infoDialog = new NoticeDialog(this, width, height);
                infoDialog.show();
                NoticeDialog.isDebug = false;
            }
            break;
        }
    }

    /**
     * 戻るボタン押下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finishWithCancel runs first, and the event is still passed to the superclass handler,
        // whose return value is returned.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishWithCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 設定変更：プッシュ通知方式
     *
     */
    public class ModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping either box always leaves it checked and clears the other, so the pair acts
            // like radio buttons; tapping the already checked box just checks it again.
            switch(v.getId()) {
            case R.id.pushPostingModeDialog:
                if(getDefaultCheckBox(PushPostingModeActivity.this).isChecked()) {
                    getDefaultCheckBox(PushPostingModeActivity.this).setChecked(false);
                    getDialogCheckBox(PushPostingModeActivity.this).setChecked(true);
                } else {
                    getDialogCheckBox(PushPostingModeActivity.this).setChecked(true);
                }
                // Only the in-memory mode changes here; nothing is stored until the confirm button
                // is pressed.
                setMode("1");
                break;
            case R.id.pushPostingModeDefault:
                if(getDialogCheckBox(PushPostingModeActivity.this).isChecked()) {
                    getDialogCheckBox(PushPostingModeActivity.this).setChecked(false);
                    getDefaultCheckBox(PushPostingModeActivity.this).setChecked(true);
                } else {
                    getDefaultCheckBox(PushPostingModeActivity.this).setChecked(true);
                }
                setMode("0");
                break;
            case R.id.pushPostingModeButton:
                // 設定情報更新
                FavoriteTask.setPushPostingMode(getApplicationContext(), getMode());
                finishActivity(PushPostingModeActivity.this);
                break;
            }
        }

    }

    /**
     * キャンセルの場合は終了
     */
    public final void finishWithCancel() {
        // Shared by every exit path; the result is set before finish so the caller receives
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 端末回転処理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Recomputes the layout size on rotation, with width capped at the smaller side. For a
        // 1920x1080 landscape display width becomes 1080 and height is 1080, a centered square;
        // for 1080x1920 portrait the layout is 1080 wide and 1920 tall.
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();
        // 幅は画面の幅と高さの小さい方に合わせる
        width = Math.min(width, height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        findViewById(R.id.pushPostingModelayout).setLayoutParams(lp);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Marks the app as foreground only when this class matches the one recorded in
            // onCreate; any exception during the check closes the screen.
            if(this.getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName()))
                AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item handling is delegated to MenuHelper and its result returned as is.
        return MenuHelper.onItemSelected(item, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuHelper fills the menu, and the superclass decides whether it is shown.
        MenuHelper.createMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and passes the root view to PermissionUtils.recycleView.
        PermissionUtils.recycleView(findViewById(R.id.pushPostingModeRoot));
    }

    public static String getMode() {
        return mode;
    }

    /**
     * Replaces the shared static mode and returns the value it was given.
     */
    public static String setMode(String mode) {
        PushPostingModeActivity.mode = mode;
        return mode;
    }

    /**
     * These static helpers read the given activity's fields; ModeClickListener calls them with its
     * enclosing activity.
     */
    public static CheckedTextView getDialogCheckBox(PushPostingModeActivity activity) {
        return activity.dialogCheckBox;
    }

    public static CheckedTextView getDefaultCheckBox(PushPostingModeActivity activity) {
        return activity.defaultCheckBox;
    }

    /**
     * Used by the confirm button, so saving and cancelling end the same way.
     */
    public static void finishActivity(PushPostingModeActivity activity) {
        activity.finishWithCancel();
    }

}
