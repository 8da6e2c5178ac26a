/*
 * Shows file beans in a linear list card. Each row is a RoundedView bound by FileViewHolder, and
 * shouldDrawDivider lets the full-width divider be drawn at every position. Loading starts in the
 * constructor, with data supplied by the list's own FileExportPage presenter. Selection is stored
 * on each FileBean, and setAllSelected changes it for all of them at once.
 */
package app.ui.page.archive.filepick;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.bean.archive.FileBean;

import app.ui.archive.list.BaseListCard;
import app.ui.archive.list.LinearListCard;
import app.ui.base.BaseViewHolder;
import app.ui.base.decoration.ItemDecorationAdapter;
import app.ui.export.FileExportPage;
import app.viewer.file.FileViewHolder;
import ui.widget.RoundedView;

import java.util.List;

public class FileListView extends LinearListCard<FileExportPage, FileBean> implements app.filelist.FileListView {
    public FileListView(Context context) {
        super(context);
        // lazyLoad runs as soon as the view is constructed, before any parent adds it.
        lazyLoad();
    }

    @Override
    public FileExportPage createPresenter() {
        return new FileExportPage();
    }

    @Override
    public ItemDecorationAdapter getItemDecorationAdapter() {
        return new BaseListCard.FullDividerAdapter();
    }

    @Override
    public BaseViewHolder createHolder(View container, int type) {
        return new FileViewHolder(container);
    }

    @Override
    public View createItemView(Context context, int type) {
        final RoundedView roundedView = new RoundedView(context);
        return roundedView;
    }

    public void setAllSelected(boolean selected) {
        try {
            // Every bean gets the same flag, and a single notifyDataSetChanged then redraws all
            // rows. Any exception is rethrown wrapped in a RuntimeException.
            for (FileBean bean : dataList) {
                bean.setSelected(selected);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onFilesPicked(int count, String path) {
    }

    @Override
    public boolean shouldDrawDivider(int position, RecyclerView parent) {
        return true;
    }

    /**
     * Returns dataList itself, so callers read the live selection flags.
     */
    public List<FileBean> getBeans() {
        return dataList;
    }
}
