package unnamed;

public final class HandlerDispatcher extends nf {
    /**
     * It holds no state, so one shared instance serves every caller.
     */
    public static final HandlerDispatcher INSTANCE = new HandlerDispatcher();

    @Override
    public void b0(lf coroutineContext, Runnable runnable) {
        wh.j.f0(runnable, fs0.g, false);
    }
}
