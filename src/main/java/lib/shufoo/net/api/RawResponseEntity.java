/*
 * Plain holder for the last raw XML, JSON and status code saved through the listener; reading a
 * value does not clear it.
 */
package lib.shufoo.net.api;

/**
 * ConnectionのInterceptorから受け取るEntity
 *
 */
public class RawResponseEntity implements RawResponseListener{

    private String mRawXml;
    /**
     * Stays 0, and both strings stay null, until something is saved.
     */
    private int mStatusCode;
    private String mRawJson;

    @Override
    public void saveRawXml(String xml) {
        mRawXml = xml;
    }

    @Override
    public void saveStatusCode(int code) {
        mStatusCode = code;
    }

    @Override
    public void saveRawJson(String json) {
        mRawJson = json;
    }

    @Override
    public String spendRawXml() {
        return mRawXml;
    }

    @Override
    public int spendStatusCode() {
        return mStatusCode;
    }

    @Override
    public String spendRawJson() {
        return mRawJson;
    }

}
