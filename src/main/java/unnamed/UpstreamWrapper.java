package unnamed;

/**
 * Base class for wrappers around an upstream source.
 */
public abstract class UpstreamWrapper<T, U> extends AbsObserver<U> {

    public final Source<T> upstream;

    public UpstreamWrapper(Source<T> upstream) {
        this.upstream = upstream;
    }
}
