/*
 * Row with a delete icon that starts hidden and a DownloadButton. setBtnStatus chooses the
 * button's label and selected state by asking, in order, the downloader, the archive cache handler
 * and the archive DAO. showIcon reveals the icon.
 */
package app.ui.catalog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.archive.db.ArchiveDao;
import app.archive.handler.NormalArchiveHandler;
import app.archive.task.download.ArchiveDownloader;
import app.resource.DrawableCache;
import app.resource.StringResources;
import app.util.DensityUtil;

public class LorreNixView extends LinearLayout {
    private static final String TAG = LorreNixView.class.getSimpleName();
    public ImageView icon;
    public DownloadButton downloadButton;

    public LorreNixView(@NonNull Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        icon.setBackgroundDrawable(DrawableCache.getInstance().getDeleteIcon());
        // GONE rather than INVISIBLE, so the hidden icon takes no space and the button moves to
        // the start of the row.
        icon.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.setMarginEnd(DensityUtil.getInstance().dp(12));
        addView(icon, lp);
        FrameLayout downloadContainer = new FrameLayout(context);
        downloadButton = new DownloadButton(context);
        downloadContainer.addView(downloadButton);
        addView(downloadContainer);
    }

    public void showIcon() {
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The first match wins. An active download shows the downloading label. An archive the cache
     * handler holds shows the zipping label. A stored record whose progress is at least
     * archiveSize shows the use label; for example, progress 500 of size 500 gives "use", and 499
     * gives "download". Every case but the last marks the button selected; the last shows the
     * download label, unselected. bean must not be null.
     */
    public void setBtnStatus(EntityArchiveBean bean) {
        if (downloadButton == null) {
            return;
        }
        if (ArchiveDownloader.getInstance().isDownloading(bean.getPrimaryKey())) {
            downloadButton.setText(StringResources.getInstance().getStrings().mTextDownloading);
            downloadButton.setSelected(true);
        } else if (NormalArchiveHandler.getInstance().isArchiveCached(bean.getPrimaryKey())) {
            downloadButton.setText(StringResources.getInstance().getStrings().mTextZipping);
            downloadButton.setSelected(true);
        } else {
            // A null result means no record is stored, which falls through to the download label.
            LorreNixFileBean pack = ArchiveDao.queryByPrimaryKey(bean.getPrimaryKey());
            if (pack != null && pack.getProgress() >= pack.archiveBean.archiveSize) {
                downloadButton.setText(StringResources.getInstance().getStrings().mTextUse);
                downloadButton.setSelected(true);
            } else {
                downloadButton.setText(StringResources.getInstance().getStrings().mTextDownload);
                downloadButton.setSelected(false);
            }
        }
    }
}
