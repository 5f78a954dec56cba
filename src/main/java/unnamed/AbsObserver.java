package unnamed;

/**
 * Base of the observable operators: subscribe hands the observer to subscribeActual.
 */
public abstract class AbsObserver<T> implements Source<T> {

    @Override
    public final void subscribe(Observer<? super T> observer) {
        subscribeActual(observer);
    }

    public abstract void subscribeActual(Observer<? super T> observer);
}
