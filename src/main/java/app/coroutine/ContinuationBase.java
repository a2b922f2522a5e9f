/*
 * Drives a chain of suspended frames, each linked through completion to the frame waiting on it.
 * Subclasses supply invokeSuspend and may override create and releaseIntercepted. The completion,
 * fixed at construction, is the only state the base class holds, and the loop in resumeWith keeps
 * the stack flat however deep the chain is.
 */
package app.coroutine;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A continuation whose body is invokeSuspend. Resuming runs the body; a finished frame releases its
 * interception and hands its outcome to its completion, walking up the chain in a loop rather than
 * by recursion.
 */
public abstract class ContinuationBase implements Continuation<Object>, Serializable {
    public final Continuation completion;

    public ContinuationBase(Continuation completion) {
        this.completion = completion;
    }

    @Override
    public final void resumeWith(Object result) {
        ContinuationBase current = this;
        Object param = result;
        while (true) {
            // The parent is read before the body runs, so it is known even when invokeSuspend
            // throws.
            Continuation next = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                // A suspended frame stays live; a later resume re-enters this loop from this same
                // frame.
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return;
                }
            } catch (Throwable e) {
                // Any throwable from the body becomes a failure Result, which is passed upward
                // like a normal value instead of unwinding the caller.
                outcome = ResultKt.createFailure(e);
            }
            current.releaseIntercepted();
            // A completion that is not a ContinuationBase ends the walk and receives the outcome
            // directly.
            if (!(next instanceof ContinuationBase)) {
                next.resumeWith(outcome);
                return;
            }
            current = (ContinuationBase) next;
            param = outcome;
        }
    }

    public abstract Object invokeSuspend(Object result);

    public Continuation create(Object value, Continuation completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    public void releaseIntercepted() {
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
