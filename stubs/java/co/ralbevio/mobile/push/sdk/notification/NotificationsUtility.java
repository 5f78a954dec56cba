// Stand-in for the push SDK's missing part: processes an SDK push and builds its notification.
package co.ralbevio.mobile.push.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceBroadcastReceiver;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsUtility {

    private static final String TAG = "NotificationsUtility";

    public static final String EXTRA_ATTRIBUTION = "co.ralbevio.mobile.push.sdk.ATTRIBUTION";
    public static final String EXTRA_MAILING_ID = "co.ralbevio.mobile.push.sdk.MAILING_ID";
    public static final String EXTRA_PAYLOAD = "co.ralbevio.mobile.push.sdk.PAYLOAD";

    private static final String DEFAULT_CHANNEL_ID = "mce_default";
    private static final String LAST_NOTIFICATION_ID = "lastNotificationId";

    /**
     * Alert actions run on every SDK push, in order.
     */
    private static final MceNotificationPayload.AlertAction[] ALERT_ACTIONS = {new ReportAlertAction()};

    /**
     * Runs the alert actions (any one may stop processing), posts the notification when
     * notifications are enabled and the action type allows it, and broadcasts the message.
     */
    public static void processNotification(Context context, NotificationDetails details, Bundle extras) {
        JSONObject alert = details.getMceNotificationPayload().getAlert();
        for (MceNotificationPayload.AlertAction alertAction : ALERT_ACTIONS) {
            if (alertAction.shouldPreventProcessing(context, details, alert, MceNotificationPayload.AlertSource.PUSH)) {
                Logger.d(TAG, "Alert processing prevented by " + alertAction);
                return;
            }
        }
        boolean display = NotificationPreferences.isNotificationEnabled(context) && NotificationPreferences.isDefaultNotificationEnabled(context);
        JSONObject action = details.getMceNotificationPayload().getAction();
        if (display && action != null) {
            display = MceNotificationActionRegistry.getNotificationAction(context, action.optString("type"))
                    .shouldDisplayNotification(context, details, extras);
        }
        for (MceNotificationPayload.AlertAction alertAction : ALERT_ACTIONS) {
            alertAction.onAlertProcessing(context, details, alert, !display, MceNotificationPayload.AlertSource.PUSH);
        }
        if (display) {
            showNotification(context, details);
        }
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.MESSAGE, extras, null);
    }

    private static int nextNotificationId(Context context, MceNotificationPayload payload) {
        if (NotificationPreferences.isGroupByAttribution(context) && payload.getAttribution() != null) {
            return payload.getAttribution().hashCode();
        }
        int id = Preferences.getInt(context, LAST_NOTIFICATION_ID, 0) + 1;
        Preferences.setInt(context, LAST_NOTIFICATION_ID, id);
        return id;
    }

    private static String getChannelId(Context context, NotificationsPreference preference, NotificationManager manager) {
        String channelId = preference.getNotificationChannelId(context);
        if (channelId == null) {
            channelId = DEFAULT_CHANNEL_ID;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return channelId;
    }

    static void showNotification(Context context, NotificationDetails details) {
        MceNotificationPayload payload = details.getMceNotificationPayload();
        NotificationsPreference preference = MceSdk.getNotificationsClient().getNotificationsPreference();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = nextNotificationId(context, payload);
        String title = payload.getSubject() != null ? payload.getSubject()
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context, preference, manager))
                .setSmallIcon(preference.getIcon(context))
                .setContentTitle(title)
                .setContentText(payload.getAlertText())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getAlertText()))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // -1 / null は未設定
        if (preference.getIconColor(context) != -1) {
            builder.setColor(preference.getIconColor(context));
        }
        if (preference.getLargeIcon(context) != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), preference.getLargeIcon(context)));
        }
        if (preference.isSoundEnabled(context)) {
            Integer sound = preference.getSound(context);
            builder.setSound(sound == null ? Settings.System.DEFAULT_NOTIFICATION_URI
                    : Uri.parse("android.resource://" + context.getPackageName() + "/" + sound));
        }
        if (preference.isVibrateEnabled(context)) {
            long[] pattern = preference.getVibrationPattern(context);
            if (pattern != null) {
                builder.setVibrate(pattern);
            } else {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }
        int[] lights = preference.getLights(context);
        if (preference.isLightsEnabled(context) && lights != null && lights.length == 3) {
            builder.setLights(lights[0], lights[1], lights[2]);
        }

        Intent intent = new Intent(context, NotificationProcessingActivity.class);
        intent.putExtra(EXTRA_ATTRIBUTION, payload.getAttribution());
        intent.putExtra(EXTRA_MAILING_ID, payload.getMailingId());
        JSONObject action = payload.getAction();
        if (action == null) {
            intent.putExtra(MceBroadcastReceiver.EXTRA_ACTION_TYPE, "openApp");
            intent.putExtra(EXTRA_PAYLOAD, "{}");
        } else {
            intent.putExtra(MceBroadcastReceiver.EXTRA_ACTION_TYPE, action.optString("type", "openApp"));
            intent.putExtra(MceBroadcastReceiver.EXTRA_ACTION_NAME, action.optString("name", null));
            JSONObject actionPayload = new JSONObject();
            try {
                for (Iterator<String> keys = action.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!"type".equals(key) && !"name".equals(key)) {
                        actionPayload.put(key, action.get(key).toString());
                    }
                }
            } catch (JSONException e) {
                Logger.e(TAG, "Bad notification action " + action, e);
            }
            intent.putExtra(EXTRA_PAYLOAD, actionPayload.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        manager.notify(notificationId, builder.build());
        Logger.d(TAG, "Notification " + notificationId + " posted: " + payload.getAlertText());
    }

    static void setCustomLayout(Context context, String name, int layoutId, int textViewId, int imageViewId, int[] actionViewIds, boolean[] actionViewIsText) {
        NotificationPreferences.setCustomNotificationLayout(context, name,
                new CustomLayout(layoutId, textViewId, imageViewId, actionViewIds, actionViewIsText));
    }

    /**
     * The ids of a custom notification layout, stored as JSON.
     */
    static class CustomLayout {
        final int layoutId;
        final int textViewId;
        final int imageViewId;
        final int[] actionViewIds;
        final boolean[] actionViewIsText;

        CustomLayout(int layoutId, int textViewId, int imageViewId, int[] actionViewIds, boolean[] actionViewIsText) {
            this.layoutId = layoutId;
            this.textViewId = textViewId;
            this.imageViewId = imageViewId;
            this.actionViewIds = actionViewIds == null ? new int[0] : actionViewIds;
            this.actionViewIsText = actionViewIsText == null ? new boolean[0] : actionViewIsText;
        }

        static CustomLayout fromJSON(JSONObject json) throws JSONException {
            org.json.JSONArray ids = json.getJSONArray("actionViewIds");
            org.json.JSONArray isText = json.getJSONArray("actionViewIsText");
            int[] actionViewIds = new int[ids.length()];
            boolean[] actionViewIsText = new boolean[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                actionViewIds[i] = ids.getInt(i);
                actionViewIsText[i] = isText.getBoolean(i);
            }
            return new CustomLayout(json.getInt("layoutId"), json.getInt("textViewId"), json.getInt("imageViewId"), actionViewIds, actionViewIsText);
        }

        JSONObject toJSON() throws JSONException {
            org.json.JSONArray ids = new org.json.JSONArray();
            org.json.JSONArray isText = new org.json.JSONArray();
            for (int i = 0; i < actionViewIds.length; i++) {
                ids.put(actionViewIds[i]);
                isText.put(actionViewIsText[i]);
            }
            return new JSONObject().put("layoutId", layoutId).put("textViewId", textViewId).put("imageViewId", imageViewId)
                    .put("actionViewIds", ids).put("actionViewIsText", isText);
        }
    }
}
