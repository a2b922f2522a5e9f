/*
 * Tests the delimiter split sequence, with each yielded range turned into a substring. It also
 * tests the numbered lambdas, whose first argument selects their action: prefixing, substring
 * extraction, combining coroutine contexts or resuming a continuation.
 */
package app.text.split;

import static org.junit.Assert.*;

import coroutines.ResumableImpl;
import java.util.*;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.*;
import org.junit.Test;

public class TextSplitTest {
    /**
     * A limit of 0 puts no cap on the pieces, and the iterator must throw once it is exhausted.
     */
    static List<String> split(String text, int start, int limit, boolean ignoreCase, String... delimiters) {
        var it = new DelimitedSequence(text, start, limit, new DelimiterSearch(0, List.of(delimiters), ignoreCase)).iterator();
        List<String> parts = new ArrayList<>();
        while (it.hasNext()) parts.add((String) new ActionLambda(1, text).invoke((IntRange) it.next()));
        assertThrows(NoSuchElementException.class, it::next);
        return parts;
    }

    @Test public void splitsByDelimiters() {
        assertEquals(List.of("a", "b", "c"), split("a, b;c", 0, 0, false, ", ", ";"));
    }

    @Test public void prefixesLine() {
        assertEquals("> x", new ActionLambda(0, "> ").invoke("x"));
    }

    @Test public void combinesContexts() {
        CoroutineContext name = new CoroutineName("n"), unconfined = Dispatchers.getUnconfined();
        var both = (CoroutineContext) new DelimiterSearch(1, null, false).invoke(name, unconfined);
        assertEquals(name.plus(unconfined), both);
        assertSame(name, both.get(CoroutineName.Key));
        assertSame(unconfined, both.get(ContinuationInterceptor.Key));
    }

    @Test public void resumesWaitingContinuation() {
        List<Object> resumed = new ArrayList<>();
        new ActionLambda(2, new ResumableImpl(new Continuation<>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { resumed.add(result); }
        })).invoke(null);
        assertEquals(List.of(Unit.INSTANCE), resumed);
    }

    @Test public void matchingRules() {
        // At one position the first listed delimiter wins, so a listed before ab gives an empty
        // piece, then b.
        assertEquals(List.of("", "b"), split("ab", 0, 0, false, "a", "ab"));
        // Adjacent and trailing delimiters yield empty pieces.
        assertEquals(List.of("a", "", "b", ""), split("a,,b,", 0, 0, false, ","));
        // An empty delimiter splits between every pair of characters and at both ends.
        assertEquals(List.of("", "a", "b", ""), split("ab", 0, 0, false, ""));
        // A limit of 2 stops after two pieces and leaves the rest unsplit, and a negative start
        // acts as 0.
        assertEquals(List.of("a", "b;c"), split("a,b;c", 0, 2, false, ",", ";"));
        assertEquals(List.of("a", "b"), split("a,b", -3, 0, false, ","));
        assertEquals(List.of("aXb", "c"), split("aXbxc", 0, 0, false, "x"));
        // ignoreCase lets x also match X.
        assertEquals(List.of("a", "b", "c"), split("aXbxc", 0, 0, true, "x"));
        assertEquals(List.of("a", "b", "c"), split("aXbYc", 0, 0, true, "x", "y"));
    }
}
