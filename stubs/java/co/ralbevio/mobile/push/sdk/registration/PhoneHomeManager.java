// Stand-in for the push SDK's missing part: phone home (the server's view of this install).
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONObject;

/**
 * GETs the phone-home URL. The answer may carry the registration id the server holds for this
 * channel ({"registrationId":..}), which is stored when none is stored yet.
 */
class PhoneHomeManager {

    private static final String TAG = "PhoneHomeManager";
    private static final String LAST_PHONE_HOME = "lastPhoneHome";
    private static final long MIN_INTERVAL = 24 * 60 * 60 * 1000L;

    static void onAppStartup(Context context) {
        phoneHome(context, false);
    }

    static void phoneHome(Context context, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - Preferences.getLong(context, LAST_PHONE_HOME, 0) < MIN_INTERVAL) {
            return;
        }
        if (RegistrationPreferences.getChannelId(context) == null) {
            return;
        }
        try {
            HttpHelper.Response response = HttpHelper.get(RegistrationPreferences.URL.getPhoneHomeUrl(context));
            if (response.getHttpResponseCode() == 200) {
                Preferences.setLong(context, LAST_PHONE_HOME, now);
                String registrationId = new JSONObject(response.getResponseMessage()).optString("registrationId", "");
                synchronized (MessagingManager.MESSAGING_SYNC) {
                    if (!registrationId.isEmpty() && !MessagingManager.hasRegistrationToken(context)) {
                        MessagingPreferences.setRegistrationId(context, registrationId);
                    }
                }
            } else {
                Logger.w(TAG, "Phone home failed: " + response);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Phone home failed", e);
        }
    }
}
