package unnamed;

/**
 * 通信ログの出力設定。BaseRetrofitApi.Builderが設定し、RequestInterceptorが参照する。
 */
public class LogSettings {

    /* XMLレスポンスのログ出力 */
    public static boolean xmlLogEnabled;

    /* JSONレスポンスのログ出力 */
    public static boolean jsonLogEnabled;
}
