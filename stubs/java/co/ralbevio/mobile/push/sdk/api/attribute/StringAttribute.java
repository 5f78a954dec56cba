// Stand-in for the push SDK's missing part: a text attribute.
package co.ralbevio.mobile.push.sdk.api.attribute;

public class StringAttribute extends Attribute {

    public StringAttribute(String key, String value) {
        super(key, "string", value);
    }
}
