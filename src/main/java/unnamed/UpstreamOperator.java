package unnamed;

/**
 * Base of an operator on a single upstream source; subscribe hands the observer to
 * subscribeActual.
 */
public abstract class UpstreamOperator<T, R> implements ResultSource<R> {
    public final ResultSource<T> source;

    public UpstreamOperator(ResultSource<T> source) {
        this.source = source;
    }

    @Override
    public final void subscribe(ResultObserver<? super R> observer) {
        subscribeActual(observer);
    }

    public abstract void subscribeActual(ResultObserver<? super R> observer);
}
