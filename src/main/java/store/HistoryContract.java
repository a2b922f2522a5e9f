/*
 * Both URIs share one authority and differ only in their last path segment, history or favorites.
 */
package store;

import android.net.Uri;

/**
 * Where HistoryProvider serves its tables.
 */
public final class HistoryContract {
    public static final String AUTHORITY = "com.iode.jelly.history";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
    public static final Uri FAVORITES_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
}
