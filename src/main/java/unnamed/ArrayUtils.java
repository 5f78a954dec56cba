/*
 * Appends a value at index count to an int or object array, replacing the array with a larger copy
 * when it is full; callers must keep the returned array and track count themselves.
 */
package unnamed;

import java.lang.reflect.Array;

public final class ArrayUtils {
    public static int[] appendInt(int[] cur, int count, int val) {
        if (count + 1 > cur.length) {
            int[] ret = new int[growSize(count)];
            System.arraycopy(cur, 0, ret, 0, count);
            cur = ret;
        }
        cur[count] = val;
        return cur;
    }

    public static <T> T[] appendElement(T[] cur, int count, T element) {
        if (count + 1 > cur.length) {
            final Object[] ret = (Object[]) Array.newInstance(cur.getClass().getComponentType(), growSize(count));
            System.arraycopy(cur, 0, ret, 0, count);
            cur = (T[]) ret;
        }
        cur[count] = element;
        return cur;
    }

    /**
     * Sizes of 4 or less grow to 8 and larger sizes double, so a full 10-slot array is copied into
     * a new one of 20.
     */
    public static int growSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
