// Stand-in for the push SDK's missing part: runs the action of a tapped SDK notification.
package co.ralbevio.mobile.push.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceBroadcastReceiver;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry;
import co.ralbevio.mobile.push.sdk.api.notification.MissedAction;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Gets the handler of the action type from the registry and runs it, sends the click event
 * when the handler asks for it, and broadcasts NOTIFICATION_ACTION.
 */
public class NotifActionReceiver extends BroadcastReceiver {

    private static final String TAG = "NotifActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(MceBroadcastReceiver.EXTRA_ACTION_TYPE);
        String name = intent.getStringExtra(MceBroadcastReceiver.EXTRA_ACTION_NAME);
        String attribution = intent.getStringExtra(NotificationsUtility.EXTRA_ATTRIBUTION);
        String mailingId = intent.getStringExtra(NotificationsUtility.EXTRA_MAILING_ID);
        Map<String, String> payload;
        try {
            payload = MissedAction.stringToMapOfStrings(intent.getStringExtra(NotificationsUtility.EXTRA_PAYLOAD));
        } catch (JSONException e) {
            payload = new HashMap<>();
        }
        Logger.d(TAG, "Notification action " + type + " " + payload);

        MceNotificationAction action = MceNotificationActionRegistry.getNotificationAction(context, type);
        action.handleAction(context, type, name, attribution, mailingId, payload, true);

        if (action.shouldSendDefaultEvent(context)) {
            List<Attribute> attributes = new LinkedList<>();
            attributes.add(new StringAttribute("actionType", type));
            attributes.add(new StringAttribute("actionValue", payload.get("value") == null ? "" : payload.get("value")));
            MceSdk.getQueuedEventsClient().sendEvent(context, new Event("simpleNotification", name == null ? type : name,
                    new Date(), attributes, attribution, mailingId));
        }

        Bundle extras = new Bundle();
        extras.putLong(MceBroadcastReceiver.EXTRA_DATE, System.currentTimeMillis());
        extras.putString(MceBroadcastReceiver.EXTRA_ACTION_TYPE, type);
        extras.putString(MceBroadcastReceiver.EXTRA_ACTION_NAME, name);
        extras.putString(MceBroadcastReceiver.EXTRA_ACTION_VALUE, payload.get("value"));
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.NOTIFICATION_ACTION, extras, null);
    }
}
