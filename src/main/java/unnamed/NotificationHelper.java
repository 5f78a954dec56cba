/*
 * Removes every notification this app is showing, through the compat notification manager.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知の操作
 */
public class NotificationHelper {

    /**
     * このアプリが表示中の通知をすべて消す
     */
    public static void cancelAll(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }
}
