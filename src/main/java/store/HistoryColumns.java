/*
 * Column names shared by history and favorites rows, used as ContentValues keys and cursor column
 * names.
 */
package store;

/**
 * The columns of the history table; favorites have all but the timestamp.
 */
public final class HistoryColumns {
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String TIMESTAMP = "timestamp";
}
