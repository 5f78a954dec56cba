/*
 * Carries one page URL; mUrl is public, so it can be read or replaced without the getter.
 */
package unnamed;

/**
 * お知らせページの取得結果。PageStateが作り、NoticeDialogがgetUrl()のページを表示する。
 */
public class ApiResponse {

    public String mUrl;

    public ApiResponse(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
