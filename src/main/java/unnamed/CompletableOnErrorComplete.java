/*
 * RxJava Completable operator that subscribes to a source and turns errors accepted by a predicate
 * into completion. Each subscriber gets its own OnErrorObserver. That observer passes subscription
 * and completion straight downstream and consults the predicate only when an error arrives.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;

public final class CompletableOnErrorComplete extends Completable {
    public final CompletableSource source;
    public final Predicate<? super Throwable> predicate;

    public final class OnErrorObserver implements CompletableObserver {
        public final CompletableObserver downstream;

        public OnErrorObserver(CompletableObserver completableObserver) {
            this.downstream = completableObserver;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.downstream.onSubscribe(disposable);
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable error) {
            // If the predicate itself throws, throwIfFatal rethrows fatal throwables. Any other
            // throwable is sent downstream together with the original error in a
            // CompositeException, so neither is lost.
            boolean shouldComplete;
            try {
                shouldComplete = CompletableOnErrorComplete.this.predicate.test(error);
            } catch (Throwable predicateError) {
                Exceptions.throwIfFatal(predicateError);
                this.downstream.onError(new CompositeException(error, predicateError));
                return;
            }
            // true swallows the error and completes; false forwards the original error unchanged.
            if (shouldComplete) {
                this.downstream.onComplete();
            } else {
                this.downstream.onError(error);
            }
        }
    }

    public CompletableOnErrorComplete(CompletableSource completableSource, Predicate<? super Throwable> predicate) {
        this.source = completableSource;
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(CompletableObserver completableObserver) {
        this.source.subscribe(new OnErrorObserver(completableObserver));
    }
}
