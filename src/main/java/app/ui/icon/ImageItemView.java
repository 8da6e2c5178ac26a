/*
 * Measures normally first, then, once a picture size is known, replaces the height so the view
 * keeps the picture's proportions at the measured width.
 */
package app.ui.icon;

import android.content.Context;
import android.widget.ImageView;

/**
 * A picture that takes its parent's width and the height of the picture's proportions.
 */
public class ImageItemView extends ImageView {
    private int imageWidth;
    private int imageHeight;

    public ImageItemView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Sizes of 0 or less keep the normal measuring.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0) {
            int width = getMeasuredWidth();
            // The product is done in long so large widths times large heights do not overflow int.
            // Width 1080 with a 4000 by 3000 picture gives 810.
            setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
        }
    }
}
