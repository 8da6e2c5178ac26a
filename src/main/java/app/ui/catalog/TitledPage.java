/*
 * Page base that adds a titled header to BasePage and hides the close button. addContent reads the
 * current config and builds a header frame with an action icon and a centered, bold, white title
 * taken from getTitle. Subclasses override getTitle for their own title and can call addDivider
 * for vertical spacing.
 */
package app.ui.catalog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.tool.bean.config.ConfigBean;

import app.activity.Destroyable;
import app.config2.ConfigManager;
import app.presenter.base.BaseListPresenter;
import app.resource.Dimens;
import app.resource.StringResources;
import app.ui.icon.ActionIcon;
import app.ui.icon.IconItemView;
import app.ui.widget.FrameContainer;
import ui.widget.IconLabelView;
import app.util.DensityUtil;

public abstract class TitledPage<Presenter extends BaseListPresenter> extends BasePage<Presenter> implements Destroyable {

    public FrameLayout headerContainer;
    public TextView titleView;
    public ActionIcon actionButton;
    public View dividerView;

    public ConfigBean config;

    public TitledPage(Context context) {
        super(context);
        // Assigned after super returns, so the close button still counts as shown during
        // construction; afterwards it is neither drawn nor reacts to touch.
        showCloseButton = false;
    }

    @Override
    public void addContent(Context context, LinearLayout containerView) {
        config = ConfigManager.getInstance().getConfig();
        initHeader(context);
    }

    /**
     * A 10 dp spacer with zero width, so it adds only vertical space in a vertical container.
     */
    public void addDivider(Context context, ViewGroup containerView){
        dividerView = new View(context);
        int height = DensityUtil.getInstance().dp(10);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, height);
        containerView.addView(dividerView, layoutParams);
    }

    public void initHeader(Context context) {
        headerContainer = new FrameContainer(context);
        int size = DensityUtil.getInstance().dp(20);
        // Added first, so the header sits at the top of the content container.
        contentContainer.addView(headerContainer, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        actionButton = IconItemView.create(context, headerContainer, size);
        titleView = new IconLabelView(context);
        titleView.setText(getTitle());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(null, Typeface.BOLD);
        // Bottom padding of Dimens.spacing keeps the title off whatever follows the header.
        titleView.setPadding(0, 0, 0, Dimens.spacing);
        headerContainer.addView(titleView, new FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Default header title; subclasses override it to show their own.
     */
    public String getTitle() {
        return StringResources.getInstance().getStrings().mTextBox;
    }
}
