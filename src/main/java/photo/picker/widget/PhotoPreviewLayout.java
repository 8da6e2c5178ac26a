/*
 * Shows a list of photos in a full-screen pager, with a top bar that holds an n/total label and a
 * save button. showPhotos appends to the photos list that the pager adapter shares, then moves to
 * the requested page. Page changes update currentIndex, which is what saving reads. Saving,
 * started from the button or a long press, asks for permission. It then copies the image loader's
 * cached file for the current photo into an external directory, under a name built from the
 * photo's path, and broadcasts a media scan. Taps are forwarded to pictureClickListener.
 */
package photo.picker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.activity.PermissionCallback;
import app.nav.NavRouter;
import app.resource.ColorPalette;
import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.resource.StringResources;
import ui.widget.TextDirectionView;
import app.ui.widget.AutoScrollViewPager;
import app.ui.widget.FrameContainer;
import app.utils.ArchiveFiles;
import app.util.ImageLoader;
import app.util.StreamUtils;
import app.util.ToastUtil;
import app.viewer.photo.PhotoPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片预览
 */
public class PhotoPreviewLayout extends FrameLayout implements ViewPager.OnPageChangeListener,
        PhotoPagerAdapter.PagerListener {

    private ViewPager pager;
    private TextView saveButton;
    private PhotoPagerAdapter pagerAdapter;
    private TextView indexLabel;
    /**
     * Index of the page shown; the save path reads the photo at this index.
     */
    private int currentIndex;
    /**
     * The same list instance is given to the pager adapter, so it must be changed in place rather
     * than replaced.
     */
    private List<PhotoBean> photos = new ArrayList<>();

    public PhotoPreviewLayout(Context context) {
        super(context);
        initPager(context);
        initBottomBar(context);
    }

    private void initBottomBar(Context context) {
        FrameLayout bottomBar = new FrameContainer(context);
        bottomBar.setPadding(0, Dimens.MARGIN_LARGE, 0, 0);
        saveButton = new TextDirectionView(context);
        saveButton.setText(StringResources.getInstance().getStrings().mTextSaveLocal);
        saveButton.setTextSize(12);
        saveButton.setTextColor(0xFFFFFFFF);
        // A ripple drawn over a rounded red background with corners.
        saveButton.setBackgroundDrawable(new RippleDrawable(ColorPalette.tintWeak,
                new RoundedDrawable(0xFFDC5342).withCorners(true), null));
        saveButton.setPadding(Dimens.MARGIN, Dimens.MARGIN_VERTICAL_SMALL, Dimens.MARGIN, Dimens.MARGIN_VERTICAL_SMALL);
        saveButton.setOnClickListener(view -> requestSave(context, view));
        bottomBar.addView(saveButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        indexLabel = new TextDirectionView(context);
        indexLabel.setTextColor(0xFFFFFFFF);
        indexLabel.setTextSize(14);
        bottomBar.addView(indexLabel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The bar is added after the pager, so it is drawn over the top of the photos.
        addView(bottomBar,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP));
    }

    private void requestSave(Context context, View view) {
        NavRouter.requestPermission(context, new PermissionCallback() {
            @Override
            public void onPermissionSuc() {
                onSavePermitted();
            }
        });
    }

    private void onSavePermitted() {
        // With no photos there is nothing to save, and the button is left untouched.
        if (null == photos || photos.isEmpty()) {
            return;
        }
        // Disabled while saving to block repeat taps; each later exit path turns it back on.
        saveButton.setEnabled(false);
        PhotoBean bean = photos.get(currentIndex);
        // The copy source is the loader's cache file for this path. If that file does not exist,
        // nothing is saved, no message appears, and the button is simply turned back on at the
        // end.
        File cacheFile = new File(ImageLoader.getInstance().getCachePath(bean.filePath));
        if (cacheFile.exists()) {
            String dir = ArchiveFiles.getExternalDir(getContext());
            // An empty external directory ends the save with a toast.
            if (TextUtils.isEmpty(dir)) {
                ToastUtil.getInstance().show("SD卡不可用，无法使用此功能~");
                saveButton.setEnabled(true);
                return;
            }
            // The file name comes from the URI path. For example, /img/2x-1 loses its leading
            // slash, then slashes and dashes become underscores, and .jpg is appended, giving
            // img_2x_1.jpg.
            String name = Uri.parse(bean.filePath).getPath();
            if (TextUtils.isEmpty(name)) {
                saveButton.setEnabled(true);
                return;
            }
            // A path of just / keeps its slash, which then becomes _ and finally _.jpg.
            if (name.startsWith("/") && name.length() > 1) {
                name = name.substring(1);
            }
            name = name.replace("/", "_");
            name = name.replace("-", "_");
            if (!(name.endsWith(".jpg") || name.endsWith(".png"))) {
                name = name + ".jpg";
            }
            File saveFile = new File(dir, name);
            // An existing file counts as already saved, so two paths that map to the same name
            // share one file.
            if (saveFile.exists()) {
                ToastUtil.getInstance().show("图片已保存~");
                saveButton.setEnabled(true);
                return;
            }
            boolean suc = StreamUtils.copyFile(cacheFile, saveFile);
            try {
                // The scan broadcast is sent whether or not the copy succeeded, and any exception
                // from it is only printed.
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + saveFile.getAbsolutePath())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (suc) {
                ToastUtil.getInstance().show(String.format("图片保存成功，保存路径:%s", saveFile.getAbsolutePath()));
            } else {
                ToastUtil.getInstance().show("图片保存失败~");
            }
        }
        saveButton.setEnabled(true);
    }

    private void initPager(Context context) {

        pager = new AutoScrollViewPager(context);
        // The pager fills the whole layout behind the bar.
        addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The adapter takes the shared list and uses this layout as its PagerListener for taps and
        // long clicks.
        pagerAdapter = new PhotoPagerAdapter(getContext(), photos, this);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

    }

    public static PhotoPreviewLayout newInstance(Activity activity) {
        return new PhotoPreviewLayout(activity);
    }

    private void setIndex(int position) {
        this.currentIndex = position;
        // The label is 1-based, so position 0 of 5 photos reads 1/5.
        indexLabel.setText(String.format("%d/%d", position + 1, photos.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageLongClick(int position) {
        // Saves the page at currentIndex, just as the button does.
        NavRouter.requestPermission(getContext(), new PermissionCallback() {
            @Override
            public void onPermissionSuc() {
                onSavePermitted();
            }
        });
    }

    @Override
    public void onPhotoTap() {
        // Taps are ignored while no listener is set.
        if (pictureClickListener != null) pictureClickListener.onClick(PhotoPreviewLayout.this);
    }

    @Override
    public void onPhotoLongPress() {
    }

    /**
     * Appends to the photos already held rather than replacing them, so a second call grows the
     * list. A null or empty list adds nothing, but the position is still applied.
     */
    public void showPhotos(List<PhotoBean> list, int position) {
        if (null != list && !list.isEmpty()) {
            photos.addAll(list);
        }
        this.currentIndex = position;
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(position);
        // The label is set directly as well, since moving to the page already shown does not
        // always fire onPageSelected.
        setIndex(currentIndex);
    }

    public View.OnClickListener pictureClickListener;

    public void setPictureClickListener(View.OnClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }
}
