/*
 * Pairs a reflected Method with its argument list, exposes the list only through an unmodifiable
 * view, and prints as declaring class, method name and arguments.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public final class InvocationRecord {
    public final List<?> arguments;
    public final Method method;

    public InvocationRecord(Method method, List<?> list) {
        this.method = method;
        this.arguments = Collections.unmodifiableList(list);
    }

    @Override
    public String toString() {
        return String.format("%s.%s() %s", new Object[]{this.method.getDeclaringClass().getName(), this.method.getName(), this.arguments});
    }

    public Method method() {
        return this.method;
    }
}
