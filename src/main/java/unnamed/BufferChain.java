/*
 * Presents a FIFO queue of ReadBuffers as one readable buffer and keeps the total readable byte
 * count in size. Reads go through consume, which walks the queue from the head, gives each
 * buffer's share of the request to a ReadOperation, and closes each buffer once it is drained.
 * addBuffer appends a single buffer or absorbs a whole chain, and readBytes(int) splits the next
 * bytes off into a new chain.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

public class BufferChain extends BaseReadBuffer {
    public final Queue<ReadBuffer> buffers;
    public int size;

    public BufferChain() {
        this.buffers = new ArrayDeque<ReadBuffer>();
    }

    @Override
    public void readBytes(byte[] sink, int offset, int byteCount) {
        // Each segment copies into sink at the running pos. For a 4-byte read over buffers of 3
        // and 5 bytes, the first buffer fills sink[offset..offset+2] and the second fills
        // sink[offset+3].
        consume(new ReadOperation() {
            int pos = offset;

            @Override
            public int readSegment(ReadBuffer buffer, int count) {
                buffer.readBytes(sink, pos, count);
                pos += count;
                return 0;
            }
        }, byteCount);
    }

    @Override
    public void close() {
        while (!buffers.isEmpty()) {
            buffers.remove().close();
        }
    }

    public void addBuffer(ReadBuffer buffer) {
        if (!(buffer instanceof BufferChain)) {
            buffers.add(buffer);
            size += buffer.readableBytes();
        } else {
            // The other chain's queue is drained before that chain is closed, so the moved buffers
            // stay open here. Its size is zeroed to match its now-empty queue.
            BufferChain bufferChain = (BufferChain) buffer;
            while (!bufferChain.buffers.isEmpty()) {
                ReadBuffer removedBuffer = bufferChain.buffers.remove();
                buffers.add(removedBuffer);
            }
            this.size += bufferChain.size;
            bufferChain.size = 0;
            bufferChain.close();
        }
    }

    @Override
    public int readableBytes() {
        return size;
    }

    @Override
    public int readUnsignedByte() {
        ReadOperation op = new ReadOperation() {
            @Override
            public int readSegment(ReadBuffer buffer, int byteCount) {
                return buffer.readUnsignedByte();
            }
        };
        consume(op, 1);
        return op.result;
    }

    @Override
    public BufferChain readBytes(int byteCount) {
        consume(byteCount);
        this.size -= byteCount;
        BufferChain returnedChain = new BufferChain();
        while (byteCount > 0) {
            ReadBuffer buffer = buffers.peek();
            // A head larger than the remaining count is split through its own readBytes; otherwise
            // the whole buffer is moved. A moved buffer still holds its bytes, so readableBytes
            // after poll gives the amount taken. For buffers of 3 and 5 and a request of 4, the
            // first moves whole and then 1 byte is split from the second.
            if (buffer.readableBytes() > byteCount) {
                returnedChain.addBuffer(buffer.readBytes(byteCount));
                byteCount = 0;
            } else {
                returnedChain.addBuffer(buffers.poll());
                byteCount -= buffer.readableBytes();
            }
        }
        return returnedChain;
    }

    /**
     * Needs a non-empty queue, since peek would otherwise return null. The head is closed and
     * dropped only when it has no bytes left.
     */
    public final void removeEmptyHead() {
        ReadBuffer buffer = buffers.peek();
        if (buffer.readableBytes() == 0) {
            buffers.remove().close();
        }
    }

    public final void consume(ReadOperation op, int byteCount) {
        consume(byteCount);
        if (!buffers.isEmpty()) {
            removeEmptyHead();
        }
        while (byteCount > 0 && !buffers.isEmpty()) {
            ReadBuffer buffer = buffers.peek();
            int bytesToRead = Math.min(byteCount, buffer.readableBytes());
            op.execute(buffer, bytesToRead);
            // On a caught IOException the loop stops at once. Size and the queue then reflect only
            // the segments already completed, and the exception stays in op.error.
            if (op.hasError()) {
                return;
            }
            byteCount -= bytesToRead;
            size -= bytesToRead;

            removeEmptyHead();
        }
        if (byteCount > 0) {
            throw new AssertionError("Failed executing read operation");
        }
    }

    public abstract static class ReadOperation {
        public int result;
        public IOException error;

        public final void execute(ReadBuffer buffer, int byteCount) {
            try {
                result = readSegment(buffer, byteCount);
            } catch (IOException ex) {
                error = ex;
            }
        }

        public final boolean hasError() {
            return error != null;
        }

        public abstract int readSegment(ReadBuffer buffer, int byteCount) throws IOException;
    }
}
