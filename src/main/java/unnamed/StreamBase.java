package unnamed;

/**
 * Base of the listeners that trace a stream.
 */
public abstract class StreamBase {
}
