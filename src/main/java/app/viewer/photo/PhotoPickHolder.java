/*
 * Configures a PhotoGridItemView for a photo picker grid. Chained setters store camera support, a
 * selection block and a PhotoView choice model, and bind pushes all three into the item view
 * before handing it the PhotoBean.
 */
package app.viewer.photo;

import android.view.View;

import com.ralrivia.tool.bean.community.PhotoBean;

import photo.picker.widget.PhotoGridItemView;
import app.photo.PhotoView;
import app.ui.base.BaseViewHolder;

public class PhotoPickHolder extends BaseViewHolder<PhotoBean, PhotoGridItemView> {
    /**
     * Defaults: camera supported, selection allowed, no choice model.
     */
    private boolean supportCamera = true;
    private boolean forbidSelect = false;
    private PhotoView choicePhotoModel;

    public PhotoPickHolder(View itemView) {
        super(itemView);
    }

    public PhotoPickHolder setSupportCamera(boolean supportCamera) {
        this.supportCamera = supportCamera;
        return this;
    }

    public PhotoPickHolder setForbidSelect(boolean forbidSelect) {
        this.forbidSelect = forbidSelect;
        return this;
    }

    public PhotoPickHolder setChoicePhotoModel(PhotoView choicePhotoModel) {
        this.choicePhotoModel = choicePhotoModel;
        return this;
    }

    @Override
    public void bind(PhotoBean model, int position) {
        super.bind(model, position);
        // Setters only store values, so a change shows once the holder is bound again.
        view.setSupportCamera(supportCamera);
        view.setForbidSelect(forbidSelect);
        view.setChoicePhotoModel(choicePhotoModel);
        view.bind(model, position);
    }
}
