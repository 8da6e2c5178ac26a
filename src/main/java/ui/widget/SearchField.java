/*
 * Search input that swaps a leading search icon for a trailing clear icon while it holds text, and
 * clears the text when that icon area is tapped. afterTextChanged picks the icon, and onLayout
 * measures a clear hit area from the end drawable. onTouchEvent uses that area: a down inside it
 * is consumed so the matching up comes back here, and an up inside it with text present empties
 * the field and calls the OnClearListener.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.activity.SimpleTextWatcher;
import app.resource.Dimens;
import app.resource.DrawableCache;
import app.resource.RoundedDrawable;
import app.resource.StringResources;

import com.ralrivia.tool.application.ToolApplication;

import app.util.DensityUtil;

/**
 * 带清除按钮的搜索输入框
 */
public class SearchField extends EditText {
    private OnClearListener clearListener;
    private boolean clearPressed;
    /**
     * Hit area for the clear action, in view coordinates; recomputed only when a layout finds an
     * end drawable, otherwise the last value stays.
     */
    private RectF clearArea = new RectF();

    public SearchField(Context context) {
        super(context);
        requestFocus();
        setSingleLine();
        setTextSize(12);
        setTextColor(Color.WHITE);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        int padding = Dimens.inputPadding;
        setPadding(padding, 0, padding, 0);
        setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableCache.getInstance().getSearchIcon(), null, null, null);
        setCompoundDrawablePadding(DensityUtil.getInstance().dp(6));
        setHint(StringResources.getInstance().getStrings().searchHint);
        setHintTextColor(Color.WHITE);
        setBackgroundDrawable(new RoundedDrawable(0xFF663726).withRadius(DensityUtil.getInstance().dp(100)));
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setInputType(InputType.TYPE_CLASS_TEXT);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    // Once any edit leaves the field empty no icon shows, so the search icon set
                    // in the constructor does not return.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, DrawableCache.getInstance().getClearIcon(), null);
                }
            }
        });
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable[] drawableGroup = getCompoundDrawablesRelative();
        // Index 2 of the relative drawables is the end slot, where the clear icon is placed.
        if (drawableGroup != null && drawableGroup.length > 2) {
            Drawable rightDrawable = drawableGroup[2];
            if (rightDrawable != null) {
                int layoutWidth = getWidth();
                int layoutHeight = getHeight();
                int drawableWidth = rightDrawable.getIntrinsicWidth();
                if (ToolApplication.mApplication.isDebug()) {
                    // In debug builds an area of the same size is placed at the left edge instead.
                    clearArea.left = 0;
                    clearArea.top = 0;
                    clearArea.right = drawableWidth + layoutHeight;
                    clearArea.bottom = layoutHeight;
                } else {
                    // The area spans the icon width plus one view height, measured from the end.
                    // For a 300px-wide, 40px-high field with a 24px icon it covers x 236 to 300.
                    clearArea.left = layoutWidth - layoutHeight - drawableWidth;
                    clearArea.top = 0;
                    clearArea.right = layoutWidth;
                    clearArea.bottom = layoutHeight;
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (MotionEvent.ACTION_DOWN == action) {
            // A down outside the area falls through to normal editing.
            clearPressed = clearArea.contains(x, y);
            if (clearPressed) {
                //让 ActionUp 自己处理
                return true;
            }
        }
        // The clear fires only if the up also lands inside the area; an up that lands elsewhere is
        // handled as an ordinary touch.
        if (!TextUtils.isEmpty(getText()) && MotionEvent.ACTION_UP == action && clearArea.contains(x, y)) {
            getText().clear();
            if (clearListener != null) {
                clearListener.onClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnSearchClearAction(OnClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
