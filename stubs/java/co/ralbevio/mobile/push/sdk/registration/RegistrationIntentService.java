// Stand-in for the push SDK's missing part: the queued messaging-token registration.
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.job.MceSdkOneTimeJob;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the messaging token, stores it and sends it to the server with a registration update.
 * Requests go through the persistent RegistrationQueue one at a time; a failed one is retried.
 */
class RegistrationIntentService {

    private static final String TAG = "RegistrationIntentService";
    private static final String TYPE = "type";

    enum RegistrationType {
        DELIVERY_CHANNEL_REGISTRATION, DELIVERY_CHANNEL_REGISTRATION_UPDATE
    }

    static void addToQueue(Context context, RegistrationType type) {
        Map<String, String> extra = new HashMap<>();
        extra.put(TYPE, type.name());
        new RegistrationQueue(context).add(new Listener(), extra);
    }

    static class RegistrationQueue extends QueueManger {
        RegistrationQueue(Context context) {
            super(context, new TasksQueue(context, RegistrationTasksTable.TABLE_NAME));
        }
    }

    public static class Listener implements QueueAlarmListener {
        public Listener() {
        }

        @Override
        public void cancelBackOff(Context context) {
            Preferences.remove(context, QueueAlarmListener.BACKOFF_PREFIX + getClass().getName());
        }

        @Override
        public Class getJobClass(Context context) {
            return Job.class;
        }
    }

    public static class Job implements MceSdkOneTimeJob {
        public Job() {
        }

        @Override
        public void runJob(Context context, Map<String, String> extra) {
            RegistrationQueue queue = new RegistrationQueue(context);
            try {
                String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
                synchronized (MessagingManager.MESSAGING_SYNC) {
                    MessagingPreferences.setRegistrationId(context, token);
                }
                Logger.d(TAG, "Messaging token obtained for " + extra.get(TYPE));
                if (RegistrationManager.updateRegistration(context, null).isSuccess()) {
                    if (RegistrationType.DELIVERY_CHANNEL_REGISTRATION.name().equals(extra.get(TYPE))) {
                        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.MESSAGING_SERVICE_REGISTERED, null, null);
                    }
                    queue.success();
                } else {
                    queue.failed();
                }
            } catch (Exception e) {
                Logger.e(TAG, "Messaging registration failed", e);
                queue.failed();
            }
        }
    }
}
