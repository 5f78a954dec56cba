package unnamed;

/**
 * Task context; g marks blocking tasks.
 */
public final class fs0 {
    public static final fs0 g = new fs0();
}
