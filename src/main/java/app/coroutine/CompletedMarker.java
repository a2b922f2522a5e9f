/*
 * A single shared sentinel continuation. Both of its Continuation methods throw
 * IllegalStateException, so code that reads the context of a released frame, or resumes it, fails
 * at once instead of running again.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Stands where a released continuation was: it is already complete and can't be used again.
 */
public final class CompletedMarker implements Continuation<Object> {
    public static final CompletedMarker INSTANCE = new CompletedMarker();

    private CompletedMarker() {
    }

    @Override
    public CoroutineContext getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }
}
