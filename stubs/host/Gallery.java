// Stand-in for the device's media store (the gallery), which Robolectric leaves out: it lists the
// pictures in the shared DCIM and Pictures folders, newest first, with their size and dimensions.
// Registered with Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Gallery extends ContentProvider {

    public static File folder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        return folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> pictures = new ArrayList<>();
        for (File folder : new File[]{folder(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}) {
            File[] files = folder.listFiles(File::isFile);
            if (files != null) {
                pictures.addAll(List.of(files));
            }
        }
        // Ties on lastModified fall back to the name, so two pictures written in the same clock
        // tick still get stable ids.
        pictures.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
        // The projection, selection, arguments and sort order are never read, unlike Android's
        // media provider, which applies them. Every query returns these five columns for every
        // picture, and ids are positions: the newest file gets the highest id, so ids shift when a
        // picture is added.
        for (int id = pictures.size(); id >= 1; id--) {
            File picture = pictures.get(id - 1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picture.getPath(), options);
            cursor.addRow(new Object[]{id, picture.getPath(), picture.length(), options.outWidth, options.outHeight});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, unlike Android's media provider, which adds a row and
        // returns its content URI. delete and update likewise always report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
