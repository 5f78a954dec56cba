/*
 * Fetches the all-notices list over HTTP on a new background thread and hands the result to a
 * listener on the main thread. The query is built from the area code, the shop ID, the screen
 * density and a push flag. The "oshirase" array in the JSON reply is parsed into ContentsBean
 * objects. The listener gets either a list with a null error, or a null list with the error.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 全体お知らせの一覧を取得する。地域向けと全員向けのお知らせが新しい順に届く。
 */
public class OshiraseFetcher {

    /* 全体お知らせ一覧のAPI */
    public static final String OSHIRASE_URL = "https://asp.flyer-service.example/t/aspapp/api/allOshirase.php?aspappKey=examplestore&areaCode=%s&shopId=%s&dpi=%d&push=%d";

    public interface OshiraseFetchListener {
        void onFetchResult(ArrayList<ContentsBean> list, Exception e);
    }

    /**
     * 別スレッドで一覧を取得し、UIスレッドでlistenerに渡す。失敗時はリストがnullで例外が渡る。
     *
     * @param areaCode 地域コード。空なら全員向けだけ
     * @param shopId   店舗を絞るときの店舗ID。空なら全店舗
     * @param fromPush プッシュ通知から開いたときの取得かどうか。サーバに伝える
     */
    public void fetch(Context context, final OshiraseFetchListener listener, String areaCode, String shopId,
                      int densityDpi, boolean fromPush) throws Exception {
        // A null area code becomes an empty string. Both values are URL-encoded, so characters
        // such as '&' cannot break the query. This runs on the caller's thread, so failures here
        // are thrown from fetch and never reach the listener.
        final URL url = new URL(String.format(OSHIRASE_URL, URLEncoder.encode(areaCode == null ? "" : areaCode, "UTF-8"),
                URLEncoder.encode(shopId, "UTF-8"), densityDpi, fromPush ? 1 : 0));
        // The handler is bound to the main looper, whatever thread calls fetch.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentsBean> list = null;
                Exception error = null;
                try {
                    HttpURLConnection connection = HttpFactory.openConnection(url);
                    connection.setRequestProperty("User-Agent", NetworkUtils.buildUserAgent());
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // Any status other than 200, including other 2xx codes, becomes an IOException
                    // and is reported like a network failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    JsonObject root = new Gson().fromJson(reader, JsonObject.class);
                    reader.close();
                    // If the reply has no "oshirase" field, Gson returns null, and the listener
                    // gets a null list with a null error.
                    list = new Gson().fromJson(root.get("oshirase"), new TypeToken<ArrayList<ContentsBean>>() {}.getType());
                } catch (Exception e) {
                    DebugLog2.logThrowable(e);
                    error = e;
                }
                // These are copied into final locals so the posted runnable can capture them.
                final ArrayList<ContentsBean> result = list;
                final Exception exception = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFetchResult(result, exception);
                    }
                });
            }
        }).start();
    }
}
