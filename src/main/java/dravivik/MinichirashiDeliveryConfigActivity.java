/*
 * Shows a yes/no setting for mini-flyer arrival notices, where "0" means off and "1" means on.
 * onCreate loads the stored flag into two mutually exclusive checked views. Saving sends the
 * choice to the server through FavoriteTask. The pending and originally loaded values sit in
 * static fields, so the click listener and the async callback reach them through static accessors.
 * On success the flag is stored locally and the screen finishes; on failure an alert rolls the
 * flag and check marks back to the loaded value. The back key and the header back button finish
 * without saving.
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

import unnamed.AlertDialogHelper;
import unnamed.AppLifecycle;
import unnamed.FavoriteTask;
import unnamed.MenuHelper;
import unnamed.PermissionUtils;

/**
 * ミニちらし到着通知設定画面
 */
public class MinichirashiDeliveryConfigActivity extends
        ShufooBaseActivity implements FooterView.SettingNavActivity {
    
    /**
     * In this class these are assigned only in onConfigurationChanged, so they stay 0 until a
     * configuration change; they size the NoticeDialog opened from onButton.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Kept so repeated taps on the info button reuse the showing dialog instead of stacking new
     * ones.
     */
    public NoticeDialog infoDialog;
    
    /**
     * The choice not yet saved ("0" or "1" once a check view is tapped); static, so it is shared
     * by every instance and read by the save callback through getPostingValue.
     */
    public static String postingValue = null;
    /**
     * The value loaded in onCreate, kept so a failed save can restore both the stored flag and the
     * check marks.
     */
    public static String savedPostingValue  = null;
	
    /**
     * Captured as this when the instance is built; handed to FavoriteTask and the dialog helpers
     * through getActivityContext.
     */
    public Context context = this;
	
	/**
	 * Replaced by whatever AlertDialogHelper returns when showing or dismissing, so it always
	 * holds the helper's latest dialog.
	 */
	public ProgressDialog progressDialog = null;
	
	public CheckedTextView yesCheckBox;
	public CheckedTextView noCheckBox;


    /** (非 Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.asp_minichirashi_delivery);
        
        // onStart compares its own class name with this registration to decide whether to mark the
        // app as foreground.
        ShufooAspApp.getInstance().activityClass = MinichirashiDeliveryConfigActivity.class;
        applyScreenLayout(R.id.minichirashiDeliveryLayout);
        
        // ヘッダーの設定
        LinearLayout headerLayout = (LinearLayout)findViewById(R.id.minichirashiDeliveryHeader);
        ImageView headerLogoImageView = (ImageView)headerLayout.findViewById(R.id.headLogo);
        headerLogoImageView.setVisibility(View.GONE);
        TextView headerTitleTextView = (TextView)headerLayout.findViewById(R.id.headTitle);
        headerTitleTextView.setVisibility(View.VISIBLE);
        String headerTitle = getResources().getString(R.string.setting_menu_title_mini_config);
        headerTitleTextView.setText(headerTitle);
        ImageButton backButton = (ImageButton)headerLayout.findViewById(R.id.button_back);
        backButton.setBackgroundResource(R.drawable.asp_header_btn_prev_w_2);
        ImageButton infoButton = (ImageButton)headerLayout.findViewById(R.id.button_infomation);
        // The info button is hidden, so the button_infomation branch of onButton is reachable only
        // if the layout shows it elsewhere.
        infoButton.setVisibility(View.INVISIBLE);
        
        // Each view gets its own PostingClickListener instance, and onClick picks the action by
        // view id.
        noCheckBox = (CheckedTextView) findViewById(R.id.textViewMiniPostingNo);
        noCheckBox.setOnClickListener(new PostingClickListener());
        yesCheckBox = (CheckedTextView) findViewById(R.id.textViewMiniPostingYes);
        yesCheckBox.setOnClickListener(new PostingClickListener());
        
        TextView saveButton = (TextView) findViewById(R.id.settingMiniButton);
        saveButton.setOnClickListener(new PostingClickListener());
		
		// 現在の設定値を表示する
        String miniPostingValue = FavoriteTask.getMiniFavoriteFlag(context);
        // Both fields start equal; if the stored flag is neither "0" nor "1" (for example null),
        // neither view is checked and that value would be sent unchanged on save.
        postingValue = miniPostingValue;
        savedPostingValue = miniPostingValue;
		if ("0".equals(miniPostingValue)) {
    		noCheckBox.setChecked(true);
		}else if ("1".equals(postingValue)) {
    		yesCheckBox.setChecked(true);
		}
		
        ShufooAspApp.getInstance().trackScreenById(R.string.screen_setting_mini_chira_arrival);
	}
    
    
    /* (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuHelper.createMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	return MenuHelper.onItemSelected(item, this);
    }

	@Override
	public void onStart() {
		super.onStart();
		
		try {
		
			// Any exception here, for example when no activity class has been registered, ends the
			// screen instead of crashing.
			if (getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
				AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
			}
		} catch(Exception err) {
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
    
	public void onDestroy() {
		super.onDestroy();
    	// イベント削除
    	PermissionUtils.recycleView(this.findViewById(R.id.minichiraDeliveryRoot));
	}

	/** (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るボタン押下で画面終了
		switch (keyCode) {
		// The search key falls through to the default handling below with no action of its own.
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_BACK:
			// 設定内容は保存せずに画面を終了する
			cancelActivity();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/******************************************************************************
	 * Base
	 ******************************************************************************/
	public void onButton(View v) {
		
		// キーボードを隠す
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden before any button action so it does not stay open over the next
		// screen or dialog.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		switch (v.getId()) {
		case (R.id.button_back):
			cancelActivity();
			break;
		case R.id.button_infomation:
			if(infoDialog == null || !infoDialog.isShowing()) {
				infoDialog = new NoticeDialog(this, screenWidth, screenHeight);
				infoDialog.show();
				// The debug flag on NoticeDialog is reset after every showing.
				NoticeDialog.isDebug = false;
			}
			break;
		}
	}
	
	/******************************************************************************
	 * View
	 ******************************************************************************/
	
	/**
	 * 画面回転時に呼び出される
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		
    	WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
		// Width is clamped to the shorter side so the layout keeps portrait width: a 1920x1080
		// landscape display gives 1080x1080, while 1080x1920 stays 1080x1920.
		screenWidth = Math.min(screenWidth, screenHeight);
		
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        findViewById(R.id.minichirashiDeliveryLayout).setLayoutParams(lp);
    }

    /**
     * 設定を保存せずに画面を終了する
     */
    public final void cancelActivity(){
    	
        // キャンセル結果を返して終了
        setResult(RESULT_CANCELED);
        finish();
    }
    
	/******************************************************************************
	 * Model
	 ******************************************************************************/
    /**
     * ミニちらしの到着連絡の設定値を格納する
     * 
     * @return postingValue 保存する設定値を返す
     */
    public static String setPostingValue(String value){
        // Returns the value just stored, so a call can be used inline.
        postingValue = value;
    	return postingValue;
    }
    /**
     * ミニちらしの到着連絡の値取得
     * @return postingValue 到着連絡設定値を返す
     */
    public static String getPostingValue(){
    	return postingValue;
    }
    /**
     * 画面表示時に保存されていたミニちらしの到着連絡の値取得
     */
    public static String getSavedPostingValue(){
    	return savedPostingValue;
    }
	
    /**
     * ミニちらしの到着連絡のチェックボックス取得メソッド
     */
    public static CheckedTextView getYesCheckBox(MinichirashiDeliveryConfigActivity config){
    	// These static accessors read the given instance's fields; the save callback calls them
    	// with the outer activity.
    	return config.yesCheckBox;
    }
    public static CheckedTextView getNoCheckBox(MinichirashiDeliveryConfigActivity config){
    	return config.noCheckBox;
    }

    public static Context getActivityContext(MinichirashiDeliveryConfigActivity config){
    	return config.context;
    }
    
    public static ProgressDialog getProgressDialog(MinichirashiDeliveryConfigActivity config){
    	return config.progressDialog;
    }
    public static ProgressDialog setProgressDialog(MinichirashiDeliveryConfigActivity config,ProgressDialog progressDialog){
    	config.progressDialog = progressDialog;
    	return config.progressDialog;
    	
    }
    public static void cancelActivityOf(MinichirashiDeliveryConfigActivity config){
    	config.cancelActivity();
    }
    
    /**
     * Handles both check views and the save button; tapping a check view only changes the pending
     * value, and nothing is sent until save is pressed.
     */
    public class PostingClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        	switch(v.getId()){
        	case R.id.textViewMiniPostingNo:
          		// Whatever the prior state, the result is "no" checked and "yes" unchecked, so
          		// repeated taps keep the value "0".
          		if(yesCheckBox.isChecked() == true){
          			yesCheckBox.setChecked(false);
          			noCheckBox.setChecked(true);
          		}else{
          			noCheckBox.setChecked(true);
          		}
        		setPostingValue("0");
        		break;
        	case R.id.textViewMiniPostingYes:
        		// Mirrors the "no" case: "yes" ends checked, "no" unchecked, and the value becomes
        		// "1".
        		if(noCheckBox.isChecked() == true){
          			noCheckBox.setChecked(false);
          			yesCheckBox.setChecked(true);
          		}else{
          			yesCheckBox.setChecked(true);
          		}
        		setPostingValue("1");
        		break;
        	case R.id.settingMiniButton:
        		// Locks this listener object, which belongs to the save button alone.
        		synchronized (this) {
        			// プログレスダイアログ
        			setProgressDialog(MinichirashiDeliveryConfigActivity.this,
        					AlertDialogHelper.showProgressDialog(
        							getActivityContext(MinichirashiDeliveryConfigActivity.this),
        							getProgressDialog(MinichirashiDeliveryConfigActivity.this),
        							getResources().getString(R.string.message_get_data), ""));
        			// The progress dialog is already showing when the request starts, and
        			// onFinished dismisses it on both paths.
        			FavoriteTask favoriteTask = new FavoriteTask(){

        				@Override
        				public void onFinished(Exception e) {

        					if(null != e) {
        						
        						// The dialog is dismissed before the alert so the two do not
        						// overlap.
        						setProgressDialog(MinichirashiDeliveryConfigActivity.this,
        								AlertDialogHelper.dismissProgress(getProgressDialog(MinichirashiDeliveryConfigActivity.this)));
        						// エラーの場合
        						AlertDialogHelper.showAlert(
        								getActivityContext(MinichirashiDeliveryConfigActivity.this),
        								"",
        								R.string.message_network_non,
        								R.string.dialog_button_close,
        								new DialogInterface.OnClickListener() {

        									public void onClick(
        											DialogInterface dialog,
        											int id) {
        										
        										// The rollback runs only when the alert's close
        										// button is pressed; any saved value other than "0",
        										// null included, leaves "yes" checked.
        										FavoriteTask.setMiniFavoriteFlag(getActivityContext(MinichirashiDeliveryConfigActivity.this), getSavedPostingValue());
        										setPostingValue(getSavedPostingValue());
        										if ("0".equals(getSavedPostingValue())) {
        											getNoCheckBox(MinichirashiDeliveryConfigActivity.this).setChecked(true);
        											getYesCheckBox(MinichirashiDeliveryConfigActivity.this).setChecked(false);
        										} else {
        											getYesCheckBox(MinichirashiDeliveryConfigActivity.this).setChecked(true);
        											getNoCheckBox(MinichirashiDeliveryConfigActivity.this).setChecked(false);
        										}
        									}
        								});
        					}else {
        						// 成功の場合

        						setProgressDialog(MinichirashiDeliveryConfigActivity.this,
        								AlertDialogHelper.dismissProgress(getProgressDialog(MinichirashiDeliveryConfigActivity.this)));
        						// The server accepted the value, so it becomes the stored flag
        						// before the screen closes.
        						FavoriteTask.setMiniFavoriteFlag(getApplicationContext(), getPostingValue());
        						cancelActivityOf(MinichirashiDeliveryConfigActivity.this);
        					}
        				}

        			};
        			// Sends the member key and the pending value together with the two other
        			// notice flags read locally under indexes 1 and 2, unchanged.
        			favoriteTask.sendPostingSetting(getApplicationContext(),
        					FavoriteTask.getMemberKey(getActivityContext(MinichirashiDeliveryConfigActivity.this)),
        					getPostingValue(),
        					FavoriteTask.getOshiraseFlag(getActivityContext(MinichirashiDeliveryConfigActivity.this), 1),
                            FavoriteTask.getOshiraseFlag(getActivityContext(MinichirashiDeliveryConfigActivity.this), 2));
        		}
        		break;
        	}
        }
    }

}
