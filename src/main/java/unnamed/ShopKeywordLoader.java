/*
 * Runs a keyword shop search through ShopDetailParser's loading and parsing, and also captures the
 * response's errorCode and available count while parsing section 0. The results and any exception
 * go to the list activity from onError.
 */
package unnamed;

import java.net.MalformedURLException;

import org.xml.sax.SAXException;

import dravivik.ShopInfoListActivity;
import dravivik.ShufooAspApp;

/**
 * キーワードで店舗を検索する。結果は店舗詳細と同じ形式で、infoにエラーコードと総件数が付く。
 */
public class ShopKeywordLoader extends ShopDetailParser {
    public ShopInfoListActivity keywordActivity;
    public int searchMode;
    public String errorCode;
    public int totalCount;

    public ShopKeywordLoader(ShopInfoListActivity activity, int searchMode) {
        super(activity, searchMode);
        this.keywordActivity = activity;
        this.searchMode = searchMode;
    }

    /**
     * 検索を開始する。keywordはエンコード済みの文字列で、空なら全店舗を対象にする。
     */
    public void load(String keyword, int pageNumber) throws MalformedURLException {
        // A call made while a load is in progress is ignored, so overlapping searches never mix
        // their results.
        if (loading) {
            return;
        }
        loading = true;
        // Reset so values from a previous search don't carry over into this one.
        errorCode = "";
        totalCount = 0;
        // The page size is fixed at 30, and the company and group filters come already joined from
        // the application object.
        load(String.format("https://asp.flyer-service.example/api/smartphone/shopSearchXML.php?keyword=%s&pageNumber=%d&pageSize=30&mode=%d&companyId=%s&groupId=%s&site=1",
                keyword, pageNumber, searchMode,
                ShufooAspApp.getInstance().joinCompanies(), ShufooAspApp.getInstance().joinGroups()));
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (parseSection == 0) {
            if ("errorCode".equals(localName)) {
                errorCode = textBuffer.toString();
            } else if ("available".equals(localName)) {
                // A non-numeric available value throws NumberFormatException out of the parser.
                totalCount = Integer.valueOf(textBuffer.toString()).intValue();
            }
        }
        super.endElement(namespaceURI, localName, qName);
    }

    @Override
    public void onError(Exception e) {
        loading = false;
        keywordActivity.handleShopResult(chirashiList, shopList, e);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
