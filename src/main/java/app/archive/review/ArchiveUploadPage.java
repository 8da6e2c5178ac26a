/*
 * Builds an archive upload form and checks it before handing the entered data to
 * ArchiveUploadPresenter. addContent builds the page: a scrolling column of labelled sections
 * (title, description, category grid, an optional standby section, a photo picker and an optional
 * file picker) above a fixed submit bar. Picked photos and the picked archive path go to the
 * presenter. The presenter calls showSelectedPhotos back to show or hide the photo grid.
 * submitArchive reads the inputs, grids and standby state, stops at the first failed check with a
 * toast, and otherwise passes everything to presenter.submitArchive. isFormEmpty reads the same
 * views to report whether anything has been entered.
 */
package app.archive.review;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralrivia.tool.bean.archive.EntityCategoryBean;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.viewer.photo.PhotoGridAdapter;
import app.filelist.EmptyFileListView;
import app.archivelist.PhotoSelectView;
import app.dialog.ArchiveSummaryDialog;
import app.dialog2.ContextWrapperUtil;
import app.config2.ConfigManager;
import app.activity.PermissionCallback;
import app.activity.ThrottledClickListener;
import app.archive.upload.ArchiveUploadPresenter;
import app.resource.ColorPalette;
import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.resource.StringResources;
import app.nav.NavRouter;
import app.ui.page.PhotoPreviewFragment;
import app.ui.page.PhotoSelectFragment;
import ui.filter.CategoryFilterView;
import ui.filter.ImageGridView;
import app.ui.catalog.TitledPage;
import app.ui.widget.PhotoGridView;
import app.ui.widget.StatusView;
import ui.widget.SearchEditText;
import ui.widget.TextDirectionView;
import app.util.DensityUtil;
import app.util.EventLogger;
import app.util.StreamUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are filled while the page builds its content, and submitArchive and isFormEmpty
 * read them afterwards. The standby fields stay null unless standbySwitch is on, and only one of
 * standbyCategoryGrid and standbyPhotoGrid is ever created. uploadResultText stays null unless the
 * file section is built.
 */
public class ArchiveUploadPage extends TitledPage<ArchiveUploadPresenter> implements PhotoSelectView {
    private SearchEditText titleInput;
    private SearchEditText descInput;
    private CategoryFilterView categoryGrid;
    private ImageGridView standbyPhotoGrid;
    private PhotoGridAdapter photoAdapter;
    private PhotoGridView photoGrid;
    private TextView uploadResultText;
    private TextView submitButton;
    private TextView categoryLabel;
    private TextView standbyLabel;
    private CategoryFilterView standbyCategoryGrid;
    /**
     * Records which standby widget was built. It is true for the image grid, where
     * selectedPhotoNames is checked, and false for the category grid, where its checked categories
     * are checked. It keeps the default false when the standby section returns early.
     */
    private boolean standbySelected;
    /**
     * Names of the checked standby position images, kept free of duplicates by onSelectionChanged.
     * The same list is passed to the presenter on submit.
     */
    private ArrayList<String> selectedPhotoNames = new ArrayList<>();

    public ArchiveUploadPage(Context context) {
        super(context);
        lazyLoad();
    }

    public static ArchiveUploadPage newInstance(Context context) {
        return new ArchiveUploadPage(context);
    }

    /**
     * The scroll view gets layout weight 1, so it takes the height left over in contentContainer.
     * The submit bar that addSubmitButton adds afterwards then stays pinned below it and does not
     * scroll. Sections go into one vertical StatusView in a fixed order, with dividers between
     * them.
     */
    private void initContentView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        contentContainer.addView(scrollView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        StatusView contentLayout = new StatusView(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, 0, 0, Dimens.padding);
        scrollView.addView(contentLayout,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Several section labels are format strings that take the module name, so the same form
        // can be reworded per module from config alone.
        String moduleName = config.mArchiveModuleName;
        addTitleSection(context, contentLayout, moduleName);
        addDivider(context, contentLayout);
        addDescSection(context, contentLayout, moduleName);

        addDivider(context, contentLayout);
        addCategorySection(context, contentLayout, moduleName);
        addStandbySection(context, contentLayout);
        addDivider(context, contentLayout);
        addPhotoSection(context, contentLayout, moduleName);
        // The file section and its path display are built only when file choosing is supported.
        // Without it, uploadResultText stays null, and the callback and isFormEmpty guard against
        // that.
        if (config.supportChooseFile()) {
            addDivider(context, contentLayout);
            addFileSection(context, contentLayout, moduleName);
        }
    }

    /**
     * Adds a bold label with a smaller coloured "required" suffix, a divider, and a single-line
     * title input. titleInput is kept as a field because submitArchive and isFormEmpty read and
     * trim its text.
     */
    private void addTitleSection(Context context, ViewGroup parent, String moduleName) {
        TextView label = new TextDirectionView(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(String.format(StringResources.getInstance().getStrings().mTextArchiveTitle, moduleName));
        int length = sb.length();
        // The bold span covers only the label text, range 0..length. The suffix appended next gets
        // the smaller size and the colour, over length..totalLength. For example, a 5-character label
        // and a 4-character suffix give bold 0..5 and suffix 5..9. length must be read before the
        // suffix is appended.
        sb.setSpan(new StyleSpan(Typeface.BOLD),
                0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(String.format(StringResources.getInstance().getStrings().mTextBrackets, StringResources.getInstance().getStrings().mTextRequired));
        int totalLength = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFFD5937B),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        label.setText(sb);
        label.setGravity(Gravity.START);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(13);
        parent.addView(label,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addDivider(context, parent);

        titleInput = new SearchEditText(context);
        // The input stops at 64 characters. submitArchive also needs at least 4 after trimming, so
        // a valid title is 4 to 64 characters.
        titleInput.setMaxLength(64);
        titleInput.setHint(StringResources.getInstance().getStrings().mTextHintArchiveTitle);
        titleInput.setHintTextColor(0xFFCACACA);
        titleInput.setInputType(InputType.TYPE_CLASS_TEXT);
        titleInput.setSingleLine();
        titleInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleInput.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        titleInput.setTextSize(12);
        titleInput.setPadding(Dimens.margin, Dimens.margin,
                Dimens.margin, Dimens.margin);
        parent.addView(titleInput,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Follows the title section's label layout. The input, though, is multi-line: horizontal
     * scrolling is off so text wraps, and gravity is TOP so typing starts at the top of the box.
     */
    private void addDescSection(Context context, ViewGroup parent, String moduleName) {
        TextView label = new TextDirectionView(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(String.format(StringResources.getInstance().getStrings().mTextArchiveDesc, moduleName));
        int length = sb.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD),
                0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(String.format(StringResources.getInstance().getStrings().mTextBrackets, StringResources.getInstance().getStrings().mTextRequired));
        int totalLength = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFFD5937B),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        label.setText(sb);
        label.setGravity(Gravity.START);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(13);
        parent.addView(label,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addDivider(context, parent);

        descInput = new SearchEditText(context);
        // Capped at 128 characters. submitArchive needs only one non-blank character here.
        descInput.setMaxLength(128);
        descInput.setHint(StringResources.getInstance().getStrings().mTextHintArchiveDesc);
        descInput.setHintTextColor(0xFFCACACA);
        descInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descInput.setSingleLine(false);
        descInput.setHorizontallyScrolling(false);
        descInput.setGravity(Gravity.TOP | Gravity.START);
        descInput.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        descInput.setTextSize(12);
        descInput.setPadding(Dimens.margin, Dimens.margin,
                Dimens.margin, Dimens.margin);
        // Keeps the empty box 70dp tall so it reads as a multi-line field even before any text is
        // typed.
        descInput.setMinHeight(DensityUtil.getInstance().dp(70));
        parent.addView(descInput,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addCategorySection(Context context, ViewGroup parent, String moduleName) {
        // The same limit appears in the label text through mTextRequiredMost3 and is passed to
        // setItems with the category list, so both read one value.
        int maxCount = ConfigManager.getInstance().getCategoryTotalLimit();

        categoryLabel = new TextDirectionView(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(String.format(StringResources.getInstance().getStrings().mTextArchiveCatogery, moduleName));
        int length = sb.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD),
                0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        String required = String.format(StringResources.getInstance().getStrings().mTextRequiredMost3, maxCount);
        sb.append(String.format(StringResources.getInstance().getStrings().mTextBrackets, required));
        int totalLength = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFFD5937B),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        categoryLabel.setText(sb);
        categoryLabel.setGravity(Gravity.START);
        categoryLabel.setTextColor(0xFFFFFFFF);
        categoryLabel.setTextSize(13);
        parent.addView(categoryLabel,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        categoryGrid = new CategoryFilterView(context);
        categoryGrid.setHorizontalSpacing(DensityUtil.getInstance().dp(25));
        categoryGrid.setVerticalSpacing(DensityUtil.getInstance().dp(13));
        categoryGrid.setPadding(0, Dimens.padding, 0, 0);
        // The tap callback only clears focus from the two inputs, so the keyboard drops while the
        // user picks categories.
        categoryGrid.setItems(ConfigManager.getInstance().getCategoryConfig(), maxCount,
                () -> onCategoryTapped());
        parent.addView(categoryGrid,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // When no categories are configured, the label and grid are hidden rather than left out.
        // categoryGrid still exists, so submitArchive and isFormEmpty can call it safely, and
        // submitArchive skips the category check when the config list is empty.
        if (ConfigManager.getInstance().getCategoryConfig().size() == 0) {
            categoryLabel.setVisibility(View.GONE);
            categoryGrid.setVisibility(View.GONE);
        }
    }

    private void addPhotoSection(Context context, ViewGroup parent, String moduleName) {
        TextView label = new TextDirectionView(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(String.format(StringResources.getInstance().getStrings().mTextArchiveImageUp, moduleName));
        int length = sb.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD),
                0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(String.format(StringResources.getInstance().getStrings().mTextBrackets, StringResources.getInstance().getStrings().mTextRequired));
        int totalLength = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFFD5937B),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        label.setText(sb);
        label.setGravity(Gravity.START);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(13);
        parent.addView(label,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The picker button clears focus first. It then opens the photo picker with the
        // presenter's current photos as the preselection, so reopening it shows what was already
        // picked.
        TextView button = new TextDirectionView(context);
        button.setText(StringResources.getInstance().getStrings().mTextChoosePhoto);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(11);
        button.setPadding(Dimens.padding, Dimens.paddingSmall,
                Dimens.padding, Dimens.paddingSmall);
        button.setBackgroundDrawable(new RippleDrawable(ColorPalette.tintWeak,
                new RoundedDrawable(0xFFF57E50).withCorners(true),
                null));
        button.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clearEditFocus();
                ArrayList<PhotoBean> posSelected = presenter.getPhotos();
                // The same literal 6 is also formatted into the info text by applyPhotoInfo, so
                // the two must change together.
                PhotoSelectFragment.openPhotoPicker(
                        context, false, 0, 6,
                        ConfigManager.getInstance().getConfig().picSizeLimit, posSelected);
            }
        });
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLp.topMargin = buttonLp.bottomMargin = Dimens.padding;
        parent.addView(button, buttonLp);

        TextView infoText = new TextDirectionView(context);
        infoText.setTextSize(10);
        infoText.setTextColor(0xFFD5937B);
        infoText.setLineSpacing(0, 1.2f);
        applyPhotoInfo(infoText);
        parent.addView(infoText,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The adapter is built over presenter.getPhotos(). showSelectedPhotos only calls
        // notifyDataSetChanged, so this adapter only redraws from the photo list it was given
        // here.
        photoAdapter = new PhotoGridAdapter(this.context, presenter.getPhotos(), null);
        photoAdapter.setSelectable(true);
        photoGrid = new PhotoGridView(context);
        photoGrid.setAdapter(photoAdapter);
        // The grid starts hidden. showSelectedPhotos shows it once there is at least one photo,
        // and isFormEmpty treats a visible grid as a sign that photos were chosen.
        photoGrid.setVisibility(View.GONE);
        photoGrid.setHorizontalSpacing(Dimens.spacing);
        photoGrid.setNumColumns(3);
        photoGrid.setVerticalSpacing(Dimens.spacing);
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridLp.topMargin = Dimens.margin;
        parent.addView(photoGrid, gridLp);
    }

    /**
     * Fills the info text: the size limit, formatted by StreamUtils.formatSize, and the photo
     * count are formatted into the HTML template. When example images are configured, a tappable
     * link is appended to it.
     */
    private void applyPhotoInfo(TextView infoText) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(Html.fromHtml(String.format(StringResources.getInstance().getStrings().mTextChoosePhotoInfo,
                StreamUtils.formatSize(config.picSizeLimit), 6)));
        // clickStart and clickEnd bracket only the appended link text. If the template yields 30
        // characters, the link spans 30 to 36, the length of "点击查看示例", and both the ClickableSpan
        // and the colour cover exactly that range.
        if (config.getExampleImg().size() > 0) {
            // 添加可点击的示例链接
            int clickStart = sb.length();
            sb.append("点击查看示例");
            int clickEnd = sb.length();
            ContextWrapperUtil.applySpan(sb, new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The tap opens the preview only when staticModuleExampleImg is non-empty, but
                    // the preview shows getExampleImg() from index 0. The cast assumes the page's
                    // context is an Activity.
                    if (config.staticModuleExampleImg.size() > 0) {
                        // 点击打开图片浏览器示例
                        PhotoPreviewFragment.openPreview((Activity) context,
                                config.getExampleImg(), 0);
                    }
                }
            }, clickStart, clickEnd);
            // 设置链接颜色
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFFF57E50);
            ContextWrapperUtil.applySpan(sb, blueSpan, clickStart, clickEnd);
        }
        // 设置可点击效果
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        // setText comes after the movement method is set, and the text keeps its spans, so the
        // link stays tappable.
        infoText.setText(sb);
    }

    /**
     * Builds the bold label, an optional tips line, the choose-file button and the path display.
     * The path display is created last and filled only from the dialog callback.
     */
    private void addFileSection(Context context, ViewGroup parent, String moduleName) {
        TextView label = new TextDirectionView(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(String.format(StringResources.getInstance().getStrings().mTextArchiveFileUp, moduleName));
        int length = sb.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD),
                0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(String.format(StringResources.getInstance().getStrings().mTextBrackets, StringResources.getInstance().getStrings().mTextRequired));
        int totalLength = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFFD5937B),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        label.setText(sb);
        label.setGravity(Gravity.START);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(13);
        parent.addView(label,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView infoText = new TextDirectionView(context);
        infoText.setTextSize(10);
        infoText.setTextColor(0xFFD5937B);
        infoText.setText(Html.fromHtml(config.mArchivePathTips));
        // The tips line is hidden when mArchivePathTips is empty, so an empty config value leaves
        // no blank gap.
        infoText.setVisibility(TextUtils.isEmpty(config.mArchivePathTips) ? View.GONE : View.VISIBLE);
        infoText.setPadding(0, Dimens.margin, Dimens.paddingEnd, Dimens.margin);
        parent.addView(infoText,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        TextView button = new TextDirectionView(context);
        button.setText(StringResources.getInstance().getStrings().mTextChooseFile);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(11);
        button.setPadding(Dimens.padding, Dimens.paddingSmall,
                Dimens.padding, Dimens.paddingSmall);
        button.setBackgroundDrawable(new RippleDrawable(ColorPalette.tintWeak,
                new RoundedDrawable(0xFFF57E50).withCorners(true),
                null));
        button.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                EventLogger.log("存档上传");
                clearEditFocus();
                // The click follows a fixed chain: log the event, clear focus, request permission,
                // and only on success open ArchiveSummaryDialog. A denied permission never opens
                // the dialog, so no path reaches the presenter.
                NavRouter.requestPermission(context,
                        new PermissionCallback() {
                            @Override
                            public void onPermissionSuc() {
                                super.onPermissionSuc();
                                new ArchiveSummaryDialog(context)
                                        .setArchive(new EmptyFileListView() {
                                            @Override
                                            public void onFilesPicked(int count, String path) {
                                                super.onFilesPicked(count, path);
                                                // The picked path arrives together with the file count.
                                                // An empty path leaves the displayed path and the
                                                // presenter unchanged. When present, the path is
                                                // both shown and stored via setArchivePath, and
                                                // isFormEmpty later reads it back from this view.
                                                if (!TextUtils.isEmpty(path) && null != uploadResultText) {
                                                    uploadResultText.setVisibility(View.VISIBLE);
                                                    uploadResultText.setText(path);
                                                    presenter.setArchivePath(path, count);
                                                }
                                            }
                                        }).show();
                            }
                        });
            }
        });
        parent.addView(button,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // Starts GONE and is shown only once a non-empty path is picked. Its text is what
        // isFormEmpty checks for a chosen file.
        uploadResultText = new TextDirectionView(context);
        uploadResultText.setGravity(Gravity.START);
        uploadResultText.setTextSize(12);
        uploadResultText.setTextColor(0xFFFFFFFF);
        uploadResultText.setPadding(0, Dimens.paddingMedium,
                Dimens.paddingEnd, Dimens.paddingMedium);
        uploadResultText.setVisibility(View.GONE);
        parent.addView(uploadResultText,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addVideoSection(Context context, ViewGroup parent) {
        TextView label = new TextDirectionView(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(StringResources.getInstance().getStrings().mTextVideo);
        int length = sb.length();
        sb.append(String.format(StringResources.getInstance().getStrings().mTextBrackets, StringResources.getInstance().getStrings().mTextRequired));
        int totalLength = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFFD5937B),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        label.setText(sb);
        label.setGravity(Gravity.START);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(13);
        parent.addView(label,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView button = new TextDirectionView(context);
        button.setText(StringResources.getInstance().getStrings().mTextChooseVideo);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(11);
        button.setPadding(Dimens.padding, Dimens.paddingMedium,
                Dimens.padding, Dimens.paddingMedium);
        button.setBackgroundDrawable(new RippleDrawable(ColorPalette.tintWeak,
                new RoundedDrawable(0xFFF57E50).withCorners(true),
                null));
        parent.addView(button,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shared by the category grid so that a tap on it drops focus from the text inputs.
     */
    private void onCategoryTapped() {
        clearEditFocus();
    }

    private void onSubmitClick(View view) {
        submitArchive();
    }

    /**
     * Null checks let this run even if the inputs have not been built yet.
     */
    private void clearEditFocus() {
        if (null != titleInput) {
            titleInput.clearFocus();
        }
        if (null != descInput) {
            descInput.clearFocus();
        }
    }

    /**
     * Checks run in the order title, description, category, standby. Each failure shows one toast
     * and returns, so the user sees only the first problem. The file path is not checked here; it
     * reaches the presenter earlier through setArchivePath.
     */
    private void submitArchive() {
        EventLogger.log("存档上传提交");
        String archiveTitle = titleInput.getText().toString().trim();
        String archiveDesc = descInput.getText().toString().trim();

        // Lengths are counted after trim. "   " gives 0 and shows the fill-in toast, and "abc"
        // gives 3 and shows the at-least-4 toast.
        if (archiveTitle.length() < 1) {
            ToastUtil.getInstance().show(String.format("请填写%s名称~", config.mArchiveModuleName));
            return;
        } else if (archiveTitle.length() < 4) {
            ToastUtil.getInstance().show(String.format("%s名称请输入至少4个字~", config.mArchiveModuleName));
            return;
        }
        if (archiveDesc.length() < 1) {
            ToastUtil.getInstance().show(String.format("请填写%s描述~", config.mArchiveModuleName));
            return;
        }

        List<EntityCategoryBean> cates = categoryGrid.getCheckedCategoryBeans();
        // A category is needed only when categories are configured. With an empty config the grid
        // is hidden and an empty list passes.
        if (ConfigManager.getInstance().getCategoryConfig().size() > 0 && cates.isEmpty()) {
            ToastUtil.getInstance().show("请选择分类~");
            return;
        }

        // Holds an empty list when the standby category grid was never built, so the presenter
        // always gets a list, never null.
        List<EntityCategoryBean> standbyCates = new ArrayList<>();
        if (null != standbyCategoryGrid) {
            standbyCates.addAll(standbyCategoryGrid.getCheckedCategoryBeans());
        }

        if (ConfigManager.getInstance().getConfig().standbySwitch) {
            // The check follows whichever widget was built. In image mode an empty
            // selectedPhotoNames fails only if positions exist. In category mode an empty
            // standbyCates fails only if buildCategories is non-empty. Both failures show the same
            // toast naming standbyName.
            if (standbySelected) {
                // 待机位图片未选择
                if (ConfigManager.getInstance().getArchivePositions().size() > 0 && selectedPhotoNames.isEmpty()) {
                    ToastUtil.getInstance().show(String.format("请选择%s~", ConfigManager.getInstance().getConfig().standbyName));
                    return;
                }
            } else {
                // 待机位分类未选择
                if (ConfigManager.getInstance().buildCategories().size() > 0 && standbyCates.isEmpty()) {
                    ToastUtil.getInstance().show(String.format("请选择%s~", ConfigManager.getInstance().getConfig().standbyName));
                    return;
                }
            }
        }

        // The supportChooseFile flag is passed on, along with standbySelected, which tells the
        // presenter whether to use selectedPhotoNames or standbyCates.
        presenter.submitArchive(archiveTitle, archiveDesc, cates, standbyCates, selectedPhotoNames, standbySelected, config.supportChooseFile());
    }

    @Override
    public void showSelectedPhotos(List<PhotoBean> selected) {
        // The adapter is refreshed on every call, even with an empty list, so removed photos
        // vanish before the grid is hidden.
        photoAdapter.notifyDataSetChanged();
        if (selected != null && !selected.isEmpty()) {
            photoGrid.setVisibility(View.VISIBLE);
        } else {
            photoGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public ArchiveUploadPresenter createPresenter() {
        return new ArchiveUploadPresenter();
    }

    /**
     * 判断表单是否为空（未输入任何内容）
     *
     * @return true-表单为空，false-表单不为空
     */
    public boolean isFormEmpty() {
        // 1. 判断标题是否为空
        String title = titleInput.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            return false;
        }

        // 2. 判断描述是否为空
        String desc = descInput.getText().toString().trim();
        if (!TextUtils.isEmpty(desc)) {
            return false;
        }

        // 3. 判断分类是否有选择
        List<EntityCategoryBean> selectedCategories = categoryGrid.getCheckedCategoryBeans();
        if (selectedCategories.size() > 0) {
            return false;
        }

        // 4. 判断是否有选择图片
        if (photoGrid.getVisibility() == View.VISIBLE) {
            return false;
        }

        // 5. 判断上传文件路径是否为空（仅当 uploadResultText 存在时）
        if (uploadResultText != null) {
            String filePath = uploadResultText.getText().toString().trim();
            if (!TextUtils.isEmpty(filePath)) {
                return false;
            }
        }

        // 所有字段都为空
        return true;
    }

    /**
     * When standbySwitch is off it returns before adding anything, divider included, so the
     * standby fields stay null and submitArchive skips the standby check.
     */
    private void addStandbySection(Context context, ViewGroup parent) {
        if (!ConfigManager.getInstance().getConfig().standbySwitch) {
            return;
        } else {
            addDivider(context, parent);
        }
        standbyLabel = new TextDirectionView(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(ConfigManager.getInstance().getConfig().standbyName);
        int length = sb.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD),
                0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(String.format(StringResources.getInstance().getStrings().mTextBrackets, StringResources.getInstance().getStrings().mTextRequired));
        int totalLength = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFFD5937B),
                length, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        standbyLabel.setText(sb);
        standbyLabel.setGravity(Gravity.START);
        standbyLabel.setTextColor(0xFFFFFFFF);
        standbyLabel.setTextSize(13);
        parent.addView(standbyLabel,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The configured categories decide the mode. Any entries from buildCategories give a
        // category grid with standbySelected false. None give an image grid over
        // getArchivePositions with standbySelected true.
        if (ConfigManager.getInstance().buildCategories().size() > 0) {
            standbyCategoryGrid = new CategoryFilterView(context);
            standbyCategoryGrid.setHorizontalSpacing(DensityUtil.getInstance().dp(25));
            standbyCategoryGrid.setHorizontalSpacing(DensityUtil.getInstance().dp(13));
            standbyCategoryGrid.setPadding(0, Dimens.padding, 0, 0);
            // The full category count goes in as the second argument, where the main grid passes
            // getCategoryTotalLimit.
            standbyCategoryGrid.setItems(ConfigManager.getInstance().buildCategories(), ConfigManager.getInstance().buildCategories().size(),
                    () -> clearEditFocus());
            parent.addView(standbyCategoryGrid,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            standbySelected = false;

        } else {
            standbyPhotoGrid = new ImageGridView(context);
            standbyPhotoGrid.setHorizontalSpacing(DensityUtil.getInstance().dp(10));
            standbyPhotoGrid.setVerticalSpacing(DensityUtil.getInstance().dp(13));
            standbyPhotoGrid.setPadding(0, Dimens.padding, 0, 0);
            standbyPhotoGrid.setItems(context, ConfigManager.getInstance().getArchivePositions(), new ImageGridView.ImageSourceBase<PhotoBean>() {
                @Override
                public String getUrl(PhotoBean items) {
                    return items.filePath;
                }

                @Override
                public void onSelectionChanged(PhotoBean items, boolean checked) {
                    // Selections are keyed by image name. Checking one name twice keeps a single
                    // entry, and unchecking removes it, so the list mirrors the checked images.
                    String key = items.name;
                    if (checked) {
                        if (!selectedPhotoNames.contains(key)) {
                            selectedPhotoNames.add(key);
                        }
                    } else {
                        selectedPhotoNames.remove(key);
                    }
                }
            });
            parent.addView(standbyPhotoGrid,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            standbySelected = true;
        }
        if (!ConfigManager.getInstance().getConfig().standbySwitch) {
            standbyLabel.setVisibility(View.GONE);
            if (standbyCategoryGrid != null) {
                standbyCategoryGrid.setVisibility(View.GONE);
            }
            if (standbyPhotoGrid != null) {
                standbyPhotoGrid.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public String getTitle() {
        return StringResources.getInstance().getStrings().mTextUpload;
    }

    @Override
    public void addContent(Context context, LinearLayout contentContainer) {
        // super.addContent runs first, then the scrolling form, then the submit bar.
        // initContentView and addSubmitButton add to the contentContainer field rather than this
        // parameter, and that call order keeps the bar below the form.
        super.addContent(context, contentContainer);
        initContentView(context);
        addSubmitButton(context);
    }

    /**
     * The bar sits outside the scroll view, so the divider and submit button stay visible while
     * the form scrolls. Taps go through onSubmitClick to submitArchive.
     */
    private void addSubmitButton(Context context) {
        StatusView submitContainer = new StatusView(context);
        submitContainer.setOrientation(LinearLayout.VERTICAL);
        this.contentContainer.addView(submitContainer,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View dividerView = new View(context);
        dividerView.setBackgroundColor(0xFFA3563C);
        submitContainer.addView(dividerView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.dividerHeight));

        submitButton = new TextDirectionView(context);
        submitButton.setText(StringResources.getInstance().getStrings().mTextSubmit);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextColor(0xFFFFFFFF);
        submitButton.setTypeface(null, Typeface.BOLD);
        submitButton.setTextSize(13);
        submitButton.setPadding(Dimens.padding, Dimens.padding,
                Dimens.padding, Dimens.padding);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        submitContainer.addView(submitButton,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

}
