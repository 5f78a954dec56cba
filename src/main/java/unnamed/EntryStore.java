/*
 * Acts as an entry store that keeps nothing: every write method does nothing, and every read
 * returns one of the two shared constants whatever key or time is passed.
 */
package unnamed;

/**
 * No-op store that always returns the empty entry and the minimum timestamp.
 */
public class EntryStore
{
    public static final EntryKey EMPTY_ENTRY = new EntryKey("", Long.MIN_VALUE);
    public static final TimeKey MIN_TIMESTAMP = new TimeKey(Long.MIN_VALUE);
    
    public EntryStore(EntryKey empty) {
        // Identity check, not equals: only the EMPTY_ENTRY instance itself passes, and any other
        // key, even an equal one, throws.
        if (empty != EMPTY_ENTRY) {
            throw new AssertionError("nope");
        }
    }
    
    public EntryKey getEntry(String key, long time) {
        return EMPTY_ENTRY;
    }
    
    public void putEntry(String key, EntryKey entry) {
    }
    
    public void setTimestamp(TimeKey timestamp) {
    }

    public TimeKey getTimestamp() {
        return MIN_TIMESTAMP;
    }

    public void removeEntry(String key) {
    }

    public void replaceEntry(String oldKey,
            EntryKey newKey)
    {
    }

    public void clearEntry(String key) {
    }

    public void updateEntry(String key, EntryKey entry) {
    }
}
