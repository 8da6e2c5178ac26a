/*
 * Base for pages that list archives by category and sort order. Subclasses call initSections to
 * stack optional top and bottom regions around a SortBar, and addProductGrid to add an
 * ArchiveListView that starts on a default category. Tab clicks and sort changes update category,
 * categoryIndex or sortOrder, and refreshGrid then pushes keyword, order, status and category into
 * the grid. The presenter is null, so BasePage's presenter wiring never runs.
 */
package app.ui.catalog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.activity.ItemClickListener;
import app.presenter.archive.ArchivePresenter;
import app.search.sortbar.SortBar;
import app.ui.archive.list.ArchiveListView;
import app.ui.widget.FrameContainer;
import app.ui.widget.StatusView;
import app.util.DensityUtil;
import app.util.EventLogger;

public abstract class CategoryPage extends BasePage<ArchivePresenter> implements ItemClickListener<EntityCategoryBean>, SortBar.SortChangeListener {

    public SortBar categoryList;
    /**
     * Index of the selected tab; a value of -1 makes refreshGrid leave the grid untouched.
     */
    public int categoryIndex = 0;
    public EntityCategoryBean category;
    /**
     * Used only from the first refreshGrid onward; until then the grid keeps the "top" order set
     * in addProductGrid.
     */
    public String sortOrder = "new";
    public String keyword;
    public ArchiveListView productGrid;
    public boolean searchMode;

    public CategoryPage(Context context) {
        super(context);
        // Clears the skip-draw flag so the inherited draw() that paints the close icon is called.
        setWillNotDraw(false);
    }


    /**
     * Needs contentContainer, so it must run from addContent or later. The 0-height, weight-1
     * wrapper takes the space left below earlier children. Its order is top section, category bar,
     * then bottom section.
     */
    public void initSections(Context context) {
        LinearLayout layout = new StatusView(context);
        layout.setOrientation(VERTICAL);
        layout.setPadding(0, DensityUtil.getInstance().dp(12), 0, 0);
        contentContainer.addView(layout, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        LinearLayout topLayout = new StatusView(context);
        topLayout.setOrientation(VERTICAL);
        layout.addView(topLayout, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        LinearLayout bottomLayout = new StatusView(context);
        bottomLayout.setOrientation(VERTICAL);
        layout.addView(bottomLayout, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        addTopSection(context, topLayout);
        addCategoryList(context, topLayout);
        addBottomSection(context, bottomLayout);
    }

    /**
     * Empty hook for subclasses; it is filled before the category bar is added.
     */
    public void addTopSection(Context context, LinearLayout topLayout) {

    }

    public void addBottomSection(Context context, LinearLayout bottomLayout) {

    }

    public void addCategoryList(Context context, LinearLayout containerView) {
        categoryList = new SortBar(context);
        categoryList.setOnItemClickListener(this);
        categoryList.setSortAction(this);
        // Selects the first tab, which matches the categoryIndex 0 that addProductGrid sets.
        categoryList.tabLayout.setSelectView(0);
        containerView.addView(categoryList, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    /**
     * top becomes the frame's top margin, and weight 1 lets the frame fill the remaining height.
     */
    public void addProductGrid(Context context, ViewGroup containerView, int top) {
        FrameLayout layout = new FrameContainer(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1);
        layoutParams.topMargin = top;
        containerView.addView(layout, layoutParams);
        // Added before the grid, so it sits under it in the FrameLayout's drawing order.
        View frontLine = new View(context);
        frontLine.setClickable(false);
        layout.addView(frontLine);

        // Replaces any current selection with a default category (ids -1, tab 0) until a tab is
        // clicked.
        category = new EntityCategoryBean();
        category.categoryName = "推荐";
        category.categoryId = -1;
        category.commonCategoryId = -1;
        categoryIndex = 0;

        productGrid = new ArchiveListView(context);
        productGrid.setOrder("top");
        productGrid.setStatus("published");
        // searchMode is read only here, so it must be set before this call.
        productGrid.setSearch(searchMode);
        productGrid.setCategory(category);
        layout.addView(productGrid, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    @Override
    public ArchivePresenter createPresenter() {
        return null;
    }

    @Override
    public void onItemClick(View v, int position, EntityCategoryBean item) {
        categoryIndex = position;
        // Keeps the clone, not the bar's item, as the category that refreshGrid sends to the grid.
        category = item.clone();
        EventLogger.log(String.format("分类_%s", item.categoryName));
        refreshGrid();
    }

    /**
     * Does nothing without a category or when categoryIndex is -1. Otherwise, if the grid exists,
     * it gets the current keyword, sort order and category. For example, onSortChanged("hot") with
     * tab 2 selected reloads tab 2's category in "hot" order.
     */
    public void refreshGrid() {
        if (category == null) {
            return;
        }
        if (categoryIndex == -1) {

        } else {
            if (productGrid != null) {
                productGrid.setKeyword(keyword);
                productGrid.setOrder(sortOrder);
                productGrid.setStatus("published");
                productGrid.setCategory(category);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSortChanged(String sortId) {
        sortOrder = sortId;
        refreshGrid();
    }

    @Override
    public void onDestroy() {
        if (productGrid != null) {
            productGrid.release();
        }
    }
}
