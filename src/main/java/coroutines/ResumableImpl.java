/*
 * Wraps one continuation and passes each value to its resumeWith unchanged, with no check that it
 * is still waiting.
 */
package coroutines;

import kotlin.coroutines.Continuation;

/**
 * Resumes a waiting continuation with a value.
 */
public final class ResumableImpl {
    public final Continuation continuation;

    public ResumableImpl(Continuation continuation) {
        this.continuation = continuation;
    }

    public void resume(Object value) {
        continuation.resumeWith(value);
    }
}
