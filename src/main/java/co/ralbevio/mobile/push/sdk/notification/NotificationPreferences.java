/*
 * Stores and reads notification settings through the inherited Preferences getters and setters,
 * each under a fixed string key. The settings cover on/off switches for notifications, the default
 * notification and grouping by attribution, plus the channel id, certified alert data, a legacy
 * icon id and named custom layouts. Custom layouts are kept as JSON text under a key built from a
 * prefix and the layout name. setCustomNotificationLayout writes them and
 * getCustomNotificationLayout rebuilds them. Each getter passes its own default for when nothing
 * is stored.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle the persistence of the notification preferences
 */
class NotificationPreferences extends Preferences {

    /**
     * ENABLE_SDK_DEF_NOTIF and ENABLE_NOTIF are separate switches, and both read as true until
     * stored as false.
     */
    private static final String ENABLE_SDK_DEF_NOTIF = "ENABLE_SDK_DEF_NOTIF";
    private static final String ENABLE_NOTIF = "ENABLE_NOTIF";
    private static final String GROUP_BY_ATTRIBUTION = "GROUP_BY_ATTRIBUTION";

    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";

    /**
     * This is the same key string as NOTIF_ICON in NotificationsPreferenceImpl, and both go
     * through the same Preferences getInt and setInt. So the deprecated icon methods here and
     * getIcon/setIcon there share one stored value.
     */
    private static final String NOTIF_ICON = "NOTIF_ICON";
    private static final String CERTIFIED_ALERTS = "CERTIFIED_ALERTS";
    private static final String CUSTOM_NOTIF_LAYOUT_PREFIX = "customNotifLayout.";

    private static final String TAG = "NotificationPreferences";

    public static NotificationsUtility.CustomLayout getCustomNotificationLayout(Context context, String layoutName) {
        try {
            // The key is the prefix plus the name, so layout "promo" is stored under
            // "customNotifLayout.promo". Null is passed as the default so that an unset key shows
            // up as not found.
            String json = getString(context, CUSTOM_NOTIF_LAYOUT_PREFIX + layoutName, null);
            if (json == null) { // not found
                return null;
            }
            return NotificationsUtility.CustomLayout.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            // Stored JSON that cannot be parsed is logged and reported as null, the same result as
            // a missing layout.
            Logger.e(TAG, "Failed to re-create custom layout " + layoutName, e);
            return null;
        }
    }

    /**
     * Set custom layout. See CustomLayout class.
     */
    public static void setCustomNotificationLayout(Context context, String layoutName, NotificationsUtility.CustomLayout layout) {
        try {
            // If toJSON throws, the error is only logged and nothing is written, so any earlier
            // layout saved under that name stays.
            setString(context, CUSTOM_NOTIF_LAYOUT_PREFIX + layoutName, layout.toJSON().toString());
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create custom layout " + layoutName, e);
        }
    }

    public static void enableDefaultNotification(Context context, boolean enabled) {
        setBoolean(context, ENABLE_SDK_DEF_NOTIF, enabled);
    }

    public static void enableGroupByAttribution(Context context, boolean enabled) {
        setBoolean(context, GROUP_BY_ATTRIBUTION, enabled);
    }

    public static void enableNotification(Context context, boolean enabled) {
        setBoolean(context, ENABLE_NOTIF, enabled);
    }

    public static String getCertifiedAlerts(Context context) {
        // Falls back to the JSON text "{}", an empty object, when no certified alerts were saved.
        return getString(context, CERTIFIED_ALERTS, "{}");
    }

    /**
     * Get Notification icon res id
     *
     * @deprecated use co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference.getIcon instead
     */
    @Deprecated
    public static int getNotifIcon(Context context) {
        return getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }

    public static String getNotificationChannelId(Context context) {
        return Preferences.getString(context, NOTIFICATION_CHANNEL_ID, null);
    }

    public static boolean isDefaultNotificationEnabled(Context context) {
        return getBoolean(context, ENABLE_SDK_DEF_NOTIF, true);
    }

    public static boolean isGroupByAttribution(Context context) {
        return getBoolean(context, GROUP_BY_ATTRIBUTION, false);
    }

    public static boolean isNotificationEnabled(Context context) {
        return getBoolean(context, ENABLE_NOTIF, true);
    }

    public static void setCertifiedAlerts(Context context, String followUpData) {
        setString(context, CERTIFIED_ALERTS, followUpData);
    }

    /**
     * Set notification icon res id
     *
     * @deprecated use co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference.setIcon instead
     */
    @Deprecated
    public static void setNotifIcon(int notifIcon, Context context) {
        setInt(context, NOTIF_ICON, notifIcon);
    }

    public static void setNotificationChannelId(Context context, String notifChannelId) {
        Preferences.setString(context, NOTIFICATION_CHANNEL_ID, notifChannelId);
    }

}
