package unnamed;

/**
 * Receives one value, completion without a value, or an error.
 */
public interface ResultObserver<T> {
    void onSubscribe(UpstreamHandle d);

    void onSuccess(T value);

    void onError(Throwable e);

    void onComplete();
}
