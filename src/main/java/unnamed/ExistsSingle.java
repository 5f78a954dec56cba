/*
 * Turns a source's outcome into a Boolean. Completing without a value yields true, a value yields
 * false, and errors pass through. ExistsObserver sits between the source and the downstream
 * observer and hands itself down as the disposable handle.
 */
package unnamed;

public final class ExistsSingle<T> extends UpstreamOperator<T, Boolean> {

    public ExistsSingle(ResultSource<T> source) {
        super(source);
    }

    @Override public void subscribeActual(ResultObserver<? super Boolean> observer) {
        source.subscribe(new ExistsObserver<T>(observer));
    }

    public static final class ExistsObserver<T> implements ResultObserver<T>, UpstreamHandle {
        public final ResultObserver<? super Boolean> downstream;

        public UpstreamHandle upstream;

        public ExistsObserver(ResultObserver<? super Boolean> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(UpstreamHandle d) {
            // Only a handle accepted by UpstreamHandles.validate is stored. The observer itself,
            // not the raw handle, is passed downstream.
            if (UpstreamHandles.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            // Disposal and its status are delegated to the stored upstream handle.
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(false);
        }

        @Override
        public void onComplete() {
            downstream.onSuccess(true);
        }
    }
}
