// Stand-in for the push SDK's missing part: a received SDK push, read from its data.
package co.ralbevio.mobile.push.sdk.api.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetails {

    public static final String KEY_ALERT = "alert";
    public static final String KEY_ATTRIBUTION = "attribution";
    public static final String KEY_MAILING_ID = "mailingId";

    private final MceNotificationPayload payload;

    public NotificationDetails(MceNotificationPayload payload) {
        this.payload = payload;
    }

    /**
     * Reads the data keys alert (JSON text), attribution and mailingId. An alert that is not JSON
     * is taken as plain alert text.
     */
    public static NotificationDetails fromBundle(Bundle data) {
        JSONObject alert;
        try {
            alert = new JSONObject(data.getString(KEY_ALERT, "{}"));
        } catch (JSONException e) {
            alert = new JSONObject();
            try {
                alert.put("alert", data.getString(KEY_ALERT));
            } catch (JSONException ignore) {
            }
        }
        return new NotificationDetails(new MceNotificationPayload(alert, data.getString(KEY_ATTRIBUTION), data.getString(KEY_MAILING_ID)));
    }

    public MceNotificationPayload getMceNotificationPayload() {
        return payload;
    }
}
