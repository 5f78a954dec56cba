// Stand-in for the push SDK's missing part: queues user-attribute changes and uploads them.
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.queue.Task;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.AttributesUtil;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each change is a queue row (task = operation, extra = its JSON), sent in order as
 * POST 3.0/apps/{appKey}/users/{userId}/channels/{channelId}/attributes
 * {"operation":"updateUserAttributes","attributes":[..]} or {"operation":"deleteUserAttributes","keys":[..]}.
 * A 2xx answer removes the row and broadcasts ATTRIBUTES_OPERATION; other answers leave it for
 * the next run. Nothing is sent before registration.
 */
public class QueuedAttributesClientImpl {

    private static final String TAG = "QueuedAttributesClient";

    public void updateUserAttributes(Context context, List<Attribute> attributes) {
        try {
            queue(context, AttributesOperation.Type.updateUserAttributes, new JSONObject().put("attributes", AttributesUtil.toJSONArray(attributes)));
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to queue attributes", e);
        }
    }

    public void deleteUserAttributes(Context context, List<String> keys) {
        try {
            queue(context, AttributesOperation.Type.deleteUserAttributes, new JSONObject().put("keys", new JSONArray(keys)));
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to queue attribute removal", e);
        }
    }

    private static void queue(Context context, AttributesOperation.Type type, JSONObject body) throws JSONException {
        final Context appContext = context.getApplicationContext();
        body.put("operation", type.name());
        new TasksQueue(appContext, AttributesTasksTable.TABLE_NAME).offer(type.name(), body.toString());
        MceSdkTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                sendQueued(appContext);
            }
        });
    }

    public static synchronized void sendQueued(Context context) {
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        if (details.getUserId() == null || details.getChannelId() == null) {
            return;
        }
        TasksQueue queue = new TasksQueue(context, AttributesTasksTable.TABLE_NAME);
        String url = MceServerUrl.buildURL(MceServerUrl.getBaseUrl(), "3.0", "apps", MceSdk.getRegistrationClient().getAppKey(context),
                "users", details.getUserId(), "channels", details.getChannelId(), "attributes");
        Task task;
        while ((task = queue.peek()) != null) {
            try {
                HttpHelper.Response response = HttpHelper.postJson(url, task.getExtra());
                if (response.getHttpResponseCode() / 100 != 2) {
                    Logger.w(TAG, "Attributes upload failed: " + response);
                    return;
                }
                queue.remove();
                MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.ATTRIBUTES_OPERATION, null, null);
            } catch (Exception e) {
                Logger.e(TAG, "Attributes upload failed", e);
                return;
            }
        }
    }
}
