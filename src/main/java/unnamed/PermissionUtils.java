/*
 * Static helpers for Android runtime permissions, location updates, view teardown, device checks
 * and push-notification registration. requestPermissions combines the flags from
 * checkLocationPermission and checkNotificationPermission. From them it shows rationale dialogs
 * and system prompts, using request code 19 for any request that includes location and 99 for
 * notification alone. isPermissionMissing reads the static application field, so setApplication
 * must run before startLocationUpdates or removeLocationUpdates. sendPushRegistration makes a
 * blocking HTTP call on the caller's thread and remembers the last successfully sent URL, so it
 * skips the request when nothing has changed.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.izumi.app.chirashi.android.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import dravivik.ShufooAspApp;

public class PermissionUtils {

    /**
     * Set through setApplication; isPermissionMissing passes it to checkSelfPermission, so it must
     * be set before that method is used.
     */
    public static Application application;

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is switched on; no location permission is
        // checked here.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Viewを再帰的に破棄
     */
    public static void recycleView(View view) {
        // For an ImageView, the bitmap drawable's callback is cleared before the drawable is
        // removed, so the drawable no longer refers back to the view.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                ((BitmapDrawable) imageView.getDrawable()).setCallback(null);
            }
            imageView.setImageDrawable(null);
        } else if (view instanceof TextView) {
            ((TextView) view).setText("");
        }
        // Every view loses its background, including the ImageView and TextView cases above.
        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            // Children are recursed while they are still attached; they are removed only after the
            // loop, so the index stays valid.
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                recycleView(childView);
            }

            // AdapterView throws UnsupportedOperationException from removeAllViews, so
            // adapter-backed views keep their child views.
            if (!(view instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        }
    }

    /**
     * @param context context
     * @return オフライン状態かどうか
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a missing active network counts as offline; a connected network without internet
        // access still reports available.
        return connectivityManager.getActiveNetworkInfo() == null;
    }

    /**
     * バージョンネームを取得する
     * @return version name string
     */
    public static String getAppVersionName() {
        String versionName;

        try {
            // Looks up a fixed package name through the app singleton instead of a passed context;
            // if that package is not found, the result is "" (AspLogSender then builds a widget id
            // ending in "_").
            versionName = ShufooAspApp.getInstance().getPackageManager().getPackageInfo("jp.co.izumi.app.chirashi.android", PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            DebugLog2.logThrowable(e);
        }

        return versionName;
    }


    /**
     * ロケーションに関する権限のチェックをします
     * @param activity 現在表示中のユーザーのアクティビティ
     */
    public static PermissionCheckResult checkLocationPermission(Activity activity) {
        // Both flags start false, and this is what comes back for a null activity or when
        // everything is already granted, meaning "nothing to do".
        PermissionCheckResult result = new PermissionCheckResult(false, false);

        if(activity == null) {
            return result;
        }

        // The grant checks use the application context, while the rationale query below uses the
        // activity.
        Context context = ShufooAspApp.getInstance().getApplicationContext();

        // 権限許可されているかどうかのチェック
        boolean alreadyPermitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;

        // All three permissions (fine location and the two Bluetooth ones) must be granted to
        // count as permitted, and then LocationFeature is initialized again on every call.
        if (alreadyPermitted) {
            // 権限許可済みの場合
            LocationFeature.initialize(context);
            return result;
        }

        // Only fine location is consulted for the rationale decision. The rationale query is false
        // both before the first request and after a permanent denial, so both cases fall through
        // to a request.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            //Rationale（根拠）を表示する必要性があると判断された場合
            result.setShouldShowRationale(true);
        } else {
            // 権限許可されていない場合、許可を要求する
            result.setShouldRequest(true);
        }

        return result;
    }

    /**
     * 通知に関する権限のチェックをします
     * @param activity 現在表示中のユーザーのアクティビティ
     */
    public static PermissionCheckResult checkNotificationPermission(Activity activity) {
        PermissionCheckResult result = new PermissionCheckResult(false, false);

        // Below API 33 notifications need no runtime grant, so both flags stay false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return result;
        }

        // 権限許可されているかどうかのチェック
        boolean alreadyPermitted = hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS);

        if (alreadyPermitted) {
            return result;
        }

        // Rationale（根拠）を表示する必要性があると判断された場合
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            result.setShouldShowRationale(true);
        } else {
            // 権限許可されていない場合、許可を要求する
            result.setShouldRequest(true);
        }

        return result;
    }

    /**
     * ハードウェアアクセラレーションのフラグを追加／削除します
     *
     * @param enabled trueであれば有効にします
     */
    public static void setHardwareAccelerated(Activity activity, boolean enabled) {
        if (enabled) {
            // Passing the flag as both value and mask sets only that bit and leaves the other
            // window flags untouched.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * LocationUpdatesを停止します
     *
     * @param locationListener 位置情報更新の通知を受けるロケーションリスナ
     * @param locationManager  ロケーションマネージャ
     */
    public static void removeLocationUpdates(Activity activity, LocationListener locationListener, LocationManager locationManager) {
        // If neither fine nor coarse location is held, a fine-location request with code 0 is
        // launched. Because that request is asynchronous, removeUpdates still runs right away in
        // either case.
        if (isPermissionMissing(Manifest.permission.ACCESS_FINE_LOCATION) && isPermissionMissing(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        locationManager.removeUpdates(locationListener);
    }

    public static void requestPermissions(Activity activity) {
        if (activity == null) {
            return;
        }

        // Both checks run before any dialog, and the location check may call
        // LocationFeature.initialize as a side effect.
        PermissionCheckResult permissionResultLocation = PermissionUtils.checkLocationPermission(activity);
        PermissionCheckResult permissionResultNotification = PermissionUtils.checkNotificationPermission(activity);

        // When both need a rationale, both dialogs are shown and no system prompt is raised now;
        // each dialog's button raises its own request later.
        if (permissionResultLocation.shouldShowRationale() && permissionResultNotification.shouldShowRationale()) {
            PermissionUtils.showLocationPermissionDialog(activity);
            PermissionUtils.showNotificationPermissionDialog(activity);
            return;
        } else {
            // A single rationale does not return. For example, if location needs a rationale and
            // notifications need a request, the location dialog opens and the notification prompt
            // with code 99 is raised below in the same call.
            if (permissionResultLocation.shouldShowRationale()) {
                PermissionUtils.showLocationPermissionDialog(activity);
            } else if (permissionResultNotification.shouldShowRationale()) {
                PermissionUtils.showNotificationPermissionDialog(activity);
            }
        }

        // When both need a request, they are merged into one prompt with code 19, so a code-19
        // result can include POST_NOTIFICATIONS as well as the location permissions.
        if (permissionResultLocation.shouldRequest() && permissionResultNotification.shouldRequest()) {
            ArrayList<String> permissions = new ArrayList<>(Arrays.asList(LocationFeature.getPermissions()));
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);

            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[]{}), 19);
        } else if (permissionResultLocation.shouldRequest()) {
            ActivityCompat.requestPermissions(activity, LocationFeature.getPermissions(), 19);
        } else if (permissionResultNotification.shouldRequest()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 99);
        }
    }


    public static void showNotificationPermissionDialog(Activity activity) {
        // No dialog is shown below API 33, matching checkNotificationPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        //Rationale（根拠）を表示する必要性があると判断された場合
        //ダイアログのボタンを押した際に、許可の要求ダイアログを表示させる。
        AlertDialogHelper.showAlert(activity,
                R.string.post_notification_permission_request_title,
                R.string.post_notification_permission_request_description,
                R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the dialog's close button is what raises the system prompt,
                        // using the same code 99 as requestPermissions.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 99);
                    }
                });
    }

    public static boolean requestPermissionIfNeeded(Activity activity, String permission, int requestCode) {
        boolean alreadyPermitted = hasPermission(activity, permission);
        // A false return means a prompt was just launched; the grant result arrives later through
        // the activity's permission callback.
        if (!alreadyPermitted) {
            // 権限許可されていない場合、許可を要求
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return alreadyPermitted;
    }

    public static boolean hasPermission(Context context, String permissionName) {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 画面を消灯させない(true)、または通常に戻す(false)。
     */
    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isPermissionMissing(String permissionName) {
        // Uses the static application field rather than a caller context, so setApplication must
        // have been called first.
        return ContextCompat.checkSelfPermission(application, permissionName) != PackageManager.PERMISSION_GRANTED;
    }

    public static void setApplication(Application application) {
        PermissionUtils.application = application;
    }

    /**
     * LocationUpdatesを開始します
     *
     * @param locationListener 位置情報更新の通知を受けるロケーションリスナ
     * @param locationManager  ロケーションマネージャ
     */
    public static void startLocationUpdates(Activity activity, LocationListener locationListener, final LocationManager locationManager) {
        // The request is asynchronous. Updates are registered only when a permission is already held.
        if (isPermissionMissing(Manifest.permission.ACCESS_FINE_LOCATION) && isPermissionMissing(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Code 0 is used here, so the result does not reach handlers that expect 19. The
            // method returns without registering, and the caller must call it again once the
            // permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            return;
        }

        // Having either fine or coarse location is enough to reach this point. Only the network
        // provider is used, and a minimum time and distance of 0 deliver every update it produces.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener);
    }

    /**
     * プッシュ通知をサーバ側に登録します
     *
     * @param context コンテキスト
     * @param regId   登録用IDトークン
     */
    public static void sendPushRegistration(Context context, String regId) {
        new StringBuilder().append("sendPushApi() called with: context = [").append(context).append("], regId = [")
                .append(regId).append("]");

        // Locks on the application context so concurrent registrations in one process run one at a
        // time; the lock is held through the network call.
        synchronized (context.getApplicationContext()) {
            // Each flag is read and written straight back, so whatever the getter returns is
            // persisted; the flag with index 2 is forced to "0".
            String noticeFlag = FavoriteTask.getNoticeFlag(context);
            FavoriteTask.setNoticeFlag(context, noticeFlag);
            String miniFavoriteFlag = FavoriteTask.getMiniFavoriteFlag(context);
            FavoriteTask.setMiniFavoriteFlag(context, miniFavoriteFlag);
            String allOshiraseFlag = FavoriteTask.getOshiraseFlag(context, 1);
            FavoriteTask.setOshiraseFlag(context, allOshiraseFlag, 1);
            FavoriteTask.setOshiraseFlag(context, "0", 2);

            String shopids = "";
            if (FavoriteStore.hasShopIds()) {
                // Favorite shop ids are joined with commas, for example ids 12 and 34 give
                // "12,34"; with no favorites the value is an empty string.
                shopids = StringUtils.join(FavoriteStore.getShopIds(), ",");
            }

            try {
                String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                String coid = AppState.getInstance().getCoid();
                String suid = MenuHelper.getSuid(context);
                // The whole URL is also the cache key. It includes the app version, the encoded
                // token, the OS release, the shops, the flags, suid and coid, so a change to any
                // of them causes a new send.
                String registUrl = String.format("https://asp.flyer-service.example/t/aspapp/push/regist_push_user_android_v3.php?appid=YOUR_APP_ID&appversion=%s&devicetoken=%s&devicemodel=Android&deviceversion=%s&shopid=%s&notice_flag=%s&mini_favorite_flag=%s&oshirase_flag=%s&all_oshirase_flag=%s&suid=%s&coid=%s",
                        appVersion, URLEncoder.encode(regId, "UTF-8"), Build.VERSION.RELEASE, URLEncoder.encode(shopids, "UTF-8"),
                        noticeFlag, miniFavoriteFlag, "0", allOshiraseFlag, suid, URLEncoder.encode(coid, "UTF-8"));

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // If the URL matches the last one sent successfully, nothing goes out; the null
                // default means the first call always sends.
                if (TextUtils.equals(sp.getString(AppConstants.registPushUserAction, null), registUrl)) {
                    return;
                }

                DefaultHttpClient client = HttpFactory.createClient();
                // 追加 UserAgent
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, NetworkUtils.buildUserAgent());
                HttpGet get = new HttpGet(registUrl);
                RequestHelper.setHeaders(registUrl, get);
                HttpResponse response;
                int statusCode;
                // This request blocks the calling thread.
                response = client.execute(get);
                statusCode = response.getStatusLine().getStatusCode();

                // Only status 200 records the URL. Any other status is thrown into the generic
                // catch and logged, so the next call tries again.
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(AppConstants.registPushUserAction, registUrl);
                    // commit writes synchronously, so the stored URL is on disk before the lock is
                    // released.
                    editor.commit();
                } else {
                    throw new Exception("通信に失敗しました");
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isEnabled() {
        // The result is constant, so isTablet depends only on the screen-size check and the model
        // check.
        return true;
    }

    public static boolean isNexus7() {
        // The model must match this exact string; other model strings are not tablets by this
        // check.
        return "Nexus 7".equals(Build.MODEL);
    }

    public static boolean isTablet(Context context) {
        // Only the xlarge size class counts; a large-class screen is a tablet only when the model
        // check also matches.
        if (isEnabled() && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        }

        return isNexus7();
    }

    /**
     * ロケーションに関する権限の説明ダイアログを表示する
     *
     * @param activity 権限要求する画面に対応するActivity
     */
    public static void showLocationPermissionDialog(final Activity activity) {
        //Rationale（根拠）を表示する必要性があると判断された場合
        //ダイアログのボタンを押した際に、許可の要求ダイアログを表示させる。
        AlertDialogHelper.showAlert(activity,
                R.string.acoustic_dla_permission_request_title,
                R.string.acoustic_dla_permission_request_description, R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog button raises the location prompt with code 19, the same code
                        // requestPermissions uses, so a single result handler covers both paths.
                        ActivityCompat.requestPermissions(activity, LocationFeature.getPermissions(), 19);
                    }
                });
    }
}
