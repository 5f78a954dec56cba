/*
 * Implements NotificationsClient on top of the static NotificationPreferences store. It covers
 * enabling and disabling notifications and the default-notification switch, plus the checks behind
 * them. Enable and disable write on a new background thread and return at once, so a read right
 * after the call can still see the old value. setCustomNotificationLayout inflates the given
 * layout to check the view ids before NotificationsUtility saves the layout description.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsClient;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class NotificationsClientImpl implements NotificationsClient {

    private static final String TAG = "NotificationsClient";

    /**
     * One shared instance is enough because NotificationsPreferenceImpl holds only constants, so
     * every caller of getNotificationsPreference gets the same object.
     */
    private static final NotificationsPreference NOTIFICATION_PREFERENCES = new NotificationsPreferenceImpl();

    @Override
    public void disableNotification(final Context context) {
        Logger.d(TAG, "SDK disable notifications was called");
        new Thread(new Runnable() {
            public void run() {
                NotificationPreferences.enableNotification(context, false);
                Logger.d(TAG, "Notifications are disabled");
            }
        }).start();
    }

    @Override
    public void enableDefaultNotification(Context context, boolean defaultNotification) {
        NotificationPreferences.enableDefaultNotification(context, defaultNotification);
        Logger.d(TAG, "Default notifications enabled was set to " + defaultNotification);
    }

    @Override
    public void enableNotification(final Context context) {
        Logger.d(TAG, "SDK enable notifications was called");
        new Thread(new Runnable() {
            public void run() {
                // Enabling needs a channel id from the registration details. When the id is null,
                // the flag is left unchanged and the missing server registration is logged.
                String registrationId = MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId();
                if (registrationId != null && !isNotificationEnabled(context)) {
                    NotificationPreferences.enableNotification(context, true);
                    Logger.d(TAG, "Notifications are enabled");
                } else {
                    // The flag is read again here, so the message reflects its value at this
                    // moment, and "already enabled" takes priority over the missing-registration
                    // message.
                    if (isNotificationEnabled(context)) {
                        Logger.d(TAG, "Notifications enabling failed - notifications are already enabled");
                    } else {
                        Logger.d(TAG, "Notifications enabling failed - server registration was not performed");
                    }
                }
            }
        }).start();
    }

    @Override
    public void setCustomNotificationLayout(final Context context, String layoutName, int layoutId, int textViewId, int imageViewId, int... actionViewIds) {
        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is inflated only to inspect its views: a null root means no parent, and
            // the view is never displayed.
            View layout = inflater.inflate(layoutId, null);

            if (layout == null) {
                throw new IllegalArgumentException("Layout was not found");
            }
            // An id of 0 skips the type check, so a layout may lack a text view or an image view.
            if (textViewId != 0 && !(layout.findViewById(textViewId) instanceof TextView)) {
                throw new IllegalArgumentException("textViewId view is not a text view");
            }
            if (imageViewId != 0 && !(layout.findViewById(imageViewId) instanceof ImageView)) {
                throw new IllegalArgumentException("imageViewId view is not an image view");
            }
            boolean actionViewIsText[] = null;
            if (actionViewIds != null && actionViewIds.length > 0) {
                actionViewIsText = new boolean[actionViewIds.length];
                for (int i = 0; i < actionViewIds.length; i++) {

                    View tempView = layout.findViewById(actionViewIds[i]);
                    if (tempView == null) {
                        throw new IllegalArgumentException("Could not find action view #" + i);
                    }
                    // Records for each action id whether its view is a TextView. The array stays
                    // null when no action ids are passed.
                    actionViewIsText[i] = tempView instanceof TextView;
                }

            }

            NotificationsUtility.setCustomLayout(context, layoutName, layoutId, textViewId, imageViewId, actionViewIds, actionViewIsText);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to create custom layout " + layoutName);
            // Every failure, including the IllegalArgumentExceptions above, is rethrown as a
            // RuntimeException, so an invalid layout stops the caller instead of being stored.
            throw new RuntimeException("Failed to create custom layout " + layoutName, e);
        }
    }

    @Override
    public NotificationsPreference getNotificationsPreference() {
        return NOTIFICATION_PREFERENCES;
    }

    @Override
    public boolean isDefaultNotificationsEnabled(Context context) {
        return NotificationPreferences.isDefaultNotificationEnabled(context);
    }

    @Override
    public boolean isNotificationEnabled(Context context) {
        return NotificationPreferences.isNotificationEnabled(context);
    }
}
