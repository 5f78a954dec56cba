/*
 * Runs a Retrofit Call either asynchronously, wrapping the listener in an ApiResponseCallback, or
 * synchronously, dispatching the result itself. In both paths a null Call makes the method return
 * first, and an optional OnApiListener gets onApiStart, with an ApiCanceller around the Call,
 * before the request runs. The synchronous path also calls onApiEnd and reads the raw listener's
 * saved XML and status code for failure callbacks. The three-argument overloads pass a null
 * OnApiListener.
 */
package lib.shufoo.net.api;

import lib.shufoo.net.api.listener.OnApiListener;
import lib.shufoo.net.api.listener.RetrofitBasicListener;
import lib.shufoo.net.api.listener.RetrofitFullResponseListener;

import unnamed.ApiResponseCallback;
import retrofit2.Call;
import unnamed.DebugLog;
import retrofit2.Response;

public class RetrofitExecuteHelper {

    public static void enqueue(Call caller,RetrofitResponseListener responseListener,
                               final RawResponseListener rawListener,OnApiListener apiListener) {

        if(caller == null) {
            DebugLog.logVerbose("無効なURLが指定されている可能性があります.渡しているパラメータを見なおし、問題なければお問い合わせください");
            return;
        }
        ApiResponseCallback callback;
        // A Full listener gets the Full callback; anything else, null included, is cast to
        // RetrofitBasicListener.
        if(responseListener instanceof RetrofitFullResponseListener){
            callback = new ApiResponseCallback<>((RetrofitFullResponseListener) responseListener);
        }else {
            callback = new ApiResponseCallback<>((RetrofitBasicListener) responseListener);
        }
        callback.setApiListener(apiListener);
        callback.setRawListener(rawListener);
        // Start is signalled before enqueue, so the listener holds a canceller while the request
        // is in flight.
        onApiStart(apiListener, caller);
        caller.enqueue(callback);
    }

    public static <T> void execute(Call caller,RetrofitResponseListener responseListener,
                                   final RawResponseListener rawListener,OnApiListener apiListener) {

        if(caller == null) {
            DebugLog.logVerbose("無効なURLが指定されている可能性があります.渡しているパラメータを見なおし、問題なければお問い合わせください");
            return;
        }
        onApiStart(apiListener, caller);

        try {
            // A non-2xx HTTP status does not throw here and still reaches onSuccess; only I/O,
            // conversion and similar exceptions reach the catch. The try also covers onSuccess
            // itself.
            Response response = caller.execute();
            if(apiListener!=null) {
                apiListener.onApiEnd();
            }
            if (responseListener == null){
                DebugLog.logVerbose("リスナーを設定しないとレスポンスが受け取れません");
                return;
            }
            // A basic listener receives only the body, which Retrofit leaves null for non-2xx
            // responses.
            if (responseListener instanceof RetrofitFullResponseListener) {
                ((RetrofitFullResponseListener) responseListener).onSuccess(caller,response);
            } else if (responseListener instanceof RetrofitBasicListener) {
                ((RetrofitBasicListener) responseListener).onSuccess(response.body());
            }
        } catch (Exception e) {
            if(apiListener!=null) {
                apiListener.onApiEnd();
            }
            // Without a raw listener the failure callback gets null XML and status code 0; with
            // one it gets whatever was last saved into it.
            String rawXml = null;
            int statusCode = 0;
            if (rawListener != null) {
                rawXml = rawListener.spendRawXml();
                statusCode = rawListener.spendStatusCode();
            }
            if (responseListener instanceof RetrofitFullResponseListener) {
                ((RetrofitFullResponseListener) responseListener).onFailure(rawXml, statusCode,caller, e);
            }else if (responseListener != null) {
                ((RetrofitBasicListener) responseListener).onFailure(rawXml, statusCode, e);
            }
            DebugLog.logThrowable(e);
            DebugLog.logVerbose("\n\rJsonSyntaxExceptionなどが表示される場合はレスポンスに不備がある可能性があります。\n\r" +
                    "一旦APIリクエスト内容をご確認の上、問題なければSDK管理側へお問い合わせください。\r\n" +
                    "リクエストURL：\r\n" + caller.request().url());
        }
    }

    public static void enqueue(Call caller, RetrofitResponseListener responseListener, final RawResponseListener rawListener) {
        enqueue(caller, responseListener, rawListener, null);
    }

    public static <T> void execute(Call caller,RetrofitResponseListener responseListener,
                                   final RawResponseListener rawListener) {
        execute(caller, responseListener, rawListener, null);
    }

    /**
     * Wraps the Call in an ApiCanceller so the listener can cancel or query it.
     */
    private static void onApiStart(OnApiListener apiListener, Call caller) {
        if(apiListener!=null) {
            apiListener.onApiStart(ApiCanceller.newInstance(caller));
        }
    }
}
