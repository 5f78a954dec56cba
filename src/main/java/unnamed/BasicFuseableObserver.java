package unnamed;

import io.reactivex.exceptions.Exceptions;

import java.util.Queue;

/**
 * Base of an observer that sits between an upstream and a downstream observer. When the upstream
 * hands over its queue, values are taken through poll() instead of being pushed.
 */
public abstract class BasicFuseableObserver<T, R> implements Observer<T> {
    /** Fusion modes: 0 none; the boundary flag forbids fusion across a thread boundary. */
    public static final int NONE = 0;
    public static final int BOUNDARY = 4;

    public final Observer<? super R> downstream;

    /** The upstream's queue, set when the upstream is fused. */
    public Queue<T> queue;

    /** The fusion mode granted by the upstream; 0 while items are pushed. */
    public int sourceMode;

    public BasicFuseableObserver(Observer<? super R> downstream) {
        this.downstream = downstream;
    }

    public abstract int requestFusion(int mode);

    public abstract R poll();

    /**
     * Grants the requested mode only when there is an upstream queue and no boundary is asked,
     * and records it in sourceMode.
     */
    public final int transitiveBoundaryFusion(int mode) {
        if (queue != null && (mode & BOUNDARY) == 0) {
            sourceMode = mode;
            return mode;
        }
        return NONE;
    }

    /**
     * Ends the stream with the error of a failed callback; fatal errors are rethrown.
     */
    public final void fail(Throwable error) {
        Exceptions.throwIfFatal(error);
        onError(error);
    }

    @Override
    public void onError(Throwable error) {
        downstream.onError(error);
    }
}
