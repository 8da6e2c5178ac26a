/*
 * Opens archive_down_info.db and creates the archive table from ArchiveContract's SQL.
 */
package app.archive.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用于创建表，升级表。
 */
public class ArchiveDbOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * one.
     */
    public static final int DATABASE_VERSION = 2022_11_14_17;

    public ArchiveDbOpenHelper(Context context) {
        super(context, "archive_down_info.db", null, DATABASE_VERSION);
    }

    /**
     * called when First time to create database
     *
     * @param db the database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ArchiveContract.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reuses the create-if-not-exists statement, so on upgrade an existing table keeps its
        // columns and rows.
        onCreate(db);
    }
}
