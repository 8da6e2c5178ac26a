/*
 * Builds a search page on top of CategoryPage, with a title bar, a search field in the top section
 * and a product grid in the bottom section. As the user types, the inherited keyword follows the
 * field's text. An editor action with non-empty text resets the shared category to the "全部" entry
 * (ids -2), selects tab index 1, sets sortOrder to "new", syncs the category list's sort label and
 * tab, then calls refreshGrid(). Clearing the field also calls refreshGrid(). The constructor is
 * private, so instances come from newInstance.
 */
package app.search.header;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.activity.SimpleTextWatcher;
import app.config2.ConfigManager;
import app.ui.catalog.CategoryPage;
import app.ui.widget.FrameContainer;
import ui.widget.IconLabelView;
import ui.widget.LoginButton;
import ui.widget.RoundedView;
import ui.widget.SearchField;
import app.util.DensityUtil;
import app.util.EventLogger;
import app.util.KeyboardUtils;

/**
 * 搜索列表页
 */
public class SearchHeader extends CategoryPage {
    /**
     * Assigned in initTitleBar to the view LoginButton.createAndAdd returns, so it stays null
     * until addContent runs.
     */
    public RoundedView toolbar;
    public TextView titleView;

    private static final String TAG = SearchHeader.class.getSimpleName();

    private SearchHeader(Context context) {
        super(context);

        // ViewGroups skip onDraw by default; clearing this flag lets this page draw itself.
        setWillNotDraw(false);
    }

    @Override
    public void addBottomSection(Context context, LinearLayout content) {
        int requestMode = 0;
        addProductGrid(context, content, requestMode);
    }

    @Override
    public void addTopSection(Context context, LinearLayout content) {
        SearchField searchField = new SearchField(context);
        // Copies every text change into keyword, so it matches the field even if search is never
        // pressed.
        searchField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                keyword = s.toString();
            }
        });
        // The returned boolean tells the input method whether the action was consumed.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            return onEditorAction(searchField, v, actionId, event);
        });
        searchField.setOnSearchClearAction(() -> {
            refreshGrid();
        });
        // Fixed 31dp height, full width and zero weight.
        LinearLayout.LayoutParams searchLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.getInstance().dp(31), 0);
        content.addView(searchField, searchLp);
    }

    @Override
    public void addContent(Context context, LinearLayout content) {
        // The title bar is added to contentContainer before initSections runs, so it comes first
        // in that container.
        initTitleBar(context);
        initSections(context);
    }

    private void initTitleBar(Context context) {
        FrameContainer titleBar = new FrameContainer(context);
        int height = DensityUtil.getInstance().dp(23);
        contentContainer.addView(titleBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        toolbar = LoginButton.createAndAdd(context, titleBar);

        titleView = new IconLabelView(context);
        titleView.setText(ConfigManager.getInstance().getConfig().toolName);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTypeface(null, Typeface.BOLD);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        titleBar.addView(titleView, titleLp);
    }

    /**
     * Always hides the keyboard first. With empty text it changes no state and only reports
     * whether the action was a search: a search action on "" returns true, but nothing is
     * refreshed.
     */
    private boolean onEditorAction(SearchField searchForm, TextView v, int actionId, KeyEvent event) {
        KeyboardUtils.getInstance().hideKeyboard(v);

        String keyword = searchForm.getText().toString();

        boolean empty = TextUtils.isEmpty(keyword);
        if (empty) {
            return EditorInfo.IME_ACTION_SEARCH == actionId;
        }

        this.keyword = keyword;
        // An existing category object is changed in place rather than replaced, so any other
        // holder of that reference sees the new values.
        if (category == null) {
            category = new EntityCategoryBean();
        }
        // These values match the entry SortBar.loadCategories inserts at index 1, which is why
        // categoryIndex is set to 1 below.
        category.categoryName = "全部";
        category.categoryId = -2;
        category.commonCategoryId = -2;

        categoryIndex = 1;
        EventLogger.log("搜索");
        // "new" is the same string SortBar reports for its newest option, and the label set below
        // matches it.
        sortOrder = "new";

        // Without a category list the state is still reset and the grid still refreshes; only the
        // label and tab selection are skipped.
        if (categoryList != null) {
            categoryList.sortButton.setText("最新排序");
            categoryList.selectTab(categoryIndex);
        }
        refreshGrid();

        // Other action ids still run the search but return false.
        return EditorInfo.IME_ACTION_SEARCH == actionId;
    }

    public static SearchHeader newInstance(Context context) {
        SearchHeader header = new SearchHeader(context);
        return header;
    }
}
