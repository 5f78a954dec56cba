/*
 * Every public send method builds the same registration from the stored favorite ids and four
 * delivery flags, taking some flags from its arguments and the rest from the default
 * SharedPreferences, and hands them to register. register works on a new thread: it awaits the
 * messaging token and sends one GET. On HTTP 200 it stores the request URL and sets syncedShopIds,
 * which FavoriteSyncChecker compares with the stored ids. The outcome is posted to the main thread
 * for subclasses that override onFinished and onError.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * お気に入り店舗と配信設定をプッシュ配信サーバに登録する。
 * 登録は別スレッドで行い、結果をメインスレッドの onFinished へ返す（成功時は null）。
 * 配信設定は "0"/"1" の文字列で端末に保存する。
 */
public class FavoriteTask {
	/**
	 * Preference keys. Every flag is stored as a String, and the setters use commit, so the write
	 * has finished when they return.
	 */
	public static final String KEY_NOTICE_FLAG = "notice_flag";
	public static final String KEY_MINI_FAVORITE_FLAG = "mini_favorite_flag";
	public static final String KEY_ALL_OSHIRASE_FLAG = "all_oshirase_flag";
	public static final String KEY_OSHIRASE_FLAG = "oshirase_flag";
	public static final String KEY_PUSH_POSTING_MODE = "push_posting_mode";
	public static final String KEY_NOTICE_APNS = "notice_apns";
	public static final String KEY_NOTICE_AD_ID = "notice_ad_id";

	/**
	 * 最後に登録できたお気に入り店舗ID（カンマ区切り）。未登録はnull。
	 */
	public static String syncedShopIds;

	/**
	 * 登録結果
	 *
	 * @param e 失敗時の例外、成功時はnull
	 */
	public void onFinished(Exception e) {
	}

	/**
	 * 登録失敗時のみ onFinished の後に呼ばれる。
	 */
	public void onError(Exception e) {
	}

	/**
	 * 現在のお気に入りと配信設定を登録する。
	 */
	public void execute(Context context) {
		// getOshiraseFlag with type 1 supplies the all-notices flag and with type 2 the
		// shop-notices flag, matching register's parameter order.
		register(context, FavoriteStore.getShopIds(),
				getNoticeFlag(context), getMiniFavoriteFlag(context), getOshiraseFlag(context, 1), getOshiraseFlag(context, 2));
	}

	/**
	 * お気に入りの追加（1）または削除（2）を登録する。端末のお気に入りは呼び出し元が成功後に更新する。
	 */
	public void sendFavoriteRequest(Context context, String shopId, int type) {
		ArrayList<String> ids = FavoriteStore.getShopIds();
		// Any type other than 1 removes. Adding an id that is already present sends it twice, and
		// removing an absent id changes nothing. The local store is not touched here.
		if (type == 1) {
			ids.add(shopId);
		} else {
			ids.remove(shopId);
		}
		register(context, ids,
				getNoticeFlag(context), getMiniFavoriteFlag(context), getOshiraseFlag(context, 1), getOshiraseFlag(context, 2));
	}

	/**
	 * お気に入り店舗のチラシ配信設定を登録する。保存は呼び出し元が成功後に行う。
	 */
	public void sendPostingFlag(Context context, String noticeFlag, String memberKey, String allOshiraseFlag, String oshiraseFlag) {
		// Only the mini-flyer flag is read from preferences; the other three flags come from the
		// arguments.
		register(context, FavoriteStore.getShopIds(),
				noticeFlag, getMiniFavoriteFlag(context), allOshiraseFlag, oshiraseFlag);
	}

	/**
	 * ミニちらしの配信設定を登録する。保存は呼び出し元が成功後に行う。
	 */
	public void sendPostingSetting(Context context, String memberKey, String miniFavoriteFlag, String allOshiraseFlag, String oshiraseFlag) {
		register(context, FavoriteStore.getShopIds(),
				getNoticeFlag(context), miniFavoriteFlag, allOshiraseFlag, oshiraseFlag);
	}

	/**
	 * お知らせ（全体・ショップ）の配信設定を登録する。保存は呼び出し元が成功後に行う。
	 */
	public void send(Context context, String memberKey, String deviceKey, String allOshiraseFlag, String oshiraseFlag) {
		register(context, FavoriteStore.getShopIds(),
				getNoticeFlag(context), getMiniFavoriteFlag(context), allOshiraseFlag, oshiraseFlag);
	}

	public void register(final Context context, final ArrayList<String> shopIds,
			final String noticeFlag, final String miniFavoriteFlag, final String allOshiraseFlag, final String oshiraseFlag) {
		// The application context is kept instead of the caller's, so the thread holds no
		// reference to an Activity that may close first.
		final Context appContext = context.getApplicationContext();
		// Callbacks are posted through this main-looper Handler, so they run on the UI thread
		// whichever thread called register.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				// For example, [12, 34] becomes "12,34", which is both sent (encoded as 12%2C34)
				// and recorded on success. An empty list gives an empty string.
				String ids = TextUtils.join(",", shopIds);
				try {
					String appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
					// Tasks.await blocks until the messaging token is ready, which is allowed only
					// off the main thread. The token, ids and coid are URL-encoded; the version,
					// OS release, flags and suid are inserted as they are.
					String registUrl = String.format("https://asp.flyer-service.example/t/aspapp/push/regist_push_user_android_v3.php?appid=YOUR_APP_ID&appversion=%s&devicetoken=%s&devicemodel=Android&deviceversion=%s&shopid=%s&notice_flag=%s&mini_favorite_flag=%s&oshirase_flag=%s&all_oshirase_flag=%s&suid=%s&coid=%s",
							appVersion, URLEncoder.encode(Tasks.await(FirebaseMessaging.getInstance().getToken()), "UTF-8"), Build.VERSION.RELEASE, URLEncoder.encode(ids, "UTF-8"),
							noticeFlag, miniFavoriteFlag, oshiraseFlag, allOshiraseFlag, MenuHelper.getSuid(appContext), URLEncoder.encode(AppState.getInstance().getCoid(), "UTF-8"));
					HttpURLConnection connection = (HttpURLConnection) new URL(registUrl).openConnection();
					try {
						// ステータスコード 200以外はエラーとする
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							// Thrown inside the try so the finally block still disconnects; the
							// outer catch then turns it into the reported error.
							throw new IOException("通信に失敗しました");
						}
					} finally {
						connection.disconnect();
					}
					// Runs only after a 200 response, and the value saved is the full request URL.
					PreferenceManager.getDefaultSharedPreferences(appContext).edit()
							.putString(AppConstants.registPushUserAction, registUrl).commit();
					// Set only on success. With a pending add, such as stored A,B plus C, this
					// becomes "A,B,C", and needsSync stays true until C is stored locally.
					syncedShopIds = ids;
				} catch (Exception e) {
					// Any failure ends up here, whether in the token wait, the package lookup or
					// the connection, and it skips both the preference write and syncedShopIds.
					error = e;
				}
				final Exception result = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onFinished(result);
						if (result != null) {
							onError(result);
						}
					}
				});
			}
		}).start();
	}

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * お気に入り店舗のチラシ配信設定
	 */
	public static String getNoticeFlag(Context context) {
		// An unset flag reads as "1"; the mini-flyer and notice flags use the same default.
		return getPreferences(context).getString(KEY_NOTICE_FLAG, "1");
	}

	public static void setNoticeFlag(Context context, String flag) {
		getPreferences(context).edit().putString(KEY_NOTICE_FLAG, flag).commit();
	}

	/**
	 * ミニちらしの配信設定
	 */
	public static String getMiniFavoriteFlag(Context context) {
		return getPreferences(context).getString(KEY_MINI_FAVORITE_FLAG, "1");
	}

	public static void setMiniFavoriteFlag(Context context, String flag) {
		getPreferences(context).edit().putString(KEY_MINI_FAVORITE_FLAG, flag).commit();
	}

	/**
	 * お知らせの配信設定
	 *
	 * @param type 1:全体のお知らせ 2:ショップのお知らせ
	 */
	public static String getOshiraseFlag(Context context, int type) {
		return getPreferences(context).getString(type == 1 ? KEY_ALL_OSHIRASE_FLAG : KEY_OSHIRASE_FLAG, "1");
	}

	public static void setOshiraseFlag(Context context, String flag, int type) {
		getPreferences(context).edit().putString(type == 1 ? KEY_ALL_OSHIRASE_FLAG : KEY_OSHIRASE_FLAG, flag).commit();
	}

	/**
	 * プッシュ通知の表示方法（"1":ダイアログ表示 "0":通常）。未設定はnull。
	 */
	public static String getPushPostingMode(Context context) {
		return getPreferences(context).getString(KEY_PUSH_POSTING_MODE, null);
	}

	public static void setPushPostingMode(Context context, String mode) {
		getPreferences(context).edit().putString(KEY_PUSH_POSTING_MODE, mode).commit();
	}

	/**
	 * ログイン時に受け取った会員キー
	 */
	public static String getMemberKey(Context context) {
		// Reads the value written by saveNoticeAdId, or "" when unset; getDeviceKey likewise reads
		// what saveNoticeApns wrote.
		return getPreferences(context).getString(KEY_NOTICE_AD_ID, "");
	}

	public static void saveNoticeAdId(Context context, String noticeAdId) {
		getPreferences(context).edit().putString(KEY_NOTICE_AD_ID, noticeAdId).commit();
	}

	/**
	 * ログイン時に受け取った端末キー
	 */
	public static String getDeviceKey(Context context) {
		return getPreferences(context).getString(KEY_NOTICE_APNS, "");
	}

	public static void saveNoticeApns(Context context, String noticeApns) {
		getPreferences(context).edit().putString(KEY_NOTICE_APNS, noticeApns).commit();
	}
}
