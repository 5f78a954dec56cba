// Stand-in for the push SDK's missing part: the registration API and the start of registration.
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;

import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.attributes.QueuedAttributesClientImpl;
import co.ralbevio.mobile.push.sdk.events.EventsTask;
import co.ralbevio.mobile.push.sdk.location.LocationPreferences;
import co.ralbevio.mobile.push.sdk.location.LocationSyncAlarmListener;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.AlarmScheduler;

public class RegistrationClientImpl {

    private static final String TAG = "RegistrationClientImpl";
    private static final long REGISTER_RETRY_BASE = 10 * 1000L;
    private static final long REGISTER_RETRY_MAX = 60 * 60 * 1000L;

    private static int registerFailures;

    public RegistrationDetails getRegistrationDetails(Context context) {
        final String channelId = RegistrationPreferences.getChannelId(context);
        final String userId = RegistrationPreferences.getUserId(context);
        return new RegistrationDetails() {
            @Override
            public String getChannelId() {
                return channelId;
            }

            @Override
            public String getUserId() {
                return userId;
            }
        };
    }

    public String getAppKey(Context context) {
        return RegistrationPreferences.getAppKey(context);
    }

    public SdkState getSdkState(Context context) {
        return RegistrationPreferences.getSdkState(context);
    }

    static void setRegisteredVersion(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            RegistrationPreferences.setRegisteredVersion(context, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to read the app version", e);
        }
    }

    /**
     * Run by MceApplication.init on the SDK's worker thread: a first registration (retried until
     * it succeeds), or for a registered install the pending app-key change, the timezone, phone
     * home, the events task, queued attributes, the location sync (when locations are enabled)
     * and the messaging token registration.
     */
    public static void start(final Context context) {
        RegistrationManager.init(context);
        if (SdkState.UNREGISTERED.equals(RegistrationPreferences.getSdkState(context))) {
            if (!RegistrationManager.register(context).isSuccess()) {
                // 失敗した登録は間隔を倍にしながら (10秒から1時間まで) やり直す
                long delay = Math.min(REGISTER_RETRY_BASE << Math.min(registerFailures++, 9), REGISTER_RETRY_MAX);
                Logger.e(TAG, "Sdk registration failed; retrying in " + delay + " ms");
                MceSdkTaskScheduler.executeLater(new Runnable() {
                    @Override
                    public void run() {
                        start(context);
                    }
                }, delay);
            } else {
                registerFailures = 0;
            }
            return;
        }
        String oldAppKey = RegistrationPreferences.getOldAppKey(context);
        if (oldAppKey != null) {
            RegistrationManager.updateRegistration(context, oldAppKey);
        }
        RegistrationManager.updateTimezone(context);
        PhoneHomeManager.onAppStartup(context);
        MceSdkTaskScheduler.startRepeatingTask(context, EventsTask.getInstance(), null, true);
        QueuedAttributesClientImpl.sendQueued(context);
        if (LocationPreferences.isEnableLocations(context)) {
            // 位置情報の同期はアラームで始め、初回の後はジョブに移る
            new AlarmScheduler(context).schedule(context, new LocationSyncAlarmListener());
        }
        if (MessagingPreferences.isMessagingServiceEnabled(context) && !MessagingPreferences.isServerMessagingServiceRegistered(context)) {
            synchronized (MessagingManager.MESSAGING_SYNC) {
                RegistrationIntentService.addToQueue(context, MessagingManager.hasRegistrationToken(context)
                        ? RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE
                        : RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION);
            }
        }
    }
}
