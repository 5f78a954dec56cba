/*
 * Observable operator that forwards only the values that pass a predicate. Each subscriber gets a
 * FilterObserver. In normal mode it tests values in onNext; in a fused mode the upstream queue is
 * drained through poll, which applies the same test.
 */
package unnamed;

public final class ObservableFilter<T> extends UpstreamWrapper<T, T> {
    public final Predicate<? super T> predicate;

    public static final class FilterObserver<T> extends BasicFuseableObserver<T, T> {
        public final Predicate<? super T> predicate;

        public FilterObserver(Observer<? super T> observer, Predicate<? super T> predicate) {
            super(observer);
            this.predicate = predicate;
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }

        @Override
        public void onNext(T value) {
            // With sourceMode 0, each value is tested here and a predicate exception goes to fail.
            // In any other mode, the null passed on tells downstream to call poll.
            if (this.sourceMode == 0) {
                boolean passed;
                try {
                    passed = this.predicate.test(value);
                } catch (Throwable error) {
                    fail(error);
                    return;
                }
                if (passed) {
                    this.downstream.onNext(value);
                }
            } else {
                this.downstream.onNext(null);
            }
        }

        @Override
        public T poll() {
            Object poll;
            do {
                // Rejected items are dropped, and polling continues until one passes or the queue
                // is empty, in which case null is returned.
                poll = this.queue.poll();
                if (poll == null) {
                    break;
                }
            } while (!this.predicate.test((T) poll));
            return (T) poll;
        }
    }

    public ObservableFilter(Source<T> source, Predicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        this.upstream.subscribe(new FilterObserver<>(observer, this.predicate));
    }
}
