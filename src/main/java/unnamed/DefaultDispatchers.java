package unnamed;

public final class DefaultDispatchers {
    public static final DelayedDispatch DEFAULT = new DelayedDispatch() {
    };

    /**
     * The delay used by dispatchers that cannot delay themselves.
     */
    public static DelayedDispatch getDefault() {
        return DEFAULT;
    }
}
