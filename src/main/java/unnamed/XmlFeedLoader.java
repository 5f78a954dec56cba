/*
 * Fetches an XML document over HTTP on a background thread and parses it with SAX, using this
 * object as the handler. load builds the URL and starts an inner AsyncXmlTask on the thread-pool
 * executor. The task opens a GET connection, parses the response into this object, and afterwards
 * reports through onError unless cancelled was set. startDocument creates a fresh textBuffer and
 * characters appends each text chunk to it. Paths containing link.xml take a separate Shift_JIS
 * route, and their failures are not reported.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlFeedLoader extends DefaultHandler {
    public StringBuilder textBuffer;
    public boolean cancelled = false;
    public Header[] headers = null;
    public Map<String, List<String>> headerFields;
    public String cookie;
    public URL url;
    
    /**
     * The URL is parsed before the task starts, so a malformed address throws here. If the
     * executor rejects the task, the trace is printed and onError is never called.
     */
    public void load(final String addr) throws MalformedURLException {
        final boolean debugEnabled = AppConfig.DEBUG;
        this.url = new URL(addr);
        final AsyncXmlTask task = new AsyncXmlTask(this);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        super.characters(ch, start, length);
        // Relies on startDocument having run first; otherwise textBuffer is null.
        this.textBuffer.append(ch, start, length);
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.textBuffer = new StringBuilder();
    }
    public abstract void onError(final Exception p0);
    
    public class AsyncXmlTask extends AsyncTask<Void, Void, Void>
    {
        public Exception error;
        public XmlFeedLoader owner;
        
        /**
         * load passes the enclosing loader here, so owner and XmlFeedLoader.this are the same
         * object.
         */
        public AsyncXmlTask(final XmlFeedLoader owner) {
            this.owner = owner;
        }
        
        @Override
        public Void doInBackground(final Void... params) {
            BufferedReader bufferedReader = null;
            InputStream inputStream = null;
            try {
                final HttpURLConnection openConnection = HttpFactory.openConnection(XmlFeedLoader.this.url);
                openConnection.setRequestProperty("User-Agent", NetworkUtils.buildUserAgent());
                openConnection.setReadTimeout(30000);
                openConnection.setConnectTimeout(30000);
                openConnection.setRequestMethod("GET");
                // The Cookie header is sent only when cookie is neither null nor empty.
                if (!TextUtils.isEmpty(XmlFeedLoader.this.cookie)) {
                    openConnection.setRequestProperty("Cookie", XmlFeedLoader.this.cookie);
                }
                openConnection.connect();
                // A cancel seen after connecting skips parsing, and onPostExecute then also sees
                // cancelled and reports nothing.
                if (XmlFeedLoader.this.cancelled) {
                    return null;
                }
                // localNameで要素を判定するので、名前空間を有効にする
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                if (!XmlFeedLoader.this.url.getFile().contains("link.xml")) {
                    factory.newSAXParser().parse(openConnection.getInputStream(), this.owner);
                    // Header fields are recorded only on this branch, and only after the parse
                    // succeeds.
                    XmlFeedLoader.this.headerFields = openConnection.getHeaderFields();
                }
                else {
                    // link.xml is read as Shift_JIS and its bare ampersands are escaped before parsing
                    bufferedReader = new BufferedReader(new InputStreamReader(openConnection.getInputStream(), "Shift_JIS"));
                    final StringBuffer sb = new StringBuffer();
                    while (true) {
                        // readLine drops line terminators, so the lines are joined without
                        // separators before parsing.
                        final String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    // Each ampersand becomes a numeric character reference for itself, and the
                    // escaped text is encoded back to Shift_JIS bytes for the parser.
                    final String replaceAll = sb.toString().replaceAll("&", "&#38;");
                    inputStream = new ByteArrayInputStream(replaceAll.getBytes("Shift_JIS"));
                    factory.newSAXParser().parse(inputStream, this.owner);
                }
            }
            catch (Exception ex) {
                // failures while loading link.xml are not reported
                if (!XmlFeedLoader.this.url.getFile().contains("link.xml")) {
                    ex.printStackTrace();
                    this.error = ex;
                }
            }
            finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (IOException ex2) {
                    // closing failures are ignored
                }
            }
            return null;
        }
        
        @Override
        public void onPostExecute(final Void p) {
            // onError runs after every run that was not cancelled and receives null when nothing
            // was caught, so a null argument marks a finished load. Failures on link.xml also
            // arrive as null.
            if (!XmlFeedLoader.this.cancelled) {
                this.owner.onError(this.error);
            }
        }
    }
}
