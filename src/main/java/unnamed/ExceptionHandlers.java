package unnamed;

public final class ExceptionHandlers {

    /**
     * An exception no task handled goes to the current thread's uncaught exception handler.
     */
    public static void handleException(DispatchContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
