/*
 * Full-screen dark photo pager used to pick photos. It is driven by a PhotoPreviewPage presenter
 * and serves as that presenter's PhotoListView. setBundle hands the arguments to the presenter and
 * loads. The presenter answers with showPhotoList, which refills the shared list, moves the pager
 * and then updates the confirm button and the select icon through onPhotoStatusChanged. A page
 * swipe asks the presenter whether that page is checked. A select tap toggles the pager's current
 * index in the presenter. Both the confirm button and the back button call confirmSelection.
 */
package photo.picker.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.photo.PhotoListView;
import app.ui.base2.BasePresenterView;
import app.ui.photo2.PhotoPreviewPage;
import app.resource.DrawableCache;
import app.resource.Dimens;
import app.resource.StringResources;
import ui.widget.RoundedView;
import app.ui.widget.AutoScrollViewPager;
import app.ui.widget.StatusView;
import app.util.ColorResources;
import app.viewer.photo.PhotoSimplePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectBar extends BasePresenterView<PhotoPreviewPage> implements PhotoListView, ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ImageView selectButton;
    public ImageView backButton;
    private RoundedView sureButton;
    private PhotoSimplePagerAdapter pagerAdapter;
    /**
     * Shared with the pager adapter and refilled in place by showPhotoList.
     */
    private List<PhotoBean> photos = new ArrayList<>();

    public PhotoSelectBar(@NonNull Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(0xff1a1a1a);
        // The pager is added first, so the top bar and the confirm button, added later, are drawn
        // over it.
        initPager(context);
        initTopBar(context);
        initSureButton(context);
    }

    private void initSureButton(Context context) {
        sureButton = new RoundedView(context);
        sureButton.setGravity(Gravity.CENTER);
        sureButton.setTextSize(14);
        sureButton.setTextColor(0xffffffff);
        sureButton.setPadding(Dimens.MARGIN_LARGE, Dimens.MARGIN_SMALL, Dimens.MARGIN_LARGE, Dimens.MARGIN_SMALL);
        sureButton.setCircle(true);
        // Pressed state uses a light grey, normal state uses red.
        sureButton.setColorStateList(new ColorStateList(new int[][]{ColorResources.STATE_PRESSED, ColorResources.STATE_NORMAL}, new int[]{0xfff5f5f5, 0xffdc5342}));

        // The confirm button sits in the bottom-end corner, inset by the large margin on both
        // sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.rightMargin = Dimens.MARGIN_LARGE;
        params.bottomMargin = Dimens.MARGIN_LARGE;
        addView(sureButton, params);

        sureButton.setOnClickListener(this::onSureClick);
    }

    private void initTopBar(Context context) {
        backButton = new ImageView(context);
        backButton.setMinimumWidth(Dimens.MIN_SIZE);
        backButton.setMinimumHeight(Dimens.MIN_SIZE);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageDrawable(DrawableCache.getInstance().getBackIcon());
        backButton.setOnClickListener(this::onBackClick);
        addView(backButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttonLayout = new StatusView(context);
        buttonLayout.setGravity(Gravity.CENTER);
        // A square of ICON_SIZE in the top-end corner holds the select icon.
        addView(buttonLayout, new FrameLayout.LayoutParams(Dimens.ICON_SIZE, Dimens.ICON_SIZE, Gravity.END));

        selectButton = new ImageView(context);
        // A new view is not selected, so the select icon starts as unselected.
        selectButton.setBackgroundDrawable(selectButton.isSelected() ? DrawableCache.getInstance().getSelectNormalIcon() : DrawableCache.getInstance().getSelectUnIcon());
        selectButton.setOnClickListener(this::onSelectClick);
        buttonLayout.addView(selectButton);
    }

    private void initPager(Context context) {
        pager = new AutoScrollViewPager(context);
        addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        pager.addOnPageChangeListener(this);

        pagerAdapter = new PhotoSimplePagerAdapter(context, photos);
        pager.setAdapter(pagerAdapter);
    }

    private void onSureClick(View view) {
        presenter.confirmSelection();
    }

    private void onBackClick(View view) {
        // Back confirms the selection as well, just as the confirm button does.
        presenter.confirmSelection();
    }

    private void onSelectClick(View view) {
        // The icon flips before the presenter is told. toggleSelection receives the pager's current
        // index.
        view.setSelected(!view.isSelected());
        selectButton.setBackgroundDrawable(view.isSelected() ? DrawableCache.getInstance().getSelectNormalIcon() : DrawableCache.getInstance().getSelectUnIcon());
        int currentIndex = pager.getCurrentItem();
        presenter.toggleSelection(currentIndex);
    }

    public static PhotoSelectBar newInstance(Context context) {
        return new PhotoSelectBar(context);
    }

    @Override
    public void showPhotoList(List<PhotoBean> data, int position, int currentIndex, boolean isChecked) {
        photos.clear();
        photos.addAll(data);
        pagerAdapter.notifyDataSetChanged();
        // Moving the pager may fire onPageSelected, but onPhotoStatusChanged runs afterwards, so
        // isChecked decides the final state of the icon.
        pager.setCurrentItem(currentIndex);
        onPhotoStatusChanged(position, isChecked);
    }

    @Override
    public void showLoading() {
        // Only refreshes the pager; no loading indicator is shown.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The presenter is asked again on every page change, so the icon matches the checked state
        // of the page being shown.
        selectButton.setSelected(presenter.isChecked(position));
        selectButton.setBackgroundDrawable(selectButton.isSelected() ?
                DrawableCache.getInstance().getSelectNormalIcon() :
                DrawableCache.getInstance().getSelectUnIcon());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPhotoStatusChanged(int position, boolean isChecked) {
        // A count below 1 gives a disabled grey button with plain text. A count of 3 gives an
        // enabled red button whose text is mTextSure1 formatted with 3.
        if (position < 1) {
            sureButton.setEnabled(false);
            sureButton.setColor(0xfff5f5f5);
            sureButton.setText(StringResources.getInstance().getStrings().mTextSure);
        } else {
            sureButton.setEnabled(true);
            sureButton.setColor(0xffdc5342);
            String text = String.format(StringResources.getInstance().getStrings().mTextSure1, position);
            sureButton.setText(text);
        }

        selectButton.setSelected(isChecked);
        selectButton.setBackgroundDrawable(selectButton.isSelected() ?
                DrawableCache.getInstance().getSelectNormalIcon() :
                DrawableCache.getInstance().getSelectUnIcon());
    }

    @Override
    public PhotoPreviewPage createPresenter() {
        return new PhotoPreviewPage();
    }

    public void setBundle(Bundle bundle) {
        // Arguments must reach the presenter before loadData runs.
        presenter.setArguments(bundle);
        loadData();
    }
}
