/*
 * Downloads a shop's notice feed as XML and turns each oshirase element into a Chirashi2 item
 * collected in items. requestShopNotices builds the feed URL from shopId and the app's suid, then
 * passes it to the inherited load; the running flag blocks a second request. The SAX callbacks
 * share state: startElement sets depth and clears per-notice fields and the text buffer, and
 * endElement stores buffered text by depth and name. Errors reach onError, which passes the items
 * gathered so far to the attached activity.
 */
package unnamed;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.LaunchActivity;
import dravivik.OshiraseNotifiCationActivity;
import dravivik.ShufooAspApp;

public class OshiraseXmlHandler extends XmlFeedLoader {
    public boolean interrupted = false;
    public boolean running;
    public int limit = 13;

    /**
     * Each field holds the text of the most recent element of that name. Shop-level values
     * (baseUrl, xmlShopId, itemCount) carry over to every following notice.
     */
    public String baseUrl, shopId, userTag, linkUrl, image, xmlShopId, itemCount, title;
    public String body, pushMsg, startTime, endTime, contentId;

    public int category;
    public OshiraseNotifiCationActivity oshiraseActivity;
    public LaunchActivity launchActivity;
    public ArrayList<Chirashi2> items;
    /**
     * Set to 0 for data, 1 for shop, 2 for oshirases and 3 for oshirase, and only when one of
     * these opens; closing tags never lower it, so a notice's children end at 3.
     */
    public int depth;
    public Chirashi2 currentItem;

    public OshiraseXmlHandler(OshiraseNotifiCationActivity activity, String id, int category, String userTag) {
        this.oshiraseActivity = activity;
        this.shopId = id;
        this.category = category;
        this.userTag = userTag;
        running = false;
        items = new ArrayList<>();
        limit = 15;
    }

    @Override
    public void onError(Exception e) {
        // Clears the busy flag so requestShopNotices can run again; the launch screen, given
        // result code 3, takes priority over the notification screen.
        running = false;
        if (launchActivity != null) {
            launchActivity.onLoadResult(3, items, null, e);
        }
        else if (oshiraseActivity != null) {
            oshiraseActivity.onShopsLoaded(items, e);
        }
    }

    public void requestShopNotices() throws MalformedURLException{
        // running is cleared in onError.
        if (running) {
            // 二重に実行されないようにする。
            return ;
        }
        running = true;

        String suid = MenuHelper.getSuid(ShufooAspApp.getInstance());
        String url = String.format("https://asp.example/t/aspapp/api/shopOshirase.php?shopId=%s&aspappKey=YOUR_ASPAPP_KEY&suid=%s", shopId, suid);
        load(url);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // Thread.interrupted() only clears the current thread's interrupt status, so a cancel logs
        // a message and parsing goes on.
        if (interrupted) {
            DebugLog2.logMessage("thread interrupted:" + Thread.currentThread());
            Thread.interrupted();
        }

        // Which field an end tag fills depends on depth, so a title under shop (depth 1) is
        // ignored while one under oshirase (3) is kept.
        if (0 == depth) {// data
            if ("baseUrl".equals(localName)) baseUrl = textBuffer.toString();
        }
        else if (1 == depth) {// shop
            if ("id".equals(localName)) xmlShopId = textBuffer.toString();
            else if ("count".equals(localName)) itemCount = textBuffer.toString();
        }
        else if (3 == depth) {// oshirase
            if ("title".equals(localName)) title = textBuffer.toString();
            else if ("image".equals(localName)) image = textBuffer.toString();
            else if ("linkUrl".equals(localName)) linkUrl = textBuffer.toString();
            else if ("body".equals(localName)) body = textBuffer.toString();
            else if ("pushMsg".equals(localName)) pushMsg = textBuffer.toString();
            else if ("startTime".equals(localName)) startTime = textBuffer.toString();
            else if ("endTime".equals(localName)) endTime = textBuffer.toString();
            else if ("contentId".equals(localName)) contentId = textBuffer.toString();
        }

        // Fills the currentItem that startElement created when this notice opened; shop id and
        // count come from the enclosing shop, and startTime fills both start fields.
        if ("oshirase".equals(localName)) {
            currentItem.setRequestCode(category);
            currentItem.setShopId(xmlShopId);
            currentItem.setCount(itemCount);
            currentItem.setItemType("4");

            currentItem.setTitle(title);

            // Relative image paths are joined to baseUrl, e.g. "img/" and "a.png" give
            // "img/a.png"; an empty image stays empty.
            if (! StringUtils.isEmpty(image)) {
                image = baseUrl + image;
            }
            currentItem.setImageUrl(image);
            currentItem.setLinkUrl(linkUrl);
            currentItem.setBody(body);
            currentItem.setPushMessage(pushMsg);
            currentItem.setStartTime(startTime);
            currentItem.setPublishStartTime(startTime);
            currentItem.setEndTime(endTime);
            currentItem.setContentId(contentId);
            currentItem.setOriginType("3");
            items.add(currentItem);
        }
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (interrupted) {
            DebugLog2.logMessage("thread interrupted:" + Thread.currentThread());
            Thread.interrupted();
        }

        if ("data".equals(localName)) {
            depth=0;
            baseUrl = "";
        }
        else if ("shop".equals(localName)) depth=1;
        else if ("oshirases".equals(localName)) depth=2;
        else if ("oshirase".equals(localName)) {
            // Per-notice fields go back to empty so a notice lacking, say, pushMsg does not
            // inherit the previous notice's value.
            depth=3;
            currentItem = new Chirashi2();
            title = "";
            image = "";
            linkUrl = "";
            body = "";
            pushMsg = "";
            startTime = "";
            endTime = "";
            contentId = "";
        }
        // Emptied on every opening tag, so endElement reads only text gathered since the last tag
        // opened, a leaf element's own content.
        textBuffer.setLength(0);
    }

    public void start() throws MalformedURLException {
        requestShopNotices();
    }

    public void cancel() {interrupted = true;}
}
