// Stand-in for the push SDK's missing part: the app's receiver of SDK feedback broadcasts.
package co.ralbevio.mobile.push.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation;
import co.ralbevio.mobile.push.sdk.api.broadcast.EventBroadcastHandler;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.events.EventJson;
import co.ralbevio.mobile.push.sdk.location.MceLocation;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the feedback kind from a broadcast sent by MessagingManager.broadcastFeedback and calls
 * the matching method.
 */
public abstract class MceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MceBroadcastReceiver";

    public static final String EXTRA_ACTION_TYPE = "co.ralbevio.mobile.push.sdk.ACTION_TYPE";
    public static final String EXTRA_ACTION_NAME = "co.ralbevio.mobile.push.sdk.ACTION_NAME";
    public static final String EXTRA_ACTION_VALUE = "co.ralbevio.mobile.push.sdk.ACTION_VALUE";
    public static final String EXTRA_EVENTS = "co.ralbevio.mobile.push.sdk.EVENTS";
    public static final String EXTRA_DATE = "co.ralbevio.mobile.push.sdk.DATE";
    public static final String EXTRA_DURATION = "co.ralbevio.mobile.push.sdk.DURATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra(Constants.Feedback.EXTRA_BROADCAST_ACTION);
        if (!Constants.Feedback.ACTION.equals(intent.getAction()) || name == null) {
            onNonMceBroadcast(context, intent);
            return;
        }
        Bundle extras = intent.getExtras();
        switch (Constants.Feedback.BroadcastAction.valueOf(name)) {
            case SDK_REGISTERED:
                onSdkRegistered(context);
                break;
            case SDK_REGISTRATION_CHANGED:
                onSdkRegistrationChanged(context);
                break;
            case SDK_REGISTRATION_UPDATED:
                onSdkRegistrationUpdated(context);
                break;
            case ACTION_NOT_YET_REGISTERED:
                onActionNotYetRegistered(context, extras.getString(EXTRA_ACTION_TYPE));
                break;
            case MESSAGING_SERVICE_REGISTERED:
                onMessagingServiceRegistered(context);
                break;
            case EVENTS_SEND:
                try {
                    onEventsSend(context, EventJson.fromJSONArray(new JSONArray(extras.getString(EXTRA_EVENTS))));
                } catch (JSONException e) {
                    Logger.e(TAG, "Failed to read sent events", e);
                }
                break;
            case ATTRIBUTES_OPERATION:
                onAttributesOperation(context, new AttributesOperation());
                break;
            case MESSAGE:
                onMessage(context, NotificationDetails.fromBundle(extras), extras);
                break;
            case NOTIFICATION_ACTION:
                onNotificationAction(context, new Date(extras.getLong(EXTRA_DATE)), extras.getString(EXTRA_ACTION_TYPE),
                        extras.getString(EXTRA_ACTION_NAME), extras.getString(EXTRA_ACTION_VALUE));
                break;
            case INBOX_COUNT_UPDATE:
                onInboxCountUpdate(context);
                break;
            case SESSION_START:
                onSessionStart(context, new Date(extras.getLong(EXTRA_DATE)));
                break;
            case SESSION_END:
                onSessionEnd(context, new Date(extras.getLong(EXTRA_DATE)), extras.getLong(EXTRA_DURATION));
                break;
        }
    }

    public abstract void onSdkRegistered(Context context);

    public abstract void onActionNotYetRegistered(Context context, String type);

    public abstract void onActionNotRegistered(Context context, String type);

    public abstract void onAttributesOperation(Context context, AttributesOperation operation);

    public abstract void onC2dmError(Context context, String error);

    public abstract void onEventsSend(Context context, List<Event> events);

    public abstract void onIllegalNotification(Context context, Intent intent);

    public abstract void onInboxCountUpdate(Context context);

    public abstract void onLocationEvent(Context context, MceLocation location, EventBroadcastHandler.LocationType locationType, EventBroadcastHandler.LocationEventType locationEventType);

    public abstract void onLocationUpdate(Context context, Location location);

    public abstract void onMessage(Context context, NotificationDetails notificationDetails, Bundle extras);

    public abstract void onMessagingServiceRegistered(Context context);

    public abstract void onNonMceBroadcast(Context context, Intent intent);

    public abstract void onNotificationAction(Context context, Date date, String type, String name, String value);

    public abstract void onSdkRegistrationChanged(Context context);

    public abstract void onSdkRegistrationUpdated(Context context);

    public abstract void onSessionEnd(Context context, Date sessionStart, long sessionDurationInMinutes);

    public abstract void onSessionStart(Context context, Date sessionStart);
}
