/*
 * Checks, with a HEAD request, whether the server's notice page exists. It also checks whether the
 * page's Last-Modified value differs from the one stored when the dialog was last offered. The
 * check runs on a new thread, and the outcome is posted to the main thread. There it is stored in
 * sLastResponse and passed to the listener. The synchronous load only returns that stored value,
 * so it is null until an asynchronous load has finished.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * お知らせページの状態。サーバにお知らせページがあるかを調べ、まだ表示していない版なら
 * ダイアログの表示を通知する。
 */
public class PageState {

    /* お知らせページ */
    public static final String NOTICE_URL = "https://asp.flyer-service.example/t/aspapp/settings/client/info/android.html";
    /* 最後に表示を通知したお知らせの更新日時 */
    public static final String KEY_NOTICE_DATE = "key_notice_last_modified";

    /* 最後に取得したお知らせ。ページがなければnull */
    public static ApiResponse sLastResponse;

    public interface PageListener {
        void onLoadFinished(Exception error, boolean showDialog, ApiResponse response);
    }

    /**
     * 最後に取得したお知らせを返す。通信はしない。
     */
    public ApiResponse load(Context context) {
        return sLastResponse;
    }

    /**
     * お知らせページを別スレッドで調べ、結果をUIスレッドでlistenerに通知する。
     */
    public void load(final Activity activity, final PageListener listener) {
        final Context context = activity.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                boolean showDialog = false;
                ApiResponse response = null;
                try {
                    HttpURLConnection connection = HttpFactory.openConnection(new URL(NOTICE_URL));
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // HEAD returns only the status and headers, which is all this check needs.
                    connection.setRequestMethod("HEAD");
                    int status = connection.getResponseCode();
                    String lastModified = connection.getHeaderField("Last-Modified");
                    // Both values are read before disconnecting, because they are used afterwards.
                    connection.disconnect();
                    // 404はお知らせなし
                    if (status == HttpURLConnection.HTTP_OK) {
                        response = new ApiResponse(NOTICE_URL);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        String shown = preferences.getString(KEY_NOTICE_DATE, null);
                        // Any change shows the dialog: a stored null with a header value gives
                        // true. Two nulls count as equal, so they give no dialog.
                        showDialog = !TextUtils.equals(shown, lastModified);
                        // The new value is saved right away, so each page version offers the
                        // dialog once, whether or not the listener shows it.
                        preferences.edit().putString(KEY_NOTICE_DATE, lastModified).apply();
                    } else if (status != HttpURLConnection.HTTP_NOT_FOUND) {
                        error = new IOException("HTTP " + status);
                    }
                } catch (IOException e) {
                    // Network failures reach the listener as the error, with showDialog false and
                    // no response.
                    DebugLog.logThrowable(e);
                    error = e;
                }
                final Exception result = error;
                final boolean show = showDialog;
                final ApiResponse page = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is set on the main thread just before the listener runs, and a 404
                        // or a failure resets it to null.
                        sLastResponse = page;
                        listener.onLoadFinished(result, show, page);
                    }
                });
            }
        }).start();
    }
}
