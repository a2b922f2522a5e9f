/*
 * Bundles an input text, a start index, a limit and a delimiter search function into a Kotlin
 * Sequence. Each call to iterator builds a new DelimitedIterator over these fields, so the
 * sequence can be walked again from the start.
 */
package app.text.split;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class DelimitedSequence implements Sequence {

    public final CharSequence input;
    public final int startIndex;
    public final int limit;
    /**
     * Held as a plain Function2, but the constructor only accepts a DelimiterSearch.
     */
    public final Function2 nextMatch;

    public DelimitedSequence(String input, int startIndex, int limit, DelimiterSearch nextMatch) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.nextMatch = nextMatch;
    }

    @Override
    public final Iterator iterator() {
        return new DelimitedIterator(this);
    }
}
