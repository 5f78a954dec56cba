/*
 * A SAX handler. startElement opens a map for each link, and endElement stores each child's
 * trimmed text under its element name, then files the finished map under its page text in parsed.
 * getHotspots reads only hotspots, which takes the contents of parsed when onError runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * チラシのホットスポット（リンク領域）。チラシの link.xml を読み込む。
 * <pre>
 * &lt;links&gt;&lt;link&gt;&lt;page&gt;0&lt;/page&gt;&lt;x/&gt;&lt;y/&gt;&lt;w/&gt;&lt;h/&gt;&lt;adress&gt;tel:… または http…&lt;/adress&gt;&lt;/link&gt;…&lt;/links&gt;
 * </pre>
 * 座標はページの単位。読み込みが終わるまで、どのページもホットスポットなしになる。
 */
public class HotspotSource extends XmlFeedLoader {
    /** ページ番号 → そのページのホットスポット（読み込み完了後に UIスレッドで入れ替える） */
    public HashMap<String, List<HashMap<String, String>>> hotspots = new HashMap<String, List<HashMap<String, String>>>();
    public HashMap<String, List<HashMap<String, String>>> parsed = new HashMap<String, List<HashMap<String, String>>>();
    public HashMap<String, String> current;

    public List<HashMap<String, String>> getHotspots(int page) {
        // The key is the page number as text, so 0 looks up "0". A page with no links gives null.
        return hotspots.get(String.valueOf(page));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing the buffer here keeps text from earlier elements out of this element's value.
        textBuffer.setLength(0);
        if ("link".equals(localName)) {
            current = new HashMap<String, String>();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("link".equals(localName)) {
            // A link without a page element is filed under the null key, which HashMap allows.
            String page = current.get("page");
            if (!parsed.containsKey(page)) {
                parsed.put(page, new ArrayList<HashMap<String, String>>());
            }
            parsed.get(page).add(current);
            current = null;
        } else if (current != null) {
            current.put(localName, textBuffer.toString().trim());
        }
    }

    /**
     * link.xml の読み込みエラーは XmlFeedLoader が伝えないので、読めた分だけが使われる。
     */
    @Override
    public void onError(Exception e) {
        hotspots = parsed;
    }
}
