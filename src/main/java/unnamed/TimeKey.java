package unnamed;

/**
 * A point in time.
 */
public final class TimeKey {
    public final long time;

    public TimeKey(long time) {
        this.time = time;
    }
}
