// Stand-in for the push SDK's missing part: queues events and starts their upload.
package co.ralbevio.mobile.push.sdk.events;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONException;

public class QueuedEventsClientImpl {

    private static final String TAG = "QueuedEventsClient";

    public void sendEvent(Context context, Event event) {
        final Context appContext = context.getApplicationContext();
        try {
            new TasksQueue(appContext, EventsTable.TABLE_NAME).offer(event.getName(), EventJson.toJSON(event).toString());
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to queue event " + event, e);
            return;
        }
        MceSdkTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                EventsTask.getInstance().run(appContext);
            }
        });
    }
}
