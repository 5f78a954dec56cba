/*
 * Static helpers a launch activity delegates to: request headers for API calls, favorite-store
 * navigation backed by a network request, javascript: URLs for the web view, activity-result and
 * menu routing, inbox handling and the update dialog. Some navigation helpers finish the calling
 * activity after starting the next screen. Several methods cast their Activity argument to
 * LaunchActivity, so they need one, while others check the type first. State comes from AppState,
 * FavoriteStore and the activity itself, not from fields here.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import co.ralbevio.mobile.push.sdk.plugin.inbox.RichInboxActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.LaunchActivity;
import dravivik.SettingActivity;
import dravivik.ShufooAspApp;
import dravivik.WebViewActivity;
import dravivik.WebViewFavoriteStoreActivity;
import dravivik.model.settings.Update;
import dravivik.model.topbadge.BadgeInfo;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LaunchNavigator {
  public static final String TAG = "lj";

  /**
   * Adds the suId header to every request, and for a logged-in user also the coid, auth token and
   * ref headers. It builds on a copy of the original request, so existing headers stay.
   */
  public static class HeaderInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
      Request.Builder requestBuilder = chain.request().newBuilder();
      requestBuilder.addHeader("X-IZM-suId", MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext()));
      if (AppState.getInstance().isLoggedIn()) {
        requestBuilder.addHeader("coid", AppState.getInstance().getCoid());
        requestBuilder.addHeader("X-IZM-Auth", AppState.getInstance().getAuthToken());
        requestBuilder.addHeader("X-IZM-Ref", AppState.getInstance().getRef());
      }
      return chain.proceed(requestBuilder.build());
    }
  }


  /**
   * Runs only for a LaunchActivity that is not finishing. For logged-in users it refreshes the
   * inbox badge and redraws the launch badges once that refresh calls back; for visitors it does
   * nothing.
   */
  public static void onResumeLaunch(final Activity activity){
    if (activity == null || !(activity instanceof LaunchActivity) || activity.isFinishing()) {
      return;
    }

    if (AppState.getInstance().isLoggedIn()) {
      InboxBadgeUtils.refreshBadge(activity.getApplicationContext(), () -> {
        refreshLaunchScreen(activity);
      });
    }
  }

  /**
   * Checks the network first, then takes one of two routes. With no favorites it opens the error
   * page for members or the info page for visitors; otherwise it sends the favorite shop ids to
   * the server and lets the response pick the next screen. Callbacks are posted to the main
   * looper, so dialogs and startActivity run on the UI thread.
   */
  public static void openFavoriteStore(final Activity activity, final String fromScreen) {

    if (PermissionUtils.isNetworkUnavailable(activity)) {
      AlertDialogHelper.showAlert(activity,
              "",
              R.string.message_network_non,
              R.string.dialog_button_close,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  dialog.dismiss();
                }
              }
      );
      return;
    }

    final boolean isMember = AppState.getInstance().isLoggedIn();

    List<FavoriteShop> storeList = FavoriteStore.getFavorites();
    if (storeList.size() == 0) {
      if (isMember) {
        WebViewActivity.launchWithFromScreen(activity,"https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/error.html", true, true, fromScreen);
      } else {
        WebViewActivity.launchWithFromScreen(activity,"https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/info.html", true, true, fromScreen);
      }
      activity.finish();
    } else {
      String shopIdString = null;
      // Joins non-empty ids with commas, so ids 12, empty and 34 give "12,34". If every id is
      // empty, the string stays null and null is passed to the request.
      for (FavoriteShop lshopInfo : storeList) {
        if (TextUtils.isEmpty(lshopInfo.getShopId())) {
          continue;
        }
        if (TextUtils.isEmpty(shopIdString)) {
          shopIdString = lshopInfo.getShopId();
        } else {
          shopIdString = shopIdString + "," + lshopInfo.getShopId();
        }
      }

      // The sync task is started and not awaited, so the shop request below is sent at the same
      // time. Only its error path acts here: it shows an alert and relaunches the top screen.
      if(FavoriteSyncChecker.needsSync()) {
        LoginLogic.getInstance().refreshState();
        new FavoriteTask() {
          @Override
          public void onError(Exception e) {
            AlertDialogHelper.showAlert(activity, null, activity.getString(R.string.message_system_error), R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // 初期表示へ遷移
                Intent intent = new Intent(activity, LaunchActivity.class);
                intent.putExtra("IZUMI_SCREEN_TYPE", "IZUMI_TOP");
                activity.startActivity(intent);
                activity.finish();
              }
            });
          }
        }.execute(activity.getApplicationContext());
      }


      // A new client and Retrofit instance are built on each call, with the header interceptor
      // attached.
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
              .addInterceptor(new HeaderInterceptor())
              .build();

      Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
      retrofitBuilder.client(okHttpClient)
              .callbackExecutor(new Handler(Looper.getMainLooper())::post)
              .baseUrl("https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/")
              .addConverterFactory(GsonConverterFactory.create());
      WebViewFavoriteStoreActivity.FavoriteShopService service = retrofitBuilder.build().create(WebViewFavoriteStoreActivity.FavoriteShopService.class);
      Call<WebViewFavoriteStoreActivity.FavoriteShopList> call = service.fetchFavoriteShop(shopIdString);
      call.enqueue(new Callback<WebViewFavoriteStoreActivity.FavoriteShopList>() {
        @Override
        public void onResponse(Call<WebViewFavoriteStoreActivity.FavoriteShopList> call, Response<WebViewFavoriteStoreActivity.FavoriteShopList> response) {
          // A missing body, like a failed request, shows the no-favorite-store alert and leaves
          // the activity open.
          if (response.body() == null) {
            AlertDialogHelper.showAlert(activity,
                    "",
                    R.string.message_favorite_store_non,
                    R.string.dialog_button_close,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                      }
                    }
            );
            return;
          }

          String errorMessage = response.body().msg;
          int errorCode = response.body().result;

          // Result 0 shows the shop list. Result 1 falls back to the same pages as an empty
          // favorites list, 9 shows the alert without finishing, and any other value throws
          // IllegalArgumentException inside the callback.
          if (errorCode == 0) {
            List<WebViewFavoriteStoreActivity.ShopInfo> lshop_info = response.body().shop_info;
            ArrayList<WebViewFavoriteStoreActivity.StoreInfo> storeInfoList = new ArrayList<>(lshop_info.size());
            for (WebViewFavoriteStoreActivity.ShopInfo shopInfo : lshop_info) {
              // Shops lacking a name or URL are dropped. If none remain, the alert is shown
              // instead of an empty list screen.
              if (!TextUtils.isEmpty(shopInfo.shop_name) && !TextUtils.isEmpty(shopInfo.url)) {
                storeInfoList.add(new WebViewFavoriteStoreActivity.StoreInfo(shopInfo.shop_name, shopInfo.url));
              }
            }
            if (storeInfoList.size() == 0) {
              AlertDialogHelper.showAlert(activity,
                      "",
                      R.string.message_favorite_store_non,
                      R.string.dialog_button_close,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                          dialog.dismiss();
                        }
                      }
              );
              return;
            }
            Intent intent = new Intent(activity, WebViewFavoriteStoreActivity.class);
            intent.putExtra("SHOP_NAME_URL_LIST", storeInfoList);
            activity.startActivity(intent);
            activity.finish();
          } else if (errorCode == 1) {
            if (isMember) {
              WebViewActivity.launchWithFromScreen(activity,"https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/error.html", true, true, fromScreen);
            } else {
              WebViewActivity.launchWithFromScreen(activity,"https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/info.html", true, true, fromScreen);
            }
            activity.finish();
          } else if (errorCode == 9) {
            AlertDialogHelper.showAlert(activity,
                    "",
                    R.string.message_favorite_store_non,
                    R.string.dialog_button_close,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                      }
                    }
            );
          } else {
            throw new IllegalArgumentException();
          }
        }

        @Override
        public void onFailure(Call<WebViewFavoriteStoreActivity.FavoriteShopList> call, Throwable t) {
          AlertDialogHelper.showAlert(activity,
                  "",
                  R.string.message_favorite_store_non,
                  R.string.dialog_button_close,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                      dialog.dismiss();
                    }
                  }
          );
        }

      });
    }
  }

/**
 * Builds a javascript: URL calling the INIT function with ['coid','cookieCoid','error'], taken
 * from the stored coid and the two arguments. Each value is URL-encoded and becomes '' when null
 * or empty, so coid "a b" with no cookie coid and no error gives INIT(['a+b','','']). URLEncoder
 * turns apostrophes into %27, so no value contains one. Returns "" only if the UTF-8 encoding
 * throws.
 */
public static String buildInitScript(String cookieCoid, String error) {
  StringBuilder sb = new StringBuilder();
  sb.append("javascript:SHUFOOAPP_ASP.INIT(");
  try {
    AppState appState = AppState.getInstance();
    String coid = appState.getCoid();
    if (TextUtils.isEmpty(coid)) {
      sb.append("[").append("'',");
    } else {
      sb.append("[").append("'").append(URLEncoder.encode(coid, "UTF-8")).append("',");
    }
    if (TextUtils.isEmpty(cookieCoid)) {
      sb.append("'',");
    } else {
      sb.append("'").append(URLEncoder.encode(cookieCoid, "UTF-8")).append("',");
    }
    if (TextUtils.isEmpty(error)) {
      sb.append("'']");
    } else {
      sb.append("'").append(URLEncoder.encode(error, "UTF-8")).append("']");
    }
    sb.append(")");
    String script = sb.toString();
    return script;
  } catch (UnsupportedEncodingException e) {
    DebugLog2.logMessage("Unexpected error! " + e.toString());
  }
  return "";
}

/**
 * Returns early for a finishing activity, otherwise casts to LaunchActivity. runOnUiThread runs
 * updateBadges at once on the UI thread and posts it from any other thread, so callbacks from any
 * thread can call this.
 */
public static void refreshLaunchScreen(final Activity activity){
    if (activity.isFinishing()) {
      return;
    }
  final LaunchActivity launchActivity = (LaunchActivity) activity;
    activity.runOnUiThread(() -> launchActivity.updateBadges());

}

  /**
   * Requests 17 and 7 act only on -1, the RESULT_OK value, and a cancel leaves the screen as it
   * is. Any other request code reloads the top web view whatever the result.
   */
  public static void handleActivityResult(LaunchActivity launchActivity, int requestCode, int resultCode, Intent work) {
    switch (requestCode) {
      case 17:
        if (resultCode != -1) {
          break;
        }
        final Bundle eData = work.getExtras();
        final String eJan = eData.getString("IZUMI_SEARCH_JAN");
        LaunchActivity.startCouponSearch(launchActivity, eJan, launchActivity.scannedCode);
        break;
      case 7:
        if (resultCode != -1) {
          break;
        }
        final Bundle pData = work.getExtras();
        final String pUrl = pData.getString("IZUMI_QR_READ");
        // The read QR text is Uri-encoded into a query parameter, so its own & and = do not split
        // the outer query. The web view opens for result with request code 3.
        final String pUrlEncode = "https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv2/endPoint.php?" + "action_web2_card_mpm=true&starpay_url=" + Uri.encode(pUrl);
        WebViewActivity.launchForResultWithFlags(launchActivity, pUrlEncode, 3, "IZUMI_PAYMENT", true, false, true);
        break;
      default:
        launchActivity.loadWebView();
    }
  }
  public static void onRequestPermissionsResult(final Activity activity, final int requestCode,  final String[] permissions, final int[] grantResults){
  }

  /**
   * Only the menu button is handled: it opens settings for result 5 with a slide-from-left
   * transition and finishes this activity. Other view ids do nothing.
   */
  public static void handleMenuClick(Activity activity, int viewId) {
    switch (viewId) {
      case R.id.menuButton:
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivityForResult(intent, 5);
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        activity.finish();
        break;

    }
  }

  public static void onBackPressed(Activity activity) {
  }
  public static void handleInboxRedirect(Activity activity){

    if (activity == null || !(activity instanceof LaunchActivity) || activity.isFinishing()) {
      return;
    }

    // When the last tracked activity was the rich inbox, the top page is reloaded. The tracked
    // path is cleared every time, so a later resume does not reload again.
    String lastActivityClassPath = ActivityLifecycleTracker.getLastActivityClassPath();
    if (!TextUtils.isEmpty(lastActivityClassPath) && RichInboxActivity.class.getName().equals(lastActivityClassPath)) {
      // load the top page after exit from inbox
      LaunchActivity launchActivity = (LaunchActivity) activity;
      launchActivity.loadWebView();
    }

    ActivityLifecycleTracker.saveLastActivityClassPath(null);

  }

  /**
   * Unlike openFavoriteStore, this never finishes the activity. A member with no favorites gets
   * the error page; every other case reloads the top web view if the activity is a LaunchActivity.
   */
  public static void openHomeWebView(Activity activity, String fromScreen) {
    if (PermissionUtils.isNetworkUnavailable(activity)) {
      AlertDialogHelper.showAlert(activity,
              "",
              R.string.message_network_non,
              R.string.dialog_button_close,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  dialog.dismiss();
                }
              }
      );
      return;
    }
    final boolean isMember = AppState.getInstance().isLoggedIn();

    List<FavoriteShop> storeList = FavoriteStore.getFavorites();
    if (storeList.size() == 0) {
      if (isMember) {
        WebViewActivity.launchWithFromScreen(activity,"https://asp.flyer-app.example/t/aspapp/v3/retailer/logic/wv/fshp/error.html", true, true, fromScreen);
      } else {
        if(activity instanceof LaunchActivity) {
          LaunchActivity top = (LaunchActivity) activity;
          top.loadWebView();
        }
      }
    } else if(activity instanceof LaunchActivity){
      LaunchActivity top = (LaunchActivity) activity;
      top.loadWebView();
    }

  }

  /**
   * Appends the entry with its double quotes included, and only for members when the badge should
   * show. A null list is ignored.
   */
  public static void addInboxBadge(final BadgeInfo info, final boolean isMember, final List<String> mLogicBadgeList){
    if (mLogicBadgeList == null) return;
    if (isMember && InboxBadgeUtils.shouldShowBadge()) {
      mLogicBadgeList.add("\"inbox\"");
    }
  }
  /**
   * Returning true keeps the web view from loading the URL. That happens for blocked URLs and for
   * the inbox scheme, which opens the inbox or shows a toast when no user or channel is
   * registered. A null view or empty URL returns false.
   */
  public static boolean shouldOverrideUrl(final Activity activity, WebView view, String url) {
    if(view != null && !TextUtils.isEmpty(url)){
      if (UrlFilter.isBlocked(url)) {
        return true;
      }
      DebugLog2.logMessage(TAG + " shouldOverrideUrlLoading() url = " + url);

      if (url.startsWith("info.izumi.izumiapp.inner://wcainbox/")) {
        if (!InboxBadgeUtils.showInboxIfRegistered()) {
          Toast.makeText(view.getContext(), R.string.ibm_wca_sdk_toast_message_no_user_id_or_no_channel_id, Toast.LENGTH_SHORT).show();
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Stores the built dialog on the activity, where isLaunchReady checks it, and always returns
   * true.
   */
  public static boolean applyUpdate(LaunchActivity top, Update update) {
    top.setUpdateDialog(AlertDialogHelper.createUpdateDialog(top, update));
    return true;
  }

  /**
   * Always false, so no notice is shown.
   */
  public static boolean shouldShowNotice(final Activity activity) {
    return false;
  }

  /**
   * True while the update dialog is showing, so the notice is not opened over it.
   */
  public static boolean isLaunchReady(Activity activity){
    LaunchActivity top = (LaunchActivity) activity;
    return top.updateDialog != null && top.updateDialog.isShowing();
  }

  /**
   * Gives the same result as isLaunchReady.
   */
  public static boolean isLaunchAvailable(Activity activity){
    return isLaunchReady(activity);
  }

  /**
   * This and getVisitorUrl each return a constant page URL and ignore the activity argument.
   */
  public static String getMemberUrl(Activity activity){
    return "https://asp.flyer-app.example/t/aspapp/settings/retailer/home2/member/android.html";
  }

  public static String getVisitorUrl(Activity activity){
    return "https://asp.flyer-app.example/t/aspapp/settings/retailer/home2/visitor/android.html";
  }
  /**
   * Builds a javascript: URL that calls SHUFOOAPP_ASP.TRANSITION with the page URL and name the
   * top page moves to after login, in the same array form as buildInitScript. Null or empty values
   * become ''.
   */
  public static String buildTransitionScript(String pageUrl, String pageName) {
    StringBuilder sb = new StringBuilder();
    sb.append("javascript:SHUFOOAPP_ASP.TRANSITION(");
    try {
      // The empty check comes before encoding because URLEncoder.encode rejects null.
      sb.append("['").append(TextUtils.isEmpty(pageUrl) ? "" : URLEncoder.encode(pageUrl, "UTF-8")).append("',");
      sb.append("'").append(TextUtils.isEmpty(pageName) ? "" : URLEncoder.encode(pageName, "UTF-8")).append("'])");
      return sb.toString();
    } catch (UnsupportedEncodingException e) {
      DebugLog2.logMessage("Unexpected error! " + e.toString());
    }
    return "";
  }

  /**
   * Opens the code reader for a JAN code once the camera permission is granted; the permission
   * result (request 8) calls this again.
   */
  public static void openCamera(LaunchActivity top) {
    if (PermissionUtils.requestPermissionIfNeeded(top, Manifest.permission.CAMERA, 8)) {
      top.startCodeReader();
    }
  }

  public static int getTimeoutMessageId(){
    return R.string.izumi_message_time_out;
  }
  /**
   * Falls back to the top screen type used for the launch intent: null or empty gives "IZUMI_TOP",
   * and any non-empty value is returned as it is.
   */
  public static String defaultScreenType(String screenType){
    if(!TextUtils.isEmpty(screenType)){
      return screenType;
    }
    return "IZUMI_TOP";
  }
}
