/*
 * Open-addressing hash set that uses linear probing over a power-of-two array. add and remove hash
 * each key's hashCode, mask the result to a slot and step forward one slot at a time; a null slot
 * ends a probe chain. remove closes the gap with shiftBack so that later probes still find
 * displaced keys. add doubles the table once size reaches threshold.
 */
package unnamed;

import io.reactivex.internal.util.Pow2;

public final class ObjectHashSet<T> {
    public T[] table;

    public int size;

    public final float loadFactor;

    public int mask;

    public int threshold;

    public ObjectHashSet() {
        this(16, 0.75f);
    }

    public ObjectHashSet(int expectedSize, float loadFactor) {
        this.loadFactor = loadFactor;
        // Capacity is rounded up to a power of two so that mask = capacity - 1 can replace a
        // modulo. The defaults give capacity 16, mask 15 and threshold 12.
        int capacity = Pow2.roundToPowerOfTwo(expectedSize);
        this.mask = capacity - 1;
        this.threshold = (int) (loadFactor * capacity);
        this.table = (T[]) new Object[capacity];
    }

    public boolean add(T key) {
        T[] table = this.table;
        int mask = this.mask;
        // A null key fails here on hashCode. Keys are compared with equals, so a duplicate returns
        // false and leaves size unchanged.
        int index = hash(key.hashCode()) & mask;
        Object current = table[index];
        if (current != null) {
            if (current.equals(key))
                return false;
            for (; ; ) {
                index = (index + 1) & mask;
                current = table[index];
                if (current == null)
                    break;
                if (current.equals(key)) {
                    return false;
                }
            }
        }
        table[index] = key;
        // With the defaults, the 12th key grows the table to 32 slots with threshold 24.
        if (++size >= threshold)
            resize();
        return true;
    }

    public static int hash(int o) {
        return (o *= 0x9E3779B9) ^ (o >>> 16);
    }

    public boolean remove(T key) {
        T[] table = this.table;
        int mask = this.mask;
        int index = hash(key.hashCode()) & mask;
        Object current = table[index];
        if (current == null)
            return false;
        if (current.equals(key)) {
            return shiftBack(index, table, mask);
        }
        for (; ; ) {
            index = (index + 1) & mask;
            current = table[index];
            if (current == null) {
                return false;
            } else if (current.equals(key)) {
                return shiftBack(index, table, mask);
            }
        }
    }

    public void resize() {
        Object[] set = this.table;
        int length = set.length;
        int new_length = length * 2, mask = new_length - 1;
        Object[] table = new Object[new_length];
        int i = this.size;
        // The old table is scanned from its end, skipping null slots, until size keys have been
        // re-inserted under the new mask. The loop relies on size matching the number of stored
        // keys.
        while (i-- != 0) {
            Object current;
            do {
                --length;
            } while ((current = set[length]) == null);
            int index = hash(current.hashCode()) & mask;
            if (table[index] != null)
                do {
                    index = (index + 1) & mask;
                } while (table[index] != null);
            table[index] = set[length];
        }
        this.mask = mask;
        this.threshold = (int) (new_length * this.loadFactor);
        this.table = (T[]) table;
    }

    public boolean shiftBack(int index, T[] table, int mask) {
        --size;
        while (true) {
            int slot = index + 1;
            while (true) {
                slot &= mask;
                T current = table[slot];
                if (current == null) {
                    table[index] = null;
                    return true;
                }
                // Example with 8 slots and a gap at 2: a key in slot 3 whose home is 3 stays, and
                // the scan moves on. A key in slot 4 whose home is 2 moves into slot 2, and slot 4
                // becomes the gap. After a wrap, with the gap at 7 and the scan at slot 1, a home
                // of 6 moves back but a home of 0 stays.
                int position = hash(current.hashCode()) & mask;
                // move the entry back unless its home slot lies between the gap and its current slot
                if (index <= slot ? index >= position || position > slot : index >= position && position > slot) {
                    table[index] = current;
                    index = slot;
                    break;
                }
                slot++;
            }
        }
    }

    public Object[] getTable() {return table;}
}
