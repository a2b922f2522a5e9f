/*
 * Holds the delimiter search that DelimitedSequence stores: kind 0 scans the input from a position
 * and returns the first match from the captured list of delimiter strings as a pair of index and
 * length, or null when none is found. ignoreCase is used only by kind 0. The other kinds merge
 * coroutine contexts and ignore both captured and ignoreCase.
 */
package app.text.split;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

// Two-argument function whose behaviour is chosen by kind; captured holds the value that kind works on.
public final class DelimiterSearch extends Lambda implements Function2 {

    public final int kind;
    public final Object captured;
    public final boolean ignoreCase;

    public DelimiterSearch(int kind, Object captured, boolean ignoreCase) {
        // Arity 2 tells the Kotlin Lambda base that this function takes two arguments.
        super(2);
        this.kind = kind;
        this.captured = captured;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kind 0 finds the next delimiter. Any other kind combines two coroutine contexts.
        switch (kind) {
            case 0:
                // Returns the index of the first delimiter found at or after the start, paired with that delimiter's length.
                CharSequence input = (CharSequence) obj;
                // The start position arrives boxed as a Number.
                int currentIndex = ((Number) obj2).intValue();
                Intrinsics.checkNotNullParameter(input, "$this$$receiver");
                List list = (List) captured;
                boolean caseInsensitive = ignoreCase;
                // A single case-sensitive delimiter takes the plain indexOf path instead of trying
                // each position by hand.
                if (!caseInsensitive && list.size() == 1) {
                    int size = list.size();
                    if (size == 0) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    if (size != 1) {
                        throw new IllegalArgumentException("List has more than one element.");
                    }
                    String delimiter = (String) list.get(0);
                    int index = Strings.indexOf(input, delimiter, currentIndex, false, 4);
                    // For input "a,b", delimiter "," and start 0, this gives the pair (1, 1). A
                    // negative index means no match and gives null.
                    return index < 0 ? null : new Pair(Integer.valueOf(index), Integer.valueOf(delimiter.length()));
                }
                // A negative start is clamped to 0 before scanning.
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                int length = input.length();
                // The range includes length itself, so the position just past the last character
                // is also tried.
                IntProgression intRange = new IntRange(currentIndex, length);
                // String input and other CharSequences use different region-matching helpers, but
                // the scan is the same.
                if (input instanceof String) {
                    int end = intRange.getLast();
                    // A start beyond the input length skips the scan and gives null.
                    if (currentIndex <= end) {
                        while (true) {
                            // At each position the delimiters are tried in list order, and the
                            // first one that matches wins. An earlier position always beats list
                            // order. For "xab" with delimiters ["ab", "a"], the result is (1, 2).
                            Iterator it = list.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    // obj2 is reused as the loop's result: null means no delimiter
                                    // matched at this position.
                                    obj2 = null;
                                    break;
                                }
                                obj2 = it.next();
                                String candidate = (String) obj2;
                                if (Strings.regionMatches(currentIndex, candidate.length(), candidate, (String) input, caseInsensitive)) {
                                    break;
                                }
                            }
                            String match = (String) obj2;
                            if (match != null) {
                                return new Pair(Integer.valueOf(currentIndex), Integer.valueOf(match.length()));
                            }
                            // The scan stops once the last position has been tried, and the method
                            // then returns null.
                            if (currentIndex == end) {
                                break;
                            }
                            currentIndex++;
                        }
                    }
                    return null;
                }
                // Same scan as the String branch, but for non-String input.
                int limit = intRange.getLast();
                if (currentIndex <= limit) {
                    while (true) {
                        Iterator it = list.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                obj2 = null;
                                break;
                            }
                            obj2 = it.next();
                            String candidate = (String) obj2;
                            // Checks each candidate against the input region starting at
                            // currentIndex, honouring caseInsensitive.
                            if (Strings.regionMatchesImpl(candidate, input, currentIndex, candidate.length(), caseInsensitive)) {
                                break;
                            }
                        }
                        String match = (String) obj2;
                        if (match != null) {
                            return new Pair(Integer.valueOf(currentIndex), Integer.valueOf(match.length()));
                        }
                        if (currentIndex == limit) {
                            return null;
                        }
                        currentIndex++;
                    }
                }
                return null;
            default:
                // Adds the second context to the first through plus and returns the combined
                // context.
                return ((CoroutineContext) obj).plus((CoroutineContext) obj2);
        }
    }
}
