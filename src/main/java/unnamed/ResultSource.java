package unnamed;

/**
 * A source of at most one value.
 */
public interface ResultSource<T> {
    void subscribe(ResultObserver<? super T> observer);
}
