/*
 * Downloads an archive and then applies it: downloadArchive starts ArchiveDownloader with a
 * listener whose onDownloadSuc calls useArchive, which hands the archive to
 * NormalArchiveHandler.useArchiveWithPermission. Both calls pass this app's package name and the
 * activity set on the presenter, so setActivity must run first.
 */
package app.presenter.archive;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.archive.ArchiveActionType;
import app.archive.handler.NormalArchiveHandler;
import app.archive.task.download.ArchiveDownloader;
import app.archive2.DefaultArchiveActionListener;
import app.model.archive.ArchiveModel;
import app.presenter.base.PagedPresenter;

/**
 * 存档下载与使用
 */
public class ArchivePresenter extends PagedPresenter<ArchiveModel, PhotoBean> {

    public void downloadArchive(EntityArchiveBean archive) {
        DefaultArchiveActionListener downloadListener = new DefaultArchiveActionListener() {
            @Override
            public void onDownloadSuc() {
                useArchive(archive);
            }
        };
        ArchiveDownloader.getInstance().startDownload(activity, ToolApplication.getIns().getPackageName(), archive, ArchiveActionType.TYPE_DOWN, downloadListener);
    }

    public void useArchive(EntityArchiveBean archive) {
        DefaultArchiveActionListener useListener = new DefaultArchiveActionListener() {

            // Overridden with an empty body, so nothing runs here after the archive is used.
            @Override
            public void startGame() {

            }
        };

        NormalArchiveHandler.getInstance().useArchiveWithPermission(activity, ToolApplication.getIns().getPackageName(), archive, ArchiveActionType.TYPE_USE, useListener);
    }
}
