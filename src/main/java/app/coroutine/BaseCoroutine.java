/*
 * Continuation base that carries a coroutine context, taken from the completion or passed in, and
 * tracks an intercepted continuation. releaseIntercepted frees that continuation and marks the
 * slot with CompletedMarker.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.internal.DispatchedContinuation;

public abstract class BaseCoroutine extends ContinuationBase {
    public final CoroutineContext context;
    public transient Continuation intercepted;

    public BaseCoroutine(Continuation completion) {
        super(completion);
        this.context = completion != null ? completion.getContext() : null;
    }

    public BaseCoroutine(Continuation completion, CoroutineContext _context) {
        super(completion);
        this.context = _context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext result = this.context;
        // Throws NullPointerException when the context is null, as with the one-argument
        // constructor and a null completion.
        Intrinsics.checkNotNull(result);
        return result;
    }

    @Override
    public void releaseIntercepted() {
        Continuation current = this.intercepted;
        // Skipped when nothing was intercepted or the coroutine intercepted itself. Otherwise the
        // context must hold a ContinuationInterceptor and the value must be a
        // DispatchedContinuation, or this throws.
        if (current != null && current != this) {
            CoroutineContext.Element element = this.getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(element);
            ((DispatchedContinuation)current).release();
        }

        this.intercepted = CompletedMarker.INSTANCE;
    }
}
