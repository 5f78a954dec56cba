/*
 * Hosts a WebView for login or registration that starts at the "extra_url" intent extra or a fixed
 * default page, and reports a result code to the caller through setResult and finish. The nested
 * LoginWebViewClient drives the screen. It shows a spinner and starts a timer when a page other
 * than the start page begins loading. When a page finishes it greys out or enables the footer
 * buttons from the WebView history, and it sends tapped URLs through a chain of handlers, closing
 * with the code LoginLogic reports. The back key and the back button share handleBackPress, which
 * reloads the start page instead of stepping back onto it. It then sets clearHistoryPending so the
 * next finished page wipes the history. releaseWebView destroys the WebView and nulls the field,
 * so it runs only on the way out, from finishWithResult and onDestroy.
 */
package dravivik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.AlertDialogHelper;
import unnamed.AppLifecycle;
import unnamed.BaseLogic;
import unnamed.DeepLinkHandler;
import unnamed.DefaultLocation;
import unnamed.ExternalUrlHandler;
import unnamed.LoginLogic;
import unnamed.PermissionUtils;
import unnamed.RequestHeaderBridge;
import unnamed.TimeoutWebViewClient;
import unnamed.UrlFilter;
import unnamed.WebNavigationHelper;

/**
 * ログイン・会員登録用webviewActivity.
 */
public class LoginWebActivity extends ShufooBaseActivity implements View.OnClickListener {

	/** default code. */
	private final String defaultCode = "00";
	/** tag activity. */
	private final LoginWebActivity self = this;
	/** Webview. */
	private WebView webView;
	/** error background layout. */
	private View errorBackground;
	/** ProgressDialog. */
	private ProgressDialog progressDialog;
	/** フッタの各ボタンです。 */
	private ImageView backButton, forwardButton, reloadButton, actionButton;
	/** ヘッダのタイトル表示です。 */
	private TextView titleView;
	/** 画面の横幅を退避しておくメンバ変数です。 */
	private int screenWidth;
	/** 画面の縦幅を退避しておくメンバ変数です。 */
	private int screenHeight;

	/** webViewClient. */
	private LoginWebViewClient webViewClient;

	/** ページ読み込み完了時に履歴クリアすべきか否かを示すフラグ. */
	private boolean clearHistoryPending;

	/**
	 * LoginWebActivityを起動するメソッドです．<br>
	 * 結果を受け取るrequestCodeを指定することができます．
	 * @param activity 自身のActivity
	 * @param requestCode Activityからの返り値を受け取るためのリクエストコード
	 */
	public static void startForResult(final Activity activity, final int requestCode) {
		// No extras are added, so getStartUrl falls back to the default page and the header and
		// footer stay visible.
		final Intent intent = new Intent(activity, LoginWebActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * LoginWebActivityを起動するメソッドです．<br>
	 * 結果を受け取るrequestCodeを指定することができます．
	 * @param activity 自身のActivity
	 * @param requestCode Activityからの返り値を受け取るためのリクエストコード
	 * @param url 表示するURL
	 */
	public static void startWithUrl(final Activity activity, final int requestCode, final String url) {
		final Intent intent = new Intent(activity, LoginWebActivity.class);
		// getStartUrl reads this extra. It replaces the default start page and also feeds the
		// start-page pattern used to recognise that page later.
		intent.putExtra("extra_url", url);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * LoginWebActivityを起動するメソッドです．
	 * @param activity 自身のActivity
	 * @param requestCode Activityからの返り値を受け取るためのリクエストコード
	 * @param isHiddenHeader ヘッダを非表示にするかどうかを指定するフラグ
	 * @param isHiddenFooter フッタを非表示にするかどうかを指定するフラグ
	 */
	public static void startWithHeaderFooter(final Activity activity, final int requestCode, final boolean isHiddenHeader, final boolean isHiddenFooter) {
		final Intent intent = new Intent(activity, LoginWebActivity.class);
		// onCreate reads these flags with a default of false, so a caller that omits them gets
		// both bars shown.
		intent.putExtra("INTENT_EXTRA_KEY_HIDE_HEADER", isHiddenHeader);
		intent.putExtra("INTENT_EXTRA_KEY_HIDE_FOOTER", isHiddenFooter);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * ページ読み込みを開始（又は再開）します.
	 */
	private void restartLoading() {
		// After releaseWebView the field is null, so a load requested during or after teardown is
		// skipped.
		if (webView == null) {
			return;
		}
		WebNavigationHelper.loadUrl(self, webView, getStartUrl());
	}

	/**
	 * Backボタンが押された場合の処理をします.<br>
	 *
	 * @return true: 処理済, false: 未処理
	 */
	private boolean handleBackPress() {
		// Returns false only when the previous entry is not the start page and there is no history
		// to go back to. onKeyDown uses that to close the screen.
		boolean isDone = true;

		// The start page is reloaded fresh rather than revisited from history. The pending flag
		// makes onPageFinished clear the history, so back stays disabled on the start page.
		if (isPreviousPageStart()) {
			restartLoading();
			// レイアウト制御
			clearHistoryPending = true;
			disableButton(backButton);
		} else if (canGoBack()) {
			enableButton(backButton);
			webView.goBack();
		} else {
			// Nothing to go back to. The back key then closes the screen, while the footer back
			// button ignores the false result.
			disableButton(backButton);
			isDone = false;
		}
		return isDone;
	}

	/**
	 * 戻る前のページが起動時のページかどうかを調べます.
	 *
	 * @return true: 戻る前のページが起動時のページ, false: 戻る前のページが起動時のページではない
	 */
	private boolean isPreviousPageStart() {
		// Inspects the entry at currentIndex - 1, the one goBack would reach. It counts as the
		// start page when its URL contains the pattern as a substring.
		final WebBackForwardList webBackForwardList = webView.copyBackForwardList();
		if (webBackForwardList != null) {
			if (webBackForwardList.getSize() > 0) {
				final WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
				if (webHistoryItem != null) {
					final String url = webHistoryItem.getUrl();
					if (url != null && url.contains(getStartUrlPattern())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * ボタンを無効化します.
	 *
	 * @param button 無効化ボタン
	 */
	private void disableButton(final ImageView button) {
		// DST_IN keeps the icon's pixels scaled by the filter's alpha 0x99 (153 of 255), so a
		// disabled button is drawn at about 60% opacity.
		button.setColorFilter(0x99000000, PorterDuff.Mode.DST_IN);
		// enableButton undoes this through setOnClickListener, which makes a View clickable again.
		button.setClickable(false);
	}

	/**
	 * ボタンを有効化します.
	 *
	 * @param button 有効化ボタン
	 */
	private void enableButton(final ImageView button) {
		button.clearColorFilter();
		button.setOnClickListener(this);
	}

	/**
	 * ProgressDialogの表示を停止します.
	 */
	private void dismissProgress() {
		// Does nothing when no dialog was created or it is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * ページで戻るが利用可能かどうかを調べます.
	 *
	 * @return trueは戻るが可能, falseは戻るが不可能
	 */
	private boolean canGoBack() {
		return webView.canGoBack();
	}

	/**
	 * ローディングを中止し、結果コードを設定して、 利用したリソースを開放した後、finish() を呼び出します.
	 *
	 * @param resultCode 結果コード
	 */
	private void finishWithResult(final int resultCode) {
		// setResult must come before finish so that the caller's onActivityResult receives this
		// code. onDestroy later calls releaseWebView again, which does nothing because the field
		// is already null.
		setVisible(false);
		releaseWebView();
		setResult(resultCode);
		finish();
	}

	/**
	 * finish の前に呼ばれるWebView資源解放メソッド.
	 */
	private void releaseWebView() {
		if (webView != null) {
			// The WebView is detached from its layout before being destroyed.
			final ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}

			webView.stopLoading();
			// Removing both clients stops page and chrome callbacks from reaching this activity
			// while it is torn down.
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);

			unregisterForContextMenu(webView);

			webView.destroy();
			webView = null;
		}
	}

	/**
	 * 起動時のページのパターンを取得します.
	 *
	 * @return 起動時のページのパターン
	 */
	private String getStartUrlPattern() {
		// The pattern is matched by substring in isPreviousPageStart and onPageStarted, but by
		// equality in onPageFinished.
		return LoginLogic.getInstance().getUrlPattern( self.getStartUrl() );
	}

	/**
	 * 起動時のページのURLを取得します.
	 *
	 * @return 起動時のページのURL
	 */
	private String getStartUrl() {
		final Intent intent = getIntent();
		String ret = "https://asp.example/t/aspapp/v3/client/logic/wv2/endPoint.php?action_web2_usermanagement_authentication=true&regist_menu=login";

		// When the extra exists it wins even if its value is null, in which case null is returned.
		if ((intent != null) && intent.hasExtra("extra_url")) {
			ret = intent.getStringExtra("extra_url");
		}

		return ret;
	}

	/**
	 * ページで進むが利用可能かどうかを調べます.
	 *
	 * @return trueは進むが可能, falseは進むが不可能
	 */
	private boolean canGoForward() {
		return webView.canGoForward();
	}

	/**
	 * 表示しているWebViewを解放します.
	 */
	public void releaseWebViewNow() {
		// Called by the client for the back-scheme URL just before it calls finish, which skips
		// setResult.
		releaseWebView();
	}

	/**
	 * ProgressDialogを表示させます.
	 *
	 * @param message 表示したいメッセージ
	 */
	private void showProgress(final String message) {
		// A new dialog is built only when none is showing. If one is already up, it keeps its
		// current message.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(message);
			// The back key can cancel the spinner, but a touch outside it cannot.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			try {
				// show() throws this when the activity's window token is no longer valid; the
				// spinner is then simply not shown.
				progressDialog.show();
			} catch (final WindowManager.BadTokenException e) {
				// 表示できない場合は無視する
			}
		}
	}

	/**
	 * 通常利用されるButtonのクリックイベントを処理します。 onCreateから直接呼ばれ、android:onClickの設定で呼ばれます。
	 *
	 * @param button クリックされたbutton View
	 */
	public void onButton(final View button) {
		// Only the short back button is handled, and it closes the screen with RESULT_CANCELED.
		if (button.getId() == R.id.short_button_back) {
			finishWithResult(RESULT_CANCELED);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// webView may already be null here if it was released.
		WebNavigationHelper.handleActivityResult(webView, requestCode, resultCode, data);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.webFReloadButton:
			// 更新ボタン
			reloadPage();
			break;
		// The boolean from handleBackPress is ignored, so unlike the back key this button never
		// closes the screen.
		case R.id.webFBackButton:
			// 戻るボタン
			handleBackPress();
			break;
		// The forward button is re-enabled or greyed out according to whether the history can
		// still go forward at the moment of the tap.
		case R.id.webFForWardButton:
			// 進むボタン
			if (canGoForward()) {
				enableButton(forwardButton);
				webView.goForward();
			} else {
				disableButton(forwardButton);
			}
			break;
		// Asks for confirmation. "Yes" opens the WebView's current URL in an external ACTION_VIEW
		// activity, and "No" does nothing.
		case R.id.webFActionButton:
			// ブラウザで開く
			AlertDialogHelper.showTwoButtonDialog(this, "",
					getResources().getString(R.string.message_id_i_100_01),
					getResources().getString(R.string.dialog_button_no),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							return;
						}
					}, getResources().getString(R.string.dialog_button_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								/**
								 * インテントを生成し、ブロウザを起動する
								 */
								final Intent intent2 = new Intent(Intent.ACTION_VIEW,
										Uri.parse(webView.getUrl()));
								// SINGLE_TOP lets an activity already on top of the stack receive
								// the intent instead of a new instance being created.
								intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent2);
							}
						}, new DialogInterface.OnDismissListener() {
							public void onDismiss(final DialogInterface dialog) {
							}
						}, true);
			break;
		default:
			break;
		}
	}

	/*
	 * 以下、Lifecycleメソッド
	 */
	/** {@inheritDoc} */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Uses the same sizing as the tablet branch in onCreate. For example, a 1280x800 display
		// gives an 800x800 centred layout, while 800x1280 gives 800 wide by 1280 tall.
		super.onConfigurationChanged(newConfig);
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		screenWidth = Math.min(screenWidth, screenHeight);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		findViewById(R.id.webMainLayout).setLayoutParams(params);
		return;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// WebNavigationHelper gets the back key first. Then handleBackPress() runs, and if it has
		// nothing to do, the screen closes with RESULT_CANCELED. The back key is always consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (WebNavigationHelper.consumeBack(webView)) {
				return true;
			}
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A false result means there is no history to handle, so the back key closes the
				// screen as cancelled.
				if (!handleBackPress()) {
					finishWithResult(RESULT_CANCELED);
				}
				return true;
		}
		// Every key other than back gets the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.asp_login_webview);

		WebNavigationHelper.initWebSession();
		final ShufooAspApp app = ShufooAspApp.getInstance();

		// onStart compares this class name with activityClass to decide whether to mark the app as
		// in the foreground.
		app.activityClass = LoginWebActivity.class;

		// 表示ボタンのID
		actionButton = (ImageView) findViewById(R.id.webFActionButton);
		errorBackground = findViewById(R.id.error_background);

		// 端末判断
		if (PermissionUtils.isTablet(self)) {
			// On tablets the main layout's width is capped at the shorter side and the layout is
			// centred. Other devices are locked to portrait instead.
			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display disp = wm.getDefaultDisplay();
			screenWidth = disp.getWidth();
			screenHeight = disp.getHeight();
			screenWidth = Math.min(screenWidth, screenHeight);
			final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
			params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			findViewById(R.id.webMainLayout).setLayoutParams(params2);
		} else {
			//スマートフォンでは画面を縦向きに固定
			self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		/**
		 * 隠しているタイトルバー位置のheader/footerレイアウトのviewを取得 Intentの情報で表示制御
		 */
		if (getIntent().getBooleanExtra("INTENT_EXTRA_KEY_HIDE_HEADER", false)) {
			// The footer flag is handled the same way as the header flag.
			findViewById(R.id.webHeader).setVisibility(View.GONE);
		}
		if (getIntent().getBooleanExtra("INTENT_EXTRA_KEY_HIDE_FOOTER", false)) {
			findViewById(R.id.webFooter).setVisibility(View.GONE);
		}

		// The header is still looked up when hidden, because a GONE view remains in the hierarchy.
		final View headerView = findViewById(R.id.webHeader);
		// 履歴用表示用titleView
		titleView = ((TextView) headerView.findViewById(R.id.headTitle));

		// 戻るボタン
		backButton = (ImageView) findViewById(R.id.webFBackButton);
		// 進むボタン
		forwardButton = (ImageView) findViewById(R.id.webFForWardButton);
		// 更新ボタン
		reloadButton = (ImageView) findViewById(R.id.webFReloadButton);

		// At start only reload is active. Back and forward are updated after each finished page,
		// and the action button only when DefaultLocation.actionButtonEnabled is set.
		disableButton(backButton);
		disableButton(forwardButton);
		enableButton(reloadButton);
		disableButton(actionButton);

		// 画面オフにさせない
		PermissionUtils.setKeepScreenOn(this, true);

		// clearCache here together with LOAD_NO_CACHE below makes pages come from the network
		// rather than from a stored copy.
		webView = (WebView) findViewById(R.id.login_web_view);

		// キャッシュ
		webView.clearCache(true);

		// The client keeps references to this activity and this WebView, and its timer is
		// cancelled in onDestroy.
		webViewClient = new LoginWebViewClient(self, webView);
		webView.setWebViewClient(webViewClient);

		// Webclientの設定
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// Location is allowed only for the start page's host, with retain=false, so the
				// decision is not stored.
				final String startUrl = getStartUrl();
				// Only hosts are compared, so an origin with the same host but a different scheme
				// or port is still allowed. A null start URL or origin leads to a denial.
				final String startHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
				final boolean allowed = startHost != null && origin != null
						&& startHost.equals(Uri.parse(origin).getHost());
				callback.invoke(origin, allowed, false);
			}
		});

		// Scrollbarを重ねる
		webView.setVerticalScrollbarOverlay(true);

		final WebSettings settings = webView.getSettings();
		// 有効化
		settings.setJavaScriptEnabled(true);
		// Geolocation requests from pages reach the prompt handler above only when this setting is
		// enabled.
		settings.setGeolocationEnabled(true);
		settings.setBuiltInZoomControls(true);
		// 画面内に収まるように調整
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// プラグインを有効化
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// LoginLogicから共通ユーザーエージェントを取得します。
		settings.setUserAgentString(LoginLogic.getInstance().buildUserAgent(settings.getUserAgentString()));

		// webview 文字サイズ設定
		settings.setTextZoom(100);

		// The first load runs only after both clients and all settings are in place, so the first
		// page already gets these callbacks and settings.
		restartLoading();

		ShufooAspApp.getInstance().trackScreenById(R.string.screen_login);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Any exception here, such as a null activityClass, closes the screen.
			if (this.getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
				AppLifecycle.setForeground(ShufooAspApp.getInstance(), true);
			}
		} catch (final Exception e) {
			finish();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onStop() {
		super.onStop();
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		setVisible(false);
		// When finishWithResult already released the WebView this call does nothing. The client's
		// timer is still cancelled through the separately held webViewClient.
		releaseWebView();
		super.onDestroy();
		removeDialog(0);
		PermissionUtils.recycleView(findViewById(R.id.rootLoginWebView));
		if (webViewClient != null) {
			webViewClient.cancelTimer();
		}
	}

	/**
	 * ページを再読み込みします.
	 */
	private void reloadPage() {
		// With history to return to, the current page is reloaded. Only with no back history does
		// it start over from the start URL and clear the history once that load ends.
		if (isPreviousPageStart()) {
			enableButton(backButton);
			webView.reload();
		} else if (canGoBack()) {
			enableButton(backButton);
			webView.reload();
		} else {
			restartLoading();
			// レイアウト制御
			clearHistoryPending = true;
			disableButton(backButton);
		}
	}

	/**
	 * Page client that links the WebView's loading events to this activity's spinner, footer
	 * buttons, title and result code; it calls startTimer when a page other than the start page
	 * begins loading and stopTimer when any page finishes.
	 */
	public class LoginWebViewClient extends TimeoutWebViewClient {
		/** 未送信の FormResubmission 確認ダイアログの Message. */
		private Message pendingMessage;

		/**
		 * コンストラクタ.
		 *
		 * @param activity TimeoutWebViewClient の引数に渡すActivity
		 * @param webView TimeoutWebViewClient の引数に渡すWebView
		 */
		public LoginWebViewClient(final Activity activity, final WebView webView) {
			super(activity, webView);
		}

		/** {@inheritDoc} */
		@Override
		public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
			// On the first call the resend message is sent right away if present. If resend is
			// null, dontResend is kept. On the next call that kept message is sent and cleared,
			// and the new ones are handled the same way.
			showProgress(getString(R.string.message_reading));
			// 保留中のメッセージがあればそれを送信する
			if (pendingMessage != null) {
				// The spinner shown above is dismissed in onPageFinished.
				pendingMessage.sendToTarget();
				pendingMessage = null;
			}
			pendingMessage = dontResend;
			if (resend != null) {
				resend.sendToTarget();
				pendingMessage = null;
			}
		}

		/** {@inheritDoc} */
		@Override
		public void onPageFinished(final WebView view, final String url) {
			// The flag is reset first, so only the first page finished after a restart clears the
			// history. canGoBack below is then false and back is greyed out.
			if (clearHistoryPending) {
				clearHistoryPending = false;
				webView.clearHistory();
			}
			dismissProgress();
			if (canGoBack()) {
				enableButton(backButton);
			} else {
				disableButton(backButton);
			}

			if (canGoForward()) {
				enableButton(forwardButton);
			} else {
				disableButton(forwardButton);
			}

			// 「about:blank」の場合は履歴を消し、戻るボタンを無効にして再読み込みする。
			if (url.equals("about:blank")) {
				// The start page is loaded again in place of a blank page, with history cleared so
				// back cannot return to the blank entry.
				webView.clearHistory();
				disableButton(backButton);
				restartLoading();
			}

			// 表示ボタン活性化
			if (DefaultLocation.actionButtonEnabled){
				// This is an equality test, unlike the substring checks elsewhere, so the action
				// button is disabled only when the URL is exactly the pattern string.
				if (url.equals(getStartUrlPattern())) {
					disableButton(actionButton);
				}else{
					enableButton(actionButton);
				}
			}

			// Runs for every finished page, including start-page loads that did not start a timer.
			stopTimer();

			String title;
			// Once onReceivedError has made errorBackground visible, this class does not hide it
			// again, so later pages also get the error title.
			boolean visibleErrorBK = errorBackground.getVisibility() == View.VISIBLE;
			if (visibleErrorBK){
				title = getResources().getString(R.string.load_page_error_title);
			}else{
				title = webView.getTitle();
			}
			titleView.setText(title);
		}

		/** {@inheritDoc} */
		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

			// Loads of the start page show no spinner and start no timer. For example, reloading
			// the start URL shows neither, while any other page shows both.
			if (!url.contains(getStartUrlPattern())) {
				showProgress(getString(R.string.message_reading));
				startTimer();
			}
		}

		/** {@inheritDoc} */
		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loading stops and history is cleared, and the alert's only button closes the screen
			// as cancelled.
			webView.stopLoading();
			view.clearHistory();
			errorBackground.setVisibility(View.VISIBLE);
			// ダイアログを表示し、ボタン押下で画面を閉じる
			AlertDialogHelper.showAlert(self, "", R.string.message_login_network_non,
					R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							finishWithResult(RESULT_CANCELED);
						}
					});
		}

		/** {@inheritDoc} */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Handlers are tried in a fixed order, and the first one returning true consumes the
			// URL. Returning false at the end lets the WebView load it itself.
			if (RequestHeaderBridge.interceptRequestHeaderUrl(self, webView, url)) {
				return true;
			}

			if (UrlFilter.isBlocked(url)) {
				return true;
			}

			if (DeepLinkHandler.handle(self, url)) {
				return true;
			}

			// Whatever result LoginLogic passes to onResult becomes this activity's result code
			// through finishWithResult.
			if (!TextUtils.isEmpty(url) && LoginLogic.getInstance().isInternalUrl(url)) {

				final LoginWebActivity activity = self;
				LoginLogic.getInstance().handleLoginUrl(activity, view, url, new BaseLogic.ResultCallback() {

					@Override
					public void onResult(final int result) {
						finishWithResult(result);
						return;
					}

				} // end Callback
				);

				return true;
			}

			// This scheme closes the screen without calling setResult, so unless a code was set
			// earlier the caller receives RESULT_CANCELED.
			if (url.startsWith("exampleback://")) {
				releaseWebViewNow();
				finish();
				return true;
			} else if (ExternalUrlHandler.handleExternal(self,
					url)) {
				return true;
			} else if (LoginLogic.getInstance().handleUrl(LoginWebActivity.this, webView, url)) {
				return true;
			}

			return false;
		}

		@Override
		public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
			// HTTP authentication challenges are handed to LoginLogic.
			LoginLogic.getInstance().handleHttpAuth(view, handler, host, realm);
		}
	}

}
