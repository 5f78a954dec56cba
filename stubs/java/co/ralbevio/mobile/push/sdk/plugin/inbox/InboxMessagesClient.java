// Stand-in for the push SDK's missing part: the inbox API.
package co.ralbevio.mobile.push.sdk.plugin.inbox;

import android.content.Context;
import android.content.Intent;

public class InboxMessagesClient {

    public static void deleteMessage(Context context, RichContent richContent) {
        RichContentDatabaseHelper.getRichContentDatabaseHelper(context).deleteMessage(richContent.getMessageId());
    }

    /**
     * Opens the inbox screen the inbox control names, or RichInboxActivity.
     */
    public static void showInbox(Context context) {
        InboxPlugin.InboxControl control = InboxPlugin.getInboxControl();
        Class activityClass = control != null && control.getRichInboxActivityClass() != null
                ? control.getRichInboxActivityClass() : RichInboxActivity.class;
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
