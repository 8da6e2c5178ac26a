/*
 * ImageView that drags a floating window through FloatManager and snaps it to an edge on release.
 * Down records the raw pointer and the window origin. Each move adds the pointer delta to that
 * origin, clamps the result on screen and moves the window. Up decides whether the touch was a
 * click and then falls through to the cancel branch, which snaps the window to one of the two
 * nearest edges. Screen size is read once, in the constructor.
 */
package app.ui.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import app.floating.FloatManager;
import app.menu.callback.MoveListener;

/**
 * 可拖拽的悬浮图标视图
 */
public class DraggableImageView extends ImageView
{
    private MoveListener dragListener; // 拖拽事件回调

    private static final String TAG = DraggableImageView.class.getSimpleName();
    /** 按下时的X坐标 */
    private int downX;

    /** 按下时的Y坐标 */
    private int downY;

    /** 屏幕宽度 */
    private int screenWidth;

    /** 屏幕高度 */
    private int screenHeight;

    /** 控件起始左边距 */
    private int startLeft;

    /** 控件起始上边距 */
    private int startTop;

    /**
     * Height of a reserved top band. Positions are worked out in screen coordinates and this value
     * is subtracted before each moveTo; snapping keeps the top at or below it.
     */
    private int topOffset; // 顶部偏移量
    private int touchSlop; // 触摸滑动阈值
    private boolean isClick; // 是否为点击事件
    private boolean touchConsumed; // 触摸事件是否已被处理
    private long pressTime; // 触摸按下时间

    public DraggableImageView(Context context)
    {
        super(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DraggableImageView setTopOffset(int offset)
    {
        this.topOffset = offset;
        return this;
    }

    public DraggableImageView setOnDragListener(MoveListener listener)
    {
        this.dragListener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Raw screen coordinates are used because the view moves with the window, so view-relative
        // coordinates would shift under the finger.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                startLeft = FloatManager.getInstance().getWindowX();
                startTop = FloatManager.getInstance().getWindowY();
                touchConsumed = true;
                isClick = true;
                pressTime = System.currentTimeMillis();
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return touchConsumed;
            case MotionEvent.ACTION_MOVE:
                // 计算移动后的位置
                int left = Math.min(
                        Math.max(startLeft + eventX - downX, 0),
                        screenWidth - getWidth()
                );
                // Example: a startTop of 400, with the pointer down at 500 and now at 560, gives
                // 460, which is then clamped between 0 and screenHeight minus the view height.
                int top = Math.min(
                        Math.max(startTop + eventY - downY, 0),
                        screenHeight - getHeight()
                );
                // 更新位置
                FloatManager.getInstance().moveTo(left, top - topOffset);
                // 通知拖拽事件回调
                if (dragListener != null)
                    dragListener.onMoved();
                // 判断是否为点击事件
                if (isClick)
                {
                    // Once the pointer leaves the slop square, the drag stays a non-click for the
                    // rest of the move phase.
                    isClick = Math.abs(downX - eventX) < touchSlop && Math.abs(downY - eventY) < touchSlop;
                }
                return touchConsumed;
            case MotionEvent.ACTION_UP:
                // Recomputed from scratch, discarding the move-phase result: only a press of at
                // most 150 ms that ends within the slop of the down point counts as a click.
                isClick = System.currentTimeMillis() - pressTime <= 150;
                // 判断是否为点击事件
                if (isClick)
                {
                    isClick = Math.abs(downX - eventX) < touchSlop && Math.abs(downY - eventY) < touchSlop;
                }
                // 点击事件触发onClick方法
                if (isClick)
                    performClick();
                // 继续执行吸附逻辑
            case MotionEvent.ACTION_CANCEL:
                // 计算移动后的位置
                int l = Math.min(
                        Math.max(startLeft + eventX - downX, 0),
                        screenWidth - getWidth()
                );
                int t = Math.min(
                        Math.max(startTop + eventY - downY, topOffset),
                        screenHeight - getHeight()
                );
                // 计算视图中心点相对于屏幕的位置比例
                float f1 = (getWidth() / 2 + l) * 1.0f / screenWidth;
                // Example: a 1080 by 1920 screen, a 100 by 100 view, topOffset 0, l 200 and t 300
                // give f1 = 250/1080 ≈ 0.23 and f2 = 350/1920 ≈ 0.18, the top-left quadrant. Since
                // 200 < 300, l becomes 0 and the icon snaps to the left edge.
                float f2 = (getHeight() / 2 + t) * 1.0f / (screenHeight - topOffset);
                // 根据屏幕区域吸附视图到边缘位置
                if (f1 < 0.5)
                {
                    // In each quadrant only one coordinate changes; the compared distances choose
                    // between the side edge and the top or bottom edge.
                    if (f2 < 0.5)
                    {
                        if (l < t)
                        {
                            l = 0;
                        } else
                        {
                            t = topOffset;
                        }
                    } else
                    {
                        if (l < screenHeight - t)
                        {
                            l = 0;
                        } else
                        {
                            t = screenHeight - getHeight();
                        }
                    }
                } else
                {
                    if (f2 < 0.5)
                    {
                        if (screenWidth - l < t)
                        {
                            l = screenWidth - getWidth();
                        } else
                        {
                            t = topOffset;
                        }
                    } else
                    {
                        if (screenWidth - l < screenHeight - t)
                        {
                            l = screenWidth - getWidth();
                        } else
                        {
                            t = screenHeight - getHeight();
                        }
                    }
                }
                FloatManager.getInstance().moveTo(l, t - topOffset);
                // 通知拖拽事件回调
                if (dragListener != null)
                    dragListener.onMoved();
        }
        // Also reached after up and cancel, and for any other action.
        return false;
    }
}
