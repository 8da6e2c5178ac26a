/*
 * Dialog that shows a subtitle and a progress value on a DialogLayout. Text and progress are
 * stored in fields so that values set before the content exists are applied in onBindContent; once
 * the view exists, the setters also push new values straight to it.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import app.ui.dialog.BaseDialog;
import app.ui.widget2.DialogLayout;

public class ProgressDialog extends BaseDialog<DialogLayout> {
    private long current;
    private long total;
    private String text;

    public ProgressDialog(Context context) {
        super(context);
        this.fitHeight = false;
    }

    @Override
    public boolean useToolBar() {
        return false;
    }

    @Override
    public DialogLayout createContent() {
        return new DialogLayout(this.context);
    }

    @Override
    public void onBindContent(DialogLayout dialogLayout) {
        dialogLayout.setSubtitle(this.text);
        // updateProgress takes total first. For example, setProgress(30, 100) stores current 30
        // and total 100, and then calls updateProgress(100, 30).
        dialogLayout.updateProgress(this.total, this.current);
    }

    public void setText(String text) {
        this.text = text;
        View view = this.contentView;
        if (view != null) {
            ((DialogLayout) view).setSubtitle(this.text);
        }
    }

    public void setProgress(long current, long total) {
        this.current = current;
        this.total = total;
        View view = this.contentView;
        if (view != null) {
            ((DialogLayout) view).updateProgress(this.total, this.current);
        }
    }
}
