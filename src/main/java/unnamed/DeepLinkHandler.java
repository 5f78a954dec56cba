/*
 * Opens a non-http URL in one of this app's own activities when one is registered for it,
 * replacing the calling screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * アプリ自身が受け付けるURL(ディープリンク)をアプリ内で開く。
 */
public class DeepLinkHandler {

    /**
     * URLがこのアプリの画面で受け付けるスキームであれば、その画面を起動して呼び出し元を閉じる。
     *
     * @param activity 呼び出し元
     * @param url URL
     * @return 処理した場合true
     */
    public static boolean handle(Activity activity, String url) {
        // Any URL starting with "http", including https, is left to the caller.
        if (url == null || url.startsWith("http")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limiting the intent to this package keeps other apps from being chosen for the URL.
        intent.setPackage(activity.getPackageName());
        // With no matching activity in this app, nothing starts and the caller keeps the URL.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        // CLEAR_TOP closes activities above an existing instance of the target, and finish then
        // closes the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
