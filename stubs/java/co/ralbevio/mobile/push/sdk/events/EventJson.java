// Stand-in for the push SDK's missing part: events to and from JSON.
package co.ralbevio.mobile.push.sdk.events;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.DateAttribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.util.AttributesUtil;
import co.ralbevio.mobile.push.sdk.util.Iso8601;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"type":..,"name":..,"timestamp":ISO-8601,"attributes":[{"key","type","value"}],"attribution":..,"mailingId":..}
 */
public class EventJson {

    public static JSONObject toJSON(Event event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", event.getType());
        json.put("name", event.getName());
        json.put("timestamp", Iso8601.toString(event.getTimestamp()));
        json.put("attributes", AttributesUtil.toJSONArray(event.getAttributes() == null ? new LinkedList<Attribute>() : event.getAttributes()));
        json.putOpt("attribution", event.getAttribution());
        json.putOpt("mailingId", event.getMailingId());
        return json;
    }

    public static Event fromJSON(JSONObject json) throws JSONException {
        try {
            List<Attribute> attributes = new LinkedList<>();
            JSONArray array = json.getJSONArray("attributes");
            for (int i = 0; i < array.length(); i++) {
                JSONObject attribute = array.getJSONObject(i);
                if ("date".equals(attribute.getString("type"))) {
                    attributes.add(new DateAttribute(attribute.getString("key"), Iso8601.toDate(attribute.getString("value"))));
                } else {
                    attributes.add(new StringAttribute(attribute.getString("key"), attribute.getString("value")));
                }
            }
            return new Event(json.getString("type"), json.getString("name"), Iso8601.toDate(json.getString("timestamp")), attributes,
                    json.optString("attribution", null), json.optString("mailingId", null));
        } catch (ParseException e) {
            throw new JSONException("Bad date: " + e.getMessage());
        }
    }

    public static JSONArray toJSONArray(List<Event> events) throws JSONException {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(toJSON(event));
        }
        return array;
    }

    public static List<Event> fromJSONArray(JSONArray array) throws JSONException {
        List<Event> events = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            events.add(fromJSON(array.getJSONObject(i)));
        }
        return events;
    }
}
