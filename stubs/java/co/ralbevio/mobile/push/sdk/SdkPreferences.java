// Stand-in for the push SDK's missing part: SDK-wide settings (phone home, sessions, timezone).
package co.ralbevio.mobile.push.sdk;

import android.content.Context;

public class SdkPreferences extends Preferences {

    private static final String PHONE_HOME_INTERVAL = "phoneHomeInterval";
    private static final String SESSIONS_ENABLED = "sessionsEnabled";
    private static final String SESSION_TIMEOUT = "sessionTimeout";
    private static final String SESSION_SERVICE_ACTIVATED = "sessionServiceActivated";
    private static final String DEVICE_TIMEZONE = "deviceTimezone";

    /**
     * 0 means phone home runs once right after registration.
     */
    public static long getPhoneHomeInterval(Context context) {
        return getLong(context, PHONE_HOME_INTERVAL, 0);
    }

    public static boolean isSessionTrackingEnabled(Context context) {
        return getBoolean(context, SESSIONS_ENABLED, false);
    }

    public static void setSessionTrackingEnabled(Context context, boolean enabled) {
        setBoolean(context, SESSIONS_ENABLED, enabled);
    }

    /**
     * The session service runs once per install; it is enabled until it has been activated.
     */
    public static boolean isSessionServiceEnabled(Context context) {
        return !getBoolean(context, SESSION_SERVICE_ACTIVATED, false);
    }

    public static void setSessionServiceActivated(Context context, boolean activated) {
        setBoolean(context, SESSION_SERVICE_ACTIVATED, activated);
    }

    /**
     * Minutes without activity after which a session ends.
     */
    public static int getSessionTimeout(Context context) {
        return getInt(context, SESSION_TIMEOUT, 20);
    }

    public static void setSessionTimeout(Context context, int minutes) {
        setInt(context, SESSION_TIMEOUT, minutes);
    }

    public static String getDeviceTimezone(Context context) {
        return getString(context, DEVICE_TIMEZONE, null);
    }

    public static void setDeviceTimezone(Context context, String timezone) {
        setString(context, DEVICE_TIMEZONE, timezone);
    }
}
