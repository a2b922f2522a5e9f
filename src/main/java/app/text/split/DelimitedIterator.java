/*
 * Lazily splits an input into index ranges. Each hasNext computes one range ahead through calcNext
 * and caches it until next takes it. currentStartIndex holds the start of the pending range, and
 * nextSearchIndex holds where the next search begins; nextSearchIndex becomes -1 once the final
 * range has been produced.
 */
package app.text.split;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/**
 * Yields the ranges of a DelimitedSequence's input between the matches its nextMatch finds. After an
 * empty match the search moves on by one, so an empty delimiter still ends.
 */
public final class DelimitedIterator implements Iterator<IntRange> {
    private final DelimitedSequence sequence;
    // -1: not yet computed, 0: no more ranges, 1: nextItem is ready.
    private int nextState = -1;
    private int currentStartIndex;
    private int nextSearchIndex;
    private int counter;
    private IntRange nextItem;

    public DelimitedIterator(DelimitedSequence sequence) {
        this.sequence = sequence;
        // The start is clamped into 0..length, so a negative or too large startIndex splits from
        // the nearest edge.
        this.currentStartIndex = Math.min(Math.max(sequence.startIndex, 0), sequence.input.length());
        this.nextSearchIndex = this.currentStartIndex;
    }

    private void calcNext() {
        int length = sequence.input.length();
        if (nextSearchIndex < 0) {
            nextState = 0;
            return;
        }
        Pair match = null;
        // With a limit, the last allowed range holds the rest of the input.
        if ((sequence.limit <= 0 || ++counter < sequence.limit) && nextSearchIndex <= length) {
            match = (Pair) sequence.nextMatch.invoke(sequence.input, nextSearchIndex);
        }
        if (match == null) {
            // The last range runs to the end of the input; for "a," it is 2..1, an empty range.
            nextItem = new IntRange(currentStartIndex, length - 1);
            nextSearchIndex = -1;
        } else {
            int index = (Integer) match.getFirst();
            int matchLength = (Integer) match.getSecond();
            // Example: for "a,b" with "," starting at 0, the match (1, 1) gives range 0..0 and
            // moves both indexes to 2. The next search finds nothing, which gives 2..2 and ends
            // the iteration.
            nextItem = new IntRange(currentStartIndex, index - 1);
            currentStartIndex = index + matchLength;
            nextSearchIndex = currentStartIndex + (matchLength == 0 ? 1 : 0);
        }
        nextState = 1;
    }

    @Override
    public boolean hasNext() {
        if (nextState == -1) {
            calcNext();
        }
        return nextState == 1;
    }

    @Override
    public IntRange next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        nextState = -1;
        return nextItem;
    }
}
