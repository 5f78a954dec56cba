// Stand-in for the push SDK's missing part: the notifications API.
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

public interface NotificationsClient {

    void disableNotification(Context context);

    void enableDefaultNotification(Context context, boolean defaultNotification);

    void enableNotification(Context context);

    void setCustomNotificationLayout(Context context, String layoutName, int layoutId, int textViewId, int imageViewId, int... actionViewIds);

    NotificationsPreference getNotificationsPreference();

    boolean isDefaultNotificationsEnabled(Context context);

    boolean isNotificationEnabled(Context context);
}
