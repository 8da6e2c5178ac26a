/*
 * Holds the schema of the download table: its column names, the CREATE TABLE statement built from
 * them, and the content URI that addresses the table through a content provider. The column
 * constants are public so that queries and the create statement use the same names.
 */
package app.download;

import android.content.ContentResolver;
import android.net.Uri;

public class DownloadContract {
    public static final String COLUMN_DOWNLOAD_URL = "download_url";

    public static final String COLUMN_PACKAGE_NAME = "package_name";

    public static final String COLUMN_TOTAL_BYTES = "total_bytes";

    public static final String COLUMN_VERSION_CODE = "version_code";

    public static final String COLUMN_VERSION_NAME = "version_name";

    public static final String COLUMN_APP_NAME = "app_name";

    public static final String COLUMN_ICON = "icon";

    public static final String COLUMN_MD5 = "md5";

    public static final String COLUMN_START_TIME = "start_time";

    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String COLUMN_EXT = "ext";


    public static final String TABLE_NAME = "download";

    /**
     * Thirteen %s slots: the table name, then eleven columns in the order download_url,
     * package_name, total_bytes, version_code, version_name, app_name, icon, md5, start_time,
     * update_time, ext, then the primary key column. The arguments in CREATE_TABLE_SQL_EX must
     * follow this order exactly, or names land on the wrong types. "if not EXISTS" makes running
     * it on a database that already has the table a no-op.
     */
    private static final String CREATE_TABLE_SQL =
            "create table if not EXISTS  %s (" +

                    "%s text," +

                    "%s text," +

                    "%s bigint," +

                    "%s bigint," +

                    "%s text," +

                    "%s text," +

                    "%s text," +

                    "%s text," +

                    "%s int ," +

                    "%s int," +

                    "%s text," +

                    "primary key(%s))";

    /**
     * Built once when the class loads. package_name is the primary key, so a second row with the
     * same package name conflicts with the first.
     */
    public static final String CREATE_TABLE_SQL_EX = String.format(CREATE_TABLE_SQL,
            TABLE_NAME,

            COLUMN_DOWNLOAD_URL,
            COLUMN_PACKAGE_NAME,

            COLUMN_TOTAL_BYTES,

            COLUMN_VERSION_CODE,

            COLUMN_VERSION_NAME,

            COLUMN_APP_NAME,

            COLUMN_ICON,

            COLUMN_MD5,

            COLUMN_START_TIME,
            COLUMN_UPDATE_TIME,
            COLUMN_EXT,

            COLUMN_PACKAGE_NAME

    );

    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.synozo.world.provider.NetProvider").path(TABLE_NAME).build();
}
