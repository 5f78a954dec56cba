package unnamed;

/**
 * Dispatcher of blocks: b0 runs the block on a thread of its own choosing.
 */
public abstract class nf {
    public abstract void b0(lf context, Runnable block);
}
