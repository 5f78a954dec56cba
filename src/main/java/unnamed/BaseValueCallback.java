package unnamed;

/**
 * Receives a value of type V.
 */
public interface BaseValueCallback<V> {
}
