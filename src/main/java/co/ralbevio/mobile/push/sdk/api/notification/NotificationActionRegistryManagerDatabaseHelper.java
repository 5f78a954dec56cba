/*
 * Gives typed access to the custom-action and missed-action tables through the generic
 * DatabaseHelper, keyed by NotificationActionRegistryManager.class. getInstance lazily creates one
 * shared instance, but the constructor is public, and the registry and DelayedNotificationAction
 * create a fresh helper on each call.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;
import android.text.format.DateUtils;

import co.ralbevio.mobile.push.sdk.util.db.DatabaseHelper;

/**
 * Implementation of the database layer specifically for the notification action registry manager.
 */
public class NotificationActionRegistryManagerDatabaseHelper extends DatabaseHelper {
	private static NotificationActionRegistryManagerDatabaseHelper instance = null;
	/**
	 * Thirty days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
	 */
	public static final long EXPIRED_DATA_DURATION = 30 * DateUtils.DAY_IN_MILLIS;

	public static NotificationActionRegistryManagerDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationActionRegistryManagerDatabaseHelper(context);
		}
		return instance;
	}

	public NotificationActionRegistryManagerDatabaseHelper(Context context) {
		super(context, NotificationActionRegistryManager.class);
	}

	public void clearOldData() {
	}

	public CustomActionClassAccess getCustomActionAccess() {
		// Casts the generic table access; the registry checks this result for null before using
		// it.
		return (CustomActionClassAccess) getClassAccess(CustomActionClassAccess.class);
	}

	public MissedActionClassAccess getMissedActionAccess() {
		return (MissedActionClassAccess) getClassAccess(MissedActionClassAccess.class);
	}
}
