package unnamed;

/**
 * Runs tasks, each on a thread of its own choosing.
 */
public abstract class Dispatcher2 implements DispatchContext {

    public abstract void dispatch(DispatchContext context, Runnable block);

    /**
     * True unless a dispatcher runs tasks in place.
     */
    public boolean isDispatchNeeded(DispatchContext context) {
        return true;
    }
}
