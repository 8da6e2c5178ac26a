/*
 * View contract for a photo list. It shows a page of PhotoBean items with the page and total page
 * numbers, shows a loading state, and reports selection changes by position.
 */
package app.photo;

import com.ralrivia.tool.bean.community.PhotoBean;

import java.util.List;

import app.model.base.BaseModel;

public interface PhotoListView extends BaseModel {


    /**
     * 显示图片列表
     */
    void showPhotoList(List<PhotoBean> photoBeanList, int page, int totalPage, boolean reload);

    /**
     * 显示加载状态
     */
    void showLoading();

    void onPhotoStatusChanged(int position, boolean selected);
}
