/*
 * Reads and writes archive download records through the content resolver at
 * ArchiveContract.CONTENT_URI rather than opening the database directly. Inserts stamp both times
 * with the current clock. Queries sort by start time, newest first, and turn each row into a
 * LorreNixFileBean through readRecord, which also resolves the archive file and parses the ext
 * JSON. Every method catches and prints exceptions, so a failure shows up only as an empty list, a
 * null or no effect.
 */
package app.archive.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.data.CursorUtils;
import app.utils.ArchiveFiles;
import app.util.JsonHelper;

import java.util.ArrayList;

/**
 * 对archive表的操作
 */
public class ArchiveDao {

    /**
     * 根据包名删除下载列表
     */
    public static void deleteByPackage(String packageName) {
        // A null or empty package name returns without touching the provider.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        try {
            Uri uri = ArchiveContract.CONTENT_URI;
            String selection = "package_name = ? ";
            String[] strings = {packageName};
            ToolApplication.mApplication.getContentResolver().delete(uri, selection, strings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入下载记录。 必须要有主键和包名
     */
    public static void insertRecord(LorreNixFileBean lorreNixFileBean) {
        // start_time and update_time are stamped with the current time on every insert. Result, key, package and
        // ext come from the bean.
        ContentValues values;
        try {
            Uri uri = ArchiveContract.CONTENT_URI;
            values = new ContentValues();
            values.put(ArchiveContract.COLUMN_RESULT, lorreNixFileBean.useResult);
            values.put(ArchiveContract.COLUMN_PRIMARY_KEY, lorreNixFileBean.primaryKey);
            values.put(ArchiveContract.COLUMN_PACKAGE_NAME, lorreNixFileBean.pkgName);
            values.put(ArchiveContract.COLUMN_START_TIME, System.currentTimeMillis());
            values.put(ArchiveContract.COLUMN_UPDATE_TIME, System.currentTimeMillis());
            values.put(ArchiveContract.COLUMN_EXT, lorreNixFileBean.getExt());
            ToolApplication.mApplication.getContentResolver().bulkInsert(uri, new ContentValues[]{values});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters on this app's own package name, not on a caller argument, so records stored under
     * other package names are left out.
     */
    public static ArrayList<LorreNixFileBean> queryByPackage() {
        ArrayList<LorreNixFileBean> lorreNixFileBeans = new ArrayList<>();
        String packageName = ToolApplication.getIns().getPackageName();
        // The caller gets an empty list, never null, when the package name is missing.
        if (TextUtils.isEmpty(packageName)) {
            return lorreNixFileBeans;
        }
        try {
            Uri uri = ArchiveContract.CONTENT_URI;
            String selection = String.format(" %s = ? ", ArchiveContract.COLUMN_PACKAGE_NAME);
            String[] selectionArgs = {packageName};
            Cursor cursor = ToolApplication.mApplication.getContentResolver().query(uri, null, selection, selectionArgs, ArchiveContract.COLUMN_START_TIME + " DESC");
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LorreNixFileBean lorreNixFileBean = new LorreNixFileBean();
                    readRecord(cursor, lorreNixFileBean);
                    lorreNixFileBeans.add(lorreNixFileBean);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lorreNixFileBeans;
    }


    /**
     * Because package name and primary key together form the table's key, at most one row matches.
     * Null means no row, no package name or a failed query.
     */
    public static LorreNixFileBean queryByPrimaryKey(String primaryKey) {
        String packageName = ToolApplication.getIns().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        LorreNixFileBean lorreNixFileBean = null;
        try {
            Uri uri = ArchiveContract.CONTENT_URI;
            String selection = String.format(" %s = ? and %s = ?", ArchiveContract.COLUMN_PACKAGE_NAME, ArchiveContract.COLUMN_PRIMARY_KEY);
            String[] selectionArgs = {packageName, primaryKey};
            Cursor cursor = ToolApplication.mApplication.getContentResolver().query(uri, null, selection, selectionArgs, ArchiveContract.COLUMN_START_TIME + " DESC");
            if (cursor != null) {
                // moveToFirst returns false on an empty result, leaving lorreNixFileBean null.
                if (cursor.moveToFirst()) {
                    lorreNixFileBean = new LorreNixFileBean();
                    readRecord(cursor, lorreNixFileBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lorreNixFileBean;
    }

    /**
     * Unlike queryByPackage, no selection is passed, so rows of every package come back, newest
     * start time first.
     */
    public static ArrayList<LorreNixFileBean> queryAll() {
        ArrayList<LorreNixFileBean> lorreNixFileBeans = new ArrayList<>();
        try {
            Uri uri = ArchiveContract.CONTENT_URI;
            Cursor cursor = ToolApplication.mApplication.getContentResolver().query(uri, null, null, null, ArchiveContract.COLUMN_START_TIME + " DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LorreNixFileBean lorreNixFileBean = new LorreNixFileBean();
                    readRecord(cursor, lorreNixFileBean);
                    lorreNixFileBeans.add(lorreNixFileBean);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lorreNixFileBeans;
    }

    /**
     * Fills the bean from the cursor's current row. archiveFile depends on primaryKey and
     * archiveBean on ext, so those two fields are read first, as done here. Start and update times
     * are not copied into the bean.
     */
    private static void readRecord(Cursor cursor, LorreNixFileBean record) {
        record.useResult = CursorUtils.getInt(cursor, ArchiveContract.COLUMN_RESULT);
        record.primaryKey = CursorUtils.getString(cursor, ArchiveContract.COLUMN_PRIMARY_KEY);
        record.pkgName = CursorUtils.getString(cursor, ArchiveContract.COLUMN_PACKAGE_NAME);

        record.ext = CursorUtils.getString(cursor, ArchiveContract.COLUMN_EXT);
        record.archiveFile = ArchiveFiles.getArchiveFile(record.primaryKey);
        // ext is read back as JSON of an EntityArchiveBean, so what insertRecord stored through
        // getExt() must be in that form for archiveBean to be filled.
        record.archiveBean = (EntityArchiveBean) JsonHelper.getInstance().fromJson(record.ext, EntityArchiveBean.class);

    }

    /**
     * pkgPrimaryKey is compared with the package_name column, so the pair removes at most one row.
     * A null or empty value in either argument returns without a call.
     */
    public static void deleteRecord(String pkgPrimaryKey, String primaryKey) {
        if (TextUtils.isEmpty(primaryKey) || TextUtils.isEmpty(pkgPrimaryKey)) {
            return;
        }
        try {
            ToolApplication.mApplication.getContentResolver().delete(ArchiveContract.CONTENT_URI,
                    String.format(" %s = ? and %s = ?", ArchiveContract.COLUMN_PACKAGE_NAME, ArchiveContract.COLUMN_PRIMARY_KEY),
                    new String[]{pkgPrimaryKey, primaryKey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Changes only the result column of the row matching package name and primary key; update_time
     * keeps its old value.
     */
    public static void updateResult(String pkgPrimaryKey, String primaryKey, int result) {
        try {
            ContentResolver contentResolver = ToolApplication.mApplication.getContentResolver();
            Uri uri = ArchiveContract.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put(ArchiveContract.COLUMN_RESULT, result);
            contentResolver.update(
                    uri,
                    values,
                    String.format("%s= ? and %s =?",
                            ArchiveContract.COLUMN_PACKAGE_NAME,
                            ArchiveContract.COLUMN_PRIMARY_KEY),
                    new String[]{pkgPrimaryKey, primaryKey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
