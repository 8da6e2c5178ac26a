/*
 * Builds a page with a rounded tab bar of three status tabs above two lists stacked in one frame,
 * one list for the draft and published statuses and one for the fail status. addContent drives
 * construction: initContentView adds the tab bar first, then the list pages. Each tab click goes
 * through selectTab, which sets the tab selection, swaps which list is visible and reloads that
 * list with the new status. A red dot over the fail tab starts from a ConfigManager flag and is
 * then shown by onArchiveRefresh and hidden by onReady. The page registers with ResetDispatcher
 * when constructed; onDestroy unregisters it and releases both lists.
 */
package app.archive.review;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.archive.upload.ArchiveEntityPresenter;
import app.archive2.ArchiveReadyListener;
import app.archivelist.ArchiveView;
import app.config2.ConfigManager;
import app.cache.dispatch.ResetDispatcher;
import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.resource.StringResources;
import app.ui.archive.list.ArchiveListView;
import app.ui.archive.list.UnpassCard;
import app.ui.catalog.TitledPage;
import app.ui.widget.FrameContainer;
import app.ui.widget.StatusView;
import app.util.ColorResources;
import app.util.DensityUtil;
import ui.widget.RoundBackgroundView;

import java.util.Objects;

public class ArchiveReviewFragment extends TitledPage<ArchiveEntityPresenter> implements
    ArchiveView, ArchiveReadyListener {

  private RoundBackgroundView failTab;
  private RoundBackgroundView draftTab;
  private RoundBackgroundView publishedTab;
  private ArchiveListView listMain;
  private UnpassCard listFail;
  private ImageView badgeView;

  /**
   * Registration here is paired with the removal in onDestroy; a page that is never destroyed
   * stays registered with the dispatcher.
   */
  public ArchiveReviewFragment(Context context) {
    super(context);
    ResetDispatcher.getInstance().add(this);
  }

  /**
   * Stacks both lists in one frame so that selectTab can switch between them by visibility alone.
   * The frame's height of 0 with weight 1 makes it fill whatever vertical space the tab bar
   * leaves. Both lists start with the same status, which is draft when called from
   * initContentView.
   */
  private void addStatusPages(Context context, ViewGroup parent,
      String status, View view) {

    FrameLayout content = new FrameContainer(context);
    parent.addView(
        content,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1)
    );

    listMain = new ArchiveListView(context);
    listMain.setSearch(false);
    listMain.setIsMine(true);
    listMain.setStatus(status);
    // Marks the passed tab as selected so the tab bar matches the list that is visible at start.
    view.setSelected(true);
    listMain.lazyLoad();
    content.addView(
        listMain,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
    );

    listFail = new UnpassCard(context);
    listFail.setSearch(false);
    listFail.setIsMine(true);
    listFail.setStatus(status);
    // listFail takes no space and loads nothing until selectTab shows it for the fail status.
    listFail.setVisibility(View.GONE);
    content.addView(
        listFail,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
    );
  }

  /**
   * Lays out three equal-width cells, each with width 0 and weight 1, in the order draft,
   * published, fail. Each tab is a RoundBackgroundView whose background and text colour follow its
   * selected state, so selectTab only has to call setSelected.
   */
  private void addTabBar(Context context, ViewGroup parent) {

    LinearLayout container = new StatusView(context);
    container.setBackgroundDrawable(
        new RoundedDrawable(0xFF663726)
            .withRadius(Dimens.CORNER_RADIUS)
    );
    container.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    containerParams.bottomMargin = Dimens.BAR_MARGIN;
    parent.addView(container, containerParams);

    draftTab = new RoundBackgroundView(context);
    draftTab.setBgColorNormal(0xFF663726);
    draftTab.setBgColorSelect(0xFFF57E50);

    draftTab.setTextColor(
        new ColorStateList(
            new int[][]{
                ColorResources.STATE_SELECTED,
                ColorResources.STATE_NORMAL
            }, new int[] {
            Color.WHITE,
            0xFFD5937B
        })
    );
    draftTab.setText("待审核");
    draftTab.setTextSize(12);
    draftTab.setGravity(Gravity.CENTER);
    draftTab.setPadding(0, Dimens.TAB_PADDING, 0, Dimens.TAB_PADDING);
    draftTab.setOnClickListener(v -> {
      onDraftClick(v);
    });
    container.addView(
        draftTab,
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
    );

    publishedTab = new RoundBackgroundView(context);
    publishedTab.setBgColorNormal(0xFF663726);
    publishedTab.setBgColorSelect(0xFFF57E50);

    publishedTab.setTextColor(
        new ColorStateList(
            new int[][]{
                ColorResources.STATE_SELECTED,
                ColorResources.STATE_NORMAL
            }, new int[] {
            Color.WHITE,
            0xFFD5937B
        })
    );
    publishedTab.setText("通过");
    publishedTab.setTextSize(12);
    publishedTab.setGravity(Gravity.CENTER);
    publishedTab.setPadding(0, Dimens.TAB_PADDING, 0, Dimens.TAB_PADDING);
    publishedTab.setOnClickListener(v -> {
      onPublishedClick(v);
    });
    container.addView(
        publishedTab,
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
    );

    // The third cell is a frame instead of the tab itself, so the badge ImageView can be layered
    // over the fail tab's top end corner.
    FrameLayout badge = new FrameContainer(context);
    container.addView(
        badge,
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
    );
    failTab = new RoundBackgroundView(context);
    failTab.setBgColorNormal(0xFF663726);
    failTab.setBgColorSelect(0xFFF57E50);

    failTab.setTextColor(
        new ColorStateList(
            new int[][]{
                ColorResources.STATE_SELECTED,
                ColorResources.STATE_NORMAL
            }, new int[] {
            Color.WHITE,
            0xFFD5937B
        })
    );
    failTab.setText("不通过/下架");
    failTab.setTextSize(12);
    failTab.setGravity(Gravity.CENTER);
    failTab.setPadding(0, Dimens.TAB_PADDING, 0, Dimens.TAB_PADDING);
    failTab.setOnClickListener(v -> {
      onFailClick(v);
    });
    badge.addView(
        failTab,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
    );

    badgeView = new ImageView(context);
    // The starting visibility comes from the ConfigManager flag read at build time;
    // onArchiveRefresh and onReady change it afterwards.
    badgeView.setVisibility(
        ConfigManager.getInstance().isUnPassArchive()
            ? View.VISIBLE
            : View.GONE
    );
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(0xFFDC5342);
    // A radius far larger than the 5dp dot rounds the square into a circle, with a 3px white ring
    // drawn around it.
    drawable.setCornerRadius(100);
    drawable.setStroke(3, Color.WHITE);
    badgeView.setBackgroundDrawable(drawable);
    int size = DensityUtil.getInstance().dp(5);
    FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
        size,
        size,
        Gravity.END
    );
    // A top margin equal to the dot's own size moves it down by one dot height from the top of the
    // cell.
    badgeParams.topMargin = size;
    badge.addView(badgeView, badgeParams);
    // Deferred with post because failTab has width 0 until its first layout pass, so running this
    // inline would leave the right margin at 0.
    post(() -> {
      updateBadgeMargin(badgeParams);
    });
  }

  /**
   * Each click handler maps its tab to the status string that selectTab passes on to the lists.
   */
  private void onDraftClick(View view) {
    selectTab(view, "draft");
  }

  private void onPublishedClick(View view) {
    selectTab(view, "published");
  }

  private void onFailClick(View view) {
    selectTab(view, "fail");
  }

  // Offsets the badge from the right edge of the fail tab once it has been laid out
  private void updateBadgeMargin(FrameLayout.LayoutParams badgeParams) {
    // One fifth of the tab width, so a tab 200px wide gives a 40px margin. Setting the params
    // again makes the badge lay itself out with the new margin.
    badgeParams.rightMargin = failTab.getWidth() / 5;
    badgeView.setLayoutParams(badgeParams);
  }

  public static ArchiveReviewFragment newInstance(Context context) {
    return new ArchiveReviewFragment(context);
  }

  private void initContentView(Context context) {

    LinearLayout content = new StatusView(context);
    content.setOrientation(LinearLayout.VERTICAL);
    contentContainer.addView(
        content,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
    );

    // The tab bar must be built first, because addStatusPages calls setSelected on draftTab, which
    // is still null before addTabBar runs.
    addTabBar(context, content);

    addStatusPages(context, content, "draft", draftTab);

  }

  @Override
  public ArchiveEntityPresenter createPresenter() {
    return new ArchiveEntityPresenter();
  }

  /**
   * This page's presenter callbacks are left empty; each list creates its own presenter and loads
   * its own data.
   */
  @Override
  public void onLoadMore(ResponseBean<ArrayDataBean<EntityArchiveBean>> response,
      boolean isAppend) {

  }

  /**
   * Selection is decided by identity, so exactly one tab ends up selected when tab is one of the
   * three, and none otherwise. The fail status shows listFail, and any other status reuses
   * listMain with the new status. The hidden list becomes INVISIBLE and keeps its place in the
   * frame. For listMain, search mode is off, so setCategory(null) clears the presenter's category
   * and reloads.
   */
  public void selectTab(View tab, final String status) {
    draftTab.setSelected(draftTab.equals(tab));
    publishedTab.setSelected(publishedTab.equals(tab));
    failTab.setSelected(failTab.equals(tab));
    if (Objects.equals(status, "fail")) {
      if (listFail != null) {
        listFail.setStatus(status);
        listFail.setCategory(null);
        listFail.setVisibility(View.VISIBLE);
        listMain.setVisibility(View.INVISIBLE);
      }
      // Runs every time the fail status is chosen, even when listFail is null.
      ConfigManager.getInstance().refreshArchiveState();
    } else {
      if (listMain != null) {
        listMain.setStatus(status);
        listMain.setCategory(null);
        listMain.setVisibility(View.VISIBLE);
        listFail.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void onLoadSuccess(ResponseBean<ArrayDataBean<EntityArchiveBean>> response) {

  }

  @Override
  public void onLoadFailure(ResponseBean<ArrayDataBean<EntityArchiveBean>> response) {

  }

  @Override
  public String getTitle() {
    return StringResources.getInstance().getStrings().mTextUploaded;
  }

  /**
   * Unregisters from ResetDispatcher, matching the constructor, and releases both lists; the null
   * checks cover a page destroyed before addContent built them.
   */
  @Override
  public void onDestroy() {

    super.onDestroy();
    ResetDispatcher.getInstance().remove(this);
    if (listMain != null) {
      listMain.release();
    }
    if (listFail != null) {
      listFail.release();
    }
  }

  @Override
  public void onRequestStart() {

  }

  /**
   * The superclass content is added first; initContentView then fills contentContainer with the
   * tab bar and the lists.
   */
  @Override
  public void addContent(Context context, LinearLayout container) {
    super.addContent(context, container);
    initContentView(context);
  }

  /**
   * Shows the badge dot. badgeView is null until addContent has run, so an event that arrives
   * earlier is dropped and the dot keeps the ConfigManager value read at build time.
   */
  @Override
  public void onArchiveRefresh() {
    if (badgeView != null) {
      badgeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hides the dot, with the same guard against a view that has not been built yet.
   */
  @Override
  public void onReady() {
    if (badgeView != null) {
      badgeView.setVisibility(View.GONE);
    }
  }
}
