/*
 * Reuses the history screen's list and its tap handling, changing only the query, which points at
 * the favorites table sorted by title.
 */
package org.lineageos.jelly.favorite;

import android.database.Cursor;

import org.lineageos.jelly.history.HistoryActivity;

import store.HistoryColumns;
import store.HistoryContract;

/**
 * Lists the favorites by title; choosing one opens it, as on the history screen.
 */
public class FavoriteActivity extends HistoryActivity {
    @Override
    protected Cursor query() {
        return getContentResolver().query(HistoryContract.FAVORITES_URI, null, null, null, HistoryColumns.TITLE);
    }
}
