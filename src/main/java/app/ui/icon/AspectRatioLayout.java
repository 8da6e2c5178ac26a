/*
 * Forces its measured height to follow the width given by the parent, then crops the picture to
 * fill that box.
 */
package app.ui.icon;

import android.content.Context;
import android.widget.ImageView;

/**
 * A picture whose height follows its width in the ratio x:y.
 */
public class AspectRatioLayout extends ImageView {
    private int ratioX = 1;
    private int ratioY = 1;

    public AspectRatioLayout(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setRatioX(int ratioX) {
        this.ratioX = ratioX;
        // Both ratio setters request a new layout, since they change the measured height.
        requestLayout();
    }

    public void setRatioY(int ratioY) {
        this.ratioY = ratioY;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is width * y / x in integer arithmetic: width 300 at 4:3 gives 225, and at
        // 1:1 the view is square.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * ratioY / ratioX, MeasureSpec.EXACTLY));
    }
}
