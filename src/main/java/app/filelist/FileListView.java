package app.filelist;

import com.ralrivia.tool.bean.archive.FileBean;
import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.model.base.PagedModel;

/**
 * 文件列表
 */
public interface FileListView extends PagedModel<FileBean> {


    /**
     * The picked files, as their count and the path of the zip that holds them.
     */
    void onFilesPicked(int count, String path);

    /**
     * These methods are redeclared from PagedModel with FileBean as the element type.
     * onFilesPicked is the only added method.
     */
    @Override
    void onLoadSuccess(ResponseBean<ArrayDataBean<FileBean>> responseBeanArrayDataBean);

    @Override
    void onLoadFailure(ResponseBean<ArrayDataBean<FileBean>> responseBeanArrayDataBean);

    @Override
    void onLoadMore(ResponseBean<ArrayDataBean<FileBean>> responseBeanArrayDataBean, boolean b);

    @Override
    void onRequestStart();
}
