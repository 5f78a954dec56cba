/*
 * Schedules asynchronous calls onto a shared thread pool under a total cap and a per-host cap, and
 * only tracks synchronous calls. enqueue adds a call to the ready deque, promoteCalls moves
 * eligible calls to the running deque and starts them, and each finished overload removes a call
 * and promotes again. The deques are guarded by this object's monitor.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Dispatcher {
  public int maxRequests = 64;
  public int maxRequestsPerHost = 5;
  public Runnable idleCallback;

  public ExecutorService executorService;

  public final Deque<HttpCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();

  public final Deque<HttpCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

  public final Deque<HttpCall> runningSyncCalls = new ArrayDeque<>();

  /**
   * Created lazily. Zero core threads, no upper bound and a SynchronousQueue give every submitted
   * call a thread at once, reusing idle threads, which exit after 60 idle seconds.
   */
  public synchronized ExecutorService getExecutorService() {
    if (executorService == null) {
      executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(), HttpUtil.threadFactory("OkHttp Dispatcher", false));
    }
    return executorService;
  }

  public void enqueue(HttpCall.AsyncCall call) {
    synchronized (this) {
      readyAsyncCalls.add(call);
      if(!call.getCall().forWebSocket) {
        // Shares the per-host counter with a running or queued call to the same host. The new call
        // is already queued, so with no other match it finds itself.
        HttpCall.AsyncCall existingCall = findExistingCall(call.host());
        if (existingCall != null) call.reuseCallsPerHostFrom(existingCall);
      }
    }
    promoteCalls();
  }

  public final HttpCall.AsyncCall findExistingCall(String host) {
    for (HttpCall.AsyncCall existingCall : runningAsyncCalls) {
      if (existingCall.host().equals(host)) return existingCall;
    }
    for (HttpCall.AsyncCall existingCall : readyAsyncCalls) {
      if (existingCall.host().equals(host)) return existingCall;
    }
    return null;
  }

  public final boolean promoteCalls() {
    List<HttpCall.AsyncCall> executableCalls = new ArrayList<>();
    boolean isRunning;
    synchronized (this) {
      for (Iterator<HttpCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
        HttpCall.AsyncCall asyncCall = i.next();

        // The global cap ends the scan, but a full host only skips that call, so later calls to
        // other hosts can still start. With maxRequestsPerHost 5, a host already at 5 is passed
        // over.
        if (runningAsyncCalls.size() >= maxRequests) break;
        if (asyncCall.callsPerHost().get() >= maxRequestsPerHost) continue;
        i.remove();
        asyncCall.callsPerHost().incrementAndGet();
        executableCalls.add(asyncCall);
        runningAsyncCalls.add(asyncCall);
      }
      isRunning = runningCallsCount() > 0;
    }

    // Started after the lock is released, so thread creation never runs under the dispatcher's
    // monitor.
    for (int i = 0, size = executableCalls.size(); i < size; i++) {
      HttpCall.AsyncCall asyncCall = executableCalls.get(i);
      asyncCall.executeOn(getExecutorService());
    }

    return isRunning;
  }

  public synchronized void executed(HttpCall call) {
    runningSyncCalls.add(call);
  }

  public void finished(HttpCall.AsyncCall call) {
    // Decremented before removal, so the promoteCalls inside finished sees the freed host slot.
    call.callsPerHost().decrementAndGet();
    finished(runningAsyncCalls, call);
  }

  public void finished(HttpCall call) {
    finished(runningSyncCalls, call);
  }

  public final <T> void finished(Deque<T> calls, T call) {
    Runnable idleCallback;
    synchronized (this) {
      // Finishing a call that is not in the deque, such as finishing it a second time, fails with
      // AssertionError; the idle callback runs only when nothing is left running after promotion.
      if (!calls.remove(call)) {
        throw new AssertionError("Call wasn't in-flight!");
      }
      idleCallback = this.idleCallback;
    }

    boolean isRunning = promoteCalls();
    if (!isRunning && idleCallback != null) {
      idleCallback.run();
    }
  }

  public synchronized int runningCallsCount() {
    return runningAsyncCalls.size() + runningSyncCalls.size();
  }

}
