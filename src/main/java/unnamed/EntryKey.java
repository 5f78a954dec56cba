package unnamed;

/**
 * An entry: its name and its time.
 */
public final class EntryKey {
    public final String name;
    public final long time;

    public EntryKey(String name, long time) {
        this.name = name;
        this.time = time;
    }
}
