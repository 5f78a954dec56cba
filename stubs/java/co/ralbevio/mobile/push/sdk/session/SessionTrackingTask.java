// Stand-in for the push SDK's missing part: session start/end tracking.
package co.ralbevio.mobile.push.sdk.session;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceBroadcastReceiver;
import co.ralbevio.mobile.push.sdk.job.MceSdkOneTimeJob;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;

import java.util.Map;

/**
 * A run starts a session; if the last one was active longer ago than the session timeout, it is
 * ended first. Start and end are broadcast to the app.
 */
public class SessionTrackingTask extends MceSdkOneTimeTask {

    private static final String SESSION_START = "sessionStart";
    private static final String SESSION_LAST_ACTIVE = "sessionLastActive";
    private static final SessionTrackingTask INSTANCE = new SessionTrackingTask();

    SessionTrackingTask() {
        super(null, new SessionJob());
    }

    public static SessionTrackingTask getInstance() {
        return INSTANCE;
    }

    public static class SessionJob implements MceSdkOneTimeJob {
        public SessionJob() {
        }

        @Override
        public void runJob(Context context, Map<String, String> extra) {
            long now = System.currentTimeMillis();
            long start = Preferences.getLong(context, SESSION_START, 0);
            long lastActive = Preferences.getLong(context, SESSION_LAST_ACTIVE, 0);
            long timeout = SdkPreferences.getSessionTimeout(context) * 60 * 1000L;
            if (start == 0 || now - lastActive > timeout) {
                if (start != 0) {
                    Bundle end = new Bundle();
                    end.putLong(MceBroadcastReceiver.EXTRA_DATE, start);
                    end.putLong(MceBroadcastReceiver.EXTRA_DURATION, (lastActive - start) / (60 * 1000L));
                    MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SESSION_END, end, null);
                }
                Preferences.setLong(context, SESSION_START, now);
                Bundle begin = new Bundle();
                begin.putLong(MceBroadcastReceiver.EXTRA_DATE, now);
                MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SESSION_START, begin, null);
            }
            Preferences.setLong(context, SESSION_LAST_ACTIVE, now);
        }
    }
}
