// Stand-in for the push SDK's missing part: fetches the inbox messages from the server.
package co.ralbevio.mobile.push.sdk.api.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.OperationCallback;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.plugin.inbox.InboxPlugin;
import co.ralbevio.mobile.push.sdk.plugin.inbox.RichContent;
import co.ralbevio.mobile.push.sdk.plugin.inbox.RichContentDatabaseHelper;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET 3.0/apps/{appKey}/users/{userId}/channels/{channelId}/inbox answers
 * {"messages":[{"id","subject","content","sendDate","expirationDate"}]} (dates ISO-8601). Each
 * message goes through the inbox control into the store. The callback runs on the main thread,
 * with success or failure.
 */
public class MessageSync {

    private static final String TAG = "MessageSync";

    public static class SyncReport {
        private final int messageCount;

        public SyncReport(int messageCount) {
            this.messageCount = messageCount;
        }
    }

    public static void syncMessages(final Context context, final OperationCallback<SyncReport> callback) {
        final Context appContext = context.getApplicationContext();
        MceSdkTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                HttpHelper.Response response = null;
                SyncReport report = null;
                try {
                    RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(appContext);
                    if (details.getUserId() != null && details.getChannelId() != null) {
                        response = HttpHelper.get(MceServerUrl.buildURL(MceServerUrl.getBaseUrl(), "3.0", "apps",
                                MceSdk.getRegistrationClient().getAppKey(appContext), "users", details.getUserId(),
                                "channels", details.getChannelId(), "inbox"));
                        if (response.getHttpResponseCode() == 200) {
                            report = store(appContext, new JSONObject(response.getResponseMessage()).getJSONArray("messages"));
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Inbox sync failed", e);
                }
                final SyncReport result = report;
                final OperationResult operationResult = new OperationResult(report != null, response, null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result, operationResult);
                        } else {
                            callback.onFailure(null, operationResult);
                        }
                    }
                });
            }
        });
    }

    private static SyncReport store(Context context, JSONArray messages) throws Exception {
        RichContentDatabaseHelper helper = RichContentDatabaseHelper.getRichContentDatabaseHelper(context);
        InboxPlugin.InboxControl control = InboxPlugin.getInboxControl();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            RichContent richContent = new RichContent(message.getString("id"), message.optString("subject"), message.optString("content"),
                    Iso8601.toDate(message.optString("sendDate", null)), Iso8601.toDate(message.getString("expirationDate")), false);
            if (control != null) {
                richContent = control.processMessageBeforeDbStorage(richContent);
            }
            helper.storeMessage(richContent);
            if (control != null) {
                control.messageAddedToDbStorage(richContent);
            }
        }
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.INBOX_COUNT_UPDATE, null, null);
        return new SyncReport(messages.length());
    }
}
