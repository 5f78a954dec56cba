/*
 * Base for one API request: a subclass supplies the Retrofit service interface and, in
 * selectCaller, turns that service, an api kind, a response class and parameters into one Retrofit
 * Call. A Builder, created from a subclass instance, collects the options, and build() makes the
 * OkHttp client and Retrofit service, asks selectCaller for the Call and stores it. enqueue and
 * execute then pass that Call and the shared raw-response holder to RetrofitExecuteHelper.
 */
package lib.shufoo.net.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lib.shufoo.net.api.listener.RetrofitBasicListener;
import lib.shufoo.net.api.listener.RetrofitFullResponseListener;

import retrofit2.Call;
import unnamed.DebugLog;
import okhttp3.OkHttpClient;
import unnamed.LogSettings;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseRetrofitApi<T> {

    /**
     * Set only by a build() whose checks pass, and null until then; a Retrofit Call runs only
     * once, so each built instance serves one enqueue or execute.
     */
    private Call mCaller = null;

    /**
     * Given to the OkHttp interceptor when build() creates the client and read again by
     * RetrofitExecuteHelper on failure, so both share one object; replacing it after build() would
     * split them.
     */
    public RawResponseListener mRawResponseListener = new RawResponseEntity();

    /**
     * 非同期処理を実行します
     */
    public void enqueue(RetrofitBasicListener callback) {
        // No null check here; RetrofitExecuteHelper.enqueue itself returns early when mCaller is
        // null.
        RetrofitExecuteHelper.enqueue(mCaller,callback,mRawResponseListener);
    }

    /**
     * 同期処理を実行します
     */
    public <T> void execute(RetrofitBasicListener<T> callback) {
        // The method's own type parameter T shadows the class's T. Returns without running when
        // build() never stored a Call.
        if(mCaller==null){
            DebugLog.logDebug("createCallerメソッドが呼ばれていません.");
            return;
        }
        RetrofitExecuteHelper.execute(mCaller,callback,mRawResponseListener);
    }

    /**
     * 非同期処理を実行します
     */
    public void enqueue(RetrofitFullResponseListener<T> callback) {
        if(mCaller==null){
            DebugLog.logDebug("無効なURLが指定されています.selectCaller()の実装か、渡しているパラメータを見なおしてください");
            return;
        }
        RetrofitExecuteHelper.enqueue(mCaller, callback,mRawResponseListener);
    }

    /**
     * APIの種類によってCallerを分けます
     */
    public abstract Call selectCaller(T service, String apiKind, Class clazz,
                                                HashMap<String, String> params);

    public abstract Class<T> getRetrofitInterface();


    /**
     * Inner, non-static class, so it is created from an existing subclass instance and build()
     * fills that same instance's mCaller.
     */
    public class Builder {

        private String mApiKind;
        private String mBaseUrl;
        private Class mClazz;
        private HashMap<String, String> mHashParams;
        private Gson mGson;
        private Map<String,String> mHeaders;

        //Option
        private int mConnectTimeOut = -1;
        /**
         * -1 in either timeout leaves OkHttp's own default in place.
         */
        private int mReadTimeOut = -1;

        /**
         * Callbacks are posted to the main looper, so enqueue's listener methods run on the UI
         * thread; with no Gson set, the converter uses a default Gson.
         */
        private T createConnectService(String baseUrl) {
            //OkHttp
            OkHttpClient client = OkHttpClientHelper.createClientWithInterceptor(mRawResponseListener,mHeaders,
                    mConnectTimeOut, mReadTimeOut);
            //Retrofit
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post);
            if (mGson == null){
                builder.addConverterFactory(GsonConverterFactory.create());
            }else {
                builder.addConverterFactory(GsonConverterFactory.create(mGson));
            }
            Retrofit restAdapter = builder.client(client).build();
            return restAdapter.create(getRetrofitInterface());
        }

        public Builder baseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        public Builder classType(Class type) {
            mClazz = type;
            return this;
        }

        public Builder gson(Gson gson) {
            mGson = gson;
            return this;
        }

        public Builder apiKind(String apiKind) {
            mApiKind = apiKind;
            return this;
        }

        /**
         * Headers accumulate over headers() and header() calls, and a later value for the same key
         * replaces the earlier one.
         */
        public Builder headers(Map<String, String> params) {
            if(mHeaders==null){
                mHeaders = new HashMap<>();
            }
            mHeaders.putAll(params);
            return this;
        }

        public Builder header(String key,String value) {
            if(mHeaders==null){
                mHeaders = new HashMap<>();
            }
            mHeaders.put(key,value);
            return this;
        }

        public Builder params(HashMap<String, String> params) {
            mHashParams = params;
            return this;
        }

        /**
         * OkHttpClientHelper applies this value in milliseconds, so 30000 gives a 30-second
         * timeout.
         */
        public Builder connectTimeOut(int sec) {
            mConnectTimeOut = sec;
            return this;
        }

        public Builder readTimeOut(int sec) {
            mReadTimeOut = sec;
            return this;
        }

        /**
         * Writes a static setting, so it affects every API instance in the process.
         */
        public Builder isXmlLogEnabled(boolean enabled) {
            LogSettings.xmlLogEnabled = enabled;
            return this;
        }

        public Builder isJsonLogEnabled(boolean enabled) {
            LogSettings.jsonLogEnabled = enabled;
            return this;
        }

        public Builder debugEnabled(Boolean enabled) {
            DebugLog.enabled = enabled;
            return this;
        }

        /**
         * The checks run in order apiKind, baseUrl, classType; the first one that fails returns
         * the instance with no Call stored, so a later enqueue or execute does nothing.
         */
        public BaseRetrofitApi build() {
            if (TextUtils.isEmpty(mApiKind)) {
                DebugLog.logDebug("apiKind()が設定されていません");
                return BaseRetrofitApi.this;
            }
            if (TextUtils.isEmpty(mBaseUrl)) {
                DebugLog.logDebug("baseUrl()が設定されていません");
                return BaseRetrofitApi.this;
            }
            if (mClazz == null) {
                DebugLog.logDebug("classType()が設定されていません");
                return BaseRetrofitApi.this;
            }
            //各IF用のCaller作成
            Call caller = selectCaller(createConnectService(mBaseUrl),
                    mApiKind, mClazz, mHashParams);
            mCaller = caller;
            return BaseRetrofitApi.this;
        }

    }
}
