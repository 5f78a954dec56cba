/*
 * Sets up the push SDK and its inbox, keeps the AUTH_KEY user attribute matched to AppState's
 * login status, and handles custom-scheme URLs that web pages load in a WebView to finish login,
 * registration, member-info updates and logout. Each URL payload is split on a delimiter, and the
 * results go into saveLoginInfo, FavoriteStore or resultMessage. They are then shown through
 * dialogs, activity finishes or a ResultCallback. One shared instance, from getInstance, holds
 * resultMessage: decodeResultMessage writes it and the FavoriteTask completion handlers read it.
 * initialize casts its context to Application, so it must be given the application context.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import co.ralbevio.mobile.push.sdk.api.MceApplication;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.api.SdkInitLifecycleCallbacks;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;
import co.ralbevio.mobile.push.sdk.plugin.inbox.InboxPlugin;
import co.ralbevio.mobile.push.sdk.plugin.inbox.RichContent;
import co.ralbevio.mobile.push.sdk.plugin.inbox.RichInboxActivity;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.co.izumi.app.chirashi.android.R;

import lib.shufoo.net.api.listener.RetrofitBasicListener;

import org.json.JSONObject;

import dravivik.LaunchActivity;
import dravivik.ShufooAspApp;
import dravivik.WebViewActivity;
import dravivik.view.component.FooterButton;

/**
 * アプリのログイン関連のロジックを提供する
 *
 */
public class LoginLogic extends BaseLogic {
	/** ユーザ情報削除時にクリア対象となるキー一覧 */
	public static final String[] userDataKeys = {"key_asp_new_coid_izumi",
			"key_asp_credit_card_registered_izumi", "key_asp_auth_token_izumi",
			"key_asp_refresh_token_izumi"};

	/** ログイン情報削除時にクリア対象となるキー一覧 */
	public static final String[] authKeys = {"key_asp_new_coid_izumi",
			"key_asp_auth_token_izumi", "key_asp_refresh_token_izumi"};

	public String resultMessage;
	/**
	 * One tracker is reused by every call to registerLifecycleCallbacks, so unregistering removes
	 * the same object that an earlier call registered.
	 */
	public static ActivityLifecycleTracker lifecycleCallbacks;

	/**
	 * インスタンスを取得する。
	 *
	 * @return このロジッククラスのインスタンス
	 */
	public static LoginLogic getInstance() {
		// Lazily creates the shared instance in the field inherited from BaseLogic. The cast
		// throws ClassCastException if that field already holds another BaseLogic subclass.
		if (instance == null) {
			instance = new LoginLogic();
		}
		return (LoginLogic) instance;
	}

	/**
	 * PushSDKを初期化する
	 *
	 * @param application アプリケーションインスタンス
	 */
	public static void initSdk(Application application) {
		// Builds the configuration from the app key in DefaultLocation and starts the SDK with it.
		// Only after that are the notification look and the inbox control set, through the SDK
		// clients.
		MceSdkConfiguration configuration = new MceSdkConfiguration(DefaultLocation.MCE_APP_KEY);

		configuration.setMessagingService(MceSdkConfiguration.MessagingService.fcm);

		configuration.setBaseUrl("https://mobile-sdk-lib-ap-2.brilliantcollector.com/3.0");

		configuration.setInvalidateExistingUser(false);
		configuration.setAutoReinitialize(true);
		configuration.setSessionsEnabled(true);
		configuration.setSessionTimeout(20);
		configuration.setMetricTimeInterval(3);
		configuration.setGroupNotificationsByAttribution(false);
		configuration.setLogLevel(DefaultLocation.MCE_LOG_LEVEL);
		configuration.setLogFile(false);
		configuration.setUseInMemoryImageCache(true);
		configuration.setUseFileImageCache(true);
		configuration.setInMemoryImageCacheCapacityInMB(20);
		configuration.setFileImageCacheCapacityInMB(100);

		//Location configuration settings
		configuration.getLocationConfiguration().getRequestConfiguration().setInterval(5);
		configuration.getLocationConfiguration().getRequestConfiguration()
				.setFastestInterval(1);
		configuration.getLocationConfiguration().getRequestConfiguration()
				.setSmallestDisplacement(100);

		//LocationRequest.PRIORITY_HIGH_ACCURACY
		configuration.getLocationConfiguration().getRequestConfiguration()
				.setPriority(100);
		configuration.getLocationConfiguration().getSyncConfiguration().setSyncInterval(300);
		configuration.getLocationConfiguration().getSyncConfiguration().setSyncRadius(100000);
		configuration.getLocationConfiguration().getSyncConfiguration()
				.setLocationResponsiveness(300);
		configuration.getLocationConfiguration().getSyncConfiguration()
				.setMinLocationsForSearch(1);
		configuration.getLocationConfiguration().getSyncConfiguration()
				.setMaxLocationsForSearch(20);

		// Of these lifecycle hooks only onStart does anything: it pushes the current AUTH_KEY
		// state once the SDK starts. The other hooks are empty.
		MceApplication.init(application, configuration, new SdkInitLifecycleCallbacks()
		{
			// SDK開始時
			@Override
			public void onStart(MceSdkConfiguration config) {
				sendAuthKeyAttribute();
			}

			@Override
			public void onSdkReinitializeNeeded(Context context) {
			}

			@Override
			public void handleMetadata(Bundle bundle) {
			}

			@Override
			public void onPluginActionLoad(JSONObject jsonObject) {
			}

			@Override
			public void onPluginMessageProcessorLoad(JSONObject jsonObject) {
			}

			@Override
			public void onPluginNotificationTypeLoad(JSONObject jsonObject) {
			}
		});

		// 通知関連設定
		NotificationsPreference pref = MceSdk.getNotificationsClient().getNotificationsPreference();
		pref.setIcon(application, R.drawable.push_icon);  //プッシュの小アイコン
		pref.setLargeIcon(application, R.drawable.icon);  //プッシュの大アイコン
		pref.setSoundEnabled(application, true);       // サウンドの有効
		pref.setVibrateEnabled(application, true);     // バイブの有効
		pref.setVibrationPattern(application, new long[]{0, 200, 100, 200, 100, 200});

		// From here on, inbox sort order, expiry filtering and message storage are decided by
		// InboxControlImpl.
		InboxPlugin.setInboxControl(new InboxControlImpl());
	}

	/**
	 * Matches AUTH_KEY to the login state. When logged in, it uploads AppState's auth value. When
	 * logged out, it uploads an empty value and deletes the attribute 1000 ms later. While the
	 * registration has no user id yet, it returns without sending anything.
	 */
	public static void sendAuthKeyAttribute() {
		String userId = MceSdk.getRegistrationClient().getRegistrationDetails(ShufooAspApp.getInstance()).getUserId();
		if (userId == null) {
			// SDKの登録が完了していない場合
			return;
		}
		Logger.d("ACOUSTIC.MCE", "WCA User ID=" + userId);

		// ログイン済みならば、AUTH_KEYをユーザーデータとしてアップロード
		if (AppState.getInstance().isLoggedIn()) {
			setStringAttribute(getAuthKeyName(), AppState.getInstance().getAuth());
		} else {
			// 未ログインの場合は空値を登録し、1秒後に削除する
			setStringAttribute(getAuthKeyName(), "");

			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread; otherwise the constructor throws.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					removeAuthKey(getAuthKeyName());
				}
			}, 1000L);
		}
	}

	/**
	 * Unregistering first means the tracker is never registered twice, even when initialize runs
	 * more than once.
	 */
	public static void registerLifecycleCallbacks() {
		if (lifecycleCallbacks == null) {
			lifecycleCallbacks = new ActivityLifecycleTracker();
		}
		ShufooAspApp.getInstance().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		ShufooAspApp.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/**
	 * マーケティングオートメーション field に情報を設定する。
	 *
	 * @param attributeId	attributeId フィールド名
	 * @param stringValue	stringValue フィールド値
	 */
	public static void setStringAttribute(String attributeId, String stringValue) {
		// Wraps one attribute in a one-element list for the queued attributes client. Any
		// exception is logged and swallowed, so callers get no sign of failure.
		StringAttribute stringAttribute = new StringAttribute(attributeId, stringValue);
		ArrayList<Attribute> attributes = new ArrayList<Attribute>(1);
		attributes.add(stringAttribute);
		try {
			MceSdk.getQueuedAttributesClient().updateUserAttributes(ShufooAspApp.getInstance(), attributes);
		} catch (Exception e) {
			DebugLog2.logThrowable(e);
		}
	}

	/**
	 * マーケティングオートメーション field の情報を削除する。
	 *
	 * @param attributeId	attributeId フィールド名
	 */
	public static void removeAttribute(String attributeId) {
		// Deletion counterpart of setStringAttribute; failures are only logged.
		ArrayList<String> attributes = new ArrayList<String>(1);
		attributes.add(attributeId);
		try {
			MceSdk.getQueuedAttributesClient().deleteUserAttributes(ShufooAspApp.getInstance(), attributes);
		} catch (Exception e) {
			DebugLog2.logThrowable(e);
		}
	}

	/**
	 * AUTH_KEY フィールドの情報を削除する。
	 *
	 * @param attributeId	attributeId フィールド名
	 */
	public static void removeAuthKey(String attributeId) {
		removeAttribute(attributeId);
	}

	/**
	 * Single source of the attribute name, so uploads and deletions always target the same field.
	 */
	public static String getAuthKeyName() {
		return "AUTH_KEY";
	}

	/**
	 * 必要な初期化処理を行う。
	 */
	public static void initialize(Context context) {
		// Order: base setup, then lifecycle tracking, SDK start and the notification channel. The
		// Application cast throws ClassCastException if an Activity context is passed.
		DebugLog2.logMessage("_init_ LoginLogic init() 000");

		BaseLogic.initialize(context);

		LoginLogic.registerLifecycleCallbacks();

		// PushSDK 初期化処理
		LoginLogic.initSdk((Application) context);

		createNotificationChannel2(context);
	}

	/**
	 * On Android 8 and above, creates the high-importance push channel the first time only; later
	 * calls find it registered and skip creation. Older versions have no channels, so it returns
	 * at once.
	 */
	public static void createNotificationChannel2(Context context) {
		// Android 8 以上の場合のみ
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		String id = context.getString(R.string.channel_id_ibm_ma_simple_push);
		NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (m == null) {
			Logger.e("LoginLogic", "createNotificationChannel() NotificationManager is null.");
			return;
		}

		// チャネルが未登録の場合のみ登録する
		if (m.getNotificationChannel(id) == null) {
			String name = context.getString(R.string.channel_name_ibm_ma_simple_push);

			NotificationChannel c = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
			// The SDK is given the channel id only when this call creates the channel; if the
			// channel already exists, this line is skipped.
			MceSdk.getNotificationsClient().getNotificationsPreference().setNotificationChannelId(context, id);

			// Register the channel with the system
			m.createNotificationChannel(c);
		}
	}

	/**
	 * PushSDK の InboxControl 実装。
	 */
	public static class InboxControlImpl implements InboxPlugin.InboxControl {
		/**
		 * Set by the static block. It stays null if loading RichInboxActivity fails, and
		 * getRichInboxActivityClass then returns null.
		 */
		public static Class richInboxActivityClass;

		static {
			// Catching Throwable also covers class-loading errors such as NoClassDefFoundError,
			// which are Errors, not Exceptions.
			try {
				int iddd = RichInboxActivity.a;
				richInboxActivityClass = RichInboxActivity.class;
			} catch (Throwable t) {
				Logger.w("acoustic", "Failed to load inbox activity class");
			}
		}

		@Override
		public Class getRichInboxActivityClass() {
			return richInboxActivityClass;
		}

		@Override
		public boolean isMessagesSortAscending() {
			// false asks the SDK for descending message order.
			return false;
		}

		@Override
		public boolean shouldFetchMessageFromAlert(String alertCorrelationId, String prefetchedMessage) {
			// Message bodies are never fetched from an alert, whatever was prefetched.
			return false;
		}

		@Override
		public boolean shouldDisplayInboxMessage(RichContent richContent) {
			// Expired rich content is kept out of the inbox display.
			return !richContent.getIsExpired();
		}

		@Override
		public RichContent processMessageBeforeDbStorage(RichContent richContent) {
			// Content is stored unchanged and nothing happens after storage.
			return richContent;
		}

		@Override
		public void messageAddedToDbStorage(RichContent richContent) {
		}
	}

	public GuestPage createGuestPage() {
		// ログイン済みの場合はnullを返す
		if (AppState.getInstance().isLoggedIn()) {
			return null;
		}

		// 未ログインの場合、GuestPageを返す
		return new GuestPage();
	}

	/**
	 * Favorites live in separate tables by login state, so logging in or out changes which table
	 * callers read and write.
	 */
	public String getFavoriteTable() {
		if (AppState.getInstance().isLoggedIn()) {
			return "FavoriteExTable";
		} else {
			return "FavoriteTable";
		}
	}

	/**
	 * Changes views only when logged in; in the guest state each view keeps its layout visibility.
	 * INVISIBLE keeps the view's space, so the status and star views hold their place, while GONE
	 * collapses the cache-clear row. Ids not listed are left alone.
	 */
	public void applyViewVisibility(View v) {
		// 未ログインの場合はViewを変更しない
		if (!AppState.getInstance().isLoggedIn()) {
			return;
		}

		// ログイン済みの場合はViewによって表示・非表示を行う
		switch (v.getId()) {
		case R.id.layoutPushNotificationSetting:
		case R.id.layoutMemberInfo:
		case R.id.layoutYoumeKidsClub:
		case R.id.layoutCreditDetail:
		case R.id.layoutAnatadakeHistory:
			v.setVisibility(View.VISIBLE);
			break;
		case R.id.statusSwitching:
		case R.id.mapStarview:
		case R.id.starview:
			v.setVisibility(View.INVISIBLE);
			break;
		case R.id.layoutCacheClear:
			v.setVisibility(View.GONE);
			break;
		case R.id.creditDetailDivider:
		case R.id.anatadakeHistoryDivider:
		case R.id.memberInfoDivider:
		case R.id.youmeKidsClubDivider:
		case R.id.pushNotificationSettingDivider:
			v.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Always swaps footer buttons 2 and 6 to their logged-in drawables. The activity must contain
	 * both ids, or the casts yield null and the calls throw.
	 */
	public void updateFooterButtons(LaunchActivity activity) {
		FooterButton fb;

		fb = (FooterButton) activity.findViewById(R.id.footer_button_2);
		fb.setDrawableImage(R.drawable.ft_button_selecter_1_ex);

		fb = (FooterButton) activity.findViewById(R.id.footer_button_6);
		fb.setDrawableImage(R.drawable.ft_button_selecter_4_ex);
	}

	/**
	 * WebView用のユーザーエージェントを作成する。
	 *
	 * @param userAgent WebViewのユーザーエージェント
	 * @return アプリ情報を付加したユーザーエージェント
	 */
	public String buildUserAgent(String userAgent) {
		// Appends the app's part after the WebView's user agent with one space between them, e.g.
		// "Mozilla/5.0 (...)" becomes "Mozilla/5.0 (...) " followed by the app part.
		return userAgent + " " + NetworkUtils.buildUserAgent();
	}

	/**
	 * Fixed order, read from AppState at call time: index 0 is auth, 1 is auth time, 2 is members
	 * number.
	 */
	public Object[] getAuthInfo() {
		return new Object[] {AppState.getInstance().getAuth(),
				AppState.getInstance().getAuthTime(),
				AppState.getInstance().getMembersNo()};
	}

	/**
	 * WebView上のURLを処理する。
	 *
	 * @param c Activityインスタンス
	 * @param view WebView
	 * @param url URL
	 * @return URLをアプリ側で処理した場合true
	 */
	public boolean handleUrl(final Activity c, final WebView view,
			final String url) {
		if (url.startsWith("market")) {
			// Google Play
			ExternalUrlHandler.openUrl(appContext, url);
			return true;
		} else if (url.contains("youme://")) {
			decodeResultMessage(url);
			return true;
		} else if (url.startsWith("izumishufooupdatemembersinfo://") ||
				url.startsWith("izumishufooupdatepass://")) {
			String prefix;
			if (url.startsWith("izumishufooupdatemembersinfo://")) {
				prefix = "izumishufooupdatemembersinfo://";
			} else {
				prefix = "izumishufooupdatepass://";
				// Only the password-update callback resets the password change flag, to "0".
				AppState.getInstance().setPasswordChangeFlag("0");
			}
			// If decoding fails, params stays "" and split gives [""]. resultCode is then "", so
			// the error dialog is shown.
			String params = "";
			try {
				params = URLDecoder.decode(url.substring(prefix.length()), "utf-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog2.logThrowable(e);
			}
			// Payload is "_"-separated: item[0] is the result code and item[2] the favorites data;
			// item[1] is not read. For example, "00_X_Y" succeeds and saves Y.
			String[] item = params.split(Pattern.quote("_"));
			final String resultCode = item[0];
			if (!"00".equals(resultCode)) {
				AlertDialogHelper.showAlert(c, null, c.getString(R.string.message_members_info_error, resultCode),
						R.string.dialog_button_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								c.finish();

							}
						});
				return true;
			}

			// Favorites are cleared on every success, even without a third field, which then
			// leaves the store empty.
			FavoriteStore.clear();

			if (item.length >= 3) {
				FavoriteStore.saveFavorites(item[2]);
			}

			new FavoriteTask() {
				@Override
				public void onFinished(Exception ex) {
					AlertDialogHelper.showAlert(c, null, LoginLogic.resultMessageOf(LoginLogic.this),
						R.string.dialog_button_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								c.setResult(Activity.RESULT_OK);
								c.finish();
							}
						});
				}
			}.execute(appContext);
			resultMessage = null;
			notifyWebViewResult(view);
			return true;
		} else if (url.startsWith("izumishufooforcedlogout://")) {
			//　強制ログアウト
			if (!AppState.getInstance().isLoggedIn()) {
				// 未ログインの場合は何もしない
				return true;
			}
			// Forced logout is ignored for guests but still returns true. Unlike plain logout, it
			// shows a fixed completion string and does not ask the page for a message.
			LoginLogic.getInstance().logout();

			new FavoriteTask() {

				@Override
				public void onFinished(Exception ex) {
					AlertDialogHelper.showAlert(c, null, c.getString(R.string.message_logout_completed), R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// TOPに遷移する。
									Intent intent = new Intent(c, LaunchActivity.class);
									intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
									c.startActivity(intent);

									c.setResult(Activity.RESULT_OK);
									c.finish();
								}
							});
				}
			}.execute(appContext);
			return true;
		} else if (url.startsWith("izumishufoologout://")) {
			// ログアウト
			LoginLogic.getInstance().logout();

			// Plain logout runs whatever the login state. It shows the page-supplied message, got
			// through the same clear-then-notifyWebViewResult steps as the member-info path.
			new FavoriteTask() {
				@Override
				public void onFinished(Exception ex) {
					AlertDialogHelper.showAlert(c, null, resultMessageOf(LoginLogic.this), R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// TOPに遷移する。
									Intent intent = new Intent(c, LaunchActivity.class);
									intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
									c.startActivity(intent);

									c.setResult(Activity.RESULT_OK);
									c.finish();
								}
							});
				}
			}.execute(appContext);
			resultMessage = null;
			notifyWebViewResult(view);
			return true;
		}
		return false;
	}

	/**
	 * ログインhtmlのURL文字列を処理する。
	 *
	 * @param c Activityインスタンス
	 * @param view WebView
	 * @param url URL文字列
	 * @param callback ログイン結果を受け取るコールバック
	 */
	public void handleLoginUrl(final Activity c, final WebView view,
			final String url, final ResultCallback callback) {
		// After decoding the message, runs FavoriteTask. On success it uploads AUTH_KEY and
		// reports RESULT_OK once the dialog closes; on failure it clears the session, records a
		// login error and reports RESULT_OK at once. Callers tell the outcomes apart by the error
		// result, not the code.
		if (url.contains("youme://")) {
			decodeResultMessage(url);
			new FavoriteTask() {
				@Override
				public void onFinished(Exception ex) {
					if (ex == null) {
						setUserAttribute(getAuthKeyName(), AppState.getInstance().getAuth());
						AlertDialogHelper.showAlert(c, null, resultMessageOf(LoginLogic.this), R.string
								.dialog_button_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.onResult(Activity.RESULT_OK);
							}
						});
					} else {
						LoginLogic.this.clearSession();
						LoginLogic.this.setErrorResult("00", getAppContext().getString(R
								.string.message_login_error));
						callback.onResult(Activity.RESULT_OK);
					}
				}
			}.execute(appContext);
			return;
		}

		// Drops a fixed 17-character prefix; a shorter URL makes substring throw.
		String strings = url.substring(17);
		try {
			strings = URLDecoder.decode(strings, "utf-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog2.logThrowable(e);
			setErrorResult("", appContext.getString(R.string.message_login_error));
			callback.onResult(Activity.RESULT_OK);
			return;
		}

		// A trailing "#" is trimmed so it doesn't stay on the last field after splitting.
		if (strings.endsWith("#")) {
			strings = strings.substring(0, strings.length() - 1);
		}
		// "|"-separated: code|auth|authTime|membersNo|pageName|nextUrl|favorites. When the code is
		// not "00", field 1 is the error text instead, e.g. "12|Wrong password" records code 12
		// with that text, and "12" alone uses the default login error.
		String[] str = strings.split(Pattern.quote("|"));
		String code = str[0];

		if (!"00".equals(code)) {
			String message = "";
			if (str.length >= 2) {
				message = str[1];
			}

			if (TextUtils.isEmpty(message)) {
				message = appContext.getString(R.string.message_login_error);
			}
			setErrorResult(code, message);
			callback.onResult(Activity.RESULT_OK);
			return;
		}

		String auth = "";
		if (str.length >= 2) {
			auth = str[1];
		}
		String authTime = "";
		if (str.length >= 3) {
			authTime = str[2];
		}
		String membersNo = "";
		if (str.length >= 4) {
			membersNo = str[3];
		}

		// All three of auth, authTime and membersNo must be non-empty. For example, "00|a|t" has
		// no membersNo and falls through to the generic error with code "00".
		if (!TextUtils.isEmpty(auth) && !TextUtils.isEmpty(authTime)
				&& !TextUtils.isEmpty(membersNo)) {
			if (str.length >= 5) {
				ShufooAspApp.getInstance().setPageName(str[4]);
			}
			String nextUrl = "";
			if (str.length >= 6) {
				nextUrl = str[5];
				// "<>" in the next URL is turned back into "_", e.g. "a<>b" becomes "a_b".
				nextUrl = nextUrl.replace("<>", "_");
			}
			// saveLoginInfo clears AppState first, so earlier session values are replaced. The
			// notice values are passed empty and no download task is started.
			saveLoginInfo(c.getApplicationContext(), auth, authTime, membersNo, "", "", false);

			if (str.length >= 7) {
				//ﾛｸﾞｲﾝ時
				FavoriteStore.clear();
				FavoriteStore.saveFavorites(str[6]);
			}

			if (!TextUtils.isEmpty(nextUrl)) {
				// The success path finishes the activity without calling callback; the callback
				// only hears about errors in this branch.
				WebViewActivity.launchForResultWithFlags(c, nextUrl, 3,
						"IZUMI_LOGIN", true, true, true);
			} else {
				Intent intent = new Intent(c, LaunchActivity.class);
				intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
				c.startActivity(intent);
			}
			c.finish();
			return;
		}

		setErrorResult(code, appContext.getString(R.string.message_login_error));
		callback.onResult(Activity.RESULT_OK);
	}

	/**
	 * 会員登録htmlのURL文字列を処理する。
	 *
	 * @param c Activityインスタンス
	 * @param url URL文字列
	 * @param callback 処理結果を受け取るコールバック
	 */
	public void handleRegistrationUrl(final Activity c, final String url,
			final ResultCallback callback) {
		// Drops a fixed 19-character prefix. The payload is "_"-separated:
		// resultCode_favorites_auth_authTime_pageName_currentUrl.
		String strings = url.substring(19);

		try {
			strings = URLDecoder.decode(strings, "utf-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog2.logThrowable(e);
			setErrorResult("", appContext.getString(R.string.message_login_error));
			callback.onResult(Activity.RESULT_OK);
			return;
		}

		String[] item = strings.split(Pattern.quote("_"));
		String resultCode = item[0];

		if (!"00".equals(resultCode)) {
			// The failure dialog's button does nothing, and RESULT_OK is reported at once, without
			// waiting for the dialog.
			AlertDialogHelper.showAlert(c, "", c.getString(R.string.message_registration_failure, resultCode),
					R.string.dialog_button_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			callback.onResult(Activity.RESULT_OK);
			return;
		}

		if (item.length >= 2) {
			FavoriteStore.clear();
			FavoriteStore.saveFavorites(item[1]);
		}

		String auth   = item.length >= 3 ? item[2] : "";
		String authTime = item.length >= 4 ?  item[3] : "";

		if (item.length >= 5) {
			ShufooAspApp.getInstance().setPageName(item[4]);
		}

		if (item.length >= 6) {
			ShufooAspApp.getInstance().setCurrentUrl(item[5]);
		}

		// Fields 2 and 3 go into the noticeApns and noticeAdId slots, so they are saved through
		// FavoriteTask's notice setters. AppState's auth, authTime and membersNo stay empty, and a
		// download FavoriteTask is started.
		saveLoginInfo(c.getApplicationContext(), "", "", "",
				auth, authTime, true);

		Intent intent = new Intent(c, LaunchActivity.class);
		intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
		// Sends the value just stored by setCurrentUrl; with fewer than six fields it is whatever
		// the app held before.
		intent.putExtra("IZUMI_FAMILY_CODE", ShufooAspApp.getInstance().getCurrentUrl());
		c.startActivity(intent);
		c.finish();
	}

	public AppState saveLoginInfo(Context c, String auth, String authTime,
			String membersNo, String noticeApns, String noticeAdId, boolean neededDownloadTask) {
		// Resets AppState, then sets only non-empty arguments, so an empty argument leaves that
		// field cleared rather than unchanged. Every call blanks both tokens and sets login state
		// 1. When neededDownloadTask is true, a FavoriteTask runs and its result is ignored.
		// Returns the shared AppState.
		AppState s = AppState.getInstance();

		s.clear();

		if (!TextUtils.isEmpty(auth)) {
			s.setAuth(auth);
		}

		if (!TextUtils.isEmpty(authTime)) {
			s.setAuthTime(authTime);
		}

		if (!TextUtils.isEmpty(membersNo)) {
			s.setMembersNo(membersNo);
		}

		if (!TextUtils.isEmpty(noticeApns)) {
			FavoriteTask.saveNoticeApns(c, noticeApns);
		}

		if (!TextUtils.isEmpty(noticeAdId)) {
			FavoriteTask.saveNoticeAdId(c, noticeAdId);
		}

		s.setRefreshToken("");
		s.setAccessToken("");
		s.setLoginState(1);

		if (neededDownloadTask) {
			new FavoriteTask() {

				@Override
				public void onFinished(Exception ex) {

				}
			}.execute(c);
		}

		return s;
	}

	/**
	 * Marketing Cloudでの”AUTH_KEY”フィールドを更新します。
	 * @param key　AUTH_KEYフィールド名
	 * @param value　フィールド値
	 */
	public static void setUserAttribute(String key, String value) {
		setStringAttribute(key,value);
	}

	/**
	 * 受け取ったURLがブランド内で処理するURLかどうかを返す。
	 *
	 * @param url URL
	 * @return ブランド内で処理するURLであれば true
	 */
	public boolean isInternalUrl(String url) {
		if (url.startsWith("izumishufootop://") ||
				url.startsWith("youme://")) {
			return true;
		}
		return false;
	}

	/**
	 * 登録しているユーザ情報を削除する。
	 */
	@Override
	public void clearUserData() {
		AppState s = AppState.getInstance();
		// userDataKeys also removes the credit-card flag; clearAuthData's authKeys removes only
		// the id and the tokens.
		s.removeKeys(userDataKeys);
	}

	/**
	 * AppStateクラスに設定されたログイン情報を削除する。
	 */
	@Override
	public void clearAuthData() {
		AppState s = AppState.getInstance();
		s.removeKeys(authKeys);
	}

	/**
	 * サーバへ通知せずにログアウト状態にする。
	 */
	public void logoutLocally() {
		// Drops AUTH_KEY and the session with no server call, then runs the base logout.
		removeAttribute(getAuthKeyName());
		SessionManager.clearSession();
		super.logout();
	}

	/**
	 * ログアウトを行う。
	 */
	@Override
	public void logout() {
		// Marketing Cloud情報のクリア
		deleteAttribute(getAuthKeyName());

		SessionManager.clearSession();
		// The request takes its arguments from AppState here, before super.logout runs. Its
		// success and failure callbacks are empty, so the result is never checked.
		String sendid = MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext());
		final AppState s = AppState.getInstance();
		ApiRequests.logout(sendid, s.getAuth(), s.getAuthToken(),
				s.getRef(),
				new RetrofitBasicListener<Object>() {
			@Override
			public void onSuccess(Object ret) {
			}

			@Override
			public void onFailure(String code, int status,
					Throwable errorThrowable) {
			}
		});
		super.logout();
	}

	/**
	 * WebViewActivityへの結果返却
	 */
	public final void notifyWebViewResult(WebView webView) {
		String url = "youme://";
		String javascript = "document.location.href = '" + url
				+
				"' + encodeURI(document.getElementsByName('izumishufooapp:retmsg').item(0).content);";
		webView.evaluateJavascript(javascript, null);
	}

	/**
	 * 結果メッセージをデコードする。
	 */
	public final void decodeResultMessage(String url) {
		try {
			resultMessage = URLDecoder.decode(url.substring(8),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog2.logThrowable(e);
			resultMessage = appContext.getString(R.string.message_task_completed);
		}
	}
	public final String getResultMessage() {
		// Uses the generic completion string while no message has been decoded.
		return resultMessage != null ? resultMessage : appContext.getString(
				R.string.message_task_completed);
	}

	public static Context getAppContext() {
		return appContext;
	}
	public static void deleteAttribute(String key) {
		removeAttribute(key);
	}
	public static String resultMessageOf(LoginLogic loginLogic) {
		return loginLogic.getResultMessage();
	}

	/** お知らせボタンのアイコンを取得する */
	public int getNoticeButtonIcon() {
		// The notice, menu and other icons each have a logged-in and a guest drawable.
		if (AppState.getInstance().isLoggedIn()) {
			return R.drawable.ft_oshirase_button_selecter;
		} else {
			return R.drawable.izumi_oshirase_unlogin;
		}
	}

	/** メニューのアイコンの設定値を取得する */
	public int getNavButtonIcon() {
		if (AppState.getInstance().isLoggedIn()) {
			return R.drawable.ft_button_selecter_4_ex;
		} else {
			return R.drawable.ft_button_selecter_4;
		}
	}

	/** その他のアイコンの設定値を取得する */
	public int getNavOtherIcon() {
		if (AppState.getInstance().isLoggedIn()) {
			return R.drawable.asp_nav_other_on_ex;
		} else {
			return R.drawable.asp_nav_other_on;
		}
	}

	public int getChirashiOffIcon() {
		AppState.getInstance().isLoggedIn();
		// Returns the same drawable in either login state.
		return R.drawable.izumi_chirashi_off;
	}

	public int getChirashiOnIcon() {
		AppState.getInstance().isLoggedIn();
		return R.drawable.izumi_chirashi_on;
	}
}
