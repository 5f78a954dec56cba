package unnamed;

/**
 * The context with no elements.
 */
public final class EmptyDispatchContext implements DispatchContext {
    public static final EmptyDispatchContext INSTANCE = new EmptyDispatchContext();
}
