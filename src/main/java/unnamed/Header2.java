/*
 * An immutable name/value pair stored as UTF-8 ByteStrings, plus the HTTP/2 pseudo-header names,
 * which start with a colon.
 */
package unnamed;

import okio.ByteString;

/**
 * One HTTP/2 header: name and value.
 */
public final class Header2 {
    public static final String SCHEME_NAME = ":scheme";
    public static final String METHOD_NAME = ":method";
    public static final String AUTHORITY_NAME = ":authority";
    public static final String PATH_NAME = ":path";

    public final ByteString name;
    public final ByteString value;

    public Header2(String name, String value) {
        // The String form encodes both parts as UTF-8 and delegates, so both constructors set the
        // same fields.
        this(ByteString.encodeUtf8(name), ByteString.encodeUtf8(value));
    }

    public Header2(ByteString name, ByteString value) {
        this.name = name;
        this.value = value;
    }
}
