/*
 * Builds a scrollable detail page for one archive entry and keeps its download button in step with
 * the download state. addContent lays out the scroll body and then a button strip below it.
 * setEntityData fills the labels from an EntityArchiveBean and stores that bean in archive. The
 * listener callbacks (onProgress, onDownloaded, onInstalled, onUseStarted) reuse the stored bean
 * to recompute the button through setBtnStatus. A click runs onDownloadClick, which either shows a
 * toast or calls startDownload to hand the archive to the presenter for download or use. The page
 * adds itself to AnalyticsDispatcher in the constructor and removes itself in
 * onDetachedFromWindow.
 */
package app.archive.list.item;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.archive.EntityCategoryBean;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.archive.db.ArchiveDao;
import app.archive.handler.NormalArchiveHandler;
import app.archive.task.download.ArchiveDownloader;
import app.archive2.ArchiveProgressListener;
import app.cache.dispatch.AnalyticsDispatcher;
import app.config2.ConfigManager;
import app.dialog2.DateFormatter;
import app.login.LoginManager;
import app.presenter.archive.ArchivePresenter;
import app.resource.Dimens;
import app.resource.DrawableCache;
import app.resource.RoundedDrawable;
import app.resource.StringResources;
import app.ui.catalog.TitledPage;
import app.ui.photo.PhotoListView;
import app.ui.widget.StatusView;
import app.util.DensityUtil;
import app.util.ToastUtil;
import ui.filter.ImageGridView;
import ui.widget.RoundedView;
import ui.widget.TextDirectionView;

import java.util.ArrayList;
import java.util.List;

public class ArchiveDetailView extends TitledPage<ArchivePresenter> implements ArchiveProgressListener {
    /**
     * Created by the add* builders. setEntityData writes these without null checks, so it must run
     * after addContent. standbyLabel stays null when the standby switch in the config is off.
     */
    private TextDirectionView nameLabel, descriptionLabel, authorLabel,
            dateLabel, categoryLabel, standbyLabel;
    private TextView downloadButton;
    private RoundedView rejectLabel;

    private View standbyDivider;
    private PhotoListView pictureGallery;
    /**
     * Last bean passed to setEntityData, and null until then. While it is null the listener
     * callbacks leave the button unchanged, because setBtnStatus returns early on null.
     */
    private EntityArchiveBean archive;
    private ImageGridView standbyPhotos;

    public ArchiveDetailView(Context context) {
        super(context);
        // Cleared before any content is built; this page gets its data through setEntityData.
        autoLoad = false;
        // Paired with the remove call in onDetachedFromWindow, so the registration lasts only
        // while the view is attached.
        AnalyticsDispatcher.getInstance().add(this);
    }

    private void addCategoryLabel(Context context, ViewGroup parent) {
        categoryLabel = new TextDirectionView(context);
        categoryLabel.setTextSize(12);
        categoryLabel.setTextColor(0xffffffff);
        parent.addView(categoryLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addDescriptionLabel(Context context, ViewGroup parent) {
        descriptionLabel = new TextDirectionView(context);
        descriptionLabel.setTextSize(12);
        descriptionLabel.setTextColor(0xffffffff);
        parent.addView(descriptionLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addDownloadButton(Context context) {
        // The button gets its own strip, added straight to contentContainer rather than inside the
        // scroll view, so it stays below the scrolling body. addContent calls this after
        // initContentView to get that order.
        StatusView parent = new StatusView(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(parent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View divider = new View(context);
        divider.setBackgroundColor(0xffa3563c);
        parent.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.lineHeight));
        downloadButton = new TextDirectionView(context);
        downloadButton.setText(StringResources.getInstance().getStrings().mTextDownload);
        downloadButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        downloadButton.setTextColor(0xffffffff);
        downloadButton.setTypeface(null, Typeface.BOLD);
        downloadButton.setTextSize(13f);
        int padding = Dimens.normalPadding;
        downloadButton.setPadding(padding, padding, padding, padding);
        parent.addView(downloadButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addStandbySection(Context context, ViewGroup parent) {
        // With the config switch off, no standby views are created and standbyLabel,
        // standbyDivider and standbyPhotos stay null; setEntityData checks standbyLabel for this
        // case.
        if (!ConfigManager.getInstance().getConfig().standbySwitch) {
            return;
        }
        standbyDivider = new View(context);
        int padding = DensityUtil.getInstance().dp2px(10f);
        // A zero width and a 10 dp height make this view a vertical spacer. setEntityData shows or
        // hides it together with the label.
        parent.addView(standbyDivider, new LinearLayout.LayoutParams(0, padding));
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        standbyLabel = new TextDirectionView(context);
        standbyLabel.setTextSize(12);
        standbyLabel.setTextColor(0xffffffff);
        layout.addView(standbyLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        standbyPhotos = new ImageGridView(context);
        standbyPhotos.setHorizontalSpacing(DensityUtil.getInstance().dp2px(10f));
        standbyPhotos.setVerticalSpacing(DensityUtil.getInstance().dp2px(13f));
        layout.addView(standbyPhotos, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        parent.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addRejectLabel(Context context, ViewGroup parent) {
        rejectLabel = new RoundedView(context);
        rejectLabel.setBackgroundDrawable(new RoundedDrawable(0xffF5F5F5).withRadius(DensityUtil.getInstance().dp2px(13)));
        rejectLabel.setTextSize(10f);
        rejectLabel.setTextColor(0xfff57e50);
        rejectLabel.setCompoundDrawablesWithIntrinsicBounds(
                DrawableCache.getInstance().getWarmIcon(), null, null, null);
        rejectLabel.setCompoundDrawablePadding(Dimens.iconPadding);
        rejectLabel.setMaxLines(2);
        rejectLabel.setEllipsize(TextUtils.TruncateAt.END);
        int h = Dimens.normalPadding, v = Dimens.smallPadding;
        rejectLabel.setPadding(h, v, h, v);
        // The bottom margin reuses the horizontal padding value to set the notice apart from the
        // name below it.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) lp).bottomMargin = h;
        parent.addView(rejectLabel, lp);
    }

    private void addNameLabel(Context context, ViewGroup parent) {
        nameLabel = new TextDirectionView(context);
        nameLabel.setTextSize(14);
        nameLabel.setTextColor(0xffffffff);
        nameLabel.setMaxLines(2);
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        nameLabel.setTypeface(null, Typeface.BOLD);
        parent.addView(nameLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addAuthorAndDate(Context context, ViewGroup parent) {
        authorLabel = new TextDirectionView(context);
        authorLabel.setTextSize(11);
        authorLabel.setTextColor(0xffd5937b);
        parent.addView(authorLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addDivider(context, parent);
        dateLabel = new TextDirectionView(context);
        dateLabel.setTextSize(11);
        dateLabel.setTextColor(0xffd5937b);
        parent.addView(dateLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addDivider(context, parent);
        TextDirectionView tip = new TextDirectionView(context);
        tip.setTextSize(11);
        tip.setTextColor(0xfff57e50);
        // The tip string is parsed as HTML, so markup in the configured text shows as styled text.
        tip.setText(Html.fromHtml(config.mArchiveDetailTips));
        parent.addView(tip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addPictures(Context context, ViewGroup parent) {
        pictureGallery = new PhotoListView(context);
        parent.addView(pictureGallery, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void startDownload(EntityArchiveBean archive) {
        // Does nothing while a download for this key is running or the archive is already cached.
        // Otherwise the stored file record decides between using the archive and downloading it.
        if (!(ArchiveDownloader.getInstance().isDownloading(archive.getPrimaryKey())
                || NormalArchiveHandler.getInstance().isArchiveCached(archive.getPrimaryKey()))) {
            LorreNixFileBean fileBean = ArchiveDao.queryByPrimaryKey(archive.getPrimaryKey());
            // A record counts as complete once its progress reaches the archive size. For example,
            // progress 1024 with size 1024 calls useArchive, while 512 of 1024, or no record at
            // all, starts a download.
            if (fileBean != null && fileBean.getProgress() >= fileBean.archiveBean.archiveSize) {
                presenter.useArchive(archive);
            } else {
                presenter.downloadArchive(archive);
            }
        }
    }

    private void onDownloadClick(EntityArchiveBean bean, View view) {
        if (bean == null) {
            return;
        }
        // Uses the same rule as setBtnStatus: a forbidden archive can only be acted on by the user
        // whose id matches its userId. Any other user gets a toast instead of a download.
        if (bean.isForbid() && !TextUtils.equals(bean.userId,
                LoginManager.getInstance().getUserId())) {
            ToastUtil.getInstance().show("该存档不存在或已删除");
        } else {
            startDownload(bean);
        }
    }

    public static ArchiveDetailView create(Context context) {
        return new ArchiveDetailView(context);
    }

    private void initContentView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // Weight 1 lets the scroll view take the height left over after the button strip that
        // addDownloadButton adds below it.
        contentContainer.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        StatusView layout = new StatusView(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, 0, 0, Dimens.normalPadding);
        scrollView.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sections stack in this order with dividers between them. The standby section adds
        // nothing when the config switch is off.
        addRejectLabel(context, layout);
        addNameLabel(context, layout);
        addDivider(context, layout);
        addAuthorAndDate(context, layout);
        addDivider(context, layout);
        addCategoryLabel(context, layout);
        addStandbySection(context, layout);
        addDivider(context, layout);
        addDescriptionLabel(context, layout);
        addDivider(context, layout);
        addPictures(context, layout);
    }

    @Override
    public void onProgress(String archiveId, long current, long total) {
        // Every listener callback ignores its arguments and rebuilds the whole button state from
        // the stored archive.
        setBtnStatus(archive);
    }

    @Override
    public ArchivePresenter createPresenter() {
        return new ArchivePresenter();
    }

    @Override
    public String getTitle() {
        return StringResources.getInstance().getStrings().mTextArchiveDetails;
    }

    @Override
    public void onInstalled(String archiveId) {
        setBtnStatus(archive);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AnalyticsDispatcher.getInstance().remove(this);
    }

    @Override
    public void addContent(Context context, LinearLayout parent) {
        // The base content goes in first, then the scroll body, then the button strip, which fixes
        // their vertical order.
        super.addContent(context, parent);
        initContentView(context);
        addDownloadButton(context);
    }

    @Override
    public void onDownloaded(String archiveId) {
        setBtnStatus(archive);
    }

    /**
     * States are checked in priority order. A forbidden archive seen by another user hides the
     * button; otherwise the button shows downloading, then cached, then complete (use), and
     * finally plain download. Only the last state clears the selected flag. The null checks allow
     * calls before setEntityData, or before addContent has built the button.
     */
    public void setBtnStatus(EntityArchiveBean bean) {
        if (bean == null) {
            return;
        }
        if (downloadButton == null) {
            return;
        }
        if (bean.isForbid() && !TextUtils.equals(bean.userId,
                LoginManager.getInstance().getUserId())) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            if (ArchiveDownloader.getInstance().isDownloading(bean.getPrimaryKey())) {
                downloadButton.setText(StringResources.getInstance().getStrings().mTextDownloading);
                downloadButton.setSelected(true);
            } else if (NormalArchiveHandler.getInstance().isArchiveCached(bean.getPrimaryKey())) {
                downloadButton.setText(StringResources.getInstance().getStrings().mTextZipping);
                downloadButton.setSelected(true);
            } else {
                // Uses the same completion test as startDownload, so the label matches the action
                // a click will take.
                LorreNixFileBean fileBean = ArchiveDao.queryByPrimaryKey(bean.getPrimaryKey());
                if (fileBean != null && fileBean.getProgress() >= fileBean.archiveBean.archiveSize) {
                    downloadButton.setText(StringResources.getInstance().getStrings().mTextUse);
                    downloadButton.setSelected(true);
                } else {
                    downloadButton.setText(StringResources.getInstance().getStrings().mTextDownload);
                    downloadButton.setSelected(false);
                }
            }
        }
    }

    public void setEntityData(EntityArchiveBean bean) {
        // Stored first so that later progress callbacks refresh the button against this bean.
        archive = bean;
        // The reason notice appears only when the bean is forbidden and has a non-empty
        // rejectReason. A publishStatus of rejected selects one prefix; any other status selects
        // the other.
        if (TextUtils.isEmpty(bean.rejectReason) || !bean.isForbid()) {
            rejectLabel.setVisibility(View.GONE);
        } else {
            if (bean.publishStatus.equals("rejected")) {
                rejectLabel.setText(String.format("不通过原因：%s", bean.rejectReason));
            } else {
                rejectLabel.setText(String.format("下架原因：%s", bean.rejectReason));
            }
            rejectLabel.setVisibility(View.VISIBLE);
        }
        nameLabel.setText(bean.archiveName);
        authorLabel.setText(String.format("作者：%s", bean.userName));
        dateLabel.setText(String.format("%s发布    游戏版本：%s",
                DateFormatter.formatIsoDate(Long.valueOf(bean.updateDateTime)), bean.versionName));
        // Category names are joined with the ideographic comma, so names A and B give A、B. A null
        // or empty list leaves the label with only its prefix.
        StringBuilder categorySB = new StringBuilder();
        if (bean.categoryList != null) {
            for (EntityCategoryBean c : bean.categoryList) {
                if (categorySB.length() > 0) {
                    categorySB.append("、");
                }
                categorySB.append(c.categoryName);
            }
        }
        categoryLabel.setText(String.format("分类：%s", categorySB));
        descriptionLabel.setText(bean.moduleDescription);
        pictureGallery.setEntityData(bean.archivePicList);
        // The listener captures this bean, so each later setEntityData call replaces it with one
        // bound to the new bean.
        downloadButton.setOnClickListener(v -> onDownloadClick(bean, v));
        setBtnStatus(bean);
        if (standbyLabel == null) {
            // the standby section is only built when enabled in the config
            return;
        }
        // Position photos take precedence over the text value. When there are photos, their
        // filePath values fill the image grid, sized with 25 dp arguments. Failing that, a
        // non-empty standbyVals is shown as text. Otherwise the whole standby section is hidden.
        if (!bean.positions.isEmpty()) {
            List<String> imgUrls = new ArrayList<>();
            for (PhotoBean photo : bean.positions) {
                imgUrls.add(photo.filePath);
            }
            if (imgUrls.isEmpty()) {
                standbyPhotos.setVisibility(View.GONE);
                standbyLabel.setText(String.format("%s：%s", ConfigManager.getInstance().getConfig().standbyName, "未知"));
            } else {
                standbyLabel.setText(String.format("%s：", ConfigManager.getInstance().getConfig().standbyName));
                standbyPhotos.setImageUrls(context, imgUrls, DensityUtil.getInstance().dp2px(25f), DensityUtil.getInstance().dp2px(25f));
                standbyPhotos.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(bean.standbyVals)) {
            standbyLabel.setText(String.format("%s：%s", ConfigManager.getInstance().getConfig().standbyName, bean.standbyVals));
            standbyLabel.setVisibility(View.VISIBLE);
            standbyDivider.setVisibility(View.VISIBLE);
            standbyPhotos.setVisibility(View.GONE);
        } else {
            standbyDivider.setVisibility(View.GONE);
            standbyLabel.setVisibility(View.GONE);
            standbyPhotos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUseStarted(String archiveId) {
        setBtnStatus(archive);
    }
}
