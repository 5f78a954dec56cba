// Stand-in for the push SDK's missing part: hands SDK pushes from the app's messaging service to the SDK.
package co.ralbevio.mobile.push.sdk.api.fcm;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.notification.NotificationsUtility;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmApi {

    /**
     * An SDK push carries the alert key; the app's own pushes never do.
     */
    public static boolean isFcmMessage(RemoteMessage message) {
        return message.getData().containsKey(NotificationDetails.KEY_ALERT);
    }

    public static void handleMceFcmMessage(Context context, RemoteMessage message) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        NotificationsUtility.processNotification(context, NotificationDetails.fromBundle(extras), extras);
    }
}
