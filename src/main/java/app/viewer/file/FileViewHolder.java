/*
 * Binds a FileBean to a RoundedView row as a one-line, end-ellipsized name with a leading icon
 * chosen by the bean's selected flag. Clicking the row flips that flag on the bean and updates the
 * view's selected state and icon together. The selection therefore lives in the model, so a rebind
 * of the same bean redraws it as it was left.
 */
package app.viewer.file;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.ralrivia.tool.bean.archive.FileBean;

import app.resource.DrawableCache;
import app.resource.Dimens;
import app.resource.ThemeColors;
import app.ui.base.BaseViewHolder;
import ui.widget.RoundedView;

public class FileViewHolder extends BaseViewHolder<FileBean, RoundedView> {
    public FileViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(FileBean model, int position) {
        super.bind(model, position);
        view.setPadding(0, Dimens.paddingTop, 0, 0);
        Drawable drawable = model.isSelected() ? DrawableCache.getInstance().getArchiveDeleteSelectedIcon() : DrawableCache.getInstance().getArchiveDeleteNormalIcon();
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        view.setCompoundDrawablePadding(Dimens.drawablePadding);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setSingleLine();
        // The two colors pair by index with the state sets in ThemeColors.textStates.
        view.setTextColor(new ColorStateList(ThemeColors.textStates, new int[]{Color.WHITE, -2780293}));
        view.setText(model.getName());
        view.setSelected(model.isSelected());
        // Each bind replaces the listener, so a recycled row toggles the bean it shows now, not an
        // earlier one.
        view.setOnClickListener(v -> toggleSelected(model, v));
    }

    private void toggleSelected(FileBean model, View view) {
        model.setSelected(!model.isSelected());
        // The clicked view is the bound view itself, since bind sets the listener on it.
        view.setSelected(model.isSelected());
        Drawable drawable = model.isSelected() ? DrawableCache.getInstance().getArchiveDeleteSelectedIcon() : DrawableCache.getInstance().getArchiveDeleteNormalIcon();
        this.view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
