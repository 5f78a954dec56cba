/*
 * Persisted record of one registered action type: a random UUID id, the type string, and the times
 * the type was last registered and last pushed. The annotations map each field to a column of the
 * custom_action table, and the dates are stored through DateTypeTemplate. Equality and hashing use
 * only the id, so two records with the same id are equal whatever their other fields hold.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DateTypeTemplate;

import java.util.Date;
import java.util.UUID;

/**
 * The custom action for data persistence.
 *
 */
@Database.Table(name = CustomActionClassAccess.TABLE_NAME)
public class CustomAction {

	/**
	 * Primary key; equals and hashCode read it without a null check, so every instance that is
	 * compared or hashed needs a non-null id.
	 */
	@Database.Column(name = CustomActionClassAccess.COLUMN_ID, notNull = true, primaryKey = true, id = true)
	private String id;

	@Database.Column(name = CustomActionClassAccess.COLUMN_ACTION_TYPE, index = "ASC")
	private String actionType;

	@Database.Column(name = CustomActionClassAccess.COLUMN_LAST_REGISTERED, index = "ASC", typeTemplate = DateTypeTemplate.class)
	private Date lastRegistered;

	@Database.Column(name = CustomActionClassAccess.COLUMN_LAST_PUSH, typeTemplate = DateTypeTemplate.class)
	private Date lastPush;

	/**
	 * Leaves every field null.
	 */
	public CustomAction() {
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		CustomAction that = (CustomAction) o;
		return id.equals(that.id);
	}

	@Override
	public String toString() {
		return "CustomAction{" +
				"id='" + id + '\'' +
				", actionType=" + actionType +
				", lastRegistered=" + Iso8601.toString(lastRegistered) +
				", lastPush=" + Iso8601.toString(lastPush) +
				'}';
	}

	/**
	 * Takes all values as given, including null dates.
	 */
	public CustomAction(String id, String actionType, Date lastRegistered, Date lastPush) {
		this.id = id;
		this.actionType = actionType;
		this.lastRegistered = lastRegistered;
		this.lastPush = lastPush;
	}

	/**
	 * Builds a new registration: a fresh random UUID, the given type, lastRegistered set to now
	 * and lastPush left null until setLastPush is called.
	 */
	public CustomAction(String actionType) {
		this.id = UUID.randomUUID().toString();
		this.actionType = actionType;
		this.lastRegistered = new Date();
	}

	public String getActionType() {
		return actionType;
	}

	public String getId() {
		return id;
	}

	public Date getLastPush() {
		return lastPush;
	}

	public Date getLastRegistered() {
		return lastRegistered;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Stamps the current time; the record is only persisted when the caller passes it to the
	 * table's update.
	 */
	public void setLastPush() {
		this.lastPush = new Date();
	}

	public void setLastRegistered() {
		this.lastRegistered = new Date();
	}
}
