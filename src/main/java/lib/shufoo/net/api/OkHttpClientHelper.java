/*
 * Builds OkHttp clients that always carry a RequestInterceptor, optionally given a raw-response
 * listener and extra headers. makeClientBuilder applies the connect and read timeouts first, then
 * addInterceptor attaches the interceptor before the client is built.
 */
package lib.shufoo.net.api;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import unnamed.RequestInterceptor;

public class OkHttpClientHelper {

	/**
	 * Each interceptor setter is skipped when its argument is null, but the interceptor is added
	 * either way.
	 */
	private static void addInterceptor(RawResponseListener listener,Map<String,String> headers,OkHttpClient.Builder builder) {
		RequestInterceptor interceptor = new RequestInterceptor();
		if(listener!=null) {
			interceptor.setRawListener(listener);
		}
		if(headers!=null) {
			interceptor.setHeaders(headers);
		}
		builder.addInterceptor(interceptor);
	}

	public static OkHttpClient createClient(Map<String,String> headers,int connectTimeOut, int readTimeOut) {
		OkHttpClient.Builder builder = makeClientBuilder(connectTimeOut, readTimeOut);
		// Passes no raw listener, so the interceptor is left without one.
		addInterceptor(null, headers, builder);
		return builder.build();
	}
	public static OkHttpClient createClientWithInterceptor(RawResponseListener listener,Map<String,String> headers,int connectTimeOut, int readTimeOut) {
		OkHttpClient.Builder builder = makeClientBuilder(connectTimeOut, readTimeOut);
		addInterceptor(listener, headers, builder);
		return builder.build();
	}
	private static OkHttpClient.Builder makeClientBuilder(int connectTimeOut, int readTimeOut) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		addConnectTimeOut(connectTimeOut, builder);
		addReadTimeOut(readTimeOut, builder);
		return builder;
	}
	private static void addConnectTimeOut(int timeOut, OkHttpClient.Builder builder) {
		// -1 skips the setting and keeps OkHttp's default; any other value is taken as
		// milliseconds, e.g. 5000 is five seconds.
		if (timeOut != -1) {
			builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);
		}
	}
	private static void addReadTimeOut(int timeOut, OkHttpClient.Builder builder) {
		if (timeOut != -1) {
			builder.readTimeout(timeOut, TimeUnit.MILLISECONDS);
		}
	}

}
