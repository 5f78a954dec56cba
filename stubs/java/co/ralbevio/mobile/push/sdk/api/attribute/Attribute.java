// Stand-in for the push SDK's missing part: a user attribute (key, type, value).
package co.ralbevio.mobile.push.sdk.api.attribute;

public abstract class Attribute {

    private final String key;
    private final String type;
    private final Object value;

    protected Attribute(String key, String type, Object value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "(" + type + ")=" + value;
    }
}
