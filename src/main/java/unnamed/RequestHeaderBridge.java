package unnamed;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import dravivik.ShufooAspApp;

public class RequestHeaderBridge {

    public static boolean interceptRequestHeaderUrl(Activity activity, WebView webView, String url) {
        if (url.startsWith("getrequestheader://")) {
            String androidId = AppState.getInstance().getDeviceId();
            String menuTitle = MenuHelper.getSuid(ShufooAspApp.getInstance().getApplicationContext());
            String userToken = SessionInfo.getSessionToken(AppState.getInstance(), activity.getApplicationContext());
            String appToken = SessionInfo.getSessionKey(AppState.getInstance(), activity.getApplicationContext());

            try {
                webView.evaluateJavascript("javascript:APPASPSET.requestHeader(" + NetworkUtils.toFilteredJsonArray(false,
                        URLEncoder.encode(androidId, "UTF-8"),
                        URLEncoder.encode(menuTitle, "UTF-8"),
                        URLEncoder.encode(userToken, "UTF-8"),
                        URLEncoder.encode(appToken, "UTF-8")
                ) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // no-op
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
