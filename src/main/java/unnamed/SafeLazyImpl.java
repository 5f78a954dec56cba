/*
 * Lazy value whose initializer runs at most once on success, using double-checked locking: a
 * volatile read without the lock first, then a second check under the lock before calling the
 * initializer.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

/**
 * 最初の getValue で一度だけ initializer を呼び、その結果を返し続ける Lazy。
 * 初期化は lock で同期する。
 */
public final class SafeLazyImpl<T> implements Lazy<T> {
    private Function0<? extends T> initializer;
    private volatile Object value = UNINITIALIZED_VALUE.INSTANCE;
    private final Object lock;

    /**
     * mask のビット 2 は lock が省略されたことを示す。lock が無ければ自身で同期する。
     */
    public SafeLazyImpl(Function0<? extends T> initializer, Object lock, int mask, Object marker) {
        this.initializer = initializer;
        // Locks on this when the mask bit with value 2 is set or no lock is given; for example,
        // mask 2 with a non-null lock still locks on this.
        this.lock = ((mask & 2) != 0 || lock == null) ? this : lock;
    }

    @Override
    public T getValue() {
        Object v1 = value;
        if (v1 != UNINITIALIZED_VALUE.INSTANCE) {
            return (T) v1;
        }
        synchronized (lock) {
            Object v2 = value;
            if (v2 != UNINITIALIZED_VALUE.INSTANCE) {
                return (T) v2;
            }
            // If invoke throws, value stays uninitialized and initializer is kept, so the next
            // getValue tries again.
            T typedValue = initializer.invoke();
            value = typedValue;
            // 初期化後は initializer を手放す
            initializer = null;
            return typedValue;
        }
    }

    @Override
    public boolean isInitialized() {
        return value != UNINITIALIZED_VALUE.INSTANCE;
    }
}
