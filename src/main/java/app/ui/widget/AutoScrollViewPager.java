/*
 * A ViewPager that advances one page every scrollInterval milliseconds by posting scrollTask on
 * the handler given to setHandler. onDetach starts the cycle and onAttach stops it. With carousel
 * on, a touch down stops the cycle and a touch up or cancel restarts it, so pages hold still under
 * the finger. onMeasure can lock the pager to an aspect ratio, and page changes swallow
 * exceptions.
 */
package app.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.dialog2.ContextWrapperUtil;
import app.util.ThreadUtil;
import app.view.ContextLifecycleListener;

public class AutoScrollViewPager extends ViewPager implements ContextLifecycleListener {
    /**
     * Static, so one interval is shared by every instance.
     */
    public static long scrollInterval = 3000L;
    private Handler scrollHandler;
    /**
     * Both must be positive for onMeasure to apply the ratio; -1 leaves measuring to the pager.
     */
    public int aspectHeight = -1, aspectWidth = -1;
    private boolean autoScrolling = false;
    /**
     * It reposts itself on every run, including runs that clear autoScrolling because there is at
     * most one page view.
     */
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrolling && getChildCount() > 1) {
                // ViewPager clamps the index to the last adapter item, so at the end the pager
                // stays put.
                setCurrentItem(getCurrentItem() + 1);
            } else {
                autoScrolling = false;
            }
            ThreadUtil.postDelayed(scrollHandler, scrollTask, scrollInterval);
        }
    };

    public boolean carousel = false;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttach(Context context) {
        ThreadUtil.removeAll(scrollHandler);
        autoScrolling = false;
    }

    @Override
    public void onDetach(Context context) {
        // Goes through onAttach first so the handler is cleared before the new tick is posted.
        onAttach(context);
        autoScrolling = true;
        ThreadUtil.postDelayed(scrollHandler, scrollTask, scrollInterval);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ticks are cleared only when the context is destroyed; a plain detach leaves the cycle
        // running.
        if (ContextWrapperUtil.isDestroyed(getContext())) {
            ThreadUtil.removeAll(scrollHandler);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int calculatedWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int calculatedHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int calculatedHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Derive the non-exact dimension from the exact one using the aspect values
        if (aspectWidth > 0 && aspectHeight > 0 && (calculatedWidthMode == MeasureSpec.EXACTLY || calculatedHeightMode == MeasureSpec.EXACTLY)) {
            // A fixed width wins when both sides are exact: width 1080 with aspect 16:9 gives
            // height 1080*9/16 = 607 after integer division.
            if (calculatedWidthMode == MeasureSpec.EXACTLY) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedWidthSize * aspectHeight / aspectWidth, MeasureSpec.EXACTLY);
            } else if (calculatedHeightMode == MeasureSpec.EXACTLY) {
                // Height 400 with aspect 16:9 gives width 400*16/9 = 711.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedHeightSize * aspectWidth / aspectHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (carousel) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onAttach(ContextWrapperUtil.getActivity(getContext()));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onDetach(ContextWrapperUtil.getActivity(getContext()));
                        break;
                }
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            // A failure inside the pager is treated as not intercepting.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (carousel) {
                // Stops parents from taking over the gesture, so drags stay with the pager.
                getParent().requestDisallowInterceptTouchEvent(true);
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onAttach(ContextWrapperUtil.getActivity(getContext()));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onDetach(ContextWrapperUtil.getActivity(getContext()));
                        break;
                }
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setCarousel(boolean carousel) {
        this.carousel = carousel;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        } catch (Exception ignored) {
        }
    }

    public void setHandler(Handler scrollHandler) {
        this.scrollHandler = scrollHandler;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception ignored) {
        }
    }
}
