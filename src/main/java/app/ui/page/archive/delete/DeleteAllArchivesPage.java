/*
 * Shows downloaded archives on a titled page with a delete-all label in the header. Tapping the
 * label reads records through ArchiveDao.queryByPackage. An empty result only shows a toast;
 * otherwise a confirm dialog runs deleteAllArchives. That method logs an event, passes the records
 * and the app package name to ArchiveUtils.downloadAndRestore, and clears the list card. The card
 * is built in addContent and released in onDestroy.
 */
package app.ui.page.archive.delete;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralrivia.tool.application.ToolApplication;

import app.ui.catalog.TitledPage;
import app.ui.archive.list.DownloadListCard;
import app.ui.widget.FrameContainer;
import ui.widget.IconLabelView;
import app.dialog.MessageDialog;
import app.archive.ArchiveUtils;
import app.archive.db.ArchiveDao;
import app.presenter.archive.ArchivePresenter;
import app.resource.Dimens;
import app.resource.StringResources;
import app.util.DensityUtil;
import app.util.EventLogger;
import app.util.ToastUtil;

import java.util.ArrayList;

public class DeleteAllArchivesPage extends TitledPage<ArchivePresenter> {
    public DownloadListCard contentView;

    private void onDeleteAllClick(View v) {
        confirmDeleteAll();
    }

    private void deleteAllArchives(ArrayList archiveBeans, View v, MessageDialog dialog) {
        EventLogger.log("存档全部删除");
        // The beans are the list read when the dialog opened, not a fresh query. The third
        // argument is passed as null.
        ArchiveUtils.downloadAndRestore(archiveBeans, ToolApplication.getIns().getPackageName(), null);
        // contentView is only set once addContent has built it, hence the null check.
        if (null != contentView) {
            contentView.clearData();
        }
    }

    /**
     * The constructor is private, so pages can only be made through this factory.
     */
    public static DeleteAllArchivesPage create(Context context) {
        return new DeleteAllArchivesPage(context);
    }

    private void initContentView(Context context) {
        FrameLayout frameLayout;
        (frameLayout = new FrameContainer(context)).addView(new View(context));
        frameLayout.addView(contentView = new DownloadListCard(context));
        // Zero height plus weight 1 makes the frame fill whatever height contentContainer has
        // left, starting 11 dp below the previous child.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentLayoutParams.weight = 1.0f;
        contentLayoutParams.topMargin = DensityUtil.getInstance().dp2px(11.0f);
        contentContainer.addView(frameLayout, contentLayoutParams);
        // Loading starts only after the card has been attached to the frame.
        contentView.lazyLoad();
    }

    private DeleteAllArchivesPage(Context context) {
        super(context);
    }

    @Override
    public void addContent(Context context, LinearLayout container) {
        super.addContent(context, container);
        initContentView(context);
    }

    @Override
    public String getTitle() {
        return StringResources.getInstance().getStrings().mTextDownloaded;
    }

    @Override
    public void initHeader(Context context) {
        super.initHeader(context);
        IconLabelView deleteAllTv;
        (deleteAllTv = new IconLabelView(context)).setText("全部删除");
        deleteAllTv.setTextSize(11.0f);
        deleteAllTv.setGravity(Gravity.CENTER);
        deleteAllTv.setTextColor(0xffffffff);
        deleteAllTv.setPadding(0, 0, 0, Dimens.headerTextPaddingBottom);
        // 8388613 is Gravity.END, so the label sits at the end of the header and spans its full
        // height.
        headerContainer.addView(deleteAllTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, 8388613));
        deleteAllTv.setOnClickListener(v -> onDeleteAllClick(v));
    }

    public void confirmDeleteAll() {
        ArrayList relativeBeans = ArchiveDao.queryByPackage();
        // When there is no local record, a toast says so and no dialog opens.
        if (relativeBeans.isEmpty()) {
            ToastUtil.getInstance().show("本地没有下载记录，快去下载体验吧~");
            return;
        }
        // Only the positive button acts; it hands the captured list to deleteAllArchives.
        new MessageDialog(context)
                .setDialogTitle(StringResources.getInstance().getStrings().mTextDlgTitle)
                .setDialogMessage(StringResources.getInstance().getStrings().mTextNoticeArchiveFileAllDel)
                .setPositiveText(StringResources.getInstance().getStrings().mTextConfirmAndRestart)
                .setNegativeText(StringResources.getInstance().getStrings().mTextCancel)
                .setPositiveListener2((view, messageDialog) -> deleteAllArchives(relativeBeans, view, messageDialog))
                .show();
    }

    @Override
    public ArchivePresenter createPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release runs only if the card was built.
        if (null != contentView) {
            contentView.release();
        }
    }
}
