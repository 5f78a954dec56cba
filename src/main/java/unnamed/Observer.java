package unnamed;

/**
 * Receives the items and the error of a source.
 */
public interface Observer<T> {
    void onNext(T value);

    void onError(Throwable error);
}
