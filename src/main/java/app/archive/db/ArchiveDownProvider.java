/*
 * Exposes a single SQLite table, opened through ArchiveDbOpenHelper, as a content provider. The
 * Uri passed to each call is never inspected, so every call acts on ArchiveContract.TABLE_NAME.
 * Selection, arguments and sort order go straight to SQLite.
 */
package app.archive.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the download records table, content://<package>.provider.ArchiveDownProvider/archive_down_cache.
 * A record inserted again for the same key and package replaces the old one.
 */
public class ArchiveDownProvider extends ContentProvider {
    /**
     * Set in onCreate; the databases it hands out are opened lazily, on the first query or write.
     */
    private ArchiveDbOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new ArchiveDbOpenHelper(getContext());
        // Returning true reports that the provider loaded; no database has been opened yet.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(ArchiveContract.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets the same dir MIME type, because the provider serves the whole table as
        // one collection.
        return "vnd.android.cursor.dir/" + ArchiveContract.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes the clashing row and inserts the new one, which gets a new row
        // id; the call returns -1 when the insert fails.
        long id = helper.getWritableDatabase().insertWithOnConflict(ArchiveContract.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // On success the new row id is appended to the caller's Uri, so row 7 gives the same Uri
        // plus /7.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(ArchiveContract.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(ArchiveContract.TABLE_NAME, values, selection, selectionArgs);
    }
}
