/*
 * Saves and reads raw response XML, JSON and status code, shared between interceptor and response
 * handling.
 */
package lib.shufoo.net.api;

public interface RawResponseListener {

    public void saveRawXml(String xml);

    public void saveStatusCode(int code);

    public void saveRawJson(String json);

    public String spendRawXml();

    public int spendStatusCode();

    public String spendRawJson();

}
