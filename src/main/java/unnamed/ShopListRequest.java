/*
 * Geocodes a place name: the response is loaded through XmlFeedLoader, and as SAX events arrive a
 * StoreInfo is built for each place element, reusing its four string fields for the place data;
 * the list is handed to the activity in onError.
 */
package unnamed;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.ShopInfoListActivity;

/**
 * 地名で場所を検索する。結果の場所はStoreInfoに、国をstoreName、"都道府県, 市区町村"をstoreId、
 * 緯度をstoreCode、経度をstoreAddressとして入れる。
 */
public class ShopListRequest extends XmlFeedLoader {
    public ShopInfoListActivity activity;
    public ArrayList<StoreInfo> places;
    public StoreInfo currentPlace;

    public ShopListRequest(ShopInfoListActivity activity) {
        this.activity = activity;
    }

    /**
     * 検索を開始する。keywordはUTF-8でエンコード済みの文字列。
     */
    public void search(String keyword) throws MalformedURLException {
        load(String.format("https://asp.flyer-service.example/api/smartphone/geocodeXML.php?keyword=%s", keyword));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("data".equals(localName)) {
            places = new ArrayList<StoreInfo>();
        } else if ("place".equals(localName)) {
            currentPlace = new StoreInfo();
        }
        // Clearing after each opening tag leaves only the current element's text for endElement.
        textBuffer.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("country".equals(localName)) {
            currentPlace.setStoreName(textBuffer.toString());
        } else if ("name".equals(localName)) {
            currentPlace.setStoreId(textBuffer.toString());
        } else if ("lat".equals(localName)) {
            currentPlace.setStoreCode(textBuffer.toString());
        } else if ("lng".equals(localName)) {
            currentPlace.setStoreAddress(textBuffer.toString());
        } else if ("place".equals(localName)) {
            // A place is added only at its closing tag, after its country, name, lat and lng
            // children have filled it.
            places.add(currentPlace);
        }
    }

    @Override
    public void onError(Exception e) {
        // Receives the list built so far, which is null if no data element was parsed, together
        // with the exception, if any.
        activity.handleGeocodeResult(places, e);
    }
}
