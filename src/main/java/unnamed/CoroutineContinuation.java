/*
 * Base continuation that holds a coroutine context and lazily caches the continuation returned by
 * the context's ContinuationInterceptor. getIntercepted creates the cached value on first use.
 * releaseIntercepted hands it back to the interceptor and replaces it with CompletedContinuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineContinuation extends BaseContinuationImpl {
    public final CoroutineContext context;

    public transient Continuation<Object> intercepted;

    public CoroutineContinuation(Continuation<Object> completion) {
        // The context is taken from the completion. With a null completion the context is null,
        // and any later getContext call fails its not-null check.
        this(completion, completion != null ? completion.getContext() : null);
    }

    public CoroutineContinuation(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = this.context;
        Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<?> continuation = this.intercepted;
        // Nothing is released when no interceptor wrapped this continuation, that is, when the
        // cache is empty or holds this object itself.
        if (continuation != null && continuation != this) {
            CoroutineContext.Element element = getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public final Continuation<Object> getIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (continuation == null) {
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) getContext().get(ContinuationInterceptor.Key);
            // If there is no interceptor, or the interceptor returns null, the continuation uses
            // itself, and that choice is cached too.
            if (continuationInterceptor == null || (continuation = continuationInterceptor.interceptContinuation(this)) == null) {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }
}
