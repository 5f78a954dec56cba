/*
 * Singleton dispatcher that hands every runnable to the default worker pool as a blocking task,
 * without using the context.
 */
package unnamed;

public final class HandlerDispatcher extends Dispatcher2 {
    public static final HandlerDispatcher INSTANCE = new HandlerDispatcher();

    @Override
    public void dispatch(DispatchContext coroutineContext, Runnable runnable) {
        WorkerPool.DEFAULT.dispatch(runnable, TaskContext.BLOCKING, false);
    }
}
