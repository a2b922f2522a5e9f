/*
 * Builds a two-line list in code, title over URL, backed by the cursor that query returns; a
 * subclass changes what is listed by overriding query. A tap reads the URL from that row's cursor
 * and hands it on wrapped in a HistoryItem.
 */
package org.lineageos.jelly.history;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.text.split.ActionLambda;

import data.HistoryItem;

import store.HistoryColumns;
import store.HistoryContract;

/**
 * Lists the history, newest first; choosing an entry opens it.
 */
public class HistoryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // Flags 0 register no content observer, so the list does not refresh when the table
        // changes while it is shown.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, query(),
                new String[]{HistoryColumns.TITLE, HistoryColumns.URL}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // getItemAtPosition on a cursor adapter returns the cursor moved to the tapped row, so
            // the column read gives that row's URL.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            new ActionLambda(4, this).invoke(new HistoryItem(cursor.getString(cursor.getColumnIndexOrThrow(HistoryColumns.URL))));
        });
        setContentView(list);
    }

    protected Cursor query() {
        return getContentResolver().query(HistoryContract.CONTENT_URI, null, null, null, HistoryColumns.TIMESTAMP + " DESC");
    }
}
