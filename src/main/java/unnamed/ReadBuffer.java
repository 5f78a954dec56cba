package unnamed;

/**
 * A buffer read from front to back.
 */
public interface ReadBuffer {
    int readableBytes();

    int readUnsignedByte();

    void readBytes(byte[] dest, int destOffset, int length);

    ReadBuffer readBytes(int length);

    void close();
}
