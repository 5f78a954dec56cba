/*
 * Builds a tracking-log URL and sends it as a fire-and-forget HTTP GET the moment an AspLogSender
 * is constructed. The constructor gathers the unique key and suid from MenuHelper, a request id
 * made by appending the current time in milliseconds to that key (key "abc" at 1700000000000 gives
 * "abc1700000000000"), and a widget id of package name, "_" and version name. It formats them into
 * the query string with the caller's shop, page, link and type values. A background thread then
 * sends the request, reading the public url field.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * ASPログを送信するクラス
 */
public class AspLogSender {

    // URL
    public URL url;

    /**
     * Building the object sends the log; there is no separate send call.
     */
    public AspLogSender(final Context context, final String shopId, final String page, final String linkUrl, final String coid, final String type) {

        // 端末IDからユニークキー作成
        String mCId      = MenuHelper.getCId(context);

        // request id 作成
        final String requestId = String.format("%s" + Calendar.getInstance().getTimeInMillis(), mCId);

        // suid 作成
        String suuid = MenuHelper.getSuid(context);

        // widgetId 作成
        final String aspWidgetId = TextUtils.concat(context.getPackageName(), "_", PermissionUtils.getAppVersionName()).toString();

        // shopid と lid を作成
        String encodedShopId = "";
        // Both values stay empty unless they are set below, so the URL always has shopid= and lid=
        // parameters even when they have no value.
        String lid = "";
        try {
            // URLエンコードする
            if (!TextUtils.isEmpty(shopId)) {
                encodedShopId = URLEncoder.encode(shopId, "UTF-8");
            }
            // The constant is on the left so a null type is simply "not 2"; only type "2" adds the
            // member number as lid.
            if ("2".equals(type)) {
                lid = URLEncoder.encode(AppState.getInstance().getMembersNo(), "UTF-8");
            }
        } catch(Exception e) {
            // An encoding failure is only logged, and the log is still sent with whatever values
            // were encoded before the failure.
            e.printStackTrace();
        }
        // URL作成
        final String logUrl = String.format("https://act.flyer-service.example/log/asp.gif?id=%s&suid=%s&aspappKey=%s&dev=Android&shopid=%s&coid=%s&page=%s&widgetId=%s&linkurl=%s&lid=%s",
                requestId, suuid, "YOUR_ASP_APP_KEY", encodedShopId, coid, page, aspWidgetId, linkUrl, lid);

        try {
            DebugLog2.logMessage("send OshiraseLog : " + logUrl);
            url = new URL(logUrl);
        } catch (MalformedURLException e) {
            // A malformed URL ends the constructor silently: nothing is sent and url stays null.
            return;
        }

        //別スレッドでGETする
        new Thread() {
            @Override
            public void run() {
                // The thread reads url after the constructor has assigned it, because start() runs
                // only after the assignment succeeded.
                HttpGet httpGet = new HttpGet(url.toString());

                DefaultHttpClient client = HttpFactory.createClient();
                // 追加 UserAgent
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, NetworkUtils.buildUserAgent());

                try {
                    // Neither the status nor the body is checked, and IOException is ignored, so a
                    // failed send leaves no trace.
                    client.execute(httpGet);
                } catch (IOException e) {
                }
            }
        }.start();

    }
}
