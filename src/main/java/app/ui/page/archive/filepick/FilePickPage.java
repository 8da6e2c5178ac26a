/*
 * Lets the user pick files from a list and submit them. A bold hint, a weighted FileListView and a
 * bottom bar with a select-all toggle and a submit button are stacked in that order. Submit
 * gathers the paths of selected beans and passes them to presenter.zipFiles, or shows a dialog
 * when nothing is selected. onFilesPicked forwards the count and path to the listener set through
 * create or setListener, then fires closeClickListener. The page and its list each create their
 * own FileExportPage.
 */
package app.ui.page.archive.filepick;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.tool.bean.archive.FileBean;
import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.ui.catalog.TitledPage;
import app.ui.export.FileExportPage;
import app.ui.widget.FrameContainer;
import ui.widget.TextDirectionView;
import app.dialog.MessageDialog;
import app.resource.ColorPalette;
import app.resource.DrawableCache;
import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.resource.StringResources;
import app.resource.ThemeColors;
import app.util.DensityUtil;
import app.storage.StorageDocument;

import java.util.ArrayList;

public class FilePickPage extends TitledPage<FileExportPage> implements app.filelist.FileListView {
    private app.filelist.FileListView listener;
    private FileListView fileList;

    public FilePickPage(Context context) {
        super(context);
        // Clears the parent's showCloseButton flag; closeClickListener is fired from
        // onFilesPicked.
        showCloseButton = false;
    }

    private void addBottomBar(Context context, LinearLayout parentLayout) {
        FrameLayout bottomBar = new FrameContainer(context);
        bottomBar.setPadding(0, Dimens.barPaddingVertical, 0, Dimens.barPaddingVertical);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.bottomMargin = Dimens.barBottomMargin;
        parentLayout.addView(bottomBar, barParams);

        TextView selectAll = new TextDirectionView(context);
        selectAll.setGravity(Gravity.CENTER);
        selectAll.setTextColor(0xFFD5937B);
        // Starts with the unselected icon, matching the view's initial unselected state.
        selectAll.setCompoundDrawablesWithIntrinsicBounds(DrawableCache.getInstance().getSelectUnIcon(),
                null, null, null);

        // 设置Drawable与文字的内边距
        selectAll.setCompoundDrawablePadding(
                DensityUtil.getInstance().dp2px(7) // dp转换为像素
        );

        selectAll.setText(StringResources.getInstance().getStrings().mTextSelectAll);
        selectAll.setTextSize(13);
        // This ColorStateList replaces the plain colour set above, so the label colour follows the
        // view's selected state as toggleSelectAll flips it.
        selectAll.setTextColor(new ColorStateList(
                ThemeColors.selectedStates, // 不同的状态下的颜色设置
                new int[]{0xffffffff, 0xFFD5937B}));
        selectAll.setOnClickListener(v -> {
            toggleSelectAll(selectAll, v);
        });
        // 8388627 is START with CENTER_VERTICAL, pinning select-all to the start edge. The submit
        // button uses 8388629, END with CENTER_VERTICAL.
        bottomBar.addView(
                selectAll, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 8388627));

        TextView submitBtn = new TextDirectionView(context);
        submitBtn.setText(StringResources.getInstance().getStrings().mTextConfirmSubmit);
        submitBtn.setGravity(Gravity.CENTER);
        submitBtn.setTextColor(0xffffffff);
        submitBtn.setTextSize(13);
        submitBtn.setPadding(
                Dimens.buttonPaddingHorizontal,
                Dimens.buttonPaddingVertical,
                Dimens.buttonPaddingHorizontal,
                Dimens.buttonPaddingVertical);
        submitBtn.setBackgroundDrawable(new RippleDrawable(ColorPalette.rippleColor, new RoundedDrawable(0xFFF57E50).withCorners(true), null));
        submitBtn.setOnClickListener(v -> submitSelected(v));
        bottomBar.addView(submitBtn, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 8388629));
    }

    private void addFileList(Context context, LinearLayout rootLayout) {
        fileList = new FileListView(context);
        // Weight 1 lets the list take the height left over after the hint and the bottom bar.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        weight.weight = 1.0f;
        rootLayout.addView(fileList, weight);
    }

    private void addHintText(Context context, LinearLayout rootLayout) {
        TextView tipTv = new TextDirectionView(context);
        tipTv.setTextSize(13);
        tipTv.setTextColor(0xffffffff);
        tipTv.setTypeface(null, Typeface.BOLD);
        String text = StringResources.getInstance().getStrings().mTextChooseFileInfo;
        tipTv.setText(text);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rootLayout.addView(tipTv, tipParams);
    }

    @Override
    public void addContent(Context context, LinearLayout container) {
        super.addContent(context, container);
        // Vertical orientation makes the three children stack top to bottom in the order they are
        // added.
        container.setOrientation(LinearLayout.VERTICAL);
        addHintText(context, container);
        addFileList(context, container);
        addBottomBar(context, container);
    }

    private void toggleSelectAll(TextView tv, View v) {
        // v is the select-all label itself, so its own selected flag holds the toggle state. Each
        // tap flips it, swaps the icon and applies the same flag to every bean.
        v.setSelected(!v.isSelected());
        tv.setCompoundDrawablesWithIntrinsicBounds(v.isSelected() ?
                        DrawableCache.getInstance().getSelectNormalIcon() :
                        DrawableCache.getInstance().getSelectUnIcon(),
                null,
                null,
                null);
        fileList.setAllSelected(v.isSelected());
    }

    private void submitSelected(View v) {
        // Keeps paths in list order, and only for beans whose selected flag is set.
        final ArrayList<String> filePaths = new ArrayList<>();
        for (FileBean bean : fileList.getBeans()) {
            if (bean.isSelected()) {
                filePaths.add(bean.getFilePath());
                // Each path is parsed as a Uri, so it must be a URI string for
                // StorageDocument.fromSingle.
                StorageDocument documentFile = StorageDocument.fromSingle(context, Uri.parse(bean.getFilePath()));
                // Prints each selected file's StorageDocument description to standard output.
                System.out.println(documentFile.describe());
            }
        }
        // With no selection, a cancelable dialog with a single button asks for at least one file,
        // and nothing is submitted.
        if (filePaths.isEmpty()) {
            MessageDialog md = new MessageDialog(context);
            md.setTitle(StringResources.getInstance().getStrings().mTextDlgTitle);
            md.setPositiveText(StringResources.getInstance().getStrings().mTextSure);
            md.setCancelable(true);
            md.hideNegativeButton();
            md.setMessage("请至少选择一个模组文件！");
            md.show();
            return;
        }
        // Uses the page's own presenter, not the one created by the list.
        presenter.zipFiles(filePaths);
    }

    @Override
    public FileExportPage createPresenter() {
        return new FileExportPage();
    }

    public static FilePickPage create(Context context, app.filelist.FileListView listener) {
        // For example, create(ctx, null) gives a page whose onFilesPicked only fires
        // closeClickListener.
        return new FilePickPage(context)
                .setListener(listener);
    }

    public FilePickPage setListener(app.filelist.FileListView listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onFilesPicked(int count, String path) {
        // The listener is called first, so it gets the count and path before closeClickListener
        // runs.
        if (null != listener) {
            listener.onFilesPicked(count, path);
        }
        if (null != closeClickListener) {
            closeClickListener.onClick(this);
        }
    }

    @Override
    public String getTitle() {
        return StringResources.getInstance().getStrings().mTextChooseFile;
    }

    @Override
    public void onLoadFailure(ResponseBean<ArrayDataBean<FileBean>> bean) {
    }

    @Override
    public void onLoadSuccess(ResponseBean<ArrayDataBean<FileBean>> bean) {
    }

    @Override
    public void onLoadMore(ResponseBean<ArrayDataBean<FileBean>> bean, boolean refresh) {
    }

    @Override
    public void onRequestStart() {
    }
}
