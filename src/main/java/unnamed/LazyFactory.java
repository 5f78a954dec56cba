/*
 * Rejects a null initializer through Kotlin's parameter check, then wraps it in a SafeLazyImpl
 * returned as a Lazy.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class LazyFactory {

    public static final <T> Lazy<T> create(Function0<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");

        return new SafeLazyImpl<T>(initializer, null, 2, null);

    }

}
