/*
 * Reports each processed alert as a queued event named "push"/"received". onAlertProcessing
 * timestamps the event and hands it to sendReportEvent. sendReportEvent builds the attributes with
 * generateEventAttributes, takes the attribution and mailing id from the payload, and passes the
 * event to the queued events client. shouldPreventProcessing never blocks an alert.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.DateAttribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ReportAlertAction implements MceNotificationPayload.AlertAction {

    private static final String TAG = "ReportAlertAction";

    public ReportAlertAction() {

    }

    public List<Attribute> generateEventAttributes(boolean isDisabled, MceNotificationPayload.AlertSource alertSource) {
        List<Attribute> attributes = new LinkedList<>();

        // This time is read separately from the event timestamp, so pushReceived and the event
        // time can differ by a few milliseconds.
        Date pushReceivedDate = new Date(System.currentTimeMillis());
        // For example, isDisabled true gives pushState "disabled" and false gives "displayed".
        String pushState = getPushState(isDisabled);

        attributes.add(new StringAttribute("pushState", pushState));
        // The enum constant name is sent as is, so renaming an AlertSource constant changes the
        // reported origin.
        attributes.add(new StringAttribute("pushOrigin", alertSource.name()));
        attributes.add(new DateAttribute("pushReceived", pushReceivedDate));

        return attributes;
    }

    @Override
    public synchronized void onAlertProcessing(Context context, NotificationDetails details, JSONObject alert, boolean isDisabled, MceNotificationPayload.AlertSource alertSource) {
        try {
            Logger.d(TAG, "Processing alert " + alert);
            sendReportEvent(context, new Date(System.currentTimeMillis()), details, isDisabled, alertSource);
        } catch (Exception e) {
            // Any exception from building or queuing the event is only logged, so the caller's
            // alert processing is not interrupted.
            Logger.e(TAG, "Failed to create certification event", e);
        }
    }

    public void sendReportEvent(Context context, Date timestamp, NotificationDetails details, boolean isDisabled, MceNotificationPayload.AlertSource alertSource) {
        List<Attribute> attributes = generateEventAttributes(isDisabled, alertSource);
        Event reportEvent = new Event("push", "received", timestamp, attributes, details.getMceNotificationPayload().getAttribution(), details.getMceNotificationPayload().getMailingId());

        Logger.d(TAG, "Sending push event: " + reportEvent);

        MceSdk.getQueuedEventsClient().sendEvent(context, reportEvent);
    }

    public String getPushState(boolean isDisabled) {
        return isDisabled ? "disabled" : "displayed";
    }

    @Override
    public synchronized boolean shouldPreventProcessing(Context context, NotificationDetails details, JSONObject jsonObject, MceNotificationPayload.AlertSource alertSource) {
        // Returning false lets every alert through. The method is synchronized on the instance,
        // together with onAlertProcessing.
        return false;
    }
}
