/*
 * Builder that collects a context, a URL and a target view, then start takes one of three paths:
 * show a local path, show an already cached download, or download into a .part file and show the
 * picture once the file is renamed.
 */
package app.load.request;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.download.FileDownloader;
import app.net.callback.ProgressListener;
import app.util.ImageLoader;
import app.util.ThreadUtil;

import java.io.File;

/**
 * Shows a picture in an image view. A remote picture is first downloaded to its cache file, so the
 * original can be saved later; a local one is shown directly.
 */
public class ImageRequest {
    private Context context;
    private String url;
    private ImageView target;

    public ImageRequest with(Context context) {
        this.context = context;
        return this;
    }

    public ImageRequest url(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest into(ImageView target) {
        this.target = target;
        return this;
    }

    public void start() {
        // Nothing happens without a URL or a target; the context is not checked here.
        if (url == null || target == null) {
            return;
        }
        if (!ImageLoader.isRemote(url)) {
            show(url);
            return;
        }
        // ImageLoader derives the cache path from the URL, so a second request for the same URL
        // finds the file and skips the download.
        File cached = new File(ImageLoader.getInstance().getCachePath(url));
        if (cached.isFile()) {
            show(cached);
            return;
        }
        // Downloading to a side file keeps a half-written picture from passing the isFile check
        // above.
        File partial = new File(cached.getPath() + ".part");
        FileDownloader.downloadFile(url, partial, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long total, boolean isDone) {
                // Only a finished download whose rename succeeds is shown; the progress call may
                // arrive off the main thread, so showing the picture is posted to main.
                if (isDone && partial.renameTo(cached)) {
                    ThreadUtil.runOnMain(() -> show(cached));
                }
            }

            @Override
            public boolean isCancelled() {
                // The request offers no way to cancel.
                return false;
            }

            @Override
            public void onFail() {
                // On failure the partial file is removed and the view receives nothing.
                partial.delete();
            }
        });
    }

    private void show(Object model) {
        Glide.with(context).load(model).into(target);
    }
}
