/*
 * Rebinds rows when archive events arrive: progress, install and use-start events all go through
 * onDownloaded to refreshHolder. bindArchive records each holder under the archive's primary key
 * so that refreshHolder can find it. Open, install and start actions call the presenter's download
 * and launch methods. searchMode and keyword are also kept locally, to choose the empty text and
 * to skip loading a search that has no keyword.
 */
package app.ui.archive.list;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.archive.holder.ArchiveViewHolder;
import app.lorrenix.EntityArchiveView;
import app.resource.StringResources;
import app.ui.archive.CategoryArchivePage;
import app.ui.base.decoration.ItemDecorationAdapter;

/**
 * Mine, keyword, order, status and category go to this list's presenter.
 */
public class ArchiveListView extends AbstractArchiveList<CategoryArchivePage> implements EntityArchiveView {

  private boolean searchMode;
  private String keyword;


  public ArchiveListView(Context context) {
    super(context);
  }

  /**
   * Rebinds only when the stored holder still answers to this key, so a holder that now matches a
   * different key is left alone.
   */
  private void refreshHolder(String primaryKey) {

    ArchiveViewHolder holder = (ArchiveViewHolder) holderMap.get(primaryKey);
    if (holder == null) {
      return;
    }
    if (!holder.matchesKey(primaryKey)) {
      return;
    }
    holder.onBound();
  }

  @Override
  public void onProgress(String archiveId, long downloaded, long total) {
    onDownloaded(archiveId);
  }

  @Override
  public CategoryArchivePage createPresenter() {
    return new CategoryArchivePage();
  }

  @Override
  public void openArchive(Context context, EntityArchiveBean archive) {
    presenter.downloadAndUse(archive);
  }

  @Override
  public boolean isDownloading() {
    return beanCache.isEmpty();
  }

  @Override
  public ItemDecorationAdapter getItemDecorationAdapter() {
    return new BaseListCard.FullDividerAdapter();
  }

  @Override
  public CharSequence getNoneText() {
    if (searchMode) {
      if (TextUtils.isEmpty(keyword)) {
        return StringResources.getInstance().getStrings().searchHint;
      }
      return StringResources.getInstance().getStrings().searchResultNone;
    } else {
      return super.getNoneText();
    }
  }

  @Override
  public boolean isArchiveEnabled() {
    return false;
  }

  @Override
  public void onInstalled(final String archiveId) {
    onDownloaded(archiveId);
  }

  @Override
  public void bindArchive(EntityArchiveBean archive, ArchiveViewHolder holder) {
    // Each bind overwrites the entry for that key, so the map holds the last holder bound to each
    // archive.
    holderMap.put(archive.getPrimaryKey(), holder);
  }

  @Override
  public void onInit(Context context) {

  }

  @Override
  public void installArchive(Context context, EntityArchiveBean bean) {
    presenter.downloadArchive(bean);
  }

  @Override
  public void onDownloaded(final String archiveId) {
    // Posted so the rebind runs on the UI thread. Progress, install and use-start events all end here.
    post(() -> refreshHolder(archiveId));
  }

  @Override
  public boolean shouldDrawDivider(int position, RecyclerView parent) {
    return true;
  }

  @Override
  public void setCategory(EntityCategoryBean category) {
    // The presenter takes the category first, so it is in place even when the load below is
    // skipped.
    presenter.setCategory(category);

    // A search without a keyword shows the hint instead of loading
    if (searchMode && TextUtils.isEmpty(keyword)) {
      showEmpty();
    } else {
      super.setCategory(category);
    }
  }

  @Override
  public void clear() {

  }

  public void setIsMine(boolean isMine) {
    presenter.setOnlyDownloaded(isMine);
  }

  public void setKeyword(String keyword) {
    // Also stored locally because getNoneText and setCategory test it.
    this.keyword = keyword;
    presenter.setKeyword(keyword);
  }

  public void setOrder(String field) {
    presenter.setSortType(field);
  }

  public void setSearch(boolean searchMode) {
    // Only sets the flag; nothing reloads until setCategory is called.
    this.searchMode = searchMode;
  }

  public void setStatus(String field) {
    // The status string is handed to the presenter as its search text.
    presenter.setSearchText(field);
  }

  @Override
  public void onUseStarted(String archiveId) {
    onDownloaded(archiveId);
  }

   @Override
  public void startArchive(Context context, EntityArchiveBean archive) {
    presenter.launchGame(archive);
  }
}
