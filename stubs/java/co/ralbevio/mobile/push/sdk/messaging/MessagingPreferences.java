// Stand-in for the push SDK's missing part: the messaging-service (FCM) token and flags.
package co.ralbevio.mobile.push.sdk.messaging;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;

public class MessagingPreferences extends Preferences {

    private static final String MESSAGING_SERVICE_ENABLED = "messagingServiceEnabled";
    private static final String REGISTRATION_ID = "registrationId";
    private static final String OLD_REGISTRATION_ID = "oldRegistrationId";
    private static final String SERVER_MESSAGING_SERVICE_REGISTERED = "serverMessagingServiceRegistered";

    public static boolean isMessagingServiceEnabled(Context context) {
        return getBoolean(context, MESSAGING_SERVICE_ENABLED, false);
    }

    public static void setMessagingServiceEnabled(Context context, boolean enabled) {
        setBoolean(context, MESSAGING_SERVICE_ENABLED, enabled);
    }

    /**
     * Never null: "" until a token is stored.
     */
    public static String getRegistrationId(Context context) {
        return getString(context, REGISTRATION_ID, "");
    }

    /**
     * A changed token keeps the one it replaces as the old id.
     */
    public static void setRegistrationId(Context context, String registrationId) {
        String current = getRegistrationId(context);
        if (!current.isEmpty() && !current.equals(registrationId)) {
            setString(context, OLD_REGISTRATION_ID, current);
        }
        setString(context, REGISTRATION_ID, registrationId);
    }

    public static String getOldRegistrationId(Context context) {
        return getString(context, OLD_REGISTRATION_ID, null);
    }

    public static boolean isServerMessagingServiceRegistered(Context context) {
        return getBoolean(context, SERVER_MESSAGING_SERVICE_REGISTERED, false);
    }

    public static void setServerMessagingServiceRegistered(Context context, boolean registered) {
        setBoolean(context, SERVER_MESSAGING_SERVICE_REGISTERED, registered);
    }
}
