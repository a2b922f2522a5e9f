/*
 * An immutable carrier for one entry's URL, read from the history cursor.
 */
package data;

/**
 * A history entry as the history screen hands it on.
 */
public final class HistoryItem {
    public final String url;

    public HistoryItem(String url) {
        this.url = url;
    }
}
