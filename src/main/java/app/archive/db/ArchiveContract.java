/*
 * Defines the table, column names, content URI and creation SQL for archive download records. The
 * DAO reaches the table through the content provider, and the open helper creates it.
 */
package app.archive.db;

import android.content.ContentResolver;
import android.net.Uri;

import com.ralrivia.tool.application.ToolApplication;

public class ArchiveContract {

    /**
     * 主表名称
     */
    public final static String TABLE_NAME = "archive_down_cache";

    /**
     * 包名
     */
    public static final String COLUMN_PACKAGE_NAME = "package_name";

    /**
     * 主键
     */
    public static final String COLUMN_PRIMARY_KEY = "primary_key";

    /**
     * 开始下载时间
     */
    public static final String COLUMN_START_TIME = "start_time";

    /**
     * 更新记录的时间
     */
    public static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * 结果
     */
    public static final String COLUMN_RESULT = "result";

    /**
     * 扩展字段
     */
    public static final String COLUMN_EXT = "ext";

    public static final Uri CONTENT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(ToolApplication.getIns().getPackageName() + ".provider.ArchiveDownProvider")
            .path(TABLE_NAME)
            .build();

    /**
     * The key spans package name and primary key together, so the same key under two packages
     * makes two rows. "if not EXISTS" makes repeated runs leave an existing table alone.
     */
    public static final String CREATE_TABLE_SQL = String.format("create table if not EXISTS  %s (" +
                    "%s text," +  //packageName
                    "%s text," + //主键
                    "%s bigint," + //开始下载时间
                    "%s bigint," + //更新时间
                    "%s text," + //扩展字段
                    "%s int ,primary key(%s,%s))" //一个包名里一个主键。
            , TABLE_NAME,
            COLUMN_PACKAGE_NAME,
            COLUMN_PRIMARY_KEY,
            COLUMN_START_TIME,
            COLUMN_UPDATE_TIME,
            COLUMN_EXT,
            COLUMN_RESULT,
            COLUMN_PRIMARY_KEY, COLUMN_PACKAGE_NAME);


}
