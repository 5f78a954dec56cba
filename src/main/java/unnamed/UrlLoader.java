/*
 * Fetches a flyer list: the file name is resolved against the given folder URL, XmlFeedLoader
 * streams the response, and SAX callbacks collect each chirashi element's child texts into a
 * FileEntry, capped at maxCount. onError reports to the listener, first checking the Content-Type
 * when no exception occurred.
 */
package unnamed;

import android.app.Activity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * チラシリストを読み込む。リストのURL（フォルダ）にファイル名を付けて取得し、
 * chirashi 要素ごとに1件の FileEntry にする。
 * <pre>
 * &lt;chirashis&gt;&lt;chirashi&gt;&lt;name/&gt;&lt;chirashiId/&gt;&lt;shopId/&gt;&lt;title/&gt;&lt;subtitle/&gt;&lt;baseUrl/&gt;
 * &lt;startDate/&gt;&lt;endDate/&gt;&lt;qrLogin/&gt;&lt;clientId/&gt;&lt;sessionId/&gt;&lt;/chirashi&gt;…&lt;/chirashis&gt;
 * </pre>
 */
public class UrlLoader extends XmlFeedLoader {

    public interface FileListListener {
        void onListLoaded(ArrayList<FileEntry> entries, ArrayList<ResultEntry> results, Exception e);
    }

    public Activity activity;
    public FileListListener listener;
    /** 取り込む件数の上限。0 は上限なし */
    public int maxCount;
    public String fileName;
    /** 応答の Content-Type。null なら確かめない */
    public String mimeType;
    public ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
    public FileEntry current;

    public UrlLoader(Activity activity, FileListListener listener, int maxCount, String fileName, String mimeType) {
        this.activity = activity;
        this.listener = listener;
        this.maxCount = maxCount;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    /**
     * 結果は UIスレッドで listener に届く。
     */
    @Override
    public void load(String url) throws MalformedURLException {
        // fileName is resolved relative to url by java.net.URL rules: a base ending in /list/ with
        // "a.xml" gives /list/a.xml, while a base ending in /list gives /a.xml.
        super.load(new URL(new URL(url), fileName).toString());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Cleared at each opening tag so endElement sees only the text that followed the latest
        // start.
        textBuffer.setLength(0);
        if ("chirashi".equals(localName)) {
            current = new FileEntry();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("chirashi".equals(localName)) {
            // With maxCount 2, the third and later chirashi elements are still parsed but dropped.
            if (0 == maxCount || entries.size() < maxCount) {
                entries.add(current);
            }
            // Setting current to null makes endElement ignore elements outside a chirashi.
            current = null;
        } else if (current != null) {
            current.values.put(localName, textBuffer.toString().trim());
        }
    }

    @Override
    public void onError(Exception e) {
        if (e == null && mimeType != null) {
            String type = null;
            for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    // The header name is matched ignoring case; if it appears more than once, the
                    // last match wins.
                    type = header.getValue().get(0);
                }
            }
            // startsWith lets parameters through, so "text/xml; charset=UTF-8" matches "text/xml";
            // a missing header fails the check.
            if (type == null || !type.startsWith(mimeType)) {
                e = new IOException("Content-Type " + type + " is not " + mimeType);
            }
        }
        // The results list passed here is always a new empty list.
        listener.onListLoaded(entries, new ArrayList<ResultEntry>(), e);
    }
}
