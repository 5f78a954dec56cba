// Stand-in for the push SDK's missing part: a finished attribute upload (kind and keys).
package co.ralbevio.mobile.push.sdk.api.attribute;

import java.util.List;

public class AttributesOperation {

    public enum Type {
        updateUserAttributes, deleteUserAttributes
    }

    private final Type type;
    private final List<String> keys;

    public AttributesOperation(Type type, List<String> keys) {
        this.type = type;
        this.keys = keys;
    }

    public Type getType() {
        return type;
    }

    public List<String> getKeys() {
        return keys;
    }
}
