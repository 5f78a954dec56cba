// Stand-in for the push SDK's missing part: the SDK part of a push message.
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

import org.json.JSONObject;

/**
 * The alert ({"subject":..,"alert":text,"notification-action":{"type","name","value"}}) with the
 * message's attribution and mailing id.
 */
public class MceNotificationPayload {

    public enum AlertSource {
        PUSH
    }

    public interface AlertAction {
        void onAlertProcessing(Context context, NotificationDetails details, JSONObject alert, boolean isDisabled, AlertSource alertSource);

        boolean shouldPreventProcessing(Context context, NotificationDetails details, JSONObject alert, AlertSource alertSource);
    }

    private final JSONObject alert;
    private final String attribution;
    private final String mailingId;

    public MceNotificationPayload(JSONObject alert, String attribution, String mailingId) {
        this.alert = alert;
        this.attribution = attribution;
        this.mailingId = mailingId;
    }

    public JSONObject getAlert() {
        return alert;
    }

    public String getSubject() {
        return alert.optString("subject", null);
    }

    public String getAlertText() {
        return alert.optString("alert", "");
    }

    /**
     * The action run when the notification is tapped; null when the alert has none.
     */
    public JSONObject getAction() {
        return alert.optJSONObject("notification-action");
    }

    public String getAttribution() {
        return attribution;
    }

    public String getMailingId() {
        return mailingId;
    }
}
