/*
 * Dialog that shows a FilePickPage built from a FileListView. The page's action button and its
 * close control both just dismiss the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import app.filelist.FileListView;
import app.ui.dialog.BaseDialog;
import app.ui.page.archive.filepick.FilePickPage;

public class ArchiveSummaryDialog extends BaseDialog<FilePickPage> {
    private FileListView archive;

    public ArchiveSummaryDialog(Context context) {
        super(context);
    }

    @Override
    public FilePickPage createContent() {
        return FilePickPage.create(context, archive);
    }

    @Override
    public void onBindContent(FilePickPage content) {
        content.actionButton.setOnClickListener(view -> onOkClick(view));
        content.setCloseClickListener(view -> onCloseClick(view));
    }

    private void onOkClick(View view) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The stored view is read only by createContent, so it must be set before the page is built.
     */
    public ArchiveSummaryDialog setArchive(FileListView archive) {
        this.archive = archive;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View content = this.contentView;
        if (content != null) {
            ((FilePickPage) content).onDestroy();
        }
    }

}
