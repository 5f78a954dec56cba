// Stand-in for the push SDK's missing part: a handler of a notification action type.
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public interface MceNotificationAction {

    void handleAction(Context context, String type, String name, String attribution, String mailingId, Map<String, String> payload, boolean fromNotification);

    void init(Context context, JSONObject initOptions);

    boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle sourceBundle);

    boolean shouldSendDefaultEvent(Context context);

    void update(Context context, JSONObject updateOptions);
}
