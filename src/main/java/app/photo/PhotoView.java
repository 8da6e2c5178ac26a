/*
 * Paged view of PhotoBean items. It is also told when loading starts, when the page position
 * changes and when a photo is removed.
 */
package app.photo;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.model.base.PagedModel;

public interface PhotoView extends PagedModel<PhotoBean> {


    /**
     * 开始加载
     */
    void onPhotoLoadStart();


    void onPageChanged(int position);

    /**
     * 移除了图片
     */
    void onPhotoRemoved(int position);


}
