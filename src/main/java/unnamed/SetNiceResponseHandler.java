/*
 * Sends a "nice" request for one item through XmlFeedLoader.load and parses the XML reply, keeping
 * niceNumber, shopId and status from elements after a property element. An inProgress flag lets
 * only one request be pending at a time. onError clears that flag and reports to the activity,
 * passing the request's item ids and image view.
 */
package unnamed;

import android.widget.ImageView;

import java.net.MalformedURLException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.FavoriteInfoListActivity;
import dravivik.ShufooAspApp;

public class SetNiceResponseHandler extends XmlFeedLoader {
    public String miniId;
    public String shopId;
    public ImageView imageView;
    public String status;
    public String niceNumber;
    public String responseShopId;
    public boolean inProgress;

    /**
     * Becomes 1 at the first property element and is not reset here, so later matching elements
     * also overwrite the values.
     */
    public int state;
    public FavoriteInfoListActivity activity;

    public SetNiceResponseHandler(FavoriteInfoListActivity activity) {

        this.activity = activity;
        this.inProgress = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("property".equals(localName)) {
            state = 1;
        }

        // Clearing at each opening tag leaves textBuffer holding only the text read since the
        // latest tag when endElement runs.
        textBuffer.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (1 == state) {
            if ("niceNumber".equals(localName)) {
                niceNumber = textBuffer.toString();
            } else if ("shopId".equals(localName)) {
                responseShopId = textBuffer.toString();
            } else if ("status".equals(localName)) {
                status = textBuffer.toString();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Clearing the flag lets a new request go out. status and niceNumber may still be null or
        // hold values from an earlier reply.
        inProgress = false;
        if(activity != null){
            activity.onNiceCountResult(miniId, imageView, status, niceNumber, e);
        }
    }

    public void sendNiceRequest() throws MalformedURLException {
        // A second call while one request is pending is dropped, not queued.
        if (inProgress) return;
        inProgress = true;
        // Values are inserted as-is with %s, with no URL encoding; a null shopId or miniId becomes
        // the text "null".
        load(String.format("https://service.example/api/setNice.php?suid=%s&shopId=%s&miniId=%s"
                , MenuHelper.getSuid(ShufooAspApp.getInstance()), shopId, miniId));
    }

    /**
     * Stores the target item and sends; the caller gets no sign when the call is ignored.
     */
    public void requestNice(String miniId, String shopId, ImageView imageView) throws MalformedURLException {
        // While a request is pending its fields stay, so its result is reported for its own item.
        if (inProgress) return;
        this.miniId = miniId;
        this.shopId = shopId;
        this.imageView = imageView;
        sendNiceRequest();
    }
}
