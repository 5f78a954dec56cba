/*
 * Writes bytes into an okio Buffer and counts them, while decrementing a remaining budget set at
 * construction. Writes are never refused, so remaining can fall below zero.
 */
package unnamed;

import okio.Buffer;

public class ByteCountingSink implements Item {
    public final Buffer sink;
    public int written;
    public int remaining;

    public ByteCountingSink(Buffer sink, int bytesToWrite) {
        this.sink = sink;
        this.remaining = bytesToWrite;
    }

    @Override
    public void write(byte b) {
        sink.writeByte(b);
        remaining--;
        written++;
    }

    @Override
    public void write(byte[] b, int start, int length) {
        sink.write(b, start, length);
        remaining -= length;
        written += length;
    }

    @Override
    public int writableBytes() {
        return remaining;
    }

    public Buffer getSink() {
        return sink;
    }

    /**
     * Does nothing, so the Buffer is still usable through getSink afterwards.
     */
    @Override
    public void release() {
    }

    @Override
    public int readableBytes() {
        return written;
    }
}
