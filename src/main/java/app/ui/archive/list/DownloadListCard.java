/*
 * Lists LorreNixFileBean rows loaded by a LorreNixPage presenter, as selectable DownloadViewHolder
 * rows with full dividers between them. Each holder gets this card as its ArchiveController, so
 * holder actions reach startArchive, which asks the presenter to launch the game, and
 * installArchive, which asks it to download the archive. Of the archive events only idle and
 * removal do anything: idle rebinds the matching cached row, and removal deletes that row from the
 * list.
 */
package app.ui.archive.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.resp.GameModuleItemBean;

import app.activity.ArchiveListener;
import app.archive.holder.ArchiveViewHolder;
import app.archive.holder.DownloadViewHolder;
import app.archive.list.item.ArchiveItemView;
import app.lorrenix.LorreNixView;
import app.archive2.ArchiveController;
import app.model.base.PagedModel;
import app.ui.base.BaseViewHolder;
import app.ui.base.decoration.ItemDecorationAdapter;
import app.ui.archive.LorreNixPage;
import app.util.Logger;

import java.util.HashMap;

public class DownloadListCard extends LinearListCard<LorreNixPage, LorreNixFileBean> implements PagedModel<LorreNixFileBean>,
        LorreNixView, ArchiveListener, ArchiveController {
    private static final String TAG = DownloadListCard.class.getSimpleName();
    public boolean editable;
    /**
     * Keyed by bean id; refreshItem and onArchiveRemoved act only on ids found here.
     */
    public HashMap<String, LorreNixFileBean> beanCache = new HashMap<>();

    public static String getLogTag() {
        return TAG;
    }

    public DownloadListCard(Context context) {
        super(context);
    }

    @Override
    public LorreNixPage createPresenter() {
        // Called from the BaseListCard constructor, before this class's field initializers run.
        return new LorreNixPage();
    }

    /**
     * Unlike ArchiveListCard, no field is copied from the event bean; the holder is only bound
     * again.
     */
    public void refreshItem(GameModuleItemBean bean) {
        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(getLogTag(), "refreshHolder", bean);
                LorreNixFileBean cacheBean = beanCache.get(bean.id);
                Logger.debug(getLogTag(), "refreshHolder", "cacheBean", cacheBean);
                if (cacheBean == null) {
                    return;
                }
                BaseViewHolder holder = holderMap.get(bean.getHolderMapKey());
                Logger.debug(getLogTag(), "refreshHolder", "holder", holder);
                if (holder != null) {
                    holder.onBound();
                }
            }
        });
    }

    @Override
    public void onArchiveUnZipSuc(EntityArchiveBean data) {

    }

    /**
     * Idle is the only download state that rebinds a row here; the other download, unzip and
     * delete callbacks are empty.
     */
    @Override
    public void onArchiveDownIdle(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public BaseViewHolder createHolder(View itemView, int index) {
        // Every row is selectable, and the card itself is handed to the holder as its
        // ArchiveController.
        return new DownloadViewHolder(itemView).setSelectable(true).setListener((ArchiveController) this);
    }

    @Override
    public View createItemView(Context context, int index) {
        return new ArchiveItemView(context);
    }

    @Override
    public ItemDecorationAdapter getItemDecorationAdapter() {
        // Paired with shouldDrawDivider returning true, so dividers are drawn between rows.
        return new FullDividerAdapter();
    }

    @Override
    public void bindArchive(EntityArchiveBean bean, ArchiveViewHolder holder) {

    }

    @Override
    public boolean isArchiveEnabled() {
        return false;
    }

    @Override
    public boolean isDownloading() {
        return false;
    }

    @Override
    public boolean shouldDrawDivider(int currentPosition, RecyclerView recyclerView) {
        return true;
    }

    @Override
    public void onArchiveDownCancel(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveUnZipFail(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveUnZipProgress(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveDownStart(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveFileDelFail(EntityArchiveBean data) {

    }

    @Override
    public void openArchive(Context context, EntityArchiveBean bean) {

    }

    @Override
    public void onArchiveDownPause(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveFileDelProgress(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveDownWait(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveDownFail(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveFileDelSuc(EntityArchiveBean data) {

    }

    @Override
    public void startArchive(Context context, EntityArchiveBean data) {
        presenter.launchGame(data);
    }

    @Override
    public void onArchiveRemoved(EntityArchiveBean data) {
        // Posted so the list and adapter changes happen on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Removing from the cache first also decides whether anything happens: an id that
                // was never cached, or was already removed, leaves the list untouched.
                LorreNixFileBean bean = beanCache.remove(data.id);

                if (bean != null) {
                    int position = -1;
                    // Rows are matched by primary key, not by id. TextUtils.equals treats two
                    // nulls as equal, and only the first match is removed. Example: for rows a, b,
                    // c with b removed, position is 1 and notifyItemRemoved(1) is sent.
                    for (int i = 0; i < dataList.size(); i++) {
                        LorreNixFileBean fileBean = dataList.get(i);
                        if (fileBean == null) {
                            continue;
                        }
                        if (TextUtils.equals(fileBean.primaryKey, data.getPrimaryKey())) {
                            position = i;
                            break;
                        }
                    }
                    if (position >= 0) {
                        dataList.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                    // Shows the empty text once the last row is gone.
                    refreshEmptyState();
                }
            }
        });
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void onArchiveFileDelStart(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveDownProgress(EntityArchiveBean data) {

    }

    @Override
    public void onArchiveDownSuccess(EntityArchiveBean data) {

    }

    @Override
    public void installArchive(Context context, EntityArchiveBean bean) {
        presenter.downloadArchive(bean);
    }

}
