/*
 * Lets the user pick one of two values for a notice flag, "1" through the Yes check and "0"
 * through the No check, and send it with FavoriteTask. onCreate reads the stored flag, keeps a
 * copy in savedPostingFlag and checks the matching box; DeliveryClickListener toggles the two
 * boxes as a radio pair and updates postingFlag. The settings button sends the flag together with
 * the member key and two other flags. On success the flag is stored locally and the screen closes;
 * on an error, the saved value is restored after an alert. When no session is logged in, the
 * session is also cleared and a separate task shows a system error that returns the user to the
 * launch screen.
 */
package dravivik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import unnamed.PermissionUtils;
import unnamed.FavoriteTask;
import unnamed.LoginLogic;
import unnamed.MenuHelper;
import unnamed.SessionManager;
import unnamed.AlertDialogHelper;
import unnamed.AppLifecycle;

public class FavoriteDeliveryConfigActivity extends ShufooBaseActivity implements FooterView.SettingNavActivity {

	/**
	 * Static, so the pending choice and the value loaded at start are shared by every instance of
	 * this screen; the anonymous listeners below read and write both.
	 */
	public static String postingFlag;
	public static String savedPostingFlag;
    public ProgressDialog progressDialog;
    /**
     * Kept so that a second tap on the information button cannot open another dialog while one is
     * still showing.
     */
    public NoticeDialog infoDialog;
	public CheckedTextView postingYesCheck;
	public CheckedTextView postingNoCheck;
    public Context context = this;
    public int squareSize;
    public int displayHeight;

	public void onButton(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService( 
				Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		int id = view.getId();
		if (id == R.id.button_back) {
			closeWithResult();

		} else if (id == R.id.button_infomation){
			// A dialog is built only when none exists or the last one has closed. It is sized with
			// squareSize and displayHeight, which are set only in onCreate's tablet branch and in
			// onConfigurationChanged, and isDebug is cleared after each show.
			if (infoDialog == null || !infoDialog.isShowing()) {
				infoDialog = new NoticeDialog(this, squareSize, displayHeight);
				infoDialog.show();
				NoticeDialog.isDebug = false;
			}
		}

	}
	
	/**
	 * The back button, the back key and a successful save all leave through here with
	 * RESULT_CANCELED.
	 */
	public final void closeWithResult() {
		setResult(RESULT_CANCELED);
		finish();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();
        // Same sizing as onCreate's tablet branch: the width is the shorter display side and the
        // height is the full display height, centered in the parent.
        squareSize = Math.min(display.getWidth(), displayHeight);  
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(squareSize, displayHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);        
        View myView = findViewById(R.id.favoriteDeliveryLayout);
        myView.setLayoutParams(lp);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_favorite_delivery);
		ShufooAspApp shufooApp = ShufooAspApp.getInstance();
		shufooApp.activityClass = FavoriteDeliveryConfigActivity.class;
		applyScreenLayout(R.id.favoriteDeliveryLayout);
        if (!PermissionUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayHeight = display.getHeight();
            squareSize = Math.min(display.getWidth(), displayHeight);  
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(squareSize, displayHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);        
            View myView = findViewById(R.id.favoriteDeliveryLayout);
            myView.setLayoutParams(lp);
        }

		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.favoriteDeliveryHeader);
		ImageView logo = (ImageView) menuLayout.findViewById(R.id.headLogo);
		logo.setVisibility(View.GONE);
		TextView menuTitle = (TextView) menuLayout.findViewById(R.id.headTitle);
		menuTitle.setVisibility(View.VISIBLE);
		menuTitle.setText(getResources().getString(
				R.string.setting_menu_title_chirashi_config));
		ImageButton backButton = (ImageButton) menuLayout.findViewById(R.id.button_back);
		backButton.setBackgroundResource(R.drawable.asp_header_btn_prev_w_2);
		ImageButton infomationButton = (ImageButton) menuLayout.findViewById(R.id.button_infomation);
		// INVISIBLE keeps the information button's space in the header while hiding it.
		infomationButton.setVisibility(View.INVISIBLE);
		postingNoCheck = (CheckedTextView) findViewById(R.id.textViewPostingNo);
		// One listener class serves both check boxes and the save button, dispatching on the view
		// id.
		postingNoCheck.setOnClickListener(new DeliveryClickListener());
		
		postingYesCheck = (CheckedTextView) findViewById(R.id.textViewPostingYes);
		postingYesCheck.setOnClickListener(new DeliveryClickListener());
		
		TextView settingButton = (TextView) findViewById(R.id.settingFavButton);
		settingButton.setOnClickListener(new DeliveryClickListener());
		
		// A stored flag other than "0" or "1" leaves both boxes unchecked, but savedPostingFlag
		// still records it for the rollback path.
		postingFlag = FavoriteTask.getNoticeFlag(context);
		savedPostingFlag = postingFlag;
		if ("0".equals(postingFlag)) {
			postingNoCheck.setChecked(true);
		} else if("1".equals(postingFlag)) {
			postingYesCheck.setChecked(true);
		}
		
		shufooApp.trackScreenById(R.string.screen_setting_chirashi_arrival);
	}

	@Override
    public void onStart() {
        super.onStart();
	    try {
        if (getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
        	AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
        } } catch (Exception e) {finish();}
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
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// MenuHelper fills the options menu, and onOptionsItemSelected routes the selections back
		// to it.
		MenuHelper.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		PermissionUtils.recycleView(findViewById(R.id.favoriteDeliveryRoot));
	}
	

    public class DeliveryClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// Tapping Yes unchecks No if needed and always leaves Yes checked, so taps never clear
			// both boxes; the choice stays in postingFlag until the save button is pressed.
			case R.id.textViewPostingYes:
				if (postingNoCheck.isChecked()) {
					postingNoCheck.setChecked(false);
					postingYesCheck.setChecked(true);
				} else  {
					postingYesCheck.setChecked(true);
				}
				postingFlag = "1";
				break;
			case R.id.textViewPostingNo:
				if (postingYesCheck.isChecked()) {
					postingYesCheck.setChecked(false);
					postingNoCheck.setChecked(true);
				} else  {
					postingNoCheck.setChecked(true);
				}	
				postingFlag = "0";
				break;
			case R.id.settingFavButton:
				synchronized (this) {
					progressDialog = AlertDialogHelper
							.showProgressDialog(context,
									progressDialog,
									getResources().getString(
											R.string.message_get_data), "");
					// Built here but started only at the end of this case, after the login check.
					final FavoriteTask task = new FavoriteTask() {
						@Override
						public void onFinished(Exception e) {
							// On any failure the dialog closes and a network alert appears;
							// closing the alert writes savedPostingFlag back and resets the boxes,
							// so both the screen and the stored flag return to the onCreate value.
							// Any saved value other than "0" is shown as Yes.
							if (e != null) {
								progressDialog = AlertDialogHelper
										.dismissProgress(progressDialog);
								AlertDialogHelper.showAlert(context, "",
										R.string.message_network_non,
										R.string.dialog_button_close,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Restore the previously saved setting
												FavoriteTask.setNoticeFlag(context,
														savedPostingFlag);
												postingFlag = savedPostingFlag;
												if ("0".equals(savedPostingFlag)) {
													postingNoCheck.setChecked(true);
													postingYesCheck.setChecked(false);
												} else {
													postingYesCheck.setChecked(true);
													postingNoCheck.setChecked(false);									
												}
											}
										});
							} else {
								progressDialog = AlertDialogHelper
										.dismissProgress(progressDialog);
								// On success the chosen flag becomes the stored one and the screen
								// closes.
								FavoriteTask.setNoticeFlag(getApplicationContext(), postingFlag);
								closeWithResult();
							}
						}
					};
					// With no logged-in session, the session is cleared and a second task shows a
					// system error whose OK button opens LaunchActivity with the IZUMI_TOP screen
					// type and finishes this screen. The save request below is sent in this case
					// as well.
					if (!SessionManager.isLoggedIn()) {
						LoginLogic.getInstance().clearSession();
                        new FavoriteTask() {
							@Override
							public void onFinished(Exception e) {
								AlertDialogHelper.showAlert(
										FavoriteDeliveryConfigActivity.this,
										null,
										FavoriteDeliveryConfigActivity.this
												.getString(R.string.message_system_error),
										R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent launchIntent = new Intent(
														FavoriteDeliveryConfigActivity.this,
														LaunchActivity.class);
												launchIntent
														.putExtra(
																"IZUMI_SCREEN_TYPE",
																"IZUMI_TOP");
												startActivity(launchIntent);
												finish();
											}
										});
							}
						}.execute(getApplicationContext());
					}
					// Sends the chosen flag with the member key and the flags read for indexes 1
					// and 2; the outcome arrives in task.onFinished.
					task.sendPostingFlag(getApplicationContext(), postingFlag, FavoriteTask.getMemberKey(context),
							FavoriteTask.getOshiraseFlag(context,1), FavoriteTask.getOshiraseFlag(context,2));
				}
				break;
			default:
				break;
			}
		}
	}
  
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
        return MenuHelper.onItemSelected(item, this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key closes the screen as cancelled and still passes the event on to the
		// superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeWithResult();
		}

		return super.onKeyDown(keyCode, event);
	}
}
