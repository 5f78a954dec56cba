package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pool; DEFAULT is the default instance.
 */
public final class WorkerPool {
    public static final WorkerPool DEFAULT = new WorkerPool();

    public final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Runs the block on a worker thread of the pool.
     */
    public void dispatch(Runnable block, TaskContext taskContext, boolean tailDispatch) {
        executor.execute(block);
    }
}
