// Stand-in for the push SDK's missing part: the SDK start.
package co.ralbevio.mobile.push.sdk.api;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.location.LocationPreferences;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.registration.RegistrationClientImpl;
import co.ralbevio.mobile.push.sdk.registration.RegistrationPreferences;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class MceApplication {

    private static final String TAG = "MceApplication";

    /**
     * Stores the configuration, then registers with the server (or refreshes the registration)
     * on the SDK's worker thread. The callbacks' onStart runs on the main thread.
     */
    public static void init(final Application application, final MceSdkConfiguration configuration, final SdkInitLifecycleCallbacks callbacks) {
        final Context context = application.getApplicationContext();
        Logger.setLogLevel(configuration.getLogLevel());
        MceServerUrl.setBaseUrl(configuration.getBaseUrl());

        String storedAppKey = RegistrationPreferences.getAppKey(context);
        if (!storedAppKey.isEmpty() && !storedAppKey.equals(configuration.getAppKey())) {
            // アプリキーが変わった場合は旧キーを残し、登録更新で切り替える
            RegistrationPreferences.setOldAppKey(context, storedAppKey);
        }
        RegistrationPreferences.setAppKey(context, configuration.getAppKey());
        RegistrationPreferences.setInvalidateExistingUser(context, configuration.isInvalidateExistingUser());
        RegistrationPreferences.setAutoReinitialize(context, configuration.isAutoReinitialize());
        MessagingPreferences.setMessagingServiceEnabled(context,
                configuration.getMessagingService() == MceSdkConfiguration.MessagingService.fcm);
        SdkPreferences.setSessionTrackingEnabled(context, configuration.isSessionsEnabled());
        SdkPreferences.setSessionTimeout(context, configuration.getSessionTimeout());
        MceSdk.getNotificationsClient().getNotificationsPreference().setGroupByAttribution(context,
                configuration.isGroupNotificationsByAttribution());

        MceSdkConfiguration.SyncConfiguration sync = configuration.getLocationConfiguration().getSyncConfiguration();
        if (sync.getSyncInterval() >= 0) {
            LocationPreferences.setSyncInterval(context, sync.getSyncInterval() * 1000);
        }
        if (sync.getLocationResponsiveness() >= 0) {
            LocationPreferences.setLocationResponsiveness(context, sync.getLocationResponsiveness() * 1000);
        }
        if (sync.getSyncRadius() >= 0) {
            LocationPreferences.setRefAreaRadius(context, sync.getSyncRadius());
        }
        if (sync.getMinLocationsForSearch() >= 0) {
            LocationPreferences.setMinLocationsPerSearch(context, sync.getMinLocationsForSearch());
        }
        if (sync.getMaxLocationsForSearch() >= 0) {
            LocationPreferences.setMaxLocationsPerSearch(context, sync.getMaxLocationsForSearch());
        }

        synchronized (SdkState.class) {
            // 登録はUNREGISTEREDからのみ進むため、初回は状態を書いておく
            if (RegistrationPreferences.getSdkState(context) == null) {
                RegistrationPreferences.setSdkState(context, SdkState.UNREGISTERED);
            }
        }
        RegistrationPreferences.setSdkInitiated(context, true);

        MceSdkTaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                RegistrationClientImpl.start(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onStart(configuration);
                    }
                });
            }
        });
    }
}
