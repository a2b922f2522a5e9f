/*
 * Static text helpers. They search by comparing regions one index at a time, and they turn
 * inclusive IntRanges into substrings.
 */
package app.text.split;

import kotlin.ranges.IntRange;

/**
 * Text helpers behind DelimiterSearch and ActionLambda.
 */
public final class Strings {
    /**
     * Index of other in text at or after startIndex, or -1. The mask marks the arguments the caller
     * left at their defaults; the values passed are used as they are.
     */
    public static int indexOf(CharSequence text, String other, int startIndex, boolean ignoreCase, int mask) {
        // A case-sensitive search on a String goes to String.indexOf, which treats a negative
        // startIndex as 0.
        if (!ignoreCase && text instanceof String) {
            return ((String) text).indexOf(other, startIndex);
        }
        // The loop ends at the last index where other still fits; an empty other matches at the
        // first index tried, and a start beyond the end gives -1.
        for (int index = Math.max(startIndex, 0); index <= text.length() - other.length(); index++) {
            if (regionMatchesImpl(other, text, index, other.length(), ignoreCase)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Whether the first length chars of candidate equal those of text from offset; false when
     * either region is out of bounds.
     */
    public static boolean regionMatches(int offset, int length, String candidate, String text, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, offset, candidate, 0, length);
    }

    public static boolean regionMatchesImpl(String candidate, CharSequence text, int offset, int length, boolean ignoreCase) {
        return regionMatches(offset, length, candidate, text.toString(), ignoreCase);
    }

    /**
     * The part of text covered by range, both ends included.
     */
    public static String substring(CharSequence text, IntRange range) {
        // Adding 1 to getLast turns the inclusive end into the exclusive end that subSequence
        // expects; an empty range such as 2..1 gives an empty string.
        return text.subSequence(range.getFirst(), range.getLast() + 1).toString();
    }
}
