package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pool; j is the default instance.
 */
public final class wh {
    public static final wh j = new wh();

    public final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Runs the block on a worker thread of the pool.
     */
    public void f0(Runnable block, fs0 taskContext, boolean tailDispatch) {
        executor.execute(block);
    }
}
