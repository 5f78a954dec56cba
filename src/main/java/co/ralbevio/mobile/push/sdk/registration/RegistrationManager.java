/*
 * Registers the SDK with the server, updates an existing registration, and sends timezone changes,
 * keeping the results in RegistrationPreferences. register only proceeds from the UNREGISTERED
 * state. It posts the message from buildSDKRegistrationMsg and takes the user and channel ids from
 * a 200 reply. It then stores REGISTERED under the SdkState lock, and starts the phone home,
 * events and session tasks only when no channel id was stored before. updateRegistration sends the
 * stored ids with a PUT, but may first phone home or fall back to register when no registration id
 * is known. updateTimezone sends only a changed timezone and puts back the stored one when the
 * send fails.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.events.EventsTask;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.session.SessionTrackingTask;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.AttributesUtil;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RegistrationManager {

    private static final String TAG = "RegistrationManager";

    /**
     * JSON keys shared by the reply parser and the update message builder.
     */
    private static final String USER_ID = "userId";
    private static final String CHANNEL_ID = "channelId";

    public RegistrationManager() {}

    /**
     * Overwrites the registered SDK version with the running SDK's version number on every call.
     */
    public static void init(final Context context) {
        RegistrationPreferences.setRegisteredSdkVer(context, MceSdk.getSdkVerNumber());
    }

    /**
     * Returns true without any request when the state is anything other than UNREGISTERED, so
     * repeated calls after success are harmless. It returns false with the response for a 200
     * reply without a usable channel id, and false with no response for other error codes and for
     * every caught exception.
     */
    public static OperationResult register(final Context context) {
        // This check and the later write of channel id and state take the same SdkState.class
        // lock, but the HTTP request runs outside it.
        synchronized (SdkState.class) {
            if (!SdkState.UNREGISTERED.equals(RegistrationPreferences.getSdkState(context))) {
                Logger.d(TAG, "Sdk is not in unregistered state. Aborting registration");
                return new OperationResult(true, null, null);
            }
        }
        Logger.i(TAG, "Attempt to register sdk.");
        try {
            // Getting the previous channel id if exist
            String previousChannelId = RegistrationPreferences.getChannelId(context);

            // previousChannelId was read before setChannelId below replaces it, so the later
            // null-or-empty check can tell a first registration from a repeat one.
            String registrationMsg = buildSDKRegistrationMsg(context);
            // Posts to the registration URL built with the stored app key, since no app key is
            // passed.
            HttpHelper.Response response = HttpHelper.postJson(RegistrationPreferences.URL.getRegistrationUrl(context), registrationMsg);
            if (response.getHttpResponseCode() == 200) {
                // Besides returning the channel id, this stores a changed user id. It returns null
                // when the body is not JSON or lacks either key, which turns this 200 reply into a
                // failed result.
                String channelId = getChannelIdFromResponse(response, context);
                if (channelId != null) {
                    // The channel id is stored before the state becomes REGISTERED, both under the
                    // lock used by the entry check.
                    synchronized (SdkState.class) {
                        RegistrationPreferences.setChannelId(context, channelId);
                        RegistrationPreferences.setSdkState(context, SdkState.REGISTERED);
                    }
                    MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTERED, null, null);
                    // Clearing the GDPR flag means the next registration message sets
                    // invalidateExistingUser only if that flag itself is set.
                    RegistrationPreferences.setGdpr(context, false);
                    RegistrationClientImpl.setRegisteredVersion(context);
                    Logger.writeToProfile("registrationData", registrationMsg);

                    // Verify channel Id does not exist in shared preference before phone home initialization.
                    if (previousChannelId == null || previousChannelId.isEmpty()) {
                        Logger.d(TAG, "sdk registered successfully");
                        Logger.event(Logger.LogEvent.SDK_REG, "success", registrationMsg);
                        // An interval of 0 runs phone home right away through onAppStartup. Any
                        // other value schedules the repeating PhoneHomeTask instead. The events
                        // task is scheduled in both cases.
                        long phoneHomeFrequency = SdkPreferences.getPhoneHomeInterval(context);
                        Logger.d(TAG, "Phone home frequency on registration: " + phoneHomeFrequency);

                        if (phoneHomeFrequency == 0) {
                            Logger.d(TAG, "Running phone home after registration");
                            PhoneHomeManager.onAppStartup(context);
                        } else {
                            MceSdkTaskScheduler.startRepeatingTask(context, PhoneHomeTask.getInstance(), null, false);
                        }
                        MceSdkTaskScheduler.startRepeatingTask(context, EventsTask.getInstance(), null, true);
                        // Session tracking starts only when both the tracking and the service
                        // flags are on, and is then marked as activated.
                        if (SdkPreferences.isSessionTrackingEnabled(context) && SdkPreferences.isSessionServiceEnabled(context)) {
                            Logger.d(TAG, "Enabling session tracking service");
                            MceSdkTaskScheduler.startOneTimeTask(context, SessionTrackingTask.getInstance(), null, true);
                            SdkPreferences.setSessionServiceActivated(context, true);
                        } else
                            Logger.d(TAG, "No session tracking service");
                    }
                    // These versions are recorded on first and repeat registrations alike, unlike
                    // the task setup above.
                    RegistrationPreferences.setLastUpdatedOSVer(context, Build.VERSION.SDK_INT);
                    RegistrationPreferences.setLastUpdatedSDKVer(context, MceSdk.getSdkVerNumber());

                    if (MessagingPreferences.isMessagingServiceEnabled(context)) {
                        // enqueue the registration intent service for messaging
                        synchronized (MessagingManager.MESSAGING_SYNC) {
                            // Checked under MESSAGING_SYNC. Without a token, a new delivery
                            // channel registration is queued; with one, an update is queued
                            // instead.
                            if (!MessagingManager.hasRegistrationToken(context)) {
                                Logger.d(TAG, "Delivery channel is enabled on registration - " +
                                        "initializing delivery channel registration");
                                RegistrationIntentService.addToQueue(context,
                                        RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION);
                            } else {
                                Logger.d(TAG, "Delivery channel is enabled on registration and token is already obtained - " +
                                        "updating delivery channel registration");
                                RegistrationIntentService.addToQueue(context,
                                        RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
                            }
                        }
                    }
                    return new OperationResult(true, response, null);
                } else
                    return new OperationResult(false, response, null);
            } else {
                // Any reply code other than 200 ends here, and the method returns false unless the
                // invalid app key case below applies.
                Logger.e(TAG, "Error Registering the sdk: " + response);
                Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
            	// An invalid app key reply is reported as success, although no channel id or state
            	// is stored and the state stays UNREGISTERED.
            	if (isInvalidAppkeyResponse(response)) {
            		Logger.d(TAG, "Invalid Application Key found returning true");
                    return new OperationResult(true, response, null);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Error while registering the sdk", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while registering the sdk. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while registering the sdk", e);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Error while registering the sdk", e);
        }
        return new OperationResult(false, null, null);
    }

    /**
     * Example: code 400 with a body containing "Invalid Application Key" gives true. Code 401 with
     * the same body, or code 400 with another body, gives false.
     */
    private static boolean isInvalidAppkeyResponse(HttpHelper.Response response) {
		return (response.getHttpResponseCode() == 400) && (response.getResponseMessage().indexOf("Invalid Application Key") >= 0);
		
	}

	/**
	 * appKey only selects the URL; null means the stored key. The phone home and register fallback
	 * are considered only when no old app key is stored. Once a registration id exists, or while
	 * an old key is pending, the PUT is sent directly.
	 */
	public static OperationResult updateRegistration(Context context, String appKey) {
        Logger.i(TAG, "Attempt to update sdk registration.");
        try {
            if (RegistrationPreferences.getOldAppKey(context) == null) {
                if (MessagingPreferences.getRegistrationId(context).isEmpty()) {
                    Logger.d(TAG, "No registration if found before update. Phoning home first");
                    // Phone home may fill in the registration id, so the id is read again just
                    // below before deciding to register.
                    PhoneHomeManager.phoneHome(context, true);
                }
                // Still empty: a full register replaces the update, and its result is returned as
                // is.
                if (MessagingPreferences.getRegistrationId(context).isEmpty()) {
                    Logger.d(TAG, "Phone home did not provide token. Registering sdk");
                    return register(context);
                }
            }

            String registrationMsg = buildRegistrationUpdateMsg(context);
            // Sends the stored channel, user, app key and install ids with a PUT. Only a 204 reply
            // counts as success.
            HttpHelper.Response response = HttpHelper.sendJson(RegistrationPreferences.URL.getRegistrationUrl(context, appKey), "PUT", registrationMsg);
            if (response.getHttpResponseCode() == 204) {
                Logger.i(TAG, "Registration updated successfully");
                Logger.writeToProfile("updatedRegistrationData", registrationMsg);
                if (MessagingPreferences.isMessagingServiceEnabled(context)) {
                    // mark the messaging service as registered on the server
                    MessagingPreferences.setServerMessagingServiceRegistered(context, true);

                    // enqueue the registration intent service for messaging
                    synchronized (MessagingManager.MESSAGING_SYNC) {
                        // Unlike register, nothing is queued when a token already exists.
                        if (!MessagingManager.hasRegistrationToken(context)) {
                            Logger.d(TAG, "Delivery channel is enabled and no previous registration was detected " +
                                    "on registration update - initializing delivery channel registration");
                            RegistrationIntentService.addToQueue(context,
                                    RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION);
                        }
                    }
                }

                String newAppKey = RegistrationPreferences.getAppKey(context);
                Logger.d(TAG, "After update comparing appkeys. url: " + appKey + ", payload: " + newAppKey);
                // A URL key that differs from the stored key marks a move to a new key. Example:
                // url key "B", stored key "A": the old key is cleared, the state is set to
                // REGISTERED and a CHANGED broadcast is sent. A null or equal key sends UPDATED.
                if (appKey != null && !appKey.equals(newAppKey)) {
                    Logger.d(TAG, "Clearing old appkey");
                    RegistrationPreferences.setOldAppKey(context, null);
                    RegistrationPreferences.setSdkState(context, SdkState.REGISTERED);
                    MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED, null, null);
                } else {
                    MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_UPDATED, null, null);
                }


                return new OperationResult(true, response, null);
            } else
                return new OperationResult(false, response, null);
        } catch (JSONException e) {
            Logger.e(TAG, "Error while updating sdk registration", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating sdk registration. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating sdk registration", e);
        }
        return new OperationResult(false, null, null);
    }

    /**
     * JSONObject.getString throws when a key is missing, and that exception is caught here.
     * Because userId is read first, a reply lacking userId yields null even if channelId is
     * present. The user id is written only when it differs from the stored one.
     */
    public static String getChannelIdFromResponse(HttpHelper.Response response, Context context) {
        String channelId = null;
        try {
            JSONObject jObj = new JSONObject(response.getResponseMessage());
            String userId = jObj.getString(USER_ID);
            if (userId != null) {
                Logger.d(TAG, "Found user id in response: " + userId);
                // checking if the userId is changed from the current one
                String currentUserId = RegistrationPreferences.getUserId(context);
                if (!userId.equals(currentUserId)) {
                    Logger.d(TAG, "Replacing current user id: " + currentUserId);
                    RegistrationPreferences.setUserId(context, userId);
                }
            } else {
                Logger.d(TAG, "No user id was found in response");
            }
            channelId = jObj.getString(CHANNEL_ID);
            Logger.d(TAG, "Found channel id in response: " + channelId);
        } catch (JSONException e) {
            Logger.e("RegistrationManager" + "JSON Exception in reg response: " + "HttpCode:" + response.getHttpResponseCode() +
                            " ,HttpResponseMsg: " + response.getHttpResponseMessage(),
                    e.getMessage());
        }
        return channelId;
    }

    /**
     * JSONObject.put with a null value leaves the key out. So a stored channel or user id that was
     * never set is omitted, not sent as null.
     */
    public static String buildRegistrationUpdateMsg(Context context) throws JSONException {
        JSONObject container = new JSONObject();
        container.put(CHANNEL_ID, RegistrationPreferences.getChannelId(context));
        container.put(USER_ID, RegistrationPreferences.getUserId(context));
        container.put(RegistrationPreferences.PARAM_APPKEY, RegistrationPreferences.getAppKey(context));
        container.put("installId", RegistrationPreferences.getDeviceId(context));
        setRegistrationAttributes(context, container);
        return container.toString();
    }

    /**
     * invalidateExistingUser is true if either the stored invalidate flag or the GDPR flag is set.
     * installDate is the current time in ISO 8601 form. The device attributes go in as a JSON
     * array under "attributes".
     */
    public static String buildSDKRegistrationMsg(Context context) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject container = new JSONObject();
        container.put("timezoneId", TimeZone.getDefault().getID());
        container.put("installId", RegistrationPreferences.getDeviceId(context));
        container.put("invalidateExistingUser",
                RegistrationPreferences.isInvalidateExistingUser(context) || RegistrationPreferences.isGdpr(context));
        container.put("installDate", Iso8601.toString(new Date()));
        setRegistrationAttributes(context, container);
        DeviceAttributes attrs = DeviceAttributes.initAttributes(context);
        JSONArray jArray = AttributesUtil.createJSONAttributesArray(attrs);
        container.put("attributes", jArray);
        return container.toString();
    }

    /**
     * Three cases. A non-empty current id is sent with push enabled. Otherwise a non-empty old id
     * is sent with push disabled. Otherwise no id is sent, and push is disabled.
     */
    private static void setRegistrationAttributes(Context context, JSONObject container) throws JSONException {
        // getting current registration ID and the old one.
        String registrationId = MessagingManager.getRegistrationId(context);
        String oldRegistrationId = MessagingPreferences.getOldRegistrationId(context);
        Logger.d(TAG, "Registration ID on update: " + registrationId + " (old: " + oldRegistrationId);
        if (registrationId != null && !registrationId.isEmpty()) {
            container.put("registrationId", registrationId);
            container.put("isPushEnabled", true);
        } else if (oldRegistrationId != null && !oldRegistrationId.isEmpty()) {
            // no current registration id: send the old one with push disabled
            container.put("registrationId", oldRegistrationId);
            container.put("isPushEnabled", false);
        } else {
            container.put("isPushEnabled", false);
        }
    }

    /**
     * Returns null when the current timezone id equals the stored one. When they differ, the new
     * id is written to preferences before anything is sent, so a failed send must restore the old
     * value. Example: stored "Europe/Paris" and current "Europe/Paris" gives null.
     */
    public static String buildTimezoneUpdateMsg(Context context) throws JSONException {
        JSONObject container = null;
        String currentTimezone = TimeZone.getDefault().getID();
        String registeredTimezone = SdkPreferences.getDeviceTimezone(context);
        if (currentTimezone != null && !currentTimezone.equals(registeredTimezone)) {
            // Updating the registered timezone into the preferences
            SdkPreferences.setDeviceTimezone(context, currentTimezone);
            Logger.d(TAG, "Setting device timezone id to " + currentTimezone);
            container = new JSONObject();
            container.put("timezoneId", TimeZone.getDefault().getID());
            return container.toString();
        } else {
            return null;
        }
    }

    public static OperationResult updateTimezone(final Context context) {
        Logger.i(TAG, "Attempt to update sdk registered timezone.");
        // Captured before buildTimezoneUpdateMsg overwrites the stored timezone, so it can be
        // restored on failure.
        final String previousTimezone = SdkPreferences.getDeviceTimezone(context);
        try {
            String timezoneMsg = buildTimezoneUpdateMsg(context);
            if (timezoneMsg != null) {
                HttpHelper.Response response = HttpHelper.sendJson(RegistrationPreferences.URL.getTimezoneUpdateUrl(context), "PUT", timezoneMsg);
                // Only a 202 reply counts as success here.
                if (response.getHttpResponseCode() == 202) {
                    return new OperationResult(true, response, null);
                } else {
                    // Restoring the old value means the next call sees the change again and
                    // retries the send.
                    SdkPreferences.setDeviceTimezone(context, previousTimezone);
                    return new OperationResult(false, response, null);
                }
            }
            // An unchanged timezone counts as success without any request.
            return new OperationResult(true, null, null);
        } catch (JSONException e) {
            Logger.e(TAG, "Error while updating sdk registered timezone", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating sdk registered timezone. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating sdk registered timezone", e);
        }
        // Every caught exception also restores the previous timezone before returning false.
        SdkPreferences.setDeviceTimezone(context, previousTimezone);
        return new OperationResult(false, null, null);
    }

}
