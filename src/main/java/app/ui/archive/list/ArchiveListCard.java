/*
 * Shows a list of archive beans and keeps single rows in step with archive download, unzip and
 * delete events. Each loaded page is indexed by id in beanCache. While the card is attached to a
 * window it is registered with LorreNixManager. Every archive callback shown here goes to
 * refreshItem, which on the UI thread copies the event's button status into the cached bean and
 * rebinds that row's holder, found through holderMap.
 */
package app.ui.archive.list;

import android.content.Context;
import android.view.View;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.archive.EntityCategoryBean;
import com.ralrivia.tool.bean.resp.GameModuleItemBean;

import app.activity.ArchiveListener;
import app.ui.base.BaseViewHolder;
import app.archive.LorreNixManager;
import app.archive.holder.ArchiveViewHolder;
import app.archive.list.item.ArchiveItemView;
import app.archive2.ArchiveProgressListener;
import app.model.base.PagedModel;
import app.presenter.base.PagedPresenter;
import app.util.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * Archive list that rebinds individual rows when LorreNixManager reports a change to an
 * archive.
 */
public abstract class ArchiveListCard<Presenter extends PagedPresenter> extends LinearListCard<Presenter, EntityArchiveBean> implements
        PagedModel<EntityArchiveBean>, ArchiveListener, ArchiveProgressListener {

    private static final String TAG = ArchiveListCard.class.getSimpleName();
    /**
     * Read only when a holder is created, so changing it later affects only holders created
     * afterwards.
     */
    public boolean editable;

    /**
     * Maps bean id to the bean instance held in the list. It is filled from the first page and
     * from each appended page, and it is not cleared in this class.
     */
    public HashMap<String, EntityArchiveBean> beanCache = new HashMap<>();

    public static String getLogTag() {
        return TAG;
    }

    public ArchiveListCard(Context context) {
        super(context);
    }

    /**
     * Runs through post, so the lookup and the rebind happen on the UI thread whatever thread
     * delivered the event. Events whose id is not in beanCache are dropped without touching any
     * row.
     */
    public void refreshItem(GameModuleItemBean bean) {
        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(getLogTag(), "refreshHolder", bean);
                EntityArchiveBean cacheBean = beanCache.get(bean.id);
                Logger.debug(getLogTag(), "refreshHolder", "cacheBean", cacheBean);
                if (cacheBean == null) {
                    return;
                }
                // Only btnStatus is carried over into the cached instance; no other field of the
                // event bean is copied.
                cacheBean.btnStatus = bean.btnStatus;

                // The key comes from the event bean, so it must match the key the listed bean gave
                // when cacheHolder stored the holder. A row that was never bound has no holder and
                // is skipped.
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
        refreshItem(data);
    }

    @Override
    public void onArchiveDownCancel(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveUnZipFail(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveDownIdle(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveUnZipProgress(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveDownStart(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveFileDelFail(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public BaseViewHolder createHolder(View itemView, int index) {
        return new ArchiveViewHolder(itemView).setSelectable(editable);
    }

    @Override
    public View createItemView(Context context, int index) {
        return new ArchiveItemView(context);
    }

    @Override
    public void onArchiveDownPause(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveFileDelProgress(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach means archive events reach this card only
        // while it is attached to a window.
        LorreNixManager.getInstance().add(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LorreNixManager.getInstance().remove(this);
    }

    @Override
    public void onFirstDataLoaded(List<EntityArchiveBean> dataArray) {
        super.onFirstDataLoaded(dataArray);
        // Each bean of the first page is indexed by id; a later bean with the same id overwrites
        // the earlier entry.
        for (EntityArchiveBean entityArchiveBean : dataArray) {
            beanCache.put(entityArchiveBean.id, entityArchiveBean);
        }
    }

    @Override
    public void onArchiveDownWait(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveDownFail(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveFileDelSuc(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveFileDelStart(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onBeforeAppend(List<EntityArchiveBean> dataArray) {
        super.onBeforeAppend(dataArray);
        for (EntityArchiveBean entityArchiveBean : dataArray) {
            beanCache.put(entityArchiveBean.id, entityArchiveBean);
        }
    }

    /**
     * Reloads the list from scratch through loadData, which clears the rows and shows the spinner
     * before the presenter loads.
     */
    public void setCategory(EntityCategoryBean category) {
        loadData();
    }

    @Override
    public void onArchiveRemoved(EntityArchiveBean data) {
        // A removal only rebinds the row with the new button status, and the row stays in the
        // list, unlike in DownloadListCard.
        refreshItem(data);
    }

    @Override
    public void onArchiveDownProgress(EntityArchiveBean data) {
        refreshItem(data);
    }

    @Override
    public void onArchiveDownSuccess(EntityArchiveBean data) {
        refreshItem(data);
    }
}
