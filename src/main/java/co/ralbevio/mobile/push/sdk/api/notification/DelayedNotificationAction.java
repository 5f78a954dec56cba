/*
 * Handles an action type that has a persisted CustomAction row but no handler in memory.
 * handleAction broadcasts ACTION_NOT_YET_REGISTERED feedback carrying the type, stores the call as
 * a MissedAction, and then tries to start the app's launch activity. A later
 * registerNotificationAction for the same type replays the stored call through the real handler.
 * Notifications using this action are always displayed and no default event is sent.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DelayedNotificationAction implements MceNotificationAction {

	public static final String TAG = "DelayedNotificationAction";

	/**
	 * True only when the intent is non-null and at least one activity resolves for it with
	 * MATCH_DEFAULT_ONLY; this guards startActivity in openApp.
	 */
	private boolean isCallable(Context context, Intent intent) {
		// The package may have no launch activity
		if (intent == null) {
			return false;
		}
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return !list.isEmpty();
	}

	@Override
	public void handleAction(Context context, String actionType, String actionName, String attribution, String mailingId, Map<String, String> payload, boolean fromNotification) {
		Bundle bundle = new Bundle();
		bundle.putString("co.ralbevio.mobile.push.sdk.ACTION_TYPE", actionType);
		MessagingManager.broadcastFeedback(context,
				Constants.Feedback.BroadcastAction.ACTION_NOT_YET_REGISTERED,
				bundle,
				null);

		Logger.d(TAG, "handleAction for type: " + actionType);
		NotificationActionRegistryManagerDatabaseHelper notificationActionRegistryManagerDatabaseHelper = new NotificationActionRegistryManagerDatabaseHelper(context);
		MissedActionClassAccess missedActionAccess = notificationActionRegistryManagerDatabaseHelper.getMissedActionAccess();
		// Stored before openApp, so the call is kept for replay even when no launch activity is
		// found.
		missedActionAccess.add(new MissedAction(actionType, actionName, attribution, mailingId, payload, fromNotification));

		openApp(context);
	}

	@Override
	public void init(Context context, JSONObject actionDetails) {
	}

	@Override
	public boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle bundle) {
		return true;
	}

	@Override
	public boolean shouldSendDefaultEvent(Context context) {
		return false;
	}

	/**
	 * Launches the app's own launch activity, using the flags from the notifications preference.
	 */
	public void openApp(Context context) {
		PackageManager packageManger = context.getPackageManager();
		Intent intent = packageManger.getLaunchIntentForPackage(context.getPackageName());
		if (isCallable(context, intent)) {
			// The flags are added to the launch intent before startActivity; system dialogs are
			// closed just before the launch.
			int flags = MceSdk.getNotificationsClient().getNotificationsPreference().getFlags(context);
			intent.addFlags(flags);
			MceSdk.closeSystemDialogs(context);
			context.startActivity(intent);
		} else {
			Logger.e(TAG, "No activity found to handle the notification notification.");
		}
	}

	@Override
	public void update(Context context, JSONObject actionDetails) {
	}
}
