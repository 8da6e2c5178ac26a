/*
 * No-op FileListView. Every callback ignores its arguments and does nothing, so it can be passed
 * wherever a FileListView is required but no screen needs to react to file picks, page loads or
 * request starts.
 */
package app.filelist;

import com.ralrivia.tool.bean.archive.FileBean;
import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

public class EmptyFileListView implements FileListView {

    @Override
    public void onFilesPicked(int count, String path) {

    }

    @Override
    public void onLoadSuccess(ResponseBean<ArrayDataBean<FileBean>> responseBeanArrayDataBean) {

    }

    @Override
    public void onLoadFailure(ResponseBean<ArrayDataBean<FileBean>> responseBeanArrayDataBean) {

    }

    @Override
    public void onLoadMore(ResponseBean<ArrayDataBean<FileBean>> responseBeanArrayDataBean, boolean b) {

    }

    @Override
    public void onRequestStart() {

    }
}
