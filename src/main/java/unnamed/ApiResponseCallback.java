/*
 * Adapts a Retrofit Callback to the app's listeners. On each completion it first tells the
 * optional OnApiListener that the call ended and logs the outcome. It then reads the raw XML and
 * status code from the optional RawResponseListener and reports success or failure to whichever of
 * the basic and full listeners is set. A completed response whose body is null is reported as a
 * failure carrying an IllegalStateException. The raw and API listeners take part only if their
 * setters are called before the call completes.
 */
package unnamed;

import lib.shufoo.net.api.RawResponseListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import lib.shufoo.net.api.listener.OnApiListener;
import lib.shufoo.net.api.listener.RetrofitBasicListener;
import lib.shufoo.net.api.listener.RetrofitFullResponseListener;

public class ApiResponseCallback<T> implements Callback<T> {

    /**
     * Each constructor sets only one of these two, but the fields are public, so both may be set
     * and both are then notified.
     */
    public RetrofitBasicListener<T> basicListener;
    public RetrofitFullResponseListener<T> fullListener;
    public RawResponseListener rawListener;
    public OnApiListener apiListener;


    public ApiResponseCallback(RetrofitBasicListener<T> basicListener) {
        this.basicListener = basicListener;
    }

    public ApiResponseCallback(RetrofitFullResponseListener<T> fullListener) {
        this.fullListener = fullListener;
    }


    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (null != apiListener) {
            apiListener.onApiEnd();
        }

        DebugLog.logDebug("onSuccess!!!");

        // Without a raw listener, failures are reported with a null XML string and status 0.
        String rawXml = null;
        int status = 0;
        if (null != rawListener) {
            rawXml = rawListener.spendRawXml();
            status = rawListener.spendStatusCode();
        }

        if (null != basicListener) {
            // For non-2xx responses Retrofit's body() is null, so such responses also take this
            // failure path instead of reaching onSuccess.
            if (response.body() == null) {
                IllegalStateException illegalStateException = new IllegalStateException("response.body() is null.");
                basicListener.onFailure(rawXml, status, illegalStateException);
            } else {
                basicListener.onSuccess(response.body());
            }
        }

        if (null != fullListener) {
            if (response.body() == null) {
                IllegalStateException illegalStateException = new IllegalStateException("response.body() is null.");
                fullListener.onFailure(rawXml, status, call, illegalStateException);
            } else {
                fullListener.onSuccess(call, response);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (null != apiListener) {
            apiListener.onApiEnd();
        }
        DebugLog.logDebug("onFailure!!!");
        DebugLog.logThrowable(t);

        String rawXml = null;
        int status = 0;
        if (null != rawListener) {
            rawXml = rawListener.spendRawXml();
            status = rawListener.spendStatusCode();
        }

        if (null != basicListener) {
            basicListener.onFailure(rawXml, status, t);
        }

        if (null != fullListener) {
            fullListener.onFailure(rawXml, status, call, t);
        }
    }

    // 生のXmlを保持するレスポンスリスナを設定する
    public void setRawListener(RawResponseListener rawListener) {
        this.rawListener = rawListener;
    }

    public void setApiListener(OnApiListener apiListener) {
        this.apiListener = apiListener;
    }
}
