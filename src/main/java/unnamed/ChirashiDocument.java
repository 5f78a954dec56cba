/*
 * Loads one flyer's book.xml with a SAX parser and keeps its layout settings in public fields. It
 * then maps spread indexes to page numbers for a one-page or two-page view. load builds the URL
 * from info.baseUrl. Each element's text is collected in the inherited textBuffer and converted
 * when the element ends. onError runs when loading finishes; when hotspotMode is 1 and there is no
 * error, it starts loading link.xml and then always forwards the result to the Callback. The page
 * methods that follow depend only on pages, spread and reverse.
 */
package unnamed;

import android.app.Activity;

import java.net.MalformedURLException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 1枚のチラシの構成。チラシの &lt;baseUrl&gt;/index/book.xml を読み込む。
 * <pre>
 * &lt;book&gt;&lt;pageCount/&gt;&lt;pageWidth/&gt;&lt;pageHeight/&gt;&lt;zoomLevel/&gt;&lt;spread&gt;1:見開き&lt;/spread&gt;
 * &lt;reverse&gt;1:右綴じ&lt;/reverse&gt;&lt;rightAligned/&gt;&lt;hotspotMode&gt;1:リンクあり&lt;/hotspotMode&gt;&lt;hotspotColor&gt;0xRRGGBB&lt;/hotspotColor&gt;
 * &lt;hotspotStyle/&gt;&lt;/book&gt;
 * </pre>
 * 見開きの番号（0から）ごとに1または2ページを表示する。ページ画像は &lt;baseUrl&gt;/index/img/pc/&lt;ページ番号&gt;.jpg、
 * ホットスポットは &lt;baseUrl&gt;/index/link.xml。next は画面の右方向、previous は左方向の見開きで、右綴じでは
 * 見開きの番号が左へ進む。
 */
public class ChirashiDocument extends XmlFeedLoader {

    /**
     * Reports both success and failure through a single method.
     */
    public interface Callback {
        /** 読み込みの成功時にも呼ばれ、その時 e は null。UIスレッドで呼ばれる */
        void onError(ChirashiDocument document, SessionInfo2 info, Exception e);
    }

    public Activity activity;
    public Callback callback;
    public SessionInfo2 info;
    public HotspotSource hotspotSource;

    public int pages;
    public int pageWidth;
    public int pageHeight;
    /**
     * Defaults to 1 when book.xml has no zoomLevel element, while the other numeric fields default
     * to 0.
     */
    public int zoomLevel = 1;
    public boolean spread;
    public boolean reverse;
    public boolean rightAligned;
    public int hotspotMode;
    public String hotspotColor;
    public String hotspotStyle;

    public ChirashiDocument(Activity activity, Callback callback, SessionInfo2 info) {
        this.activity = activity;
        this.callback = callback;
        this.info = info;
    }

    /**
     * info must be set, because its baseUrl is read here.
     */
    public void load() throws Exception {
        load(info.baseUrl + "/index/book.xml");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing the buffer at each start tag means endElement sees only the text collected
        // since the latest element opened.
        textBuffer.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Surrounding whitespace is trimmed before conversion. A blank or non-numeric value in a
        // numeric element makes Integer.parseInt throw NumberFormatException during parsing.
        String value = textBuffer.toString().trim();
        // The boolean flags are true only for the exact text "1", so "true" or "2" reads as false.
        if ("pageCount".equals(localName)) pages = Integer.parseInt(value);
        else if ("pageWidth".equals(localName)) pageWidth = Integer.parseInt(value);
        else if ("pageHeight".equals(localName)) pageHeight = Integer.parseInt(value);
        else if ("zoomLevel".equals(localName)) zoomLevel = Integer.parseInt(value);
        else if ("spread".equals(localName)) spread = "1".equals(value);
        else if ("reverse".equals(localName)) reverse = "1".equals(value);
        else if ("rightAligned".equals(localName)) rightAligned = "1".equals(value);
        else if ("hotspotMode".equals(localName)) hotspotMode = Integer.parseInt(value);
        else if ("hotspotColor".equals(localName)) hotspotColor = value;
        else if ("hotspotStyle".equals(localName)) hotspotStyle = value;
    }

    /**
     * 読み込み完了。リンクを表示するチラシなら、ホットスポットの読み込みを始めてから知らせる。
     */
    @Override
    public void onError(Exception e) {
        // hotspotSource is assigned before the callback runs, so on success with hotspotMode 1 the
        // callback can read it through getHotspotSource. A malformed link URL is only logged and
        // does not turn success into an error.
        if (e == null && 1 == hotspotMode) {
            hotspotSource = new HotspotSource();
            try {
                hotspotSource.load(info.baseUrl + "/index/link.xml");
            } catch (MalformedURLException ex) {
                DebugLog2.logThrowable(ex);
            }
        }
        callback.onError(this, info, e);
    }

    /** 見開きの数 */
    public int getPageCount() {
        // With spread on, pages round up to spreads, so 5 pages give (5+1)/2 = 3 spreads. With
        // spread off, each page is its own spread.
        return spread ? (pages + 1) / 2 : pages;
    }

    /** その見開きのページ数（1または2） */
    public int getPageCount(int pageIndex) {
        // The last spread of an odd page count holds one page: with pages=5 and pageIndex=2,
        // 2*2+1=5 is not less than 5, so the result is 1.
        return spread && 2 * pageIndex + 1 < pages ? 2 : 1;
    }

    /** 見開きの左側（1ページならそのページ）のページ番号 */
    public int getPrimaryPage(int pageIndex) {
        if (!spread) {
            return pageIndex;
        }
        // For right-bound flyers the higher page sits on the left. With pageIndex 0 and reverse
        // on, the primary page is 1 and the secondary page is 0. A single-page spread falls back
        // to 2*pageIndex.
        return reverse && 2 == getPageCount(pageIndex) ? 2 * pageIndex + 1 : 2 * pageIndex;
    }

    /** 見開きの右側のページ番号 */
    public int getSecondaryPage(int pageIndex) {
        // Only meaningful when getPageCount(pageIndex) is 2; otherwise the number can point past
        // the last page.
        return reverse ? 2 * pageIndex : 2 * pageIndex + 1;
    }

    public boolean hasNextPage(int pageIndex) {
        // With reverse on, moving right lowers the spread index, so spread 0 has no next spread
        // and the last spread has no previous one.
        return reverse ? pageIndex > 0 : pageIndex < getPageCount() - 1;
    }

    public boolean hasPreviousPage(int pageIndex) {
        return reverse ? pageIndex < getPageCount() - 1 : pageIndex > 0;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isRightAligned() {
        return rightAligned;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getHotspotMode() {
        return hotspotMode;
    }

    public String getHotspotColor() {
        return hotspotColor;
    }

    public String getHotspotStyle() {
        return hotspotStyle;
    }

    public HotspotSource getHotspotSource() {
        return hotspotSource;
    }

    /** ページ画像のURL */
    public String getPageUrl(int page) {
        // Page numbers start at 0 and match the numbers from getPrimaryPage and getSecondaryPage,
        // so page 3 loads img/pc/3.jpg.
        return info.baseUrl + "/index/img/pc/" + page + ".jpg";
    }
}
