// Stand-in for the push SDK's missing part: the notification look-and-feel settings API.
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

public interface NotificationsPreference {

    void addFlags(Context context, Integer flags);

    int[] getLights(Context context);

    Integer getSound(Context context);

    long[] getVibrationPattern(Context context);

    void setIcon(Context context, Integer icon);

    void setIconColor(Context context, Integer iconColor);

    void setLargeIcon(Context context, Integer largeIcon);

    void setLights(Context context, int[] lights);

    void setLightsEnabled(Context context, Boolean enable);

    void setSound(Context context, Integer sound);

    void setSoundEnabled(Context context, Boolean enable);

    void setVibrateEnabled(Context context, Boolean enable);

    void setVibrationPattern(Context context, long[] pattern);

    Integer getFlags(Context context);

    int getIcon(Context context);

    Integer getIconColor(Context context);

    int getLargeIcon(Context context);

    String getNotificationChannelId(Context context);

    boolean isLightsEnabled(Context context);

    boolean isSoundEnabled(Context context);

    boolean isVibrateEnabled(Context context);

    void setGroupByAttribution(Context context, boolean groupByAttribution);

    void setNotificationChannelId(Context context, String notificationChannelId);
}
