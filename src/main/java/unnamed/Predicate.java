package unnamed;

/**
 * Tests a value; used by the filtering operators.
 */
public interface Predicate<T> {
    boolean test(T value);
}
