/*
 * Builds one row of an archive list as a vertical view. A top row holds a column with the archive
 * name above a meta line (date, version, size, uploader), followed by a picture marker and an
 * action view, and a warning line for a reject reason sits below it. The constructor creates every
 * child once through its init helpers, and bind only fills in text and toggles visibility, so one
 * row can be refilled for different beans. In reject mode bind shows the reason line and hides the
 * action view.
 */
package app.archive.list.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.ui.catalog.LorreNixView;
import app.ui.widget.StatusView;
import app.dialog2.DateFormatter;
import app.util.StreamUtils;
import app.resource.Dimens;
import app.resource.DrawableCache;
import app.resource.RoundedDrawable;
import app.util.DensityUtil;
import ui.widget.TextDirectionView;

import java.util.Objects;

public class ArchiveItemView extends StatusView {
    public TextView rejectText;
    private TextView archiveNameText;
    private TextView versionText;
    private TextView sizeText;
    private TextView userText;
    public LorreNixView actionView;
    public LinearLayout topRow;
    public LinearLayout infoColumn;
    private TextView dateText;
    public ImageView picIcon;
    private View spacer;

    public ArchiveItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Uses 10 dp horizontal and 7 dp vertical padding, each converted to pixels through the
        // shared DensityUtil.
        int p = DensityUtil.getInstance().dp2px(10);
        int pv = DensityUtil.getInstance().dp2px(7);
        setPadding(p, pv, p, pv);

        topRow = new LinearLayout(context);
        topRow.setGravity(Gravity.CENTER_VERTICAL);
        topRow.setMinimumHeight(DensityUtil.getInstance().dp2px(27));
        // The weight of 1 lets topRow take the leftover height of this vertical view, so the
        // reject line added later keeps its wrapped height.
        addView(topRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
        infoColumn = new LinearLayout(context);
        infoColumn.setOrientation(VERTICAL);
        infoColumn.setMinimumHeight(DensityUtil.getInstance().dp2px(27));
        // infoColumn gets weight 1 inside topRow, so it takes the width that picIcon and
        // actionView leave free, and a long name is ellipsized instead of pushing them out.
        topRow.addView(infoColumn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F));

        // Call order sets child order. The title is added before the meta rows so it sits above
        // them in infoColumn, and picIcon is added before actionView so the marker sits between
        // the text column and the action. rejectText is added last to this view itself, under
        // topRow.
        initTitleText(context);
        initMetaRows(context);
        initPicAndAction(context);
        initActionView(context);
        initRejectText(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initRejectText(Context context) {
        rejectText = new TextDirectionView(context);
        // Puts the warning icon on the start side with a 7 pixel gap; this value is raw pixels,
        // not dp.
        rejectText.setCompoundDrawablesWithIntrinsicBounds(DrawableCache.getInstance().getWarmIcon(), null,
                null, null);
        rejectText.setCompoundDrawablePadding(7);
        rejectText.setTextColor(0xFFF57E50);
        rejectText.setTextSize(10F);
        rejectText.setSingleLine();
        rejectText.setEllipsize(TextUtils.TruncateAt.END);
        // The line stays hidden until bind gets a reject row with a non-empty reason.
        rejectText.setVisibility(GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Dimens.noticeTopMargin;
        addView(rejectText, params);
    }

    private void initPicAndAction(Context context) {
        picIcon = new ImageView(context);
        int p2 = DensityUtil.getInstance().dp2px(14);
        // Uses 14 dp padding on both sides, set as relative padding so it follows the text
        // direction.
        picIcon.setPaddingRelative(p2, 0, p2, 0);
        picIcon.setImageDrawable(DrawableCache.getInstance().getPlaceholderIcon());
        picIcon.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams picParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        picParam.gravity = Gravity.CENTER_VERTICAL;
        topRow.addView(picIcon, picParam);
    }

    private void initActionView(Context context) {
        actionView = new LorreNixView(context);
        topRow.addView(actionView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a zero-height view of the given dp width to the end of topRow. Each call overwrites the
     * spacer field with the new view.
     */
    private void addSpacer(Context context, int widthDp) {
        spacer = new View(context);
        int kb = DensityUtil.getInstance().dp2px(widthDp);
        topRow.addView(spacer, new LinearLayout.LayoutParams(kb, 0));
    }

    private void initMetaRows(Context context) {
        // The frame stacks two layers in the same area: metaLayout with date, dots, version and
        // size from the start edge, and userText pinned to the end edge.
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Dimens.metaTopMargin;
        infoColumn.addView(frameLayout, params);
        LinearLayout metaLayout = new LinearLayout(context);
        metaLayout.setGravity(Gravity.CENTER_VERTICAL);
        frameLayout.addView(metaLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 8388611));
        dateText = new TextDirectionView(context);
        dateText.setTextColor(0xFFD5947B);
        dateText.setTextSize(10f);
        dateText.setMaxLines(1);
        dateText.setGravity(Gravity.CENTER);
        metaLayout.addView(dateText);
        View div1 = new View(context);
        div1.setBackgroundDrawable(new RoundedDrawable(0xFFD5937B).withRadius(100));
        // Each dot is a 9 by 9 pixel view with equal side margins. Only two dots are added, one
        // between date and version and one between version and size, because userText lives in the
        // frame layer and not in metaLayout.
        LinearLayout.LayoutParams sizeParam = new LinearLayout.LayoutParams(9,
                9);
        sizeParam.rightMargin = Dimens.dotMargin;
        sizeParam.leftMargin = Dimens.dotMargin;
        metaLayout.addView(div1, sizeParam);
        versionText = new TextDirectionView(context);
        versionText.setTextColor(0xFFD5947B);
        versionText.setTextSize(10f);
        versionText.setMaxLines(1);
        versionText.setGravity(Gravity.CENTER);
        metaLayout.addView(versionText);
        View div2 = new View(context);
        div2.setBackgroundDrawable(new RoundedDrawable(0xFFD5937B).withRadius(100));
        LinearLayout.LayoutParams sizeParam2 = new LinearLayout.LayoutParams(9,
                9);
        sizeParam2.rightMargin = Dimens.dotMargin;
        sizeParam2.leftMargin = Dimens.dotMargin;
        metaLayout.addView(div2, sizeParam2);
        sizeText = new TextDirectionView(context);
        sizeText.setTextColor(0xFFD5947B);
        sizeText.setTextSize(10f);
        sizeText.setMaxLines(1);
        sizeText.setGravity(Gravity.CENTER);
        metaLayout.addView(sizeText);
        userText = new TextDirectionView(context);
        userText.setTextColor(0xFFD5947B);
        userText.setTextSize(10f);
        userText.setMaxLines(1);
        userText.setGravity(Gravity.START);
        userText.setEllipsize(TextUtils.TruncateAt.END);
        // Equal minimum and maximum widths fix userText at 160 pixels. Long names end in an
        // ellipsis, and short ones still reserve the same slot at the end edge.
        int w = 160;
        userText.setMaxWidth(w);
        userText.setMinWidth(w);
        // 8388613 is Gravity.END, which places userText on the end side of the frame.
        frameLayout.addView(userText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 8388613));
    }

    private void initTitleText(Context context) {
        archiveNameText = new TextDirectionView(context);
        archiveNameText.setTextColor(0xffffffff);
        archiveNameText.setTextSize(12f);
        archiveNameText.setMaxLines(1);
        archiveNameText.setEllipsize(TextUtils.TruncateAt.END);
        archiveNameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        int p = DensityUtil.getInstance().dp2px(3);
        // Leaves a 3 dp gap after the end of the title text.
        archiveNameText.setPaddingRelative(0, 0, p, 0);
        infoColumn.addView(archiveNameText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
    }

    // In reject mode the reject reason replaces the download action.
    public void bind(EntityArchiveBean bean, boolean hasCacheData, boolean isReject) {
        // showIcon is called only for non-reject rows that have cached data; other rows hide it.
        if (!isReject) {
            if (hasCacheData) {
                actionView.showIcon();
            } else {
                actionView.icon.setVisibility(GONE);
            }
        }
        // Shows the update time from getUpdateDateTime, shortened by
        // DateFormatter.formatShortDate.
        dateText.setText(DateFormatter.formatShortDate(bean.getUpdateDateTime()));
        // A versionName of "1.2" shows "V1.2"; String.format renders a null name as "Vnull".
        versionText.setText(String.format("V%s", bean.versionName));
        // StreamUtils.formatSize turns archiveSize into readable size text.
        sizeText.setText(StreamUtils.formatSize(bean.archiveSize));
        archiveNameText.setText(bean.archiveName);
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without pictures
        // stay aligned. archivePicList must not be null here.
        picIcon.setVisibility(bean.archivePicList.size() > 0 ? VISIBLE : INVISIBLE);
        // An empty or null userName falls back to a fixed provider label.
        userText.setText(TextUtils.isEmpty(bean.userName) ? "蓝鲸工具提供" : bean.userName);
        if (isReject) {
            // An empty reason hides rejectText. The prefix depends on publishStatus: "rejected"
            // gets one label and any other value, including null, gets the other.
            if (!TextUtils.isEmpty(bean.rejectReason)) {
                if (Objects.equals(bean.publishStatus, "rejected")) {
                    rejectText.setText(String.format("不通过原因：%s", bean.rejectReason));
                } else {
                    rejectText.setText(String.format("下架原因：%s", bean.rejectReason));
                }
                rejectText.setVisibility(VISIBLE);
            } else {
                rejectText.setVisibility(GONE);
            }
            // Rejected rows hide actionView completely. The else branch makes it visible again,
            // which restores it on a reused row.
            actionView.setVisibility(GONE);
        }else{
            actionView.setVisibility(VISIBLE);
        }
    }
}
