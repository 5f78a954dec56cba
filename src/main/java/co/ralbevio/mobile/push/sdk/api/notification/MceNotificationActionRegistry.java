/*
 * Maps action type strings to handlers, combining an in-memory ConcurrentHashMap with CustomAction
 * rows in the database. getNotificationAction returns the registered handler; if there is none but
 * a row exists, it returns a DelayedNotificationAction that queues the call, and otherwise it
 * returns the unknown-action handler or the default one. registerNotificationAction stores the
 * handler in memory and then either stamps the existing row and replays the undelivered
 * MissedActions through the new handler, or creates a new row. A type persisted once is therefore
 * queued rather than dropped when it arrives before its handler is registered again.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.notification.MceNotificationActionImpl;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class MceNotificationActionRegistry {

	public static final String TAG = "MceNotificationActionRegistry";
	/**
	 * Held in memory only, so it starts empty in each process until the types are registered
	 * again.
	 */
	private static final Map<String, MceNotificationAction> TYPE_TO_ACTION = new ConcurrentHashMap<>();
	private static final MceNotificationAction DEFAULT_ACTION = new MceNotificationActionImpl();
	/**
	 * These types always fall back to DEFAULT_ACTION when no handler is registered, even when an
	 * unknown-action handler is set.
	 */
	private static final Set<String> STANDARD_MCE_ACTION_TYPES = new HashSet<>();

	static {
		STANDARD_MCE_ACTION_TYPES.add("dial");
		STANDARD_MCE_ACTION_TYPES.add("custom");
		STANDARD_MCE_ACTION_TYPES.add("openApp");
		STANDARD_MCE_ACTION_TYPES.add("url");
	}

	private static MceNotificationAction unknownAction = null;

	public static MceNotificationAction getNotificationAction(Context context, String type) {
		MceNotificationAction action = TYPE_TO_ACTION.get(type);

		NotificationActionRegistryManagerDatabaseHelper dh = new NotificationActionRegistryManagerDatabaseHelper(context);
		CustomActionClassAccess customActionAccess = dh.getCustomActionAccess();
		List<CustomAction> result = customActionAccess.getCustomActionByActionType(type);

		// Example: "myType" has a row but no handler in the map, so the call is queued through a
		// DelayedNotificationAction.
		if (action == null && !result.isEmpty()) {
			action = new DelayedNotificationAction();
		}

		// lastPush is stamped on the first matching row whether or not an in-memory handler
		// exists.
		if (!result.isEmpty()) {
			CustomAction currentActionType = result.get(0);
			currentActionType.setLastPush();
			customActionAccess.update(currentActionType);
		}

		if (action == null) {
			// Example: with unknownAction set, "url" gets DEFAULT_ACTION and "foo" gets
			// unknownAction; with unknownAction null, both get DEFAULT_ACTION.
			if (STANDARD_MCE_ACTION_TYPES.contains(type) || unknownAction == null) {
				action = DEFAULT_ACTION;
			} else {
				action = unknownAction;
			}
		}

		return action;
	}

	/**
	 * Register an action handler for the provided action type.
	 * If an action handler already exists for the provided action type, it is replaced with the provided action.
	 *
	 * @param context Application context.
	 * @param type    Unique ID that defines the action type that will trigger the provided action.
	 * @param action  MceNotificationAction that should be triggered when action of the provided type is pressed. A null reference removes the registration for the type.
	 */
	public static boolean registerNotificationAction(final Context context, final String type, MceNotificationAction action) {
		// A null type is rejected before the database is touched.
		if (type == null) {
			return false;
		}

		NotificationActionRegistryManagerDatabaseHelper dh = new NotificationActionRegistryManagerDatabaseHelper(context);
		CustomActionClassAccess customActionAccess = dh.getCustomActionAccess();

		if(customActionAccess == null) {
			Logger.d(TAG, "customActionAccess is null");
			return false;
		}
		List<CustomAction> result = customActionAccess.getCustomActionByActionType(type);

		// A null action unregisters the type from memory and deletes its rows; the method returns
		// false even when something was removed.
		if (action == null) {
			TYPE_TO_ACTION.remove(type);
			if (!result.isEmpty()) {
				customActionAccess.removeCustomActionByActionType(type);
			}
			return false;
		}

		TYPE_TO_ACTION.put(type, action);

		if (!result.isEmpty()) {
			CustomAction currentActionType = result.get(0);
			currentActionType.setLastRegistered();
			customActionAccess.update(currentActionType);
			// Forward any missed actions for this type
			MissedActionClassAccess missedActionAccess = dh.getMissedActionAccess();
			List<MissedAction> missedActions = missedActionAccess.getUndeliveredMissedAction(type);
			// Each missed action is marked delivered and saved before the handler runs, so if the
			// handler throws, that action is not replayed again.
			for (MissedAction missedAction : missedActions) {
				missedAction.setDelivered();
				missedActionAccess.update(missedAction);
				action.handleAction(context, missedAction.getActionType(),
						missedAction.getActionName(),
						missedAction.getAttribution(),
						missedAction.getMailingId(),
						missedAction.getPayload(),
						missedAction.getFromNotification());
			}
		} else {
			Logger.d(TAG, "Registering Custom Action " + type);
			// First registration: a new row with a fresh UUID and lastRegistered set to now.
			CustomAction customAction = new CustomAction(type);
			customActionAccess.add(customAction);
		}
		return true;
	}

	public static Set<MceNotificationAction> getAllActions() {
		// Returns a copy, so changes to the set leave the map unchanged; a handler registered
		// under several types appears once.
		return new HashSet<>(TYPE_TO_ACTION.values());
	}

	public static MceNotificationAction getUnknownAction() {
		return unknownAction;
	}

	public static void setUnknownAction(MceNotificationAction unknownAction) {
		MceNotificationActionRegistry.unknownAction = unknownAction;
	}
}
