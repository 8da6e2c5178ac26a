/*
 * Lays out a horizontal bar with scrollable category tabs on the left and a sort button on the
 * right that opens a popup with two sort options. Tabs come from the configured category list,
 * with "推荐" (ids -1) inserted at index 0 and "全部" (ids -2) at index 1 before they are built. A tab
 * click goes to the optional item listener and then scrolls that tab toward the bar's centre.
 * Choosing a sort option updates the button text and arrow, dismisses the popup and reports "new"
 * or "hot" to the optional SortChangeListener. The bar also records the action of the last touch
 * event it dispatched.
 */
package app.search.sortbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.activity.ItemClickListener;
import app.config2.ConfigManager;
import app.resource.Dimens;
import app.resource.DrawableCache;
import app.resource.RoundedDrawable;
import app.ui.widget.ScrollTabContainer;
import app.ui.widget.TabLayout;
import ui.widget.RoundedView;
import ui.widget.TextDirectionView;
import app.util.ColorResources;
import app.util.DensityUtil;

import java.util.List;

/**
 * 排序栏
 */
public class SortBar extends LinearLayout implements ItemClickListener<EntityCategoryBean> {
    /**
     * Public so the page using this bar can drive tab selection.
     */
    public TabLayout tabLayout;
    /**
     * Public so callers can reset its label.
     */
    public RoundedView sortButton;

    private ScrollTabContainer tabScroll;
    /**
     * Created on the first showSortMenu call. The popup items that dismiss it are only visible
     * after that call.
     */
    private PopupWindow sortPopup;
    /**
     * Built once in initSortButton and set as the popup's content each time it is shown.
     */
    private LinearLayout popupContent;

    /**
     * The view has not been measured when fields initialise, so this starts at 0; scrollToTab
     * overwrites it before each use.
     */
    private int viewWidth = getMeasuredWidth();
    private int lastAction; // 最后一次触摸事件的状态
    /**
     * Overwritten on every scrollToTab call before it is read.
     */
    private int scrollOffset = DensityUtil.getInstance().dp(38f);
    private ItemClickListener<EntityCategoryBean> itemClickListener;
    private SortChangeListener sortListener;

    /**
     * Receives "new" or "hot".
     */
    public interface SortChangeListener {
        void onSortChanged(String sortType);
    }

    public SortBar(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setPadding(0, Dimens.paddingVertical, 0, Dimens.paddingVertical);

        // Tabs are added first, so the sort button sits at the right end.
        initTabBar(context);
        initSortButton(context);
    }

    /**
     * Each tab has a minimum size of 38dp by 24dp and 11sp start-aligned text. Its colour comes
     * from the state list, so it changes when TabLayout marks it selected.
     */
    private TextView createTab(Context context, ColorStateList textColor) {
        TextView tab = new TextDirectionView(context);
        tab.setMinWidth(DensityUtil.getInstance().dp(38f));
        tab.setMinHeight(DensityUtil.getInstance().dp(24f));
        tab.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tab.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        tab.setTextColor(textColor);
        tab.setTextSize(11f);
        return tab;
    }

    /**
     * Starts unselected, so the first arrow shown is the down icon. The popup menu is built here
     * too, once, and reused later.
     */
    private void initSortButton(Context context) {
        sortButton = new RoundedView(context);
        sortButton.setText("最新排序");
        sortButton.setTextColor(0xFFFFFFFF);
        sortButton.setTextSize(11f);
        sortButton.setGravity(Gravity.CENTER);
        sortButton.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);

        int pv = Dimens.buttonPaddingVertical;
        int ph = Dimens.buttonPaddingHorizontal;
        sortButton.setPadding(ph, pv, ph, pv);

        int radius = DensityUtil.getInstance().dp(100f);
        // Same colour value as the popup items' text.
        int bgColor = -10078426;
        Drawable sortBg = new RoundedDrawable(bgColor).withRadius(radius);
        sortButton.setBackgroundDrawable(sortBg);

        Drawable sortArrow = sortButton.isSelected() ? DrawableCache.getInstance().getArrowUpIcon() : DrawableCache.getInstance().getArrowDownIcon();
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, sortArrow, null);
        // Raw pixels, not dp.
        sortButton.setCompoundDrawablePadding(10);
        sortButton.setOnClickListener(view -> onSortButtonClick(context, view));

        if (popupContent == null) {
            popupContent = new LinearLayout(context);
        }

        popupContent.setOrientation(VERTICAL);
        Drawable contentBg = new RoundedDrawable(0xFFFFFFFF).withRadius(DensityUtil.getInstance().dp(13f));
        popupContent.setBackgroundDrawable(contentBg);

        initSortMenu(context, popupContent);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(sortButton, params);
    }

    /**
     * Stacks the horizontal scroller and a gradient mask in one FrameLayout. With weight 1, the
     * frame takes the width the sort button leaves free.
     */
    private void initTabBar(Context context) {

        FrameLayout tabFrame = new FrameLayout(context);
        addView(tabFrame, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

        tabScroll = new ScrollTabContainer(context);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabFrame.addView(tabScroll, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The first stop has zero alpha and the last is opaque in the same RGB, so the mask fades
        // from transparent to solid towards the right edge.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x854630, 0xE6854630, 0xFF854630 });

        View mask = new View(context);
        mask.setBackground(gradient);
        // Added after the scroller, so it draws over the tabs' right end; the size is in raw
        // pixels.
        tabFrame.addView(mask, new FrameLayout.LayoutParams(80, 70, Gravity.END));

        tabLayout = new TabLayout(context);
        tabLayout.setPadding(0, 0, 25, 0);
        tabLayout.setOrientation(HORIZONTAL);

        // Runs right away on the calling thread, so the tabs exist before the constructor returns.
        Runnable loadCategory = () -> loadCategories(context);

        loadCategory.run();
    }

    private void onSortButtonClick(Context context, View view) {
        showSortMenu(context);

        // Must follow showSortMenu, which marks the button selected; this is why the up arrow
        // shows while the menu is open.
        Drawable sortArrow = sortButton.isSelected() ? DrawableCache.getInstance().getArrowUpIcon() : DrawableCache.getInstance().getArrowDownIcon();
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, sortArrow, null);
    }

    /**
     * Inserts into the list returned by the config rather than a copy, so that list must be
     * mutable. Example: config [A, B] becomes [推荐, 全部, A, B], and tab i maps to categories.get(i).
     */
    private void loadCategories(Context context) {

        List<EntityCategoryBean> categories = ConfigManager.getInstance().getCategoryConfig();

        EntityCategoryBean recommendCategory = new EntityCategoryBean();
        recommendCategory.categoryName = "推荐";
        recommendCategory.categoryId = -1;
        recommendCategory.commonCategoryId = -1;
        categories.add(0, recommendCategory);

        EntityCategoryBean allCategory = new EntityCategoryBean();
        allCategory.categoryName = "全部";
        allCategory.categoryId = -2;
        allCategory.commonCategoryId = -2;
        categories.add(1, allCategory);

        for (EntityCategoryBean cat : categories) {
            TextView tab = createTab(context, new ColorStateList(new int[][] {
                    ColorResources.STATE_SELECTED,
                    ColorResources.STATE_NORMAL
            }, new int[] {
                    -1,
                    -2780293
            }));

            tab.setText(cat.categoryName);
            // Raw pixel padding on each side.
            tab.setPadding(12, 0, 12, 0);

            tabLayout.addView(tab);
        }

        // The first tab, "推荐", starts selected.
        tabLayout.setSelectView(0);

        // The captured list has the same order as the tabs, so position indexes it directly.
        tabLayout.setOnItemClickListener((view, position, style) -> onTabClick(categories, view, position, style));
        tabScroll.addView(tabLayout);
    }

    private void onTabClick(List<EntityCategoryBean> categories, View view, int position, Integer style) {
        onItemClick(view, position, categories.get(position));
    }

    /**
     * Clearing the selected state restores the down arrow. The listener is told "new" after the
     * popup closes.
     */
    private void onNewestClick(View view) {
        sortButton.setText("最新排序");
        sortButton.setSelected(false);

        Drawable sortArrow = sortButton.isSelected() ? DrawableCache.getInstance().getArrowUpIcon() : DrawableCache.getInstance().getArrowDownIcon();
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, sortArrow, null);

        sortPopup.dismiss();

        if (sortListener != null) {
            sortListener.onSortChanged("new");
        }
    }

    /**
     * Mirrors onNewestClick but labels the button hottest and reports "hot".
     */
    private void onHottestClick(View view) {
        sortButton.setText("最热排序");
        sortButton.setSelected(false);

        Drawable sortArrow = sortButton.isSelected() ? DrawableCache.getInstance().getArrowUpIcon() : DrawableCache.getInstance().getArrowDownIcon();
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, sortArrow, null);

        sortPopup.dismiss();

        if (sortListener != null) {
            sortListener.onSortChanged("hot");
        }
    }

    /**
     * Scrolls so the tab sits about mid-bar, using the width of the whole bar, sort button
     * included. Example: bar 360, tab left 200 and width 60 give an offset of (360-60)/2=150, so
     * the scroll is 50. Position 0 scrolls to its own left edge. Out-of-range positions do
     * nothing. Any exception is printed and swallowed.
     */
    private void scrollToTab(int position) {
        try {
            viewWidth = SortBar.this.getMeasuredWidth();

            int childCount = tabLayout.getChildCount();

            if (childCount == 0 || position < 0 || position >= childCount) {
                return;
            }

            View view = tabLayout.getChildAt(position);

            if (view != null) {
                int viewLeft = view.getLeft();
                // This local shadows the field; this.viewWidth below still means the bar width.
                int viewWidth = view.getWidth();
                scrollOffset = (int) ((this.viewWidth - viewWidth) / 2f);

                int offset = position > 0 ? viewLeft - scrollOffset : viewLeft;
                tabScroll.scrollTo(offset, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds two items separated by a thin divider. Both use the same padding and a text colour
     * equal to the sort button's background.
     */
    private void initSortMenu(Context context, LinearLayout menuContent) {

        TextView newest = new RoundedView(context);
        newest.setText("最新排序");
        newest.setTextColor(-10078426);
        newest.setTextSize(11f);
        newest.setGravity(Gravity.CENTER);
        newest.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);

        int pv = Dimens.menuPaddingVertical;
        int ph = Dimens.menuPaddingHorizontal;
        newest.setPadding(ph, pv, ph, pv);

        newest.setOnClickListener(view -> onNewestClick(view));
        menuContent.addView(newest, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        View sep = new View(context);
        sep.setBackgroundColor(0xFFEEEEEE);

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.dividerHeight);
        // Raw pixel margins keep the divider short of the menu's edges.
        lp5.leftMargin = 20;
        lp5.rightMargin = 20;

        menuContent.addView(sep, lp5);

        TextView hottest = new RoundedView(context);
        hottest.setText("最热排序");
        hottest.setTextColor(-10078426);
        hottest.setTextSize(11f);
        hottest.setGravity(Gravity.CENTER);
        hottest.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);

        hottest.setPadding(ph, pv, ph, pv);
        hottest.setOnClickListener(view -> onHottestClick(view));
        menuContent.addView(hottest, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The popup is created once. Outside-touchable plus focusable lets a tap outside close it. An
     * empty BitmapDrawable draws nothing, so only popupContent's rounded background shows.
     */
    private void showSortMenu(Context context) {

        if (sortPopup == null) {
            sortPopup = new PopupWindow(context);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setFocusable(true);

            Drawable transparent = new BitmapDrawable();
            sortPopup.setBackgroundDrawable(transparent);
        }

        sortPopup.setContentView(popupContent);
        // Drops the popup 20 raw pixels below the sort button.
        sortPopup.showAsDropDown(sortButton, 0, 20);
        sortButton.setSelected(true);
    }

    /**
     * Records the action after the children have handled the event. getAction is the raw value, so
     * pointer events also carry pointer index bits.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean resultValue = super.dispatchTouchEvent(event);
        lastAction = event.getAction(); // 记录触摸事件的动作
        return resultValue;
    }

    public int getActionValue() {
        return lastAction;
    }

    /**
     * Scrolling happens only when a listener is set, so without one a tab click neither forwards
     * nor scrolls.
     */
    @Override
    public void onItemClick(View view, int position, EntityCategoryBean info) {

        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, info);

            scrollToTab(position);
        }
    }

    /**
     * Resets the scroll to the start before selecting. The item listener is not notified, so
     * callers must refresh content themselves.
     */
    public void selectTab(int position) {
        if (tabScroll != null) {
            tabScroll.scrollTo(0, 0);
        }

        if (tabLayout != null) {
            tabLayout.setSelectView(position);
        }
    }

    public void setOnItemClickListener(ItemClickListener<EntityCategoryBean> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the sort type from whichever popup option is picked.
     */
    public void setSortAction(SortChangeListener listener) {
        this.sortListener = listener;
    }
}
