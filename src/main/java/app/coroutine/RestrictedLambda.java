/*
 * Restricted-suspension coroutine that also serves as a Kotlin function object, reporting a fixed
 * arity through getArity.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class RestrictedLambda extends RestrictedCoroutine implements FunctionBase {
    /**
     * Always 2 here; unlike SuspendLambda, the arity is not a constructor argument, so every
     * subclass reports two parameters.
     */
    public final int arity = 2;

    public RestrictedLambda(Continuation completion) {
        super(completion);
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        String result;
        // Without a completion the lambda renders itself through Kotlin's Reflection; otherwise
        // the base continuation description is used.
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
