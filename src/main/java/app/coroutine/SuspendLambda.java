/*
 * Suspending lambda base built on BaseCoroutine; it keeps the arity given at construction and
 * reports it through FunctionBase's getArity.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class SuspendLambda extends BaseCoroutine implements FunctionBase {
    public final int arity;

    /**
     * The context comes from the completion through BaseCoroutine's one-argument constructor, so a
     * null completion leaves getContext throwing NullPointerException.
     */
    public SuspendLambda(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        String result;
        // With no completion, Kotlin's Reflection renders the text; with one, the inherited
        // continuation text is returned.
        if (this.completion == null) {
            String rendered = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(this)");
            result = rendered;
        } else {
            result = super.toString();
        }

        return result;
    }
}
