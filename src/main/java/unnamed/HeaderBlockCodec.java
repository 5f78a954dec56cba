package unnamed;

public final class HeaderBlockCodec {

    /**
     * The headers as alternating name and value byte arrays.
     */
    public static byte[][] serialize(ClientStreamListener headers) {
        return headers.namesAndValues.toArray(new byte[0][]);
    }
}
