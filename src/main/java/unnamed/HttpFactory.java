/*
 * Extends BaseRetrofitApi: builder creates a Builder bound to a new instance, getRetrofitInterface
 * names ApiService, and selectCaller turns an apiKind string into the matching ApiService call.
 * The static helpers build direct connections outside Retrofit. One is a plain HttpURLConnection.
 * The other is an Apache DefaultHttpClient whose https scheme goes through SSL_SOCKETS, which
 * opens a TCP socket and wraps it in a JDK TLS socket with HTTPS host-name checking.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import lib.shufoo.net.api.BaseRetrofitApi;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import dravivik.model.minichira.MinichiraData;
import dravivik.model.oshirase.OshiraseData;
import dravivik.model.settings.SettingsData;
import dravivik.model.shop.ShopDetailData;
import dravivik.model.topbadge.TopBadgeInfoData;

/**
 * アプリの通信の入口。ApiRequestsのRetrofit呼び出しと、HttpURLConnection・DefaultHttpClientによる
 * 直接の通信を作る。
 */
public class HttpFactory extends BaseRetrofitApi<HttpFactory.ApiService> {

    /**
     * APIごとの呼び出し。パスはApiRequestsのapiKind、ベースURLはbaseUrl()で決まる。
     */
    public interface ApiService {
        /**
         * Each method sends params as query parameters that Retrofit percent-encodes; only
         * getTopBadgeInfo passes them unencoded.
         */
        @GET("getAppASPSetting.php")
        Call<SettingsData> getSettings(@QueryMap Map<String, String> params);

        @GET("getMinichira.php")
        Call<MinichiraData> getMinichira(@QueryMap Map<String, String> params);

        @GET("shopOshirase.php")
        Call<OshiraseData> getShopOshirase(@QueryMap Map<String, String> params);

        @GET("shopDetailXML.php")
        Call<ShopDetailData> getShopDetail(@QueryMap Map<String, String> params);

        // shopIdとcooperationIdは呼び出し側でエンコード済み
        @GET("topBadgeInfo.php")
        Call<TopBadgeInfoData> getTopBadgeInfo(@QueryMap(encoded = true) Map<String, String> params);

        @GET("asp_push.gif")
        Call<Object> sendPushLog(@QueryMap Map<String, String> params);

        @GET("endPoint.php")
        Call<Object> logout(@QueryMap Map<String, String> params);

        @GET("setKeshikomi.php")
        Call<Object> setKeshikomi(@QueryMap Map<String, String> params);
    }

    public static BaseRetrofitApi.Builder builder() {
        // Builder is a non-static inner class, so creating one needs an enclosing HttpFactory
        // instance.
        return new HttpFactory().new Builder();
    }

    @Override
    public Call selectCaller(ApiService service, String apiKind, Class clazz,
                             HashMap<String, String> params) {
        // apiKind must equal one of the @GET paths exactly, with case-sensitive matching; for
        // example, "shopOshirase.php" selects getShopOshirase.
        if ("getAppASPSetting.php".equals(apiKind)) {
            return service.getSettings(params);
        } else if ("getMinichira.php".equals(apiKind)) {
            return service.getMinichira(params);
        } else if ("shopOshirase.php".equals(apiKind)) {
            return service.getShopOshirase(params);
        } else if ("shopDetailXML.php".equals(apiKind)) {
            return service.getShopDetail(params);
        } else if ("topBadgeInfo.php".equals(apiKind)) {
            return service.getTopBadgeInfo(params);
        } else if ("asp_push.gif".equals(apiKind)) {
            return service.sendPushLog(params);
        } else if ("endPoint.php".equals(apiKind)) {
            return service.logout(params);
        } else if ("setKeshikomi.php".equals(apiKind)) {
            return service.setKeshikomi(params);
        }
        // 未知のAPIはCallerなし。enqueueはログを出して何もしない
        return null;
    }

    @Override
    public Class<ApiService> getRetrofitInterface() {
        return ApiService.class;
    }

    /**
     * 直接の通信用のHttpURLConnectionを開く。接続は呼び出し側で行う。
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        // openConnection only creates the object and sends nothing. The connection is made on
        // first use, such as getResponseCode.
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Apache HttpClientを作る。User-Agentやヘッダは呼び出し側で設定する。
     */
    public static DefaultHttpClient createClient() {
        SchemeRegistry registry = new SchemeRegistry();
        // Plain http on port 80 uses the stock socket factory; https on 443 uses SSL_SOCKETS
        // below.
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, SSL_SOCKETS));
        // BasicClientConnectionManager manages a single connection, so each client serves one
        // request at a time.
        return new DefaultHttpClient(new BasicClientConnectionManager(registry));
    }

    /**
     * httpsの接続はJDKのSSLで開き、ホスト名を証明書と照合する。
     * (android-allにある古いorg.apache.http.conn.ssl.SSLSocketFactoryはHttpClient 4.5と組めない)
     */
    static final SchemeLayeredSocketFactory SSL_SOCKETS = new SchemeLayeredSocketFactory() {
        @Override
        public Socket createSocket(HttpParams params) {
            // An unconnected plain socket; TLS is added later, in connectSocket.
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException {
            // Connects with the connection timeout from params, where 0 means no limit, then
            // upgrades the same socket to TLS using the remote host name.
            socket.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            return createLayeredSocket(socket, remote.getHostName(), remote.getPort(), params);
        }

        @Override
        public boolean isSecure(Socket socket) {
            return true;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            // autoClose true closes the underlying plain socket together with the TLS one.
            SSLSocket ssl = (SSLSocket) ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters sslParams = ssl.getSSLParameters();
            // HTTPS identification makes the handshake fail when the certificate does not match
            // target.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(sslParams);
            // Starting the handshake now makes certificate or host-name failures throw here rather
            // than on the first read.
            ssl.startHandshake();
            return ssl;
        }
    };
}
