/*
 * Decides whether the app should show an inbox badge, keeping a badge flag and the newest seen
 * send time in default shared preferences. refreshBadge records a run time, syncs messages and
 * then calls updateBadge whether the sync succeeds or fails. updateBadge hands expired messages to
 * the inbox client for deletion, reads the rest and raises the flag when the newest send date is
 * later than the stored one. It clears the flag only when no messages are read. shouldShowBadge
 * reads the flag back, and only while push is enabled.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.OperationCallback;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.message.MessageSync;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.plugin.inbox.InboxMessagesClient;
import co.ralbevio.mobile.push.sdk.plugin.inbox.RichContent;
import co.ralbevio.mobile.push.sdk.plugin.inbox.RichContentDatabaseHelper;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import dravivik.ShufooAspApp;

public class InboxBadgeUtils {
    /**
     * Prefixed to the debug log lines written here and also returned by getTag.
     */
    public static final String logTag = "py";

    /**
     * Returns false when the application context is null, and otherwise true only if push is
     * enabled and the stored flag is set.
     */
    public static boolean shouldShowBadge() {
        Context ctx = ShufooAspApp.getInstance().getApplicationContext();

        if (ctx != null) {
            boolean isPush = AppState.getInstance().isPushEnabled();
            boolean needsBadge = isPush && PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("needs_inbox_badge_display", false);
            return needsBadge;
        }
        return false;
    }

    /**
     * Does nothing, including skipping the callback, when context is null. The callback otherwise
     * runs once, synchronously, after the preferences are updated.
     */
    public static void updateBadge(Context context, final CompletionCallback callback) {
        if (context == null) {
            return;
        }

        // Expired messages are handed to the inbox client for deletion before the remaining
        // messages are read below.
        deleteExpiredMessages(context);

        List<RichContent> richContentMessages = new LinkedList<>();
        RichContentDatabaseHelper.MessageCursor messageCursor = RichContentDatabaseHelper.getRichContentDatabaseHelper(context).getMessages();
        while (messageCursor.moveToNext()) {
            richContentMessages.add(messageCursor.getRichContent());
        }

        if (CollectionUtils.isEmpty(richContentMessages)) {
            DebugLog.logDebug(logTag + " _badge_ checkLatestDate() 100");
            setNeedsBadgeDisplay(false);
        } else {
            // list has items
            Date latestSendDate = getLatestSendDate();
            // Sorting newest first with nulls last puts the newest dated message at index 0 when
            // one exists. For send times 300, null and 500 ms the order becomes 500, 300, null, so
            // contentSendDate is 500.
            Collections.sort(richContentMessages, new SendDateComparator());
            Date contentSendDate = (richContentMessages.get(0) == null) ? null : richContentMessages.get(0).getSendDate();
            DebugLog.logDebug(logTag + " _badge_ checkLatestDate() 200 contentSendDate = " + contentSendDate);

            // Strictly later is required. With 500 stored, a newest date of 500 changes nothing. A
            // newest date of 600 saves 600 and sets the flag. A newest date that is not later
            // leaves the flag as it was rather than clearing it.
            if (contentSendDate != null && (latestSendDate == null || contentSendDate.after(latestSendDate))) {
                DebugLog.logDebug(logTag + " _badge_ checkLatestDate() 210 contentSendDate = " + contentSendDate);
                saveLatestSendDate(contentSendDate);
                setNeedsBadgeDisplay(true);
            }
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Collects expired messages while walking the cursor and deletes them only afterwards. Every
     * message needs a non-null expiration date, because it is dereferenced directly.
     */
    public static void deleteExpiredMessages(Context context) {
        if (context == null) {
            return;
        }

        List<RichContent> richContentMessages = new LinkedList<>();
        RichContentDatabaseHelper.MessageCursor messageCursor = RichContentDatabaseHelper.getRichContentDatabaseHelper(context).getMessages();
        Date now = new Date(System.currentTimeMillis());

        while (messageCursor.moveToNext()) {
            RichContent richContent = messageCursor.getRichContent();
            Date expirationDate = richContent.getExpirationDate();
            // A message expiring exactly at the current millisecond is kept.
            if (expirationDate.before(now)) {
                richContentMessages.add(richContent);
            }
        }


        for (RichContent message : richContentMessages) {
            InboxMessagesClient.deleteMessage(context, message);
        }
    }

    /**
     * A stored value of zero or less, including the default when the key is absent, is treated as
     * no saved date.
     */
    public static Date getLatestSendDate() {
        Context context = ShufooAspApp.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }

        long millis = PreferenceManager.getDefaultSharedPreferences(context).getLong("latest_inbox_send_date", 0);
        if (millis > 0) {
            return new Date(millis);
        } else {
            return null;
        }
    }

    /**
     * A null date is ignored, so the previously saved time stays in place.
     */
    public static void saveLatestSendDate(Date date) {
        Context context = ShufooAspApp.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        if (date != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("latest_inbox_send_date", date.getTime()).apply();
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void setNeedsBadgeDisplay(boolean needsBadge) {
        Context context = ShufooAspApp.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }


        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("needs_inbox_badge_display", needsBadge).apply();
    }

    public interface CompletionCallback {
        void onComplete();
    }

    // Orders messages by send date, newest first; nulls go last.
    public static class SendDateComparator implements Comparator<RichContent> {
        /**
         * Dated messages come before undated ones, and null entries go after both. Negating
         * Date.compareTo reverses its ascending order. For 500 vs 300 ms, compareTo gives a
         * positive value and the negation makes it negative, so 500 sorts first.
         */
        @Override
        public int compare(RichContent o1, RichContent o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }

            if (o1 != null && o2 == null) {
                return -1;
            }

            if (o1 == null) {
                return 1;
            }

            if (o1.getSendDate() == null && o2.getSendDate() == null) {
                return 0;
            }

            if (o1.getSendDate() != null && o2.getSendDate() == null) {
                return -1;
            }

            if (o1.getSendDate() == null) {
                return 1;
            }


            return o1.getSendDate().compareTo(o2.getSendDate()) * -1;
        }
    }


    public static String getTag() {
        return logTag;
    }

    /**
     * Opens the inbox only when the registration details have both a non-empty user id and a
     * non-empty channel id. Returns whether it did.
     */
    public static boolean showInboxIfRegistered() {
        Context context = ShufooAspApp.getInstance().getApplicationContext();

        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);

        if (!TextUtils.isEmpty(registrationDetails.getUserId())
                && !TextUtils.isEmpty(registrationDetails.getChannelId())) {
            InboxMessagesClient.showInbox(context);
            return true;
        }
        return false;
    }

    public static void refreshBadge(Context context, final CompletionCallback callback) {
        long run = System.currentTimeMillis();
        // The sync start time is stored before the sync begins, so it is recorded even if the sync
        // never reports back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("key_sync_message_run_time", run).apply();

        // Both outcomes run updateBadge, so the badge is recomputed from local messages even after
        // a failed sync, and the callback fires either way.
        MessageSync.syncMessages(context, new OperationCallback<MessageSync.SyncReport>() {
            @Override
            public void onSuccess(MessageSync.SyncReport success, OperationResult status) {
                updateBadge(context, callback);
            }

            @Override
            public void onFailure(MessageSync.SyncReport success, OperationResult status) {
                updateBadge(context, callback);
            }
        });
    }
}
