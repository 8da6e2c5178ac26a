/*
 * A grid cell that shows either a camera tile or a photo thumbnail with a check toggle in its
 * top-end corner. bind picks the mode from the position and the supportCamera flag, so
 * setSupportCamera and setForbidSelect take effect only from the next bind. Clicks on the camera
 * tile, the check area or the image all report the bound position to the listener set through
 * setChoicePhotoModel, using onPageChanged. Check and image clicks flip the check icon locally
 * before they notify the listener.
 */
package photo.picker.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.photo.PhotoView;
import app.resource.DrawableCache;
import app.resource.Dimens;
import app.resource.StringResources;
import ui.widget.TextDirectionView;
import app.ui.widget.StatusView;
import app.util.DensityUtil;
import app.load.request.ImageRequest;

public class PhotoGridItemView extends FrameLayout {

    private Context context;

    /**
     * Receives onPageChanged(position) for every click; while it is null, clicks only change the
     * check icon.
     */
    private PhotoView choiceListener;
    private LinearLayout checkContainer;
    private ImageView checkIcon;
    private TaggedImageView photoImage;
    private TextView takePhotoText;

    /**
     * With the default true, position 0 is always drawn as the camera tile instead of a photo.
     */
    private boolean supportCamera = true;
    /**
     * When set, photo cells hide the check container, so they show no selection control.
     */
    private boolean forbidSelect = false;

    public PhotoGridItemView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        photoImage = new TaggedImageView(context);
        photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so the check container and the camera text, added later, are drawn over the
        // photo.
        addView(photoImage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        checkContainer = new StatusView(context);
        checkContainer.setPadding(Dimens.MARGIN, Dimens.MARGIN, Dimens.MARGIN, Dimens.MARGIN);
        checkContainer.setGravity(Gravity.CENTER);
        checkIcon = new ImageView(context);
        checkContainer.addView(checkIcon);
        // Gravity.END with no vertical gravity places the check area in the top-end corner.
        addView(checkContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));

        takePhotoText = new TextDirectionView(context);
        takePhotoText.setText(StringResources.getInstance().getStrings().mTextTakePhoto);
        takePhotoText.setTextSize(14);
        takePhotoText.setTextColor(0xff666666);
        // The camera drawable sits above the text, separated by 10dp of padding.
        takePhotoText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableCache.getInstance().getCameraIcon(), null, null);
        takePhotoText.setCompoundDrawablePadding(DensityUtil.getInstance().dp(10f));
        addView(takePhotoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void bind(PhotoBean item, int position) {
        if (supportCamera && position == 0) {
            photoImage.setVisibility(GONE);
            takePhotoText.setVisibility(VISIBLE);
            checkContainer.setVisibility(GONE);
            // The lambda captures this bind's position; each later bind replaces the listener.
            takePhotoText.setOnClickListener(v -> onCameraClick(position, v));
        } else {
            photoImage.setVisibility(VISIBLE);
            takePhotoText.setVisibility(GONE);
            if (forbidSelect) {
                checkContainer.setVisibility(GONE);
            } else {
                // The selected state is reset from item.checked only when selection is allowed;
                // with forbidSelect the icon keeps its earlier state, but it stays hidden.
                checkIcon.setSelected(item.checked);
                checkContainer.setVisibility(VISIBLE);
            }
            // The background follows the selected state: the normal select icon when selected, the
            // unselected icon otherwise.
            checkIcon.setBackgroundDrawable(checkIcon.isSelected() ?
                    DrawableCache.getInstance().getSelectNormalIcon() :
                    DrawableCache.getInstance().getSelectUnIcon());
            new ImageRequest()
                    .with(getContext())
                    .url(item.thumbnail)
                    .into(photoImage)
                    .start();
            checkContainer.setOnClickListener(v -> onCheckClick(position, v));
            photoImage.setOnClickListener(v -> onImageClick(position, v));
        }
    }

    private void onCameraClick(int position, View view) {
        if (choiceListener != null) choiceListener.onPageChanged(position);
    }

    private void onCheckClick(int position, View view) {
        if (null != checkIcon) {
            // Only the view flips here; item.checked is not written, so the model state is left to
            // the listener.
            checkIcon.setSelected(!checkIcon.isSelected());
            checkIcon.setBackgroundDrawable(checkIcon.isSelected() ? DrawableCache.getInstance().getSelectNormalIcon() :
                    DrawableCache.getInstance().getSelectUnIcon());
        }

        if (choiceListener != null) {
            choiceListener.onPageChanged(position);
        }
    }

    /**
     * Same handling as a check click, so tapping anywhere on the photo toggles it.
     */
    private void onImageClick(int position, View view) {
        if (null != checkIcon) {
            checkIcon.setSelected(!checkIcon.isSelected());
            checkIcon.setBackgroundDrawable(checkIcon.isSelected() ?
                    DrawableCache.getInstance().getSelectNormalIcon() :
                    DrawableCache.getInstance().getSelectUnIcon());
        }

        if (choiceListener != null) {
            choiceListener.onPageChanged(position);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is forced to 180/220 of the given width using integer math, for example a
        // width of 330 gives 330*180/220 = 270.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 180 / 220, MeasureSpec.EXACTLY));
    }

    public void setChoicePhotoModel(PhotoView choiceListener) {
        this.choiceListener = choiceListener;
    }

    public void setForbidSelect(boolean forbidSelect) {
        this.forbidSelect = forbidSelect;
    }

    public void setSupportCamera(boolean supportCamera) {
        this.supportCamera = supportCamera;
    }
}
