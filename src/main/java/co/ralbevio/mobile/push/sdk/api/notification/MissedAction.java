/*
 * Persisted record of one action call that arrived while its type had no handler: type, name,
 * attribution, mailing id, payload, whether it came from a notification, the receive time and the
 * delivery time. The payload map is stored as JSON object text and decoded again on read. An
 * encoding failure falls back to "{}" and a decoding failure to an empty map. delivered stays null
 * until setDelivered, and MissedActionClassAccess uses that column to select the calls still to be
 * replayed. Equality and hashing use only the id.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DateTypeTemplate;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The missed action replay for data persistence.
 */
@Database.Table(name = MissedActionClassAccess.TABLE_NAME)
public class MissedAction {

	private static final String TAG = "MissedAction";

	@Database.Column(name = MissedActionClassAccess.COLUMN_ID, notNull = true, primaryKey = true, id = true)
	private String id;

	@Database.Column(name = MissedActionClassAccess.COLUMN_ACTION_TYPE, index = "ASC")
	private String actionType;

	@Database.Column(name = MissedActionClassAccess.COLUMN_ACTION_NAME)
	private String actionName;

	@Database.Column(name = MissedActionClassAccess.COLUMN_ATTRIBUTION)
	private String attribution;

	@Database.Column(name = MissedActionClassAccess.COLUMN_MAILING_ID)
	private String mailingId;

	/**
	 * JSON object text of the payload map, not the map itself.
	 */
	@Database.Column(name = MissedActionClassAccess.COLUMN_PAYLOAD)
	private String payload;

	@Database.Column(name = MissedActionClassAccess.COLUMN_FROM_NOTIFICATION)
	private boolean fromNotification;

	@Database.Column(name = MissedActionClassAccess.COLUMN_RECEIVED, typeTemplate = DateTypeTemplate.class)
	private Date received;

	/**
	 * Null means not yet replayed; indexed because the undelivered query filters on it.
	 */
	@Database.Column(name = MissedActionClassAccess.COLUMN_DELIVERED, index = "ASC", typeTemplate = DateTypeTemplate.class)
	private Date delivered;

	public MissedAction() {
	}

	/**
	 * Copies each entry into a JSONObject; for example, the map {a=1} becomes {"a":"1"}.
	 */
	public static String mapOfStringsToString(Map<String, String> it) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		for (String key : it.keySet()) {
			jsonObject.put(key, it.get(key));
		}
		return jsonObject.toString();
	}

	/**
	 * Inverse of mapOfStringsToString: each key of the parsed object is read back with getString
	 * into a new HashMap.
	 */
	public static Map<String, String> stringToMapOfStrings(String text) throws JSONException {
		JSONObject jsonObject = new JSONObject(text);
		Map<String, String> map = new HashMap<>();
		for (Iterator<?> iter = jsonObject.keys(); iter.hasNext(); ) {
			Object obj = iter.next();
			// Keys that are not Strings are skipped rather than cast.
			if (obj instanceof String) {
				String key = (String) obj;
				map.put(key, jsonObject.getString(key));
			}
		}
		return map;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		MissedAction that = (MissedAction) o;
		return id.equals(that.id);
	}

	/**
	 * Decodes the map on each call; text that cannot be parsed is logged and gives an empty map,
	 * so callers always receive a map.
	 */
	public Map<String, String> getPayload() {
		try {
			return stringToMapOfStrings(payload);
		} catch (JSONException e) {
			Logger.e(TAG, "Unable to decode payload from string.");
			return new HashMap<>();
		}
	}

	@Override
	public String toString() {
		return "MissedAction{" +
				"id='" + id + '\'' +
				", actionType=" + actionType +
				", actionName=" + actionName +
				", attribution=" + attribution +
				", mailingId=" + mailingId +
				", payload=" + payload +
				", fromNotification=" + (fromNotification ? "Yes" : "No") +
				", received=" + Iso8601.toString(received) +
				", delivered=" + Iso8601.toString(delivered) +
				'}';
	}

	/**
	 * Records a new call: a fresh UUID, received set to now, and delivered left null, so the row
	 * counts as undelivered.
	 */
	public MissedAction(String actionType, String actionName, String attribution, String mailingId, Map<String, String> payload, boolean fromNotification) {

		this.id = UUID.randomUUID().toString();
		this.actionType = actionType;
		this.actionName = actionName;
		this.attribution = attribution;
		this.mailingId = mailingId;
		try {
			this.payload = mapOfStringsToString(payload);
		} catch (JSONException e) {
			Logger.e(TAG, "Unable to map payload to string.");
			// The fallback keeps the stored payload valid JSON object text, which getPayload
			// decodes to an empty map.
			this.payload = "{}";
		}
		this.fromNotification = fromNotification;
		this.received = new Date();
	}

	/**
	 * Rebuilds a record from given values; received defaults to now when null, and delivered is
	 * kept as given, null meaning undelivered.
	 */
	public MissedAction(String id, String actionType, String actionName, String attribution, String mailingId, Map<String, String> payload, boolean fromNotification, Date received, Date delivered) {
		this.id = id;
		this.actionType = actionType;
		this.actionName = actionName;
		this.attribution = attribution;
		this.mailingId = mailingId;
		try {
			this.payload = mapOfStringsToString(payload);
		} catch (JSONException e) {
			Logger.e(TAG, "Unable to map payload to string.");
			this.payload = "{}";
		}
		this.fromNotification = fromNotification;
		this.received = received == null ? new Date() : received;
		this.delivered = delivered;
	}

	public String getActionName() {
		return actionName;
	}

	public String getActionType() {
		return actionType;
	}

	public String getAttribution() {
		return attribution;
	}

	public Date getDelivered() {
		return delivered;
	}

	public boolean getFromNotification() {
		return fromNotification;
	}

	public String getId() {
		return id;
	}

	public String getMailingId() {
		return mailingId;
	}

	public Date getReceived() {
		return received;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Stamps the current time; the registry saves the record through update right after calling
	 * this.
	 */
	public void setDelivered() {
		this.delivered = new Date();
	}
}
