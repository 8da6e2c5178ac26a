/*
 * Turns raw touch events into moves of the floating window that FloatManager manages. On
 * ACTION_DOWN it records the window position and the raw finger position. On each move it adds the
 * finger's displacement to that start, clamps the result to the screen, calls moveTo and notifies
 * the MoveListener. onInterceptTouch decides when a parent takes over a gesture, while onTouch
 * does the moving and turns a short, still press into performClick.
 */
package app.menu.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.floating.FloatManager;
import app.menu.callback.MoveListener;

/**
 * 可拖动view的工具类
 */
public class DragTouchHelper {
    private static final String TAG = "g";

    private View target;

    /**
     * 是否正在拖动
     */
    private boolean dragging;
    /**
     * 手指按下时的initialX，initialY以及被拖动View的左上角leftTop
     */
    private float downX, downY, startLeft, startTop;
    /**
     * 手指没动，按下动作
     */
    private boolean clicked;
    /**
     * 手指按下时的System.currentTimeMillis()
     */
    private long downTime;
    /**
     * 屏幕的宽、高
     */
    private int screenWidth, screenHeight;
    /**
     * 手指滑动超过touchSlop，处理拖动事件
     */
    private int touchSlop;
    /**
     * 坐标偏移值
     */
    private int topOffset;

    /**
     * 该类是否可用
     */
    private boolean enabled = true;

    private MoveListener moveListener;

    public DragTouchHelper(Context context, View target) {
        this.target = target;
        // Screen size is read once here and bounds every later clamp.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @param event view的onInterceptTouchEvent
     * @return 是否拦截事件不向下处理
     */
    public boolean onInterceptTouch(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startLeft = FloatManager.getInstance().getWindowX();
                startTop = FloatManager.getInstance().getWindowY();
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // 已处于拖动状态并移动就中断事件分发
                    return true;
                }

                float x = event.getRawX();
                float y = event.getRawY();
                int offsetX = (int) Math.abs(x - downX);
                int offsetY = (int) Math.abs(y - downY);
                // Either axis on its own past the slop starts a drag: with a 24 px slop, a 30 px
                // sideways move sets dragging even with no vertical motion.
                if (offsetY > touchSlop || offsetX > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }

        // ACTION_DOWN and small moves return false, so the children still get the gesture.
        return dragging;
    }

    /**
     * @param event view的onTouch()
     * @return 是否消费这个事件
     */
    public boolean onTouch(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        int action = event.getAction();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int targetWidth, targetHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startLeft = FloatManager.getInstance().getWindowX();
                startTop = FloatManager.getInstance().getWindowY();
                downX = x;
                downY = y;
                dragging = false;
                clicked = true;
                downTime = System.currentTimeMillis();

                // 手指按下状态监听
                target.setPressed(true);
                target.invalidate();

                return dragging;
            case MotionEvent.ACTION_MOVE:
                targetWidth = target.getWidth();
                targetHeight = target.getHeight();

                // The new left is the start plus the finger displacement, clamped to [0,
                // screenWidth - width]. With startLeft 100, downX 500, x 450 and a 150 px view on
                // a 1080 px screen, left is 50; a drag far left gives 0 and far right gives 930.
                int left = Math.min((int) Math.max(startLeft + x - downX, 0), screenWidth - targetWidth);
                int top = Math.min((int) Math.max(startTop + y - downY, 0), screenHeight - targetHeight);
                // The top offset is subtracted before moving, so the window y is topOffset less
                // than the clamped screen top.
                FloatManager.getInstance().moveTo(left, top - topOffset);
                if (moveListener != null) {
                    moveListener.onMoved();
                }

                if (clicked) {
                    clicked = Math.abs(downX - x) < touchSlop && Math.abs(downY - y) < touchSlop;
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                clicked = System.currentTimeMillis() - downTime <= 150; // 按下至抬起时间总计在150ms内默认为普通点击
                // A click also needs the final point within the slop on both axes: with a 24 px
                // slop, a 120 ms tap that drifted 5 px clicks and one that drifted 30 px does not.
                if (clicked) {
                    clicked = Math.abs(downX - x) < touchSlop && Math.abs(downY - y) < touchSlop;
                    if (clicked) {
                        target.performClick();
                    }
                }
            // ACTION_UP has no break and falls through, so a lifted finger also gets the final
            // clamped position, the move callback and the press reset done here.
            case MotionEvent.ACTION_CANCEL:
                targetWidth = target.getWidth();
                targetHeight = target.getHeight();
                int titleBarHeight = topOffset;

                int newLeft = Math.min((int) Math.max(startLeft + x - downX, 0), screenWidth - targetWidth);
                // Unlike during a move, the final top is clamped to at least topOffset rather than
                // 0, so the y passed to moveTo is at least 0 whenever the view fits on screen.
                int newTop = Math.min((int) Math.max(startTop + y - downY, titleBarHeight), screenHeight - targetHeight);
                FloatManager.getInstance().moveTo(newLeft, newTop - topOffset);
                if (moveListener != null) {
                    moveListener.onMoved();
                }

                // 手指松开状态监听
                target.setPressed(false);
                target.invalidate();
                break;
        }

        return false;
    }

    /**
     * 设置是否可用
     */
    public void setEnabled(boolean enabled) {
        // When false, both entry points return false at once and leave all drag state unchanged.
        this.enabled = enabled;
    }

    /**
     * 设置拖动View的top偏移值
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }
}
