package app.coroutine;

import jvmsupport.LambdaRendering;
import jvmsupport.ReflectionSupport;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;

public abstract class RestrictedLambda extends RestrictedCoroutine implements FunctionBase {
    /**
     * Fixed at 2 for every subclass, unlike SuspendLambda, which takes it from the constructor.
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
        // Without a completion the lambda renders itself through LambdaRendering; otherwise the
        // base continuation description is used.
        if (this.completion == null) {
            ReflectionSupport.factory.getClass();
            String rendered = LambdaRendering.render(this);
            Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(this)");
            result = rendered;
        } else {
            result = super.toString();
        }

        return result;
    }
}
