package unnamed;

import android.text.TextUtils;

/**
 * WebViewに読み込ませないURLを判定する。
 */
public class UrlFilter {

    /**
     * 読み込まないURLかどうかを返す。
     * 空のURLはWebViewで開けないため、処理済みとして扱う。
     *
     * @param url URL
     * @return 読み込まないURLであればtrue
     */
    public static boolean isBlocked(String url) {
        return TextUtils.isEmpty(url);
    }
}
