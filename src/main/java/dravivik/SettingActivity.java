/*
 * Runs the settings screen: it shows the app version and a login or logout label, routes taps in
 * onButton to other screens, and handles login, logout and a full reset. The reset flow follows a
 * fixed order. The yes handler snapshots auth info into cachedItems and starts ResetAppTask.
 * onPreExecute clears the session, doInBackground re-registers the device for push, and
 * onPostExecute either restores the snapshot (on error or cancel) or wipes preferences, cache,
 * database and WebView data and restarts. The fields cancelled, deviceToken, tokenReceived and
 * progressDialog are shared between the click handlers, the task's UI-thread phases, its
 * background thread and the token listener.
 */
package dravivik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.RejectedExecutionException;

import jp.co.izumi.app.chirashi.android.R;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import dravivik.receivers.AppFinishBroadcastReceiver;
import dravivik.view.component.FooterView;

import unnamed.AlertDialogHelper;
import unnamed.AppConfig;
import unnamed.AppLifecycle;
import unnamed.AppState;
import unnamed.ClickRouter;
import unnamed.DatabaseManager;
import unnamed.FavoriteTask;
import unnamed.HttpFactory;
import unnamed.LoginLogic;
import unnamed.MenuHelper;
import unnamed.NavigationHelper;
import unnamed.NetworkUtils;
import unnamed.PermissionUtils;
import unnamed.RequestHelper;
import unnamed.SessionInfo;
import unnamed.SessionManager;
import unnamed.VersionHelper;

public class SettingActivity
	extends ShufooBaseActivity
	implements FooterView.SettingNavActivity
{
	/**
	 * Last dialog built by showConfirmDialog; LogoutClickListener cancels this instance when the
	 * negative button is pressed.
	 */
	public AlertDialog dialog;
	/**
	 * Progress dialog of ResetAppTask, reassigned from each AlertDialogHelper call so that show
	 * and dismiss act on the same instance.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Cleared when a reset is confirmed, set by the progress dialog's cancel button, and read by
	 * registerPushUser and onPostExecute to choose their branch.
	 */
	public boolean cancelled = false;
	/**
	 * Auth info captured before a reset clears it; restoreCachedItems puts it back when the reset
	 * fails or is cancelled.
	 */
	public Object[] cachedItems;
	/**
	 * Filled by registerPushUser and reused in the cancel-path request; the local of the same name
	 * in onCreate does not touch this field.
	 */
	public String appVersion;
	/**
	 * Text of the cache-clear confirmation, resolved once in onCreate through setMessage.
	 */
	public String message;
	/**
	 * Written by the Firebase token listener only on success, and read by both the background
	 * registration and the UI-thread cancel path.
	 */
	public String deviceToken;
	public Context activityContext = this;
	/**
	 * Reset before each token request and set by the listener whether or not the request
	 * succeeded; registerPushUser polls it.
	 */
	public boolean tokenReceived = false;

	/**
	 * Reads SessionManager and, when the session is no longer valid, drops the login state
	 * locally. Called on create and for every activity result except request code 2.
	 */
	public final void checkSession()
	{
		if(SessionManager.isLoggedIn())
		{
			// セッションが有効ため、処理不要
		}
		else
		{
			// セッションが無効ため、ログイン状態をクリアする
			LoginLogic.getInstance().logoutLocally();
		}
	}

	/**
	 * Resolves a string resource id into the message field.
	 */
	public void setMessage(int messageId)
	{
		this.message = getResources().getString(messageId);
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument; the dialog is
	 * kept in the field so the listener can cancel it, and it is centred only after show.
	 */
	public final void showConfirmDialog(String title, String message,
									   android.content.DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(android.R.string.no, listener);
		builder.setPositiveButton(android.R.string.ok, listener);
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// 処理なし
			}
		});
		dialog.show();
		AlertDialogHelper.centerDialog(dialog);
	}
	/**
	 * Re-measures the display and caps the width at the shorter side, then centres the layout. For
	 * example, a 1920x1080 landscape screen gives 1080x1080, while a 1080x1920 portrait screen
	 * keeps 1080x1920.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		//スクリーンサイズの取得
		layoutHeight = disp.getHeight();
		layoutWidth = disp.getWidth();

		layoutWidth = Math.min(layoutWidth, layoutHeight);

		//レイアウトの取得
		View mainLayout = findViewById(R.id.settingLayout);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		//レイアウトの設定
		mainLayout.setLayoutParams(rlp);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The order matters: content view first, then the app-wide activityClass that onStart
		// compares against, then checkSession before refreshLoginMenu so that a lapsed session
		// already shows the login label.
		super.onCreate(savedInstanceState);

		setContentView
			(
				NavigationHelper.getSettingLayout()
			);

		setMessage(R.string.message_id_q_008_f_01);

		// スクロールを監視できるようにする
		NavigationHelper.enableScrollObserver(this);

		//アクティビティクラスの設定
		ShufooAspApp mApp = ShufooAspApp.getInstance();
		mApp.activityClass = SettingActivity.class;

		//レイアウトパラメータ初期化
		applyScreenLayout(R.id.settingLayout);

		// Pushボタン表示
		NavigationHelper.showPushButton(this);
		// Clearing an invalid session here, before the label is set, keeps updateLoginText
		// consistent with the real state.
		checkSession();
		String appVersion = PermissionUtils.getAppVersionName();
		((TextView)findViewById(R.id.layoutVersionName)).setText(appVersion);

		NavigationHelper.updateMenuState(this);
		refreshLoginMenu();

		mApp.trackScreenById(R.string.screen_setting);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuHelper.createMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		//ガベージコレクションの初動
		System.gc();

		// Runs after super.onDestroy and hands the root view to PermissionUtils for recycling.
		View layout = findViewById(R.id.settingRoot);
		PermissionUtils.recycleView(layout);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back navigates through the helper and is still passed on to super.onKeyDown.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			NavigationHelper.goBack(this);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 return MenuHelper.onItemSelected(item, this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();//Always call the superclass method first

		//アクティビティの切替フラグ設定
		try
		{
			// Only the activity registered as the app's current class marks the app as foreground.
			// If activityClass is null, getName throws, and the catch closes the screen.
			String className = ShufooAspApp.getInstance().activityClass.getName();
			if(getClass().getName().equals(className))
			{
				// Open状態設定
				AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
			}
		}
		catch(Exception ex)
		{
			// 何もできないので画面を終了する
			finish();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 2 is the login screen started from onButton. Every other code runs
		// checkSession and then the shared helper, which ends processing if it handled the result.
		switch (requestCode)
		{
			case 2:
				if(RESULT_CANCELED != resultCode)
				{
					// A non-cancelled result with login status 2 means the login failed; the
					// dialog is shown and nothing else runs.
					if(2 == AppState.getInstance().getLoginStatus())
					{
						// ログイン失敗を通知する
						final Dialog dialog = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.message_login_failure))
						.setNegativeButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int which)
							{
							}
						})
						.create();
						dialog.setOnShowListener(null);
						dialog.show();
						AlertDialogHelper.centerDialog(dialog);
						return;
					}

					// After a successful login, other screens are told to finish and the app
					// starts again from LaunchActivity.
					AppFinishBroadcastReceiver.sendFinishBroadcast(activityContext);

					Intent intent = new Intent(this, LaunchActivity.class);
					this.startActivity(intent);
					finish();
				}
				break;
			default:
				// セッション確認が必須
				checkSession();

				if(NavigationHelper.handleActivityResult(this, requestCode, resultCode, data))
				{
					return;
				}
				break;
		}

		if(null == data)
		{
			return;
		}

		// A poptoroot extra passes RESULT_OK with the same data to the caller and finishes, so
		// each screen in the chain closes in turn.
		if(data.getBooleanExtra("poptoroot", false))
		{
			// ルートまで一気にクローズ
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void onButton(View view) 
	{
		// クリック共通処理
		if(NavigationHelper.handleCommonClick(this, view))
		{
			return;
		}

		int resId;

		Intent intent = null;
		resId = view.getId();

		switch(resId)
		{
			case R.id.button_back:
				NavigationHelper.goBack(this);
				break;

			case R.id.layoutCacheClear:
			{
				// Each confirmation starts a fresh reset, so a cancel left over from an earlier
				// run must not carry over.
				cancelled = false;
				Resources res = getResources();

				AlertDialogHelper.showTwoButtonDialog(activityContext,
						"",
						message,
						res.getString(R.string.dialog_button_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 「いいえ」の時はダイアログを閉じるだけ
							}
						},
						res.getString(R.string.dialog_button_yes),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 「はい」が選ばれたらリセット処理を実行
								try
								{
                                    // 認証情報のキャッシュを掛ける(クリアする前に)
                                    cachedItems = LoginLogic.getInstance().getAuthInfo();

                                    // When auth is enabled, a FavoriteTask runs alongside
                                    // ResetAppTask; its only override is onError, which shows a
                                    // system error and relaunches the top screen.
                                    SessionInfo.clear(activityContext);

                                    if (RequestHelper.isAuthEnabled()) {
                                        // 認証情報をクリア
                                        LoginLogic.getInstance().clearSession();

                                        new FavoriteTask() {
                                            @Override
                                            public void onError(Exception e) {
                                                Context context = SettingActivity.this;
                                                AlertDialogHelper.showAlert(context, null, context.getString(R.string.message_system_error), R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(SettingActivity.this, LaunchActivity.class);
                                                        intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
                                                        SettingActivity.this.startActivity(intent);
                                                        SettingActivity.this.finish();
                                                    }
                                                });
                                            }
                                        }.execute(getApplicationContext());
                                    }

                                    // キャッシュクリア処理を呼ぶ(非同期)
                                    new ResetAppTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								catch(RejectedExecutionException e1)
								{
									e1.printStackTrace();
								}
							}
						});
				break;
			}

			case R.id.favoriteEdit:
				NavigationHelper.openFavoriteEdit(this, 1);
				break;

			case R.id.layoutConditionOfUse:
				//利用規約画面へ遷移
				ShufooAspApp.getInstance().trackScreenById(R.string.screen_setting_agreement);
				// Opens the terms page in WebViewActivity with request code 1, which
				// onActivityResult handles through the default branch.
				WebViewActivity.launchForResult(this, "https://asp.flyer-service.example/t/aspapp/settings/client/agreement/android.html", 1);
				break;

			case R.id.layoutPrivacyPolicy:
				//プライバシーポリシー画面へ遷移
				String url = "";
				WebViewActivity.launchForResult(this, url, 1);
				break;

			case R.id.layoutHowToUse:
				// 使い方画面へジャンプ
				NavigationHelper.openHowToUse(this, 1);
				break;

			case R.id.layoutInquiry:
				// お問い合わせ画面へジャンプ
				NavigationHelper.openInquiry(this);
				break;

			case R.id.layoutLogin:
			{
				// When logged in, the logout is confirmed first; otherwise login starts with
				// request code 2, which onActivityResult handles in its own case.
				if(isLoggedIn())
				{
					// ログインしている場合、ログアウト確認ダイアログを表示
					showConfirmDialog
						(
							null,
							getResources().getString(R.string.message_logout_message),
							new LogoutClickListener()
						);
				}
				else
				{
					// ログインしていない場合、ログイン画面を呼び出し
					LoginWebActivity.startForResult(this, 2);
				}

				break;
			}

			case R.id.pushPostingMode:
				// ミニチラ投函モード設定へジャンプ
				intent = new Intent(this, PushPostingModeActivity.class);
				startActivityForResult(intent, 1);
				break;

			case R.id.layoutShopNewsConfig:
				//ショップお知らせ配信設定画面へ遷移
				intent = new Intent(this, FavoriteDeliveryConfigActivity.class);
				startActivityForResult(intent, 1);
				break;

			case R.id.layoutMinichiraConfigMod:
				//ミニチラシ新着配信設定画面へ遷移
				intent = new Intent(this, MinichirashiDeliveryConfigActivity.class);
				startActivityForResult(intent, 1);
				break;

			case R.id.layoutShopOshiraseConfigMod:
				//ショップお知らせ配信設定画面へ遷移
				intent = new Intent(this, ShopOshiraseDeliveryConfigActivity.class);
				startActivityForResult(intent, 1);
				break;

			case R.id.licence:
				//オープンソースライセンス画面へ遷移
				intent = new Intent(this, WebControllerActivity.class);
				// Key value 2 selects the licence page in WebControllerActivity; the helper
				// decides whether this screen closes behind it.
				intent.putExtra("WEB_ACCESS_KEY", 2);
				startActivityForResult(intent, 1);
				if(NavigationHelper.shouldFinishOnTransition())
				{
					finish();
				}
				break;

			default:
				// Unknown ids go to the footer handler first and then to ClickRouter for
				// dialog-related views.
				if(NavigationHelper.handleFooterClick(this, view))
				{
					return;
				}
				else
				{
					// クリック共通処理(ダイアログ用)
					ClickRouter.route(this, view);
				}
				break;

		}
	}

	public final boolean isLoggedIn()
	{
		return AppState.getInstance().isLoggedIn();
	}

	/**
	 * 設定画面のログインボタン設定
	 * @return
	 */
	public final boolean refreshLoginMenu()
	{
		// Always returns true after updating the label.
		updateLoginText();

		return true;
	}

	public final void updateLoginText()
	{
		// Refreshes the menu state before choosing between the logout and login titles from
		// AppState.
		NavigationHelper.updateMenuState(this);

		if (isLoggedIn()) {
			((TextView) findViewById(R.id.loginText)).setText(getResources().getString(R.string.setting_menu_title_logout));
		} else {
			((TextView) findViewById(R.id.loginText)).setText(getResources().getString(R.string.setting_menu_title_login));
		}
	}

	/**
	 * On positive, it snapshots auth info, clears the session and runs a FavoriteTask. On
	 * negative, it cancels the dialog kept in the activity field.
	 */
	public class LogoutClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					// The auth info is saved before clearSession so it can be restored if the
					// logout request fails.
					final Object[] hsckoSubSession = LoginLogic.getInstance().getAuthInfo();
					LoginLogic.getInstance().clearSession();
					new FavoriteTask()
					{
						@Override
						public void onFinished(Exception e)
						{
							// This task reports success as onFinished(null). Any real exception keeps
							// the user logged in.
							if (e == null)
							{
								// A null exception hands control to the helper's logout-success
								// handling and skips the failure dialog and the restore.
								NavigationHelper.onLogoutSucceeded(SettingActivity.this);
								return;
							}

							final Dialog dialog = new AlertDialog.Builder(activityContext)
									.setMessage(R.string.message_logout_failure)
									.setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int which) {
										}
									})
									.create();
							dialog.setOnDismissListener(null);
							// The failure dialog cannot be cancelled, so it is closed only through
							// its close button; the snapshot is restored right after it is shown.
							dialog.setCancelable(false);
							dialog.show();
							AlertDialogHelper.centerDialog(dialog);
							LoginLogic.getInstance().restoreSession(hsckoSubSession);
						}
					}.execute(activityContext);

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					SettingActivity.this.dialog.cancel();
					break;
			}
		}
	}

	/**
	 * AsyncTask whose background step returns its exception instead of throwing it, so
	 * onPostExecute can choose between the error, cancel and full-reset branches.
	 */
	public class ResetAppTask
		extends
			AsyncTask<Void, Void, Exception>
	{
		@Override
		public void onPreExecute()
		{
			// Shown on the UI thread before the background work; its cancel button only sets the
			// flag and does not stop the task.
			progressDialog = AlertDialogHelper.showProgressDialog
				(
					activityContext,
					progressDialog,
					"",
					R.string.message_init,
					R.string.dialog_button_cancel,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							cancelled = true;
						}
					}
				);

			// 認証情報をクリアする
			resetSession();

			// セッション情報のキャッシュ
			NavigationHelper.cacheSessionInfo();
		}

		@Override
		public Exception doInBackground(Void... params)
		{
			Exception ret = null;

			try
			{
				registerPushUser();
			}
			catch (Exception e)
			{
				ret = e;
				e.printStackTrace();
			}

			return ret;
		}

		// ファイルを再帰的に削除する
		public final void deleteRecursively(File file)
		{
			// Clears every default preference except VersionCode and rewrites the VersionHelper
			// value. This runs again on each recursive call. For example, a stored VersionCode of
			// 12 is read, wiped and written back as 12, while a missing key is written back as 0.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
			int versionCode = sharedPreferences.getInt("VersionCode", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// 設定値をすべてクリア
			editor.clear();
			editor.commit();

			String token = new VersionHelper().read(activityContext);
			new VersionHelper().write(activityContext, token);

			// versionCodeを復旧
			editor.putInt("VersionCode", versionCode).commit();

			// Deletes plain files and recurses into subdirectories; the directory entries
			// themselves are left in place.
			final String[] files = file.list();

			for (final String f : files)
			{
				File target = new File(file.getPath() + "/" + f);

				if (!target.isDirectory())
				{
					target.delete();
				}
				else
				{
					deleteRecursively(target);
				}
			}
		}

		@Override
		public void onPostExecute(Exception e)
		{
			// The progress dialog is dismissed in every outcome before the branches run.
			progressDialog = AlertDialogHelper.dismissProgress(progressDialog);

			if (e != null)
			{
				AlertDialogHelper.showAlert(activityContext,
						"",
						R.string.message_id_q_008_f_03,
						R.string.dialog_button_close,
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ただダイアログを閉じるだけ
							}
						});
				// キャッシュ復旧
				restoreCachedItems();
			}
			else
			{
				// No error but cancelled: registerPushUser may have returned early or finished.
				// The auth snapshot is restored, and if a token exists the registration is sent
				// again with the flags stored on the device.
				if(cancelled)
				{
					String urlString = null;
					try
					{
						// キャッシュ復旧
						restoreCachedItems();

						// Cancelled before a token came back: nothing was registered, so nothing is
						// registered again.
						if (TextUtils.isEmpty(deviceToken))
						{
							return;
						}

						// 匿名端末ＩＤ
						String anonymousDeviceId = AppState.getInstance().getCoid();
						String sessionId = MenuHelper.getSuid(activityContext);

						// URL生成
						urlString = String.format
							(
								"https://asp.flyer-service.example/t/aspapp/push/regist_push_user_android_v3.php?appid=YOUR_APP_ID&appversion=%s&devicetoken=" +
								"%s&devicemodel=Android&deviceversion=%s&shopid=%s&notice_flag=%s&mini_favorite_flag=%s&oshirase_flag=%s&all_oshirase_flag=%s&" +
								"suid=%s&coid=%s",
								appVersion,
								URLEncoder.encode(deviceToken, "UTF-8"),
								Build.VERSION.RELEASE,
								URLEncoder.encode("", "UTF-8"),
								FavoriteTask.getNoticeFlag(activityContext),
								FavoriteTask.getMiniFavoriteFlag(activityContext),
								FavoriteTask.getOshiraseFlag(activityContext, 2),
								FavoriteTask.getOshiraseFlag(activityContext, 1),
								sessionId,
								URLEncoder.encode(anonymousDeviceId, "UTF-8")
							);
					}
					catch (UnsupportedEncodingException e1)
					{
						e1.printStackTrace();
					}

					boolean debug = AppConfig.DEBUG;

					final DefaultHttpClient client = HttpFactory.createClient();
					client.getParams().setParameter("http.useragent", NetworkUtils.buildUserAgent());
					final HttpGet request = new HttpGet(urlString);
					RequestHelper.setHeaders(urlString, request);

					// onPostExecute runs on the UI thread, so the request is sent from its own thread.
					new Thread()
					{
						public void run()
						{
							try
							{
								//ステータスコード 200以外はエラーとする
								if (200 != client.execute(request).getStatusLine().getStatusCode())
								{
									throw new Exception ("通信に失敗しました");
								}
							}
							catch (ClientProtocolException e1)
							{
								e1.printStackTrace();
							}
							catch (IOException e1)
							{
								e1.printStackTrace();
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
						}
					}.start();
					return;
				}
				// ショップお知らせ配信とミニちらしの設定を初期値にする
				FavoriteTask.setNoticeFlag(activityContext, "1");
				FavoriteTask.setMiniFavoriteFlag(activityContext, "1");

				// ミニちらしとショップお知らせの端末側の設定も初期化する
				FavoriteTask.setOshiraseFlag(activityContext, "1", 1);
				FavoriteTask.setOshiraseFlag(activityContext, "1", 2);

				// キャッシュディレクトリを削除する
				deleteRecursively(getCacheDir());

				// DBを開いていたら、DBコネクションをクローズする
				DatabaseManager.closeDatabase();
				final File file = getDatabasePath("Shufoo.db");
				file.delete();

				// WEBVIEWをクリアする
				WebView webView = new WebView(SettingActivity.this);
				webView.clearHistory();
				webView.clearCache(true);

				// アプリ全管理画面の終了
				NavigationHelper.finishAllScreens(activityContext);

				// アプリの終了処理の通知
				AppFinishBroadcastReceiver.sendFinishBroadcast(activityContext);

				// Other screens are finished and notified before the restart, and this screen
				// finishes last.
				NavigationHelper.restartApp(SettingActivity.this);
				finish();
			}
		}

		/**
		 * プッシュ登録メソッド<br>
		 * 通信エラーなどの例外が発生した場合は、Exceptionをスローする<br>
		 * @throws Exception
		 */
		public final void registerPushUser() throws Exception
		{
			// 処理中断が指定された場合は、以降の処理を全て行わない
			if(cancelled)
			{
				progressDialog = AlertDialogHelper.dismissProgress(progressDialog);
				return;
			}

			boolean networkStatus = PermissionUtils.isNetworkUnavailable(SettingActivity.this);
			if (networkStatus)
			{
				// ネットワークエラー
				throw new Exception ("ネットワーク接続がありません");
			}

			// Stored in the field so the cancel path in onPostExecute can reuse the same version
			// string.
			appVersion = PermissionUtils.getAppVersionName();

			tokenReceived = false;

			// 端末トークンを取得する
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (task.isSuccessful()) {
								deviceToken = task.getResult();
							}
							tokenReceived = true;
						}
					});

			// 完了の返答が来るまで最大200ミリ秒程度待ち合わせ
			for (int count=0; !tokenReceived & count<20; count++)
			{
				// The loop ends as soon as the listener sets tokenReceived; a reply after about 35
				// ms ends it after roughly four sleeps, and no reply ends it after 20.
				Thread.sleep(10);
			}

			if (TextUtils.isEmpty(deviceToken) )
			{
				// This exception reaches onPostExecute, which shows the failure alert and restores
				// the cached auth info.
				throw new Exception ("NO reg ID!");
			}

			// 匿名端末ＩＤ
			String anonymousDeviceId = AppState.getInstance().getCoid();
			String sessionId = MenuHelper.getSuid(activityContext);

			// This registration sends fixed flags of "1", "1", "0" and "1" for notice, mini
			// favorite, oshirase and all_oshirase, with an empty shop id.
			String urlString = String.format
			(
				"https://asp.flyer-service.example/t/aspapp/push/regist_push_user_android_v3.php?" +
				"appid=YOUR_APP_ID&appversion=%s&devicetoken=%s&devicemodel=Android&deviceversion=" +
				"%s&shopid=%s&notice_flag=%s&mini_favorite_flag=%s&oshirase_flag=" +
				"%s&all_oshirase_flag=%s&suid=%s&coid=%s",
				appVersion,
				URLEncoder.encode(deviceToken, "UTF-8"),
				Build.VERSION.RELEASE,
				URLEncoder.encode("", "UTF-8"),
				"1",
				"1",
				"0",
				"1",
				sessionId,
				URLEncoder.encode(anonymousDeviceId, "UTF-8")
			);

			boolean debug = AppConfig.DEBUG;

			DefaultHttpClient client = HttpFactory.createClient();
			HttpGet request = new HttpGet(urlString);
			RequestHelper.setHeaders(urlString, request);

			//ステータスコード 200以外はエラーとする
			if (200 != client.execute(request).getStatusLine().getStatusCode())
			{
				// A non-200 status becomes the task result, so onPostExecute takes the error
				// branch and keeps the app data.
				throw new Exception ("通信に失敗しました");
			}
		}
	}

	/**
	 * Called from onPreExecute so the session is cleared before registration runs.
	 */
	public final void resetSession()
	{
		// 認証情報をクリア
		LoginLogic.getInstance().clearSession();
	}

	/**
	 * Puts back the snapshot taken in the reset confirmation's yes handler.
	 */
	public final void restoreCachedItems()
	{
		LoginLogic.getInstance().restoreSession(cachedItems);
	}
}
