/*
 * Watermarks a list of images on a pool thread and reports the resulting paths on the main thread,
 * in input order and one per input. show starts the work. The listener is read only when the work
 * ends, so setting it then or earlier is enough for it to be called.
 */
package app.dialog2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.dialog.TipDialog;
import app.resource.DrawableCache;
import app.resource.StringResources;
import app.util.DensityUtil;
import app.util.ImageUtil;
import app.util.StreamUtils;
import app.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes watermarked copies of the chosen photos, showing a wait message meanwhile, and hands the
 * copies' paths to the listener. A photo that cannot be read is handed on as it is.
 */
public class ArchiveSaveDialog {
    private final List<String> paths;
    private final String outDir;
    /**
     * Read on the main thread when the work ends; when it is null, the result is dropped.
     */
    private Listener listener;

    public interface Listener {
        void onSaved(List<String> savedPaths);
    }

    public ArchiveSaveDialog(List<String> paths, String outDir) {
        this.paths = paths;
        this.outDir = outDir;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        TipDialog.showTip(activity, "图片处理中，请稍候~");
        // The whole list is handled in one background task, one photo after another.
        TaskExecutor.getInstance().execute(() -> {
            List<String> saved = new ArrayList<>();
            for (String path : paths) {
                saved.add(watermark(path));
            }
            // The wait tip is hidden before the listener runs, both on the main thread, so the
            // listener may touch views.
            ThreadUtil.runOnMain(() -> {
                TipDialog.hideTip(activity);
                if (listener != null) {
                    listener.onSaved(saved);
                }
            });
        });
    }

    private String watermark(String path) {
        Bitmap original = BitmapFactory.decodeFile(path);
        if (original == null) {
            return path;
        }
        Bitmap marked = ImageUtil.addTextWatermark(
                ImageUtil.scaleBitmap(original, DrawableCache.getInstance().getWaterMarkIcon().getBitmap()),
                StringResources.getInstance().getStrings().mTextWaterMark, 0xFF333333,
                DensityUtil.getInstance().dp(11), -1, true, 70);
        // The copy keeps the source's file name inside outDir, so sources that share a file name
        // map to the same target.
        String target = new File(outDir, new File(path).getName()).getAbsolutePath();
        boolean ok = StreamUtils.saveBitmap(target, marked);
        // Both bitmaps are recycled once the save has been tried, whether it worked or not.
        original.recycle();
        marked.recycle();
        // A failed save falls back to the source path, which keeps the list at one entry per
        // input.
        return ok ? target : path;
    }
}
