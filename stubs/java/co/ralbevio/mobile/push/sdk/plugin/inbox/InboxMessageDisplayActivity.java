// Stand-in for the push SDK's missing part: the inbox message screen.
package co.ralbevio.mobile.push.sdk.plugin.inbox;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one message (its HTML content, the subject as title) and marks it read.
 */
public class InboxMessageDisplayActivity extends Activity {

    public static final String EXTRA_MESSAGE_ID = "co.ralbevio.mobile.push.sdk.MESSAGE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        RichContentDatabaseHelper helper = RichContentDatabaseHelper.getRichContentDatabaseHelper(this);
        RichContentDatabaseHelper.MessageCursor cursor = helper.getMessage(messageId);
        try {
            if (!cursor.moveToFirst()) {
                finish();
                return;
            }
            RichContent richContent = cursor.getRichContent();
            setTitle(richContent.getSubject());
            WebView webView = new WebView(this);
            webView.loadDataWithBaseURL(null, richContent.getContent(), "text/html", "UTF-8", null);
            setContentView(webView);
        } finally {
            cursor.close();
        }
        helper.setRead(messageId);
    }
}
