package jvmsupport;

import kotlin.jvm.internal.FunctionBase;

public final class LambdaRendering {
    /**
     * The lambda's text, as Kotlin renders a lambda's signature.
     */
    public static String render(FunctionBase lambda) {
        return ReflectionSupport.factory.renderLambdaToString(lambda);
    }
}
