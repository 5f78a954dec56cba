/*
 * Static accessors for registration data over the SDK preferences store, using the inherited
 * getter and setter helpers. They cover ids, app keys, SDK state, version markers and flags, and
 * most getters supply a default when the key was never written. setChannelId and setUserId also
 * copy the value to the logger profile. The nested RegistrationUrl builds the 3.0 endpoint URLs
 * for registration, timezone and phone home, with their path segments taken from these stored
 * values or from the registration client.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class RegistrationPreferences extends Preferences implements SdkTags {

    private static final String TAG = "RegistrationPreferences";

    private static final String CHANNEL_ID = "channelId";

    private static final String USER_ID = "userId";
    private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
    private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
    private static final String APP_KEY = "APP_KEY";
    private static final String OLD_APP_KEY = "oldAppKey";
    private static final String AUTO_REINITIALIZE = "autoReinitialize";
    private static final String INVALIDATE_EXISTING_USER = "invalidateExistingUser";
    private static final String SDK_INITIATED = "sdkInitiated";
    private static final String SDK_STOPPED = "sdkStopped";
    private static final String SDK_STATE = "sdkState";
    private static final String GDPR = "gdpr";
    private static final String REGISTERED_SDK_VER = "registeredSdkVer";
    private static final String REGISTERED_VERSION = "registeredVersion";

    /**
     * Single shared URL builder, used by RegistrationManager for the registration and timezone
     * endpoints.
     */
    public static final RegistrationUrl URL = new RegistrationUrl();
    /**
     * JSON field name for the app key in the update message, separate from the APP_KEY preference
     * key.
     */
    public static final String PARAM_APPKEY = "appKey";

    public static void setChannelId(Context context, String channelId) {
        setString(context, CHANNEL_ID, channelId);
        Logger.writeToProfile(CHANNEL_ID, channelId);
    }


    public static void setUserId(Context context, String userId) {
        setString(context, USER_ID, userId);
        Logger.writeToProfile(USER_ID, userId);
    }

    public static void setSdkState(Context context, SdkState sdkState) {
        Logger.d(TAG, "Sdk state is set to " + sdkState, "SdLfck");
        // Stored as the enum name, so sdkState must not be null since name() is called on it.
        setString(context, SDK_STATE, sdkState.name());
    }


    public static int getLastUpdatedOSVer(Context context) {
        // Defaults to the current API level, so before the first write it always equals the
        // running OS level.
        return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
    }

    public static void setLastUpdatedOSVer(Context context, int osVer) {
        setInt(context, LAST_UPDATED_OS_VER, osVer);
    }

    public static String getLastUpdatedSDKVer(Context context) {
        // Defaults to the running SDK version when nothing was stored.
        return getString(context, LAST_UPDATED_SDK_VER, MceSdk.getSdkVerNumber());
    }

    public static void setLastUpdatedSDKVer(Context context, String sdkVer) {
        setString(context, LAST_UPDATED_SDK_VER, sdkVer);
    }

    public static SdkState getSdkState(Context context) {
        String sdkState = getString(context, SDK_STATE, null);
        // Returns null when no state was ever stored. Otherwise the stored name is turned back
        // into the enum with valueOf.
        return sdkState == null ? null : SdkState.valueOf(sdkState);
    }

    public static String getChannelId(Context context) {
        return getString(context, CHANNEL_ID, null);
    }

    public static String getDeviceId(Context context) {
        // Read from the system's ANDROID_ID setting on each call, not from preferences.
        // RegistrationManager sends it as installId.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppKey(Context context) {
        // Defaults to an empty string, not null, so the registration URL always gets an app key
        // segment.
        return getString(context, APP_KEY, "");
    }

    public static String getOldAppKey(Context context) {
        // Returns null when unset. updateRegistration checks for null before deciding whether to
        // phone home or register first.
        return getString(context, OLD_APP_KEY, null);
    }

    public static String getRegisteredSdkVer(Context context) {
        return getString(context, REGISTERED_SDK_VER, null);
    }

    public static String getUserId(Context context) {
        return getString(context, USER_ID, null);
    }

    public static boolean isAutoReinitialize(Context context) {
        // Defaults to true when never written, unlike the other flags here, which default to
        // false.
        return getBoolean(context, AUTO_REINITIALIZE, true);
    }

    public static void setAutoReinitialize(Context context, boolean autoReinitialize) {
        setBoolean(context, AUTO_REINITIALIZE, autoReinitialize);
    }

    public static boolean isInvalidateExistingUser(Context context) {
        return getBoolean(context, INVALIDATE_EXISTING_USER, false);
    }

    public static void setInvalidateExistingUser(Context context, boolean invalidateExistingUser) {

        setBoolean(context, INVALIDATE_EXISTING_USER, invalidateExistingUser);
    }

    public static boolean isGdpr(Context context) {
        return getBoolean(context, GDPR, false);
    }

    public static void setGdpr(Context context, boolean gdprStatus) {

        setBoolean(context, GDPR, gdprStatus);
    }

    public static boolean isSdkInitiated(Context context) {
        return getBoolean(context, SDK_INITIATED, false);
    }

    public static void setSdkInitiated(Context context, boolean sdkInitiated) {
        setBoolean(context, SDK_INITIATED, sdkInitiated);
    }

    public static boolean isSdkStopped(Context context) {
        return getBoolean(context, SDK_STOPPED, false);
    }

    public static void setSdkStopped(Context context, boolean isStopped) {
        setBoolean(context, SDK_STOPPED, isStopped);
    }

    public static void setOldAppKey(Context context, String oldAppKey) {
        setString(context, OLD_APP_KEY, oldAppKey);
    }

    public static void setRegisteredSdkVer(Context context, String version) {
        setString(context, REGISTERED_SDK_VER, version);
    }


    public static void setAppKey(final Context context, final String appKey) {
        setString(context, APP_KEY, appKey);
    }


    public static void setRegisteredVersion(Context context, int registeredVersion) {
        setInt(context, REGISTERED_VERSION, registeredVersion);
    }

    public static int getRegisteredVersion(Context context) {
        // Returns -1 when no registered version was ever stored.
        return getInt(context, REGISTERED_VERSION, -1);
    }

    /**
     * Attribute names for the device attributes.
     */
    public static final String DEVICE_ATTRIBUTE_APPLICATION_VERSION = "applicationVersion";
    public static final String DEVICE_ATTRIBUTE_LOCALE = "locale";
    public static final String DEVICE_ATTRIBUTE_SDK_VERSION = "sdkVersion";
    public static final String DEVICE_ATTRIBUTE_OS_VERSION = "osVersion";
    public static final String DEVICE_ATTRIBUTE_CARRIER = "carrier";
    public static final String DEVICE_ATTRIBUTE_DEVICE_MODEL = "deviceModel";

    /**
     * Overloads without a baseUrl use getBaseUrl from MceServerUrl. The others let a caller supply
     * its own base.
     */
    public static class RegistrationUrl extends MceServerUrl {
        public static final String REGISTRATION_PART = "registration";
        public static final String GCM_PART = "gcm";
        public static final String TIMEZONEID_PART = "timezoneId";
        public static final String PHONE_HOME_PART = "admin";

        public final String getRegistrationUrl(final Context context) {
            return getRegistrationUrl(getBaseUrl(), context);
        }

        public final String getRegistrationUrl(final Context context, String appKey) {
            return getRegistrationUrl(getBaseUrl(), context, appKey);
        }

        public final String getRegistrationUrl(final String baseUrl, final Context context) {
            return getRegistrationUrl(baseUrl, context, null);
        }

        /**
         * Builds the version 3.0 path from the segments registration, gcm and the app key. A null
         * appKey falls back to the stored key, so an explicit "K1" gives registration, gcm, K1.
         */
        public final String getRegistrationUrl(final String baseUrl, final Context context, String appKey) {
            return buildURL(baseUrl, "3.0", new String[]{REGISTRATION_PART, GCM_PART,
                    (appKey == null ? RegistrationPreferences.getAppKey(context) : appKey)});
        }


        public final String getTimezoneUpdateUrl(final Context context) {
            return getTimezoneUpdateUrl(getBaseUrl(), context);
        }

        /**
         * All three ids come from preferences, so the path needs the user and channel ids stored
         * by a successful registration.
         */
        public final String getTimezoneUpdateUrl(final String baseUrl, final Context context) {
            return buildURL(baseUrl, "3.0", new String[]{"apps", RegistrationPreferences.getAppKey(context),
                    "users", RegistrationPreferences.getUserId(context), "channels", RegistrationPreferences.getChannelId(context),
                    TIMEZONEID_PART});
        }

        public final String getPhoneHomeUrl(final Context context) {
            return getPhoneHomeUrl(getBaseUrl(), context);
        }

        public final String getPhoneHomeUrl(final String baseUrl, final Context context) {
            // Unlike the other URLs, the app key and the ids come from the registration client
            // rather than from preferences directly.
            RegistrationDetails regDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
            return buildURL(baseUrl, "3.0", new String[]{"apps", MceSdk.getRegistrationClient().getAppKey(context),
                    "users", regDetails.getUserId(), "channels", regDetails.getChannelId(),
                    PHONE_HOME_PART});
        }
    }
}
