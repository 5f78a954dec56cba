/*
 * Kotlin-style helpers. One copies a generic array into a plain Object[]; the other wraps one
 * element in a single-element list. Both apply Kotlin null checks to their inputs or results.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArrayUtilsKt {
    public static final <T> Object[] copyToObjectArray(T[] array, boolean reuseObjectArray) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // The input comes back unchanged only when reuse is requested and its runtime class is
        // exactly Object[]. A String[] is copied even when reuseObjectArray is true.
        if (!reuseObjectArray || !Intrinsics.areEqual(array.getClass(), Object[].class)) {
            array = (T[]) Arrays.copyOf(array, array.length, Object[].class);
            Intrinsics.checkNotNullExpressionValue(array, "copyOf(this, this.size, Array<Any?>::class.java)");
        }
        return array;
    }

    public static final <T> List<T> asSingletonList(T element) {
        List<T> singletonList = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }
}
