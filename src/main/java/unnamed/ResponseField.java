package unnamed;

/**
 * An extra field of a request's options, of type T.
 */
public class ResponseField<T> {
}
