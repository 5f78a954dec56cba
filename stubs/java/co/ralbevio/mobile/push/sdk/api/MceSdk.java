// Stand-in for the push SDK's missing part: the SDK's public entry points.
package co.ralbevio.mobile.push.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import co.ralbevio.mobile.push.sdk.api.notification.NotificationsClient;
import co.ralbevio.mobile.push.sdk.attributes.QueuedAttributesClientImpl;
import co.ralbevio.mobile.push.sdk.events.QueuedEventsClientImpl;
import co.ralbevio.mobile.push.sdk.notification.NotificationsClientImpl;
import co.ralbevio.mobile.push.sdk.registration.RegistrationClientImpl;

public class MceSdk {

    private static final String SDK_VERSION = "3.8.5";

    private static final RegistrationClientImpl REGISTRATION_CLIENT = new RegistrationClientImpl();
    private static final QueuedEventsClientImpl QUEUED_EVENTS_CLIENT = new QueuedEventsClientImpl();
    private static final QueuedAttributesClientImpl QUEUED_ATTRIBUTES_CLIENT = new QueuedAttributesClientImpl();
    private static final NotificationsClient NOTIFICATIONS_CLIENT = new NotificationsClientImpl();

    public static String getSdkVerNumber() {
        return SDK_VERSION;
    }

    public static RegistrationClientImpl getRegistrationClient() {
        return REGISTRATION_CLIENT;
    }

    public static QueuedEventsClientImpl getQueuedEventsClient() {
        return QUEUED_EVENTS_CLIENT;
    }

    public static QueuedAttributesClientImpl getQueuedAttributesClient() {
        return QUEUED_ATTRIBUTES_CLIENT;
    }

    public static NotificationsClient getNotificationsClient() {
        return NOTIFICATIONS_CLIENT;
    }

    /**
     * From API 31 an app may no longer send ACTION_CLOSE_SYSTEM_DIALOGS (SecurityException), and
     * the system closes the shade itself when an activity starts from a notification.
     */
    public static void closeSystemDialogs(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
