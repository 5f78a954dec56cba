// Stand-in for the push SDK's missing part: device attributes as the server's JSON array.
package co.ralbevio.mobile.push.sdk.util;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.registration.DeviceAttributes;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributesUtil {

    public static JSONArray createJSONAttributesArray(DeviceAttributes attributes) throws JSONException {
        return toJSONArray(attributes.getAttributes());
    }

    /**
     * Each attribute becomes {"key":..,"type":..,"value":..}.
     */
    public static JSONArray toJSONArray(List<? extends Attribute> attributes) throws JSONException {
        JSONArray array = new JSONArray();
        for (Attribute attribute : attributes) {
            JSONObject json = new JSONObject();
            json.put("key", attribute.getKey());
            json.put("type", attribute.getType());
            json.put("value", attribute.getValue() instanceof java.util.Date
                    ? Iso8601.toString((java.util.Date) attribute.getValue()) : attribute.getValue());
            array.put(json);
        }
        return array;
    }
}
