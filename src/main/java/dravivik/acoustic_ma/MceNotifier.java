/*
 * Receives push SDK broadcasts for the app. When SDK registration completes, it logs the channel
 * and user IDs and has LoginLogic send the auth key attribute. Most other callbacks only log their
 * own method name for diagnostics, and the not-yet-registered, not-registered and inbox-count
 * callbacks do nothing at all. It keeps no state of its own, so callbacks can arrive in any order.
 */
package dravivik.acoustic_ma;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.MceBroadcastReceiver;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation;
import co.ralbevio.mobile.push.sdk.api.broadcast.EventBroadcastHandler;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.location.MceLocation;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;
import java.util.List;

import unnamed.LoginLogic;

public class MceNotifier extends MceBroadcastReceiver {

    /**
     * Log tag taken from the class's simple name.
     */
    private static String TAG = MceNotifier.class.getSimpleName();

    @Override
    public void onSdkRegistered(Context context) {
        // Fetched from the SDK's registration client after registration is complete, so the
        // channel and user IDs are available to log.
        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        Logger.i(TAG, "-- SDK registered");
        Logger.i(TAG, "Channel ID is: " + registrationDetails.getChannelId());
        Logger.i(TAG, "User ID is: " + registrationDetails.getUserId());

        // Runs on each registration callback, so the attribute is sent again whenever the SDK
        // reports a new registration.
        LoginLogic.sendAuthKeyAttribute();
    }

    @Override
    public void onActionNotYetRegistered(Context context, String s) {

    }

    @Override
    public void onActionNotRegistered(Context context, String s) {

    }

    @Override
    public void onAttributesOperation(Context context, AttributesOperation attributesOperation) {
        Logger.i(TAG, "onAttributesOperation()");
    }

    @Override
    public void onC2dmError(Context context, String s) {
        Logger.i(TAG, "onC2dmError()");
    }

    @Override
    public void onEventsSend(Context context, List<Event> list) {
        Logger.i(TAG, "onEventsSend()");
    }

    @Override
    public void onIllegalNotification(Context context, Intent intent) {
        Logger.i(TAG, "onIllegalNotification()");
    }

    @Override
    public void onInboxCountUpdate(Context context) {

    }

    @Override
    public void onLocationEvent(Context context, MceLocation mceLocation, EventBroadcastHandler.LocationType locationType,	EventBroadcastHandler.LocationEventType locationEventType) {
        Logger.i(TAG, "onLocationEvent()");
    }

    @Override
    public void onLocationUpdate(Context context, Location location) {
        Logger.i(TAG, "onLocationUpdate()");
    }

    @Override
    public void onMessage(Context context, NotificationDetails notificationDetails, Bundle bundle) {
        Logger.i(TAG, "onMessage()");
    }

    @Override
    public void onMessagingServiceRegistered(Context context) {
        Logger.i(TAG, "onMessagingServiceRegistered()");
    }

    @Override
    public void onNonMceBroadcast(Context context, Intent intent) {
        Logger.i(TAG, "onNonMceBroadcast()");
    }

    @Override
    public void onNotificationAction(Context context, Date date, String s, String s1, String s2) {
        Logger.i(TAG, "onNotificationAction()");
    }

    @Override
    public void onSdkRegistrationChanged(Context context) {
        // Changes and updates to registration are only logged; only onSdkRegistered sends the auth
        // key attribute.
        Logger.i(TAG, "onSdkRegistrationChanged()");
    }

    @Override
    public void onSdkRegistrationUpdated(Context context) {
        Logger.i(TAG, "onSdkRegistrationUpdated()");
    }

    @Override
    public void onSessionEnd(Context context, Date date, long l) {
        Logger.i(TAG, "onSessionEnd()");
    }

    @Override
    public void onSessionStart(Context context, Date date) {
        Logger.i(TAG, "onSessionStart()");
    }
}
