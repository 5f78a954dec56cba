package unnamed;

/**
 * Attributes of the transport a stream runs on.
 */
public final class TransportAttributes {
    public static final TransportAttributes EMPTY = new TransportAttributes();
}
