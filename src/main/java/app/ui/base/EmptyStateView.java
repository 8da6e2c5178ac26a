/*
 * TextView that paints a LoadingDrawable spinner and its own text, centring the icon, gap and
 * first text line as one group. The spinner animates only while the view is visible and neither
 * the failure nor the empty state is set. updateLoading recomputes this after visibility, attach
 * and state changes, and detaching stops it. The failure state shows a fixed message and makes the
 * view clickable; the empty state shows a given string resource.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.resource.StringResources;
import app.util.DensityUtil;

/**
 * 空状态视图：支持加载中、加载失败、空列表、正常内容四种状态的视图
 * 可显示加载动画、提示文字
 */
public class EmptyStateView extends TextView
{
    // 是否显示失败视图
    private boolean loadFailed;
    // 图标与文字的间距
    private int gap;
    // 绘制文字偏移量
    private PointF offset;
    // 是否显示空列表视图
    private boolean showNone;
    /**
     * Spinner side length in pixels, converted once from 25dp.
     */
    private int iconSize = 0; // 动画尺寸
    private LoadingDrawable loader = null; // 动画绘制对象

    public EmptyStateView(Context context)
    {
        super(context);
        init();
    }

    public EmptyStateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setTextColor(0xFFFFFFFF);
        // 默认动画尺寸
        iconSize = DensityUtil.getInstance().dp2px(25.0F);
        gap = DensityUtil.getInstance().dp2px(10.0F);
        loader = new LoadingDrawable();
        // Registers this view as the drawable's callback, so its redraw requests arrive in
        // invalidateDrawable below.
        loader.setCallback(this);
        loader.setSize(iconSize);
        // 启动动画效果
        loader.setAnimating(true);
    }

    public boolean isNone()
    {
        return showNone;
    }

    /**
     * 更新加载视图的状态和绘制动画
     */
    public void updateLoading()
    {
        if (loader != null)
        {
            loader.setAnimating(getVisibility() == View.VISIBLE && !loadFailed && !showNone);
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable)
    {
        super.invalidateDrawable(drawable);
        // The base method redraws only for drawables the view owns, such as its background. The
        // loader is not one of them, so invalidate() is needed for each animation frame.
        invalidate();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        updateLoading();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // 停止动画效果
        if (loader != null)
        {
            loader.setAnimating(false);
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        boolean hasIcon = false;
        // Example: a width of 300, a first line of 100, an icon of 50 and a gap of 20 give left =
        // (300 - 100 - 50 - 20) / 2 = 65. The icon spans 65 to 115, the text starts at 135 and the
        // group ends at 235, leaving 65 on each side.
        if (loader != null && loader.isRunning()) // 绘制动画
        {
            hasIcon = true;
            // 计算动画绘制位置
            int left = (int) ((getWidth() - getLayout().getLineWidth(0) - iconSize - gap) / 2);
            int top = (getHeight() - iconSize) / 2;
            // 设置绘制区域并绘制
            loader.setBounds(left, top, left + iconSize, top + iconSize);
            loader.draw(canvas);
        }
        if (getLayout() != null) // 绘制文字
        {
            canvas.save();
            // 设置绘制位置
            if (offset == null)
                offset = new PointF();
            // A zero coordinate means not yet computed; setText resets only x, so y keeps its
            // first value. With the icon shown, the text starts one gap right of the icon's
            // bounds.
            if (offset.x == 0)
                offset.x = hasIcon
                        ? loader.getBounds().right + gap
                        : (getWidth() - getLayout().getLineWidth(0)) / 2;
            if (offset.y == 0)
                offset.y = (getHeight() - getLayout().getHeight()) / 2;

            // 平移画布
            canvas.translate(offset.x, offset.y);
            // 绘制文字
            getLayout().draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 设置加载失败状态
     */
    public void setShowLoadFail(boolean isShow)
    {
        loadFailed = isShow;
        // The two states exclude each other, so updateLoading sees only the failure flag here.
        showNone = false;
        setClickable(isShow); // 失败时允许点击
        if (loadFailed)
        {
            // 失败时显示错误信息
            setText(StringResources.getInstance().getStrings().mTextLoadingDataFail);
        } else
        {
            setText("");
        }
        updateLoading();
    }

    /**
     * 设置空列表提示
     */
    public void setShowNone(int stringId)
    {
        showNone = true;
        setClickable(true);
        updateLoading();
        setText(stringId);
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        // 重置文字的绘制位置
        if (offset != null)
            offset.x = 0;
        // Clearing x makes the next draw re-centre the new text; setText(int) in setShowNone also
        // reaches this method through TextView.
        super.setText(text, type);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        updateLoading();
    }
}
