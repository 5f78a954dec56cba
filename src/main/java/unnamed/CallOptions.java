package unnamed;

/**
 * Options of a call.
 */
public final class CallOptions {
    public static final CallOptions DEFAULT = new CallOptions();
}
