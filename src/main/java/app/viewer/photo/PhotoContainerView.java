/*
 * Holds a single ImageItemView, exposed through the public photoView field, inside a frame, with
 * its bottom margin taken from Dimens.
 */
package app.viewer.photo;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.resource.Dimens;
import app.ui.icon.ImageItemView;

public class PhotoContainerView extends FrameLayout {
    public ImageItemView photoView;

    public PhotoContainerView(@NonNull Context context) {
        super(context);
        // Layouts skip onDraw by default; clearing this flag makes the frame draw itself.
        setWillNotDraw(false);
        initView(context);
    }

    private void initView(Context context) {
        photoView = new ImageItemView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 17.0F);
        layoutParams.bottomMargin = Dimens.bottomMargin;
        addView(photoView, layoutParams);
    }
}
