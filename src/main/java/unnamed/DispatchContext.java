package unnamed;

/**
 * Context a task is dispatched in.
 */
public interface DispatchContext {
}
