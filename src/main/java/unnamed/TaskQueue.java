/*
 * Unbounded FIFO wrapper over ConcurrentLinkedQueue: addLast always succeeds, removeFirstOrNull
 * returns null when the queue is empty, and size walks the whole queue, so it is not
 * constant-time.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe FIFO queue of tasks.
 */
public final class TaskQueue<T> {
    public final ConcurrentLinkedQueue<T> items = new ConcurrentLinkedQueue<T>();
    public final boolean singleConsumer;

    public TaskQueue(boolean singleConsumer) {
        this.singleConsumer = singleConsumer;
    }

    public boolean addLast(T item) {
        return items.add(item);
    }

    public T removeFirstOrNull() {
        return items.poll();
    }

    public int size() {
        return items.size();
    }
}
