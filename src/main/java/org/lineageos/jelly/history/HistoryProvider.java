/*
 * Backs both list screens with one SQLite database that the open helper creates on first use.
 * Every operation maps its URI to a table through table. For a single-row history URI, selection
 * and selectionArgs add an id condition, so query, delete and update share one routing rule. An
 * unknown URI throws IllegalArgumentException before the database is touched.
 */
package org.lineageos.jelly.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import store.HistoryContract;

/**
 * Serves the history table, whole or one row by id, and the favorites table beside it. A favorite's
 * URL is unique: storing it again replaces the row.
 */
public class HistoryProvider extends ContentProvider {
    /**
     * Matches on HistoryContract.AUTHORITY; the codes below choose the table and whether an id is
     * appended.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int HISTORY = 1;
    private static final int HISTORY_ITEM = 2;
    private static final int FAVORITES = 3;

    static {
        uriMatcher.addURI(HistoryContract.AUTHORITY, "history", HISTORY);
        // # matches only a numeric segment: history/42 matches, history/abc stays unmatched and is
        // rejected.
        uriMatcher.addURI(HistoryContract.AUTHORITY, "history/#", HISTORY_ITEM);
        uriMatcher.addURI(HistoryContract.AUTHORITY, "favorites", FAVORITES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database is not opened until the first getReadableDatabase or getWritableDatabase
        // call, so onCreate does no disk work.
        helper = new SQLiteOpenHelper(getContext(), "history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, timestamp INTEGER)");
                // UNIQUE on url makes a second insert of the same URL conflict, which insert
                // resolves by replacing the row.
                db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, url TEXT UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Both history codes share one table; only the id handling below tells them apart.
     */
    private static String table(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case HISTORY:
            case HISTORY_ITEM:
                return "history";
            case FAVORITES:
                return "favorites";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String selection(Uri uri, String selection) {
        // Example: history/42 with selection "title=?" becomes (title=?) AND (_id=?); with a null
        // selection it is just _id=?.
        return uriMatcher.match(uri) == HISTORY_ITEM ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        // The id goes after the caller's arguments, to match the _id=? placed last in the
        // selection: {"x"} becomes {"x", "42"}.
        return uriMatcher.match(uri) == HISTORY_ITEM
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection(uri, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE makes a clash on a unique column delete the old row and insert a new
        // one, which gets a new _id.
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The row id is appended to the request URI, so id 7 on the history URI gives history/7.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // On a whole-table URI the caller's selection passes through unchanged, so a null
        // selection affects every row.
        return helper.getWritableDatabase().delete(table(uri), selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }
}
