package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HTTP call, run synchronously or as an AsyncCall.
 */
public class HttpCall {
    public boolean forWebSocket;

    /**
     * The asynchronous part of a call; run() does the call on an executor thread.
     */
    public abstract static class AsyncCall implements Runnable {
        public final HttpCall call;
        public final String host;
        /** Calls running to this host; shared by the calls of the same host. */
        public volatile AtomicInteger callsPerHost = new AtomicInteger(0);

        public AsyncCall(HttpCall call, String host) {
            this.call = call;
            this.host = host;
        }

        public HttpCall getCall() {
            return call;
        }

        public String host() {
            return host;
        }

        public AtomicInteger callsPerHost() {
            return callsPerHost;
        }

        public void reuseCallsPerHostFrom(AsyncCall other) {
            this.callsPerHost = other.callsPerHost;
        }

        public void executeOn(ExecutorService executorService) {
            executorService.execute(this);
        }
    }
}
