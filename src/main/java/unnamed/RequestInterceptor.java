/*
 * An OkHttp interceptor that sets the request headers from a map. It copies each response's status
 * and whole body to an optional raw-response listener, and logs the body when the matching
 * LogSettings flag is on. The map and the listener are read on every request, so setting either
 * one affects the requests that follow.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import lib.shufoo.net.api.RawResponseListener;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * リクエストにヘッダを付け、レスポンスのステータスと生の本文をRawResponseListenerに保存する。
 * The body is read with peekBody, so the converter still reads it afterwards.
 */
public class RequestInterceptor implements Interceptor {

    public RawResponseListener mRawListener;
    public Map<String, String> mHeaders;

    public void setRawListener(RawResponseListener listener) {
        mRawListener = listener;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                // header() replaces any existing header with the same name instead of adding a
                // second one.
                builder.header(header.getKey(), header.getValue());
            }
        }
        Response response = chain.proceed(builder.build());

        // With Long.MAX_VALUE, the whole body is buffered in memory as a copy.
        String raw = response.peekBody(Long.MAX_VALUE).string();
        MediaType type = response.body().contentType();
        // Only a subtype of exactly "json" counts, so application/problem+json, whose subtype is
        // "problem+json", is handled as XML.
        boolean isJson = type != null && "json".equals(type.subtype());
        if (mRawListener != null) {
            mRawListener.saveStatusCode(response.code());
            // 失敗時の通知は生のXMLとして読み出されるので、JSONもここに保存する
            mRawListener.saveRawXml(raw);
            if (isJson) {
                mRawListener.saveRawJson(raw);
            }
        }
        // The flag checked depends on the body type: JSON bodies use jsonLogEnabled, and all
        // others use xmlLogEnabled.
        if (isJson ? LogSettings.jsonLogEnabled : LogSettings.xmlLogEnabled) {
            DebugLog.logDebug(response.request().url() + "\n" + raw);
        }
        return response;
    }
}
