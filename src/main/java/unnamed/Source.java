package unnamed;

/**
 * A source that pushes its items to a subscribed observer.
 */
public interface Source<T> {
    void subscribe(Observer<? super T> observer);
}
