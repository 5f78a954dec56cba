// Stand-in for the push SDK's missing part: uploads queued events (and queued attributes).
package co.ralbevio.mobile.push.sdk.events;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceBroadcastReceiver;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.attributes.QueuedAttributesClientImpl;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.queue.Task;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.task.MceSdkRepeatingTask;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends every queued event in one POST {"events":[...]} to
 * 3.0/apps/{appKey}/users/{userId}/channels/{channelId}/events; a 2xx answer removes them and
 * broadcasts EVENTS_SEND. Nothing is sent before registration.
 */
public class EventsTask extends MceSdkRepeatingTask {

    private static final String TAG = "EventsTask";
    private static final long INTERVAL = 5 * 60 * 1000L;
    private static final EventsTask INSTANCE = new EventsTask();

    public static EventsTask getInstance() {
        return INSTANCE;
    }

    @Override
    public long getInterval(Context context) {
        return INTERVAL;
    }

    @Override
    public synchronized void run(Context context) {
        QueuedAttributesClientImpl.sendQueued(context);
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        if (details.getUserId() == null || details.getChannelId() == null) {
            return;
        }
        TasksQueue queue = new TasksQueue(context, EventsTable.TABLE_NAME);
        int count = queue.elementCount();
        if (count == 0) {
            return;
        }
        // 先頭から件数分を取り出して送る。失敗時は同じ順で戻す
        Task[] tasks = new Task[count];
        for (int i = 0; i < count; i++) {
            tasks[i] = queue.remove();
        }
        boolean sent = false;
        try {
            JSONArray events = new JSONArray();
            for (Task task : tasks) {
                events.put(new JSONObject(task.getExtra()));
            }
            String url = MceServerUrl.buildURL(MceServerUrl.getBaseUrl(), "3.0", "apps", MceSdk.getRegistrationClient().getAppKey(context),
                    "users", details.getUserId(), "channels", details.getChannelId(), "events");
            HttpHelper.Response response = HttpHelper.postJson(url, new JSONObject().put("events", events).toString());
            sent = response.getHttpResponseCode() / 100 == 2;
            if (sent) {
                Bundle extras = new Bundle();
                extras.putString(MceBroadcastReceiver.EXTRA_EVENTS, events.toString());
                MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.EVENTS_SEND, extras, null);
            } else {
                Logger.w(TAG, "Events upload failed: " + response);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Events upload failed", e);
        }
        if (!sent) {
            for (Task task : tasks) {
                queue.offer(task.getTask(), task.getExtra());
            }
        }
    }
}
