/*
 * Exercises the continuation bases: chained SuspendLambda steps, RestrictedLambda's context rule,
 * the CompletedMarker sentinel, and CollectFlowContinuation's forwarding to an emit lambda. Every
 * chain ends in a recording completion. results therefore holds exactly what reached the end of a
 * chain, in order.
 */
package app.coroutine;

import static org.junit.Assert.*;

import app.coroutines.CollectFlowContinuation;
import java.util.*;
import java.util.function.UnaryOperator;
import kotlin.*;
import kotlin.coroutines.*;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineName;
import org.junit.Test;

public class CoroutineBasesTest {
    static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();
    final List<Object> results = new ArrayList<>();
    final Continuation<Object> done = completion(EmptyCoroutineContext.INSTANCE);

    Continuation<Object> completion(CoroutineContext context) {
        return new Continuation<>() {
            public CoroutineContext getContext() { return context; }
            public void resumeWith(Object result) { results.add(result); }
        };
    }

    /**
     * A failed step reaches the completion as a kotlin Result.Failure, whose exception is read
     * here.
     */
    Throwable failure(int index) { return ((Result.Failure) results.get(index)).exception; }

    /**
     * Test step whose suspend body is the given operator; invoke only echoes its argument.
     */
    static class Step extends SuspendLambda implements Function1 {
        final UnaryOperator<Object> body;
        Step(int arity, Continuation<?> completion, UnaryOperator<Object> body) { super(arity, completion); this.body = body; }
        public Object invokeSuspend(Object result) { return body.apply(result); }
        public Object invoke(Object o) { return o; }
    }

    static class Restricted extends RestrictedLambda {
        Restricted(Continuation<?> completion) { super(completion); }
        public Object invokeSuspend(Object result) { return result; }
    }

    /**
     * Worked chain: inner turns x into x-inner and resumes outer, which turns that into
     * x-inner-outer for the completion. outer takes its context from that completion. Once inner
     * has finished, its intercepted field holds CompletedMarker.
     */
    @Test public void chainResumesCompletion() {
        var named = completion(new CoroutineName("c"));
        var outer = new Step(3, named, r -> r + "-outer");
        var inner = new Step(1, outer, r -> r + "-inner");
        inner.resumeWith("x");
        assertEquals(List.of("x-inner-outer"), results);
        assertSame(named.getContext(), outer.getContext());
        assertEquals(3, outer.getArity());
        assertSame(CompletedMarker.INSTANCE, inner.intercepted);
    }

    @Test public void collectForwardsToEmit() {
        var collect = new CollectFlowContinuation((value, c) -> { results.add(value); return Unit.INSTANCE; }, null);
        assertSame(Unit.INSTANCE, collect.invoke("v", done));
        assertEquals(List.of("v"), results);
    }

    @Test public void chainFailureAndSuspension() {
        var boom = new IllegalStateException();
        // A body that throws reaches the completion as a failure carrying that exact exception.
        new Step(1, new Step(1, done, r -> r), r -> { throw boom; }).resumeWith("x");
        // A body returning the suspended marker stops the chain, so the outer step's never is not
        // recorded.
        new Step(1, new Step(1, done, r -> "never"), r -> SUSPENDED).resumeWith("x");
        assertEquals(1, results.size());
        assertSame(boom, failure(0));
    }

    @Test public void lambdaRules() {
        String rendered = new Step(1, null, r -> r).toString();
        assertFalse(rendered.isEmpty() || rendered.startsWith("Continuation at"));
        assertThrows(IllegalStateException.class, CompletedMarker.INSTANCE::getContext);
        assertThrows(IllegalStateException.class, () -> CompletedMarker.INSTANCE.resumeWith(null));
        // A restricted lambda accepts only a completion with an empty context, and it has arity 2.
        assertThrows(IllegalArgumentException.class, () -> new Restricted(completion(new CoroutineName("c"))));
        assertEquals(2, new Restricted(done).getArity());
    }

    @Test public void collectSuspendsThenResumesOrFails() {
        List<Continuation<?>> waiting = new ArrayList<>();
        // The emit lambda parks each continuation and suspends, so nothing reaches done until
        // those continuations are resumed.
        var collect = new CollectFlowContinuation((value, c) -> { waiting.add(c); return SUSPENDED; }, null);
        assertSame(SUSPENDED, collect.invoke("v", done));
        collect.invoke("w", done);
        assertTrue(results.isEmpty());
        waiting.get(0).resumeWith(Unit.INSTANCE);
        assertEquals(List.of(Unit.INSTANCE), results);
        var boom = new RuntimeException();
        // Resuming the second parked continuation with a failure delivers that failure to done.
        waiting.get(1).resumeWith(ResultKt.createFailure(boom));
        assertSame(boom, failure(1));
    }
}
