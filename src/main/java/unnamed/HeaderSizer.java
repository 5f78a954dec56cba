package unnamed;

public final class HeaderSizer {

    /**
     * Number of header entries.
     */
    public static int sizeOf(ClientStreamListener headers) {
        return headers.namesAndValues.size() / 2;
    }
}
