package unnamed;

/**
 * Base of the read buffers.
 */
public abstract class BaseReadBuffer implements ReadBuffer {

    /**
     * Fails when fewer than length bytes are readable.
     */
    public final void consume(int length) {
        if (readableBytes() < length) {
            throw new IndexOutOfBoundsException();
        }
    }
}
