/*
 * Reads the current row of a cursor by column name, so the cursor must already be positioned on a
 * row.
 */
package app.data;

import android.database.Cursor;

/**
 * Column reads by name; a missing column gives null or 0.
 */
public class CursorUtils {

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column that is not in the projection, which is the
        // missing case here.
        return index < 0 ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
