/*
 * Builds a row of tappable text labels, one per category bean, and tracks which are chosen through
 * each child view's selected flag. setItems rebuilds the children and a parallel list of beans in
 * the same order, so child i always stands for items.get(i). getCheckedCategoryBeans relies on
 * that order to turn selected children back into beans. A click runs the caller's handler first,
 * then either toggles the label and its leading icon or, when the cap would be exceeded, shows a
 * toast and leaves the label unchanged.
 */
package ui.filter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.Dimens;
import app.resource.DrawableCache;
import app.resource.StringResources;
import app.resource.ThemeColors;

import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.util.DensityUtil;
import app.util.ToastUtil;

import ui.widget.TextDirectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多选的分类标签容器，每次点击条目都会先执行 handler
 */
public class CategoryFilterView extends ItemContainer {


    /**
     * Beans in child order; cleared and refilled together with the children in setItems, so
     * indexes stay aligned.
     */
    private List<EntityCategoryBean> items = new ArrayList<>();

    public CategoryFilterView(Context context) {
        super(context);
    }

    /**
     * 单击元素回调的方法
     */
    private void toggleItem(Runnable handler, int max, TextView tv, View item) {
        handler.run();
        // 如果当前视图没有被选中，并且总共选中的数量（加上即将要选中的）已经超过了最大值，则不能选择
        if (!item.isSelected() && getCheckedCategoryBeans().size() + 1 > max) {
            ToastUtil.getInstance().show(String.format(StringResources.getInstance().getStrings().mMostChoose, max));
        } else {
            item.setSelected(!item.isSelected());
            tv.setCompoundDrawablesWithIntrinsicBounds(item.isSelected() ? DrawableCache.getInstance().getArchiveDeleteSelectedIcon() : DrawableCache.getInstance().getArchiveDeleteNormalIcon(), null, null, null);
        }
    }


    public void setItems(List<EntityCategoryBean> allItems, int max, Runnable handler) {
        removeAllViews();
        items.clear();
        items.addAll(allItems);
        for (EntityCategoryBean item : allItems) {
            TextView childView = new TextDirectionView(getContext());
            childView.setSingleLine();
            childView.setEllipsize(TextUtils.TruncateAt.END);
            childView.setCompoundDrawablesWithIntrinsicBounds(DrawableCache.getInstance().getArchiveDeleteNormalIcon(), null, null, null);
            childView.setCompoundDrawablePadding(DensityUtil.getInstance().dp(7));
            childView.setText(item.categoryName);
            childView.setTextSize(12);
            childView.setTextColor(new ColorStateList(ThemeColors.selectedStates, new int[]{-1, -2780293}));
            // max and handler are captured for every label, so all labels share the limit passed
            // to this call.
            childView.setOnClickListener(v -> toggleItem(handler, max, childView, v));
            childView.setPadding(0, 0, Dimens.itemEndPadding, 0);
            addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 返回所有选中的分类数据
     */
    public List<EntityCategoryBean> getCheckedCategoryBeans() {
        List<EntityCategoryBean> list = new ArrayList<>();
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View view = getChildAt(i);
            if (view.isSelected()) {
                list.add(items.get(i));
            }
        }
        return list;
    }


    @Override
    public int getChildId() {
        return 0;
    }
}
