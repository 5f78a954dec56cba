/*
 * Hosts a single store web page inside a WebView and reports page starts and finishes to the host
 * activity, which must implement PageListener. onCreateView reads the store URL from the
 * arguments, configures the WebView, installs a chrome client and a page client, and loads the
 * page. The chrome client handles popup windows, full-screen video, storage quota and location
 * prompts. The page client sends external, login and non-HTTP links elsewhere and swaps in an
 * error panel with a reload button when loading fails. The host drives navigation through the
 * null-checked back, forward and reload methods.
 */
package dravivik;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.net.URISyntaxException;

import jp.co.izumi.app.chirashi.android.R;

import unnamed.DebugLog2;
import unnamed.ExternalUrlHandler;
import unnamed.LoginLogic;

/**
 * 店舗ページを表示するWebViewフラグメント
 */
public class WebViewFragment extends Fragment implements View.OnClickListener {

	/**
	 * Webページ読み込み状態通知リスナー
	 */
	public interface PageListener {
		/**
		 * Called from the page client's onPageFinished, only while a listener is attached.
		 */
		void onPageFinished2(WebViewFragment webViewFragment, WebView view,
				String url);

		/**
		 * Called from onPageStarted, before the fragment hides the error panel and shows the
		 * WebView again.
		 */
		void onPageStarted2(WebViewFragment webViewFragment, WebView view,
				String url, Bitmap favicon);
	}

	private WebView webView;
	private PageListener listener;
	private View errorPageBody;
	private Button reloadButton;
	private View customView;
	private RelativeLayout customViewContainer;
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private String intentUrl;
	/**
	 * Last URL passed to the main page client's shouldOverrideUrlLoading; the popup client reloads
	 * it after sending a PDF link to an external viewer.
	 */
	private String pendingUrl;
	private WebChromeClient chromeClient = null;
	private String storeUrl;
	private String storeName;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must implement PageListener, or this cast throws ClassCastException while the
		// fragment attaches.
		listener = (PageListener) activity;
	}

	@Override
	public void onClick(View v) {
		// Only the reload button is registered with this listener, so any other view id is treated
		// as a programming error.
		switch (v.getId()) {
		case R.id.webview_reload_button:
			// Reloading fires onPageStarted again, which hides the error panel and shows the
			// WebView.
			webView.reload();
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * ビュー作成時の処理
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Web画面URLを取得
		Bundle args = getArguments();

		// The fragment cannot work without arguments; STORE_URL is the page that is loaded and
		// STORE_NAME is only stored.
		if (args != null){
			storeUrl = args.getString("STORE_URL");
			storeName = args.getString("STORE_NAME");
		} else {
			throw new UnsupportedOperationException();
		}

		// レイアウトを設定
		View view = inflater.inflate(R.layout.asp_favorite_store_webview,
				container, false);

		// レイアウトからWebViewを取得
		webView = (WebView) view.findViewById(R.id.web_wiew);

		// Combined with LOAD_NO_CACHE below, each page is fetched from the network rather than
		// from the cache.
		webView.clearCache(true);
		webView.setVerticalScrollbarOverlay(true);

			chromeClient = new WebChromeClient() {

				private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);

				@Override
				public boolean onCreateWindow(WebView v, boolean isDialog,
												boolean isUserGesture, Message m) {
					// The popup gets a throwaway WebView whose only job is to capture the first
					// URL it is asked to load and hand it on.
					final WebView targetedWebView = new WebView(v.getContext());
					WebViewClient targetedWebViewClient = new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
																String url) {
							// Destruction is posted rather than done inline, because the popup
							// WebView is still inside its own callback here.
							view.post(view::destroy);
							Uri uri = Uri.parse(url);
							String lastSeg = uri.getLastPathSegment();
							// Matches when "pdf" appears after the first character of the last
							// path segment: "flyer.pdf" gives index 6 and matches, while a segment
							// that is exactly "pdf" gives 0 and does not.
							if (lastSeg != null && lastSeg.lastIndexOf("pdf") > 0) {
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								try {
									startActivity(i);
								} catch (ActivityNotFoundException e) {
									DebugLog2.logThrowable(e);
								}
								// pending URLを読み直す
								webView.loadUrl(pendingUrl);
								// The PDF went to an external viewer and the main WebView was
								// pointed back at pendingUrl.
								return false;
							}
							// 外部リンク処理
							if (ExternalUrlHandler.handleExternal(getActivity(), url)) {
								return true;
							}

							// Non-PDF popup targets open in the main WebView instead of a separate
							// window.
							webView.loadUrl(url);

							return true;
						}

					};
					targetedWebView.setWebViewClient(targetedWebViewClient);
					// WebView supplies the transport in m.obj; sendToTarget must follow setWebView
					// for the popup WebView to be attached.
					WebView.WebViewTransport transport = (WebView.WebViewTransport) m.obj;
					transport.setWebView(targetedWebView);
					m.sendToTarget();
					return true;
				}

				@Override
				public void onHideCustomView() {
					if (customView == null)
						return;

					// Leaving full screen locks the activity to portrait again.
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					customView.setVisibility(View.GONE);
					fullscreenContainer.removeView(customView);
					customView = null;
					fullscreenContainer.setVisibility(View.GONE);
					// Tells WebView the custom view is gone, then restores the page layout as the
					// activity content view.
					customViewCallback.onCustomViewHidden();
					customViewContainer.setVisibility(View.VISIBLE);
					getActivity().setContentView(customViewContainer);
				}

				@Override
				public void onShowCustomView(View view,
												CustomViewCallback callback) {
					// Only one custom view is shown at a time; a second request is dismissed at
					// once through its own callback.
					if (customView != null) {
						callback.onCustomViewHidden();
						return;
					}

					// Unlocks orientation so full-screen video can rotate to landscape.
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

					if(customViewContainer == null){
						// Looked up from the activity once and reused, so onHideCustomView can put
						// the same layout back.
						customViewContainer = (RelativeLayout)getActivity().findViewById(R.id.rootWebView);
					}

					customViewContainer.setVisibility(View.GONE);

					fullscreenContainer = new FrameLayout(getActivity());

					fullscreenContainer.setLayoutParams(layoutParams);
					fullscreenContainer.setBackgroundResource(android.R.color.black);

					view.setLayoutParams(layoutParams);

					fullscreenContainer.addView(view);
					customView = view;
					customViewCallback = callback;
					fullscreenContainer.setVisibility(View.VISIBLE);
					// Replaces the activity's whole content view with a black full-screen frame
					// holding the video view.
					getActivity().setContentView(fullscreenContainer);

				}

				@Override
				public void onExceededDatabaseQuota(String url,
								String databaseIdentifier, long currentQuota,
								long estimatedSize, long totalUsedQuota,
								WebStorage.QuotaUpdater quotaUpdater) {
					// 容量を増やした
					quotaUpdater.updateQuota(5 * 1024 * 1024);
				}

				@Override
				public void onGeolocationPermissionsShowPrompt(
								final String origin, final GeolocationPermissions.Callback callback) {
					if (getActivity() == null) {
						// With no activity the prompt cannot be shown, so the request is denied;
						// the final false means the choice is not remembered.
						callback.invoke(origin, false, false);
						return;
					}
					new AlertDialog.Builder(getActivity())
							.setMessage(origin + " が位置情報の利用を求めています。許可しますか？")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, true, false);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing with back or a tap outside counts as a denial, so
									// each path calls the callback exactly once.
									callback.invoke(origin, false, false);
								}
							})
							.show();
				}

			};
			webView.setWebChromeClient(chromeClient);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true); // HTML5のlocalStorageを利用
		settings.setDatabaseEnabled(true); // HTML5のデータベースを使う
		settings.setGeolocationEnabled(true); // geolocationを利用。
		settings.setBuiltInZoomControls(true); // タッチでズームするか
		settings.setDisplayZoomControls(false); // ズームボタンを表示するか
		settings.setUseWideViewPort(true); // コンテンツ幅に合わせるか
		settings.setLoadWithOverviewMode(true); // 画面に合わせるか
		settings.setPluginState(WebSettings.PluginState.ON); // プラグインを使うか
		settings.setSupportMultipleWindows(true); // 複数ウィンドウを使う
		settings.setJavaScriptCanOpenWindowsAutomatically(true); // JavaScriptからwindow.open()で開いたwebページからポップアップ許可
		// Web SQL databases are kept in the app's private "database" directory.
		settings.setDatabasePath(getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Extends the default user agent string through LoginLogic.
		settings.setUserAgentString(LoginLogic.getInstance().buildUserAgent(settings.getUserAgentString()));

		errorPageBody = view.findViewById(R.id.error_page_body);
		reloadButton = (Button) view.findViewById(R.id.webview_reload_button);

		reloadButton.setOnClickListener(this);

		// The error panel and reload button stay hidden until onReceivedError shows them.
		errorPageBody.setVisibility(View.INVISIBLE);
		reloadButton.setVisibility(View.INVISIBLE);

		/**
		 * Webページの読み込み状態検知
		 *
		 */
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (listener != null) {
					listener.onPageFinished2(WebViewFragment.this, view, url);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded for getStartedUrl, so the host can read the most recently started URL.
				startedUrl = url;
				// ページ読み込み中処理
				if (listener != null) {
					listener.onPageStarted2(WebViewFragment.this, view, url, favicon);
				}

				webView.setVisibility(View.VISIBLE);
				errorPageBody.setVisibility(View.INVISIBLE);
				reloadButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errorPageBody.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.VISIBLE);
				// Hides the failed page behind the error panel; the reload button brings the page
				// back.
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Recorded before any branch, so every intercepted URL becomes the one the popup
				// client falls back to.
				pendingUrl = url;
				// 外部リンク処理
				if (ExternalUrlHandler.handleExternal(getActivity(), url)) {
					return true;
				}
				// Handlers run in order: ExternalUrlHandler, then http(s)
				// stays in the WebView, then LoginLogic. All other schemes go to an ACTION_VIEW
				// intent.
				if (url.startsWith("http") || url.startsWith("https")) {
					return false;
				}

				LoginLogic loginLogic = LoginLogic.getInstance();
				// LoginLogic gets to claim app-specific links before they fall through to an
				// external intent.
				if(loginLogic.handleUrl(getActivity(), webView, url))
					return true;

				// url intent ページの場合は、intent urlを開く
				String useUrl = url;
				// For an intent: URI, the data part is opened if it parses; if parsing fails or
				// there is no data string, the raw URL is used.
				if (url.startsWith("intent")) {
					intentUrl = null;
					try {
						intentUrl = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString();
					} catch (URISyntaxException e) {
						DebugLog2.logThrowable(e);
					}
					useUrl = (intentUrl != null) ? intentUrl : url;
				}

				DebugLog2.logMessage("useUrl:" + useUrl);

				// The WebView stops so that the non-HTTP URL is left to another app through an
				// ACTION_VIEW intent.
				view.stopLoading();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(useUrl));
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(i);
				} catch (Exception e) {
					DebugLog2.logThrowable(e);
				}
				return true;
			}
		});

		ShufooAspApp.getInstance().trackScreen(R.string.screen_webview, this.storeUrl);

		// 以前のWeb表示情報が保持済みであれば、そのデータをWebViewに展開
		if (savedInstanceState != null) {
			// Restores the saved back/forward history before the store URL is loaded.
			webView.restoreState(savedInstanceState);
		}

		// URLを読み込む
		webView.loadUrl(storeUrl);

		return view;
	}

	@Override
	public void onDetach() {
		// Cleared so that late page callbacks after detaching skip the listener.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Assumes onCreateView has run and webView is set.
		webView.saveState(outState);
	}

	/**
	 * WebView進む/戻る制御機能
	 *
	 * @return trueを返却すると操作可能、falseの場合は無効状態
	 */
	public boolean canGoBack() {
		// Returns false before the view has been created, so callers can check navigation at any
		// time.
		if (webView != null) {
			return webView.canGoBack();
		} else {
			return false;
		}
	}

	public boolean canGoForward() {
		if (webView != null) {
			return webView.canGoForward();
		} else {
			return false;
		}
	}

	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	public void goForward() {
		if (webView != null) {
			webView.goForward();
		}
	}

	public void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * Null until the first page starts loading.
	 */
	private String startedUrl = null;

	public String getStartedUrl() {
		return startedUrl;
	}
}
