/*
 * Gives archive lists a shared base that builds ArchiveItemView rows with ArchiveViewHolder
 * holders and stores every bean from first loads and appends in beanCache. Every download, unzip,
 * delete and removal callback funnels into refreshBean. refreshBean copies the event's button
 * status onto the cached bean and rebinds the row's holder. Because the list is only added to
 * LorreNixManager while attached to a window, events that arrive while it is detached never reach
 * it.
 */
package app.ui.archive.list;

import android.content.Context;
import android.view.View;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.activity.ArchiveListener;
import app.archive.LorreNixManager;
import app.archive.holder.ArchiveViewHolder;
import app.archive.list.item.ArchiveItemView;
import app.archive2.ArchiveController;
import app.model.base.PagedModel;
import app.presenter.base.PagedPresenter;
import app.ui.base.BaseViewHolder;
import app.util.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * Caches loaded beans by id so events can patch a row's button state and rebind it. It listens to
 * LorreNixManager only while attached to a window.
 */
public abstract class AbstractArchiveList<Presenter extends PagedPresenter>
    extends LinearListCard<Presenter, EntityArchiveBean>
    implements PagedModel<EntityArchiveBean>, ArchiveListener, ArchiveController {

  private static final String TAG = ArchiveListCard.class.getSimpleName();
  /**
   * Maps an archive id to a loaded bean. This class only adds or overwrites entries and never
   * removes them, so a later bean with the same id replaces the earlier one.
   */
  public HashMap<String, EntityArchiveBean> beanCache;
  /**
   * editable and unPass are read only in createHolder, so changing them affects holders created
   * afterwards, not existing ones.
   */
  public boolean editable;
  public boolean unPass;

  public AbstractArchiveList(Context context) {
    super(context);
    beanCache = new HashMap<>();
  }

  public static String getLogTag() {
    return (
        ("" +
            AbstractArchiveList.TAG +
            "" +
            "" +
            "" +
            "" +
            "" +
            "")
    );
  }

  /**
   * Posted to the view's message queue, so the cache read and rebind happen on the UI thread
   * whatever thread sent the event. Events for ids this list never loaded return early. Only
   * btnStatus is copied from the event bean. The holder is looked up under the event's holder map
   * key; if no row is bound there, only the cache changes.
   */
  public void refreshBean(final EntityArchiveBean archive) {
    post(
        new Runnable() {
          @Override
          public void run() {
            Logger.e(AbstractArchiveList.getLogTag(), "refreshHolder", archive);
            EntityArchiveBean cacheBean = beanCache.get(archive.id);
            Logger.e(AbstractArchiveList.getLogTag(), "refreshHolder", "cacheBean", cacheBean);

            if (cacheBean == null) {
              return;
            }
            cacheBean.btnStatus = archive.btnStatus;
            BaseViewHolder holder = holderMap.get(archive.getHolderMapKey());
            Logger.e(AbstractArchiveList.getLogTag(), "refreshHolder", "holder", holder);
            if (holder != null) {
              holder.onBound();
            }
          }
        });
  }

  @Override
  public void onArchiveUnZipSuc(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveDownCancel(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveUnZipFail(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveDownIdle(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveUnZipProgress(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveDownStart(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveFileDelFail(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public BaseViewHolder createHolder(View itemView, int viewType) {
    // The flags are applied to each holder at creation, and the list itself is passed as the
    // holder's ArchiveController.
    return new ArchiveViewHolder(itemView).setShowIcon(unPass).setSelectable(editable).setListener((ArchiveController) this);
  }

  @Override
  public View createItemView(Context context, int viewType) {
    return new ArchiveItemView(context);
  }

  @Override
  public void onArchiveDownPause(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveFileDelProgress(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveDownWait(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveDownFail(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveFileDelSuc(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    LorreNixManager.getInstance().add(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    LorreNixManager.getInstance().remove(this);
  }

  @Override
  public void onFirstDataLoaded(List<EntityArchiveBean> beanList) {
    super.onFirstDataLoaded(beanList);
    for (EntityArchiveBean archive : beanList) {
      beanCache.put(archive.id, archive);
    }
  }

  @Override
  public void onArchiveFileDelStart(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onBeforeAppend(List<EntityArchiveBean> beanList) {
    super.onBeforeAppend(beanList);
    for (EntityArchiveBean archive : beanList) {
      beanCache.put(archive.id, archive);
    }
  }

  /**
   * The category argument is ignored here; this only reloads, so a subclass applies the category
   * to its presenter before calling it.
   */
  public void setCategory(EntityCategoryBean category) {
    loadData();
  }

  public void setUnPass(boolean unPass) {
    this.unPass = unPass;
  }

  @Override
  public void onArchiveRemoved(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveDownProgress(EntityArchiveBean archive) {
    refreshBean(archive);
  }

  @Override
  public void onArchiveDownSuccess(EntityArchiveBean archive) {
    refreshBean(archive);
  }

}
