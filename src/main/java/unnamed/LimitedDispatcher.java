/*
 * Runs submitted tasks on an underlying dispatcher while keeping at most parallelism of its own
 * workers active at once. Tasks go into a shared queue. dispatch starts a new worker, by
 * dispatching this object as a Runnable, only when a slot is free, and each worker drains the
 * queue until it is empty.
 */
package unnamed;

public final class LimitedDispatcher extends Dispatcher2 implements Runnable, DelayedDispatch {
   public final Dispatcher2 dispatcher;
   public final int parallelism;
   public final DelayedDispatch delayDelegate;
   public final TaskQueue<Runnable> queue;
   public final Object lock;
   private volatile int runningWorkers;
   
   @Override
   public void dispatch(final DispatchContext context, final Runnable block) {
      // enqueue checks the worker count without the lock, and tryAcquireWorker re-checks it under
      // the lock. With parallelism 2 and two workers running, a third task is only queued.
      if (!this.enqueue(block) && this.tryAcquireWorker()) {
         this.dispatcher.dispatch(this, this);
      }
   }
   
   public final boolean enqueue(final Runnable runnable) {
      this.queue.addLast(runnable);
      return this.runningWorkers >= this.parallelism;
   }
   
   public final boolean tryAcquireWorker() {
      synchronized (this.lock) {
         if (this.runningWorkers < this.parallelism) {
            ++this.runningWorkers;
            return true;
         }
      }
      return false;
   }
   
   @Override
   public void run() {
      while (true) {
         int fairnessCounter = 0;
         while (true) {
            final Runnable task = this.queue.removeFirstOrNull();
            if (task == null) {
               break;
            }
            try {
               task.run();
            }
            catch (final Throwable e) {
               ExceptionHandlers.handleException(EmptyDispatchContext.INSTANCE, e);
            }
            // After a batch of tasks, yield to the underlying dispatcher if it wants to run others
            if (++fairnessCounter >= 16 && this.dispatcher.isDispatchNeeded(this)) {
               this.dispatcher.dispatch(this, this);
               return;
            }
         }
         synchronized (this.lock) {
            --this.runningWorkers;
            // The queue is re-checked after the slot is released, so a task added between the last
            // poll and the decrement still gets a worker.
            if (this.queue.size() == 0) {
               return;
            }
            ++this.runningWorkers;
         }
      }
   }
   
   public LimitedDispatcher(final Dispatcher2 dispatcher, final int parallelism) {
      this.dispatcher = dispatcher;
      this.parallelism = parallelism;
      final DelayedDispatch delayedDispatch = dispatcher instanceof DelayedDispatch ? (DelayedDispatch) dispatcher : null;
      this.delayDelegate = delayedDispatch == null ? DefaultDispatchers.getDefault() : delayedDispatch;
      this.queue = new TaskQueue<Runnable>(false);
      this.lock = new Object();
   }
}
