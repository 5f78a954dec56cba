package unnamed;

/**
 * Context a block is dispatched in.
 */
public interface lf {
}
