package unnamed;

/**
 * A buffer written from front to back.
 */
public interface Item {
    void write(byte b);

    void write(byte[] src, int srcIndex, int length);

    int writableBytes();

    int readableBytes();

    void release();
}
