/*
 * Builds and sends the app's HTTP API calls. Each static method fills a string map of request
 * parameters, configures HttpFactory's builder with a base URL, endpoint name, result class and
 * sometimes a Gson instance, then enqueues the call with a listener. Most methods pass the
 * caller's listener straight through. Two wrap it to change the result first: shop notices get
 * full image paths, and shop details can record a response header. Several calls read the user id
 * through the application instance, so that instance must already exist.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lib.shufoo.net.api.listener.RetrofitBasicListener;
import lib.shufoo.net.api.listener.RetrofitFullResponseListener;
import retrofit2.Call;
import retrofit2.Response;

import dravivik.ShufooAspApp;
import dravivik.model.minichira.MinichiraData;
import dravivik.model.oshirase.Data;
import dravivik.model.oshirase.Oshirase;
import dravivik.model.oshirase.OshiraseData;
import dravivik.model.oshirase.Oshirases;
import dravivik.model.oshirase.Shop;
import dravivik.model.settings.SettingsData;
import dravivik.model.shop.ShopDetailData;
import dravivik.model.topbadge.TopBadgeInfoData;

public class ApiRequests {

  /**
   * Requests the app settings. Only this call and getTopBadgeInfo set the
   * LOWER_CASE_WITH_UNDERSCORES naming policy, so a JSON key such as app_name fills a field named
   * appName.
   */
  public static void getSettings(RetrofitBasicListener<SettingsData>
          listener) {

    HashMap<String, String> params = new HashMap<>();
    params.put("appkey", "examplestore");
    // The API version is sent as the string "4". osversion is the platform API level as a decimal
    // string, for example "33".
    params.put("v", String.valueOf(4));
    params.put("appversion", "4.7.0");
    params.put("os", "android");
    params.put("osversion", String.valueOf(Build.VERSION.SDK_INT));

    HttpFactory.builder()
            .baseUrl("https://asp.flyer-service.example/t/aspapp/setting_api/")
            .apiKind("getAppASPSetting.php")
            .classType(SettingsData.class)
            .gson(new GsonBuilder()
                    .registerTypeAdapterFactory(new GsonTypeAdapterFactory())
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create())
            .params(params)
            .debugEnabled(AppConfig.DEBUG)
            .build()
            .enqueue(listener);
  }

  /**
   * Fetches one page of mini flyers for a shop. startIndex is sent unchanged as pageNumber, and
   * every page asks for 10 entries.
   */
  public static void getMinichira(String shopID, int startIndex, RetrofitBasicListener<MinichiraData>
          listener) {
    // HH is the hour from 0 to 23, so the midnight hour prints as 00. The time uses the
    // device's default zone.
    DateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);

    HashMap<String, String> params = new HashMap<>();
    params.put("shopId", shopID);
    // pubDateStart is the moment of the request as 14 digits, from year down to second, with no
    // separators.
    params.put("pubDateStart", f.format(new Date()));
    params.put("pageNumber", String.valueOf(startIndex));
    params.put("pageSize", String.valueOf(10));

    HttpFactory.builder()
            .baseUrl("https://asp.flyer-service.example/t/aspapp/api/")
            .apiKind("getMinichira.php")
            .classType(MinichiraData.class)
            .gson(new GsonBuilder()
                    .registerTypeAdapterFactory(new GsonTypeAdapterFactory())
                    .create())
            .params(params)
            .debugEnabled(AppConfig.DEBUG)
            .build()
            .enqueue(listener);
  }

  /**
   * Fetches a shop's notices and rewrites their image paths before the caller sees them. Failures
   * pass through unchanged.
   */
  public static void getShopOshirase(String shopId,
          final RetrofitBasicListener<OshiraseData> listener) {
    HashMap<String, String> params = new HashMap<>();
    params.put("shopId", shopId);
    params.put("aspappKey", "examplestore");
    // suid is read through the application instance's context, so the application must already be
    // created.
    params.put("suid", MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext()));

    HttpFactory.builder()
            .baseUrl("https://asp.flyer-service.example/t/aspapp/api/")
            .apiKind("shopOshirase.php")
            .classType(OshiraseData.class)
            .gson(new GsonBuilder()
                    .registerTypeAdapterFactory(new GsonTypeAdapterFactory())
                    .create())
            .params(params)
            .debugEnabled(AppConfig.DEBUG)
            .build()
            .enqueue(new RetrofitBasicListener<OshiraseData>() {
      // Edits the parsed objects in place and then forwards the same OshiraseData object to the
      // caller.
      @Override
      public void onSuccess(OshiraseData oshiraseData) {
        List<Data> dataList = oshiraseData.getData();
        if (ListUtils.isNotEmpty(dataList)) {
          // image paths are relative to the base URL of the response
          String baseUrl = dataList.get(0).getBaseUrl();
          // Only the first Data entry is read, and its base URL applies to every shop inside it.
          for (Shop shop : dataList.get(0).getShop()) {
            Oshirases oshirases = shop.getOshirases();
            if (oshirases != null && !ListUtils.isEmpty(oshirases.getOshirase())) {
              for (Oshirase oshirase : ListUtils.orEmpty(oshirases.getOshirase())) {
                // This is plain concatenation with no separator added: base "img/" plus "a.jpg"
                // gives "img/a.jpg". Empty image paths stay empty instead of becoming the bare
                // base URL.
                if (!TextUtils.isEmpty(oshirase.getImage())) {
                  oshirase.setImage(baseUrl + oshirase.getImage());
                }
              }
            }
          }
        }
        listener.onSuccess(oshiraseData);
      }

      @Override
      public void onFailure(String s, int i, Throwable throwable) {
        listener.onFailure(s, i, throwable);
      }
    });
  }

  /**
   * Uses a full-response listener so the HTTP headers can be read as well as the body. The
   * caller's listener still receives only the body or the failure.
   */
  public static void getShopDetail(String shopID, String updates,
                                   final boolean shouldCheckShopIsFavorite,
                                   final RetrofitBasicListener<ShopDetailData> listener) {
    HashMap<String, String> params = new HashMap<>();
    params.put("shopId", shopID);
    params.put("site", "1");

    // TextUtils.isEmpty treats null and "" alike, so both leave out the updates parameter
    // entirely.
    if (!TextUtils.isEmpty(updates)) {
      params.put("updates", updates);
    }

    HttpFactory.builder()
            .baseUrl("https://asp.flyer-service.example/api/smartphone/")
            .apiKind("shopDetailXML.php")
            .classType(ShopDetailData.class)
            .gson(new GsonBuilder()
                    .registerTypeAdapterFactory(new GsonTypeAdapterFactory())
                    .create())
            .params(params)
            .debugEnabled(AppConfig.DEBUG)
            .build()
            .enqueue(new RetrofitFullResponseListener<ShopDetailData>() {
      @Override
      public void onSuccess(Call<ShopDetailData> responseCall, Response<ShopDetailData> response) {
        // When the flag is set, the value of the configured date header is passed to
        // Logger2.record before the body is forwarded.
        if (shouldCheckShopIsFavorite) {
          Logger2.record(
              response.headers().get(AppConstants.dateHeader));
        }
        listener.onSuccess(response.body());
      }

      @Override
      public void onFailure(String s, int i, Call<ShopDetailData> responseCall, Throwable throwable) {
        listener.onFailure(s, i, throwable);
      }
    });
  }

  /**
   * Convenience overload with no updates filter and no header recording.
   */
  public static void getShopDetailDefault(String shopId,
      RetrofitBasicListener<ShopDetailData> listener) {
    getShopDetail(shopId, null, listener);
  }

  /**
   * Delegates with shouldCheckShopIsFavorite false, so no header is recorded.
   */
  public static void getShopDetail(String shopId, String updates,
                                          RetrofitBasicListener<ShopDetailData> listener) {
    getShopDetail(shopId, updates, false, listener);
  }

  public static void getTopBadgeInfo(RetrofitBasicListener<TopBadgeInfoData> listener) {
    HashMap<String, String> params = new HashMap<>();
    params.put("aspappKey", "examplestore");
    // Favorite shop ids are joined with commas. For example, 12 and 34 give "12,34", which URL
    // encoding turns into "12%2C34".
    String idsSeparatedByComma = StringUtils.join(FavoriteStore.getShopIds(), ",");
    // Every Java platform must support UTF-8, so the catch is not expected to run. If it did, the
    // request would still go out with whichever parameters had already been added.
    try {
      params.put("shopId", URLEncoder.encode(idsSeparatedByComma, "UTF-8"));
      params.put("cooperationId", URLEncoder.encode(AppState.getInstance().getMembersNo(), "UTF-8"));
    } catch (UnsupportedEncodingException encodingException) {
      DebugLog2.logThrowable(encodingException);
    }

    HttpFactory.builder()
            .baseUrl("https://asp.flyer-service.example/t/aspapp/api/")
            .apiKind("topBadgeInfo.php")
            .classType(TopBadgeInfoData.class)
            .gson(new GsonBuilder()
                    .registerTypeAdapterFactory(new GsonTypeAdapterFactory())
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create())
            .params(params)
            .debugEnabled(AppConfig.DEBUG)
            .build()
            .enqueue(listener);
  }

  /**
   * Reports a push notification event to a logging endpoint. The response is read only as Object.
   */
  public static void sendPushLog(Intent intent,
                                 RetrofitFullResponseListener<Object> listener) {
    // With no intent or no extras, it returns without sending anything and without calling the
    // listener.
    if (intent == null || intent.getExtras() == null) {
      return;
    }

    HashMap<String, String> params = new HashMap<>();
    params.put("aspappKey", "examplestore");
    params.put("suid", MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext()));
    // Missing extras become empty strings. The extra keys differ from the parameter names:
    // contentid is sent as coid and type_log as pushKind.
    params.put("shopId", intent.getExtras().getString("shopId", ""));
    params.put("coid", intent.getExtras().getString("contentid", ""));
    params.put("pushKind", intent.getExtras().getString("type_log", ""));

    HttpFactory.builder().baseUrl("https://act.flyer-service.example/log/")
            .apiKind("asp_push.gif").classType(Object.class)
            .params(params).debugEnabled(AppConfig.DEBUG)
            .build()
            .enqueue(listener);
  }

  /**
   * User id, coid, auth token and referer go in request headers. The only parameter marks the
   * logout action.
   */
  public static void logout(String suid, String coid, String authToken, String referer,
      RetrofitBasicListener<Object> listener) {
    HashMap<String, String> params = new HashMap<>();
    params.put("action_web2_usermanagement_logoutAPI", "true");
    HttpFactory.builder()
        .header("X-IZM-suId", suid)
        .header("coid", coid)
        .header("X-IZM-Auth", authToken)
        .header("X-IZM-Ref", referer)
        .baseUrl("https://asp.flyer-service.example/t/aspapp/v3/examplestore/logic/wv2/")
        .apiKind("endPoint.php")
        .classType(Object.class)
        .params(params)
        .debugEnabled(AppConfig.DEBUG)
        .build()
        .enqueue(listener);
  }

  /**
   * Sends shop, content id and user id to the setKeshikomi endpoint. oshiraseType is fixed at "0".
   */
  public static void useCoupon(String shopId, String contentId,
      RetrofitBasicListener<Object> listener) {
    HashMap<String, String> params = new HashMap<>();
    params.put("shopId", shopId);
    params.put("aspappKey", "examplestore");
    params.put("suid", MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext()));
    params.put("contentId", contentId);
    params.put("oshiraseType", "0");
    HttpFactory.builder()
        .baseUrl("https://asp.flyer-service.example/t/aspapp/api/")
        .apiKind("setKeshikomi.php")
        .classType(Object.class)
        .params(params)
        .debugEnabled(AppConfig.DEBUG)
        .build()
        .enqueue(listener);
  }
}
