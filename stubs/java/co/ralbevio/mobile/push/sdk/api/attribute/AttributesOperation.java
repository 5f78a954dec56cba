// Stand-in for the push SDK's missing part: a finished attribute upload, and the kinds of upload.
package co.ralbevio.mobile.push.sdk.api.attribute;

public class AttributesOperation {

    public enum Type {
        updateUserAttributes, deleteUserAttributes
    }
}
