/*
 * View contract that adds one call to BaseModel: showing the list of selected PhotoBean items.
 */
package app.archivelist;

import com.ralrivia.tool.bean.community.PhotoBean;

import java.util.List;

import app.model.base.BaseModel;

public interface PhotoSelectView extends BaseModel {


    void showSelectedPhotos(List<PhotoBean> photoBeanList);
}
