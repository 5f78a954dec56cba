/*
 * Persists how notifications look and behave through Preferences, each setting under its own key:
 * intent flags, small and large icons, icon colour, sound, lights and vibration. Every setter that
 * takes an object treats null as a reset, removing the key so the getter returns its default
 * again. Arrays are stored as comma-joined strings and split back on read. Channel id and
 * attribution grouping are passed on to NotificationPreferences, so both classes use the same
 * stored values.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;
import android.content.Intent;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;

public class NotificationsPreferenceImpl implements NotificationsPreference {

    private static final String NOTIF_FLAGS = "NOTIF_FLAGS";

    private static final String NOTIF_ICON = "NOTIF_ICON";

    private static final String NOTIF_LARGE_ICON = "NOTIF_LARGE_ICON";

    private static final String NOTIF_ICON_BG_COLOR = "NOTIF_ICON_BG_COLOR";

    private static final String NOTIF_SOUND = "NOTIF_SOUND";

    private static final String SOUND_ENABLED = "SOUND_ENABLED";

    private static final String LIGHTS_PREF = "LIGHTS_PREF";

    private static final String LIGHTS_ENABLED = "LIGHTS_ENABLED";

    private static final String VIBRATE_PATTERN = "VIBRATE_PATTERN";

    private static final String VIBRATE_ENABLED = "VIBRATE_ENABLED";

    @Override
    public void addFlags(Context context, Integer flags) {
        if (flags == null) {
            // Removing the key makes getFlags fall back to its NEW_TASK | CLEAR_TOP default.
            Preferences.remove(context, NOTIF_FLAGS);
            return;
        }
        // NEW_TASK is always OR-ed in, and the result replaces the stored flags rather than adding
        // to them. For example, addFlags(FLAG_ACTIVITY_SINGLE_TOP) stores SINGLE_TOP | NEW_TASK
        // and drops any flags stored by an earlier call.
        Preferences.setInt(context, NOTIF_FLAGS, flags | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public int[] getLights(Context context) {
        String lights = Preferences.getString(context, LIGHTS_PREF, "");
        // A missing entry comes back as the passed default and maps to null, not to an empty
        // array.
        if (lights.equals("")) {
            return null;
        }
        String[] lightValues = lights.split(",");
        int[] lightsInt = new int[lightValues.length];
        for (int i = 0; i < lightValues.length; i++) {
            // Each piece must be a plain decimal int, so "255,1000,500" gives {255, 1000, 500},
            // and anything else throws NumberFormatException.
            lightsInt[i] = Integer.parseInt(lightValues[i]);
        }
        return lightsInt;
    }

    @Override
    public Integer getSound(Context context) {
        int sound = Preferences.getInt(context, NOTIF_SOUND, -1);
        // -1 is the marker for "not set", so a stored -1 also reads back as null.
        return sound == -1 ? null : sound;
    }

    @Override
    public long[] getVibrationPattern(Context context) {
        String pattern = Preferences.getString(context, VIBRATE_PATTERN, "");
        if (pattern.equals("")) {
            return null;
        }
        String[] patternValues = pattern.split(",");
        long[] patternLongs = new long[patternValues.length];
        for (int i = 0; i < patternValues.length; i++) {
            // Each piece is parsed as an int and widened to long, so "0,200,100" gives {0L, 200L,
            // 100L}.
            patternLongs[i] = Integer.parseInt(patternValues[i]);
        }
        return patternLongs;
    }

    @Override
    public void setIcon(Context context, Integer icon) {
        if (icon == null) {
            // With the key removed, getIcon returns the platform default app icon again.
            Preferences.remove(context, NOTIF_ICON);
            return;
        }
        Preferences.setInt(context, NOTIF_ICON, icon);
    }

    @Override
    public void setIconColor(Context context, Integer iconColor) {
        if (iconColor == null) {
            Preferences.remove(context, NOTIF_ICON_BG_COLOR);
            return;
        }
        Preferences.setInt(context, NOTIF_ICON_BG_COLOR, iconColor);
    }

    @Override
    public void setLargeIcon(Context context, Integer largeIcon) {
        if (largeIcon == null) {
            Preferences.remove(context, NOTIF_LARGE_ICON);
            return;
        }
        Preferences.setInt(context, NOTIF_LARGE_ICON, largeIcon);
    }

    @Override
    public void setLights(Context context, int[] lights) {
        if (lights == null) {
            Preferences.remove(context, LIGHTS_PREF);
            return;
        }
        // The values are joined with commas and no trailing separator, so {255, 1000, 500} becomes
        // "255,1000,500".
        String lightsString = "";
        for (int i = 0; i < lights.length; i++) {
            if (i != 0) {
                lightsString += ",";
            }
            lightsString += lights[i];
        }
        // An empty array builds an empty string, which is not written, so the previously stored
        // value stays in place.
        if (!lightsString.equals("")) {
            Preferences.setString(context, LIGHTS_PREF, lightsString);
        }
    }

    @Override
    public void setLightsEnabled(Context context, Boolean enable) {
        if (enable == null) {
            Preferences.remove(context, LIGHTS_ENABLED);
            return;
        }
        Preferences.setBoolean(context, LIGHTS_ENABLED, enable.booleanValue());
    }

    @Override
    public void setSound(Context context, Integer sound) {
        if (sound == null) {
            Preferences.remove(context, NOTIF_SOUND);
            return;
        }
        Preferences.setInt(context, NOTIF_SOUND, sound);
    }

    @Override
    public void setSoundEnabled(Context context, Boolean enable) {
        if (enable == null) {
            Preferences.remove(context, SOUND_ENABLED);
            return;
        }
        Preferences.setBoolean(context, SOUND_ENABLED, enable.booleanValue());
    }

    @Override
    public void setVibrateEnabled(Context context, Boolean enable) {
        if (enable == null) {
            Preferences.remove(context, VIBRATE_ENABLED);
            return;
        }
        Preferences.setBoolean(context, VIBRATE_ENABLED, enable.booleanValue());
    }

    @Override
    public void setVibrationPattern(Context context, long[] pattern) {
        if (pattern == null) {
            Preferences.remove(context, VIBRATE_PATTERN);
            return;
        }
        String patternString = "";
        for (int i = 0; i < pattern.length; i++) {
            if (i != 0) {
                patternString += ",";
            }
            patternString += pattern[i];
        }
        // As in setLights, an empty pattern is not written and leaves any earlier pattern stored.
        if (!patternString.equals("")) {
            Preferences.setString(context, VIBRATE_PATTERN, patternString);
        }
    }

    @Override
    public Integer getFlags(Context context) {
        // When no flags were saved, this returns NEW_TASK | CLEAR_TOP.
        return Preferences.getInt(context, NOTIF_FLAGS, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Get Notification icon res id
     */
    @Override
    public int getIcon(Context context) {
        return Preferences.getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }

    @Override
    public Integer getIconColor(Context context) {
        // An unset colour comes back as -1 rather than null, despite the Integer return type.
        return Preferences.getInt(context, NOTIF_ICON_BG_COLOR, -1);
    }

    @Override
    public int getLargeIcon(Context context) {
        // Returns -1 when no large icon has been set.
        return Preferences.getInt(context, NOTIF_LARGE_ICON, -1);
    }

    @Override
    public String getNotificationChannelId(Context context) {
        // Delegating keeps a single stored copy of the channel id, shared with
        // NotificationPreferences.
        return NotificationPreferences.getNotificationChannelId(context);
    }

    @Override
    public boolean isLightsEnabled(Context context) {
        // Lights, sound and vibration stay off until their flags are explicitly stored as true.
        return Preferences.getBoolean(context, LIGHTS_ENABLED, false);
    }

    @Override
    public boolean isSoundEnabled(Context context) {
        return Preferences.getBoolean(context, SOUND_ENABLED, false);
    }

    @Override
    public boolean isVibrateEnabled(Context context) {
        return Preferences.getBoolean(context, VIBRATE_ENABLED, false);
    }

    @Override
    public void setGroupByAttribution(final Context context, final boolean groupByAttribution) {
        // The value is written through NotificationPreferences, where it reads as false until set.
        NotificationPreferences.enableGroupByAttribution(context, groupByAttribution);
    }

    @Override
    public void setNotificationChannelId(Context context, String notificationChannelId) {
        NotificationPreferences.setNotificationChannelId(context, notificationChannelId);
    }

}
