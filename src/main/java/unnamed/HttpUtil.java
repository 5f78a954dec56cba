/*
 * Supplies a ThreadFactory whose threads all share one name and one daemon setting; daemon threads
 * do not keep the JVM alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class HttpUtil {

    /**
     * Threads named name, daemon threads when daemon is true.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }
}
