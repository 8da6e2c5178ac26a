/*
 * Converts fixed dp sizes to pixels once, when the class loads, using the system display density.
 * Every field is final, so a density change later in the process does not reach these values.
 */
package app.resource;

import android.content.res.Resources;

/**
 * Sizes of the tool's views in pixels, from dp with the device density.
 */
public class Dimens {

    /**
     * Rounds half up and never gives less than 1 pixel: at density 2.75, dp(50) is 137.5 + 0.5,
     * which gives 138; dp(1) at density 0.3 is 0.8, which truncates to 0 and is raised to 1.
     */
    private static int dp(float dp) {
        // Resources.getSystem needs no context, but it reports the system density rather than any
        // density set for one app.
        return Math.max(1, (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f));
    }

    /**
     * Sizes of the tool and floating buttons and of list items; changing a value here changes
     * every view that reads it.
     */
    public static final int TOOL_BUTTON_SIZE = dp(50);
    public static final int TOOL_BUTTON_MARGIN_LEFT = dp(10);
    public static final int TOOL_BUTTON_MARGIN_BOTTOM = dp(10);
    public static final int UPLOAD_BUTTON_MARGIN_BOTTOM = dp(4);
    public static final int FLOAT_BUTTON_SIZE = dp(48);
    public static final int ITEM_ICON_SIZE = dp(24);
    public static final int ITEM_PADDING_LEFT = dp(12);
    public static final int ITEM_LABEL_PADDING_LEFT = dp(8);
    public static final int ITEM_LABEL_PADDING_RIGHT = dp(8);
    public static final int TEXT_ITEM_MIN_HEIGHT = dp(40);
    public static final int DIVIDER_MARGIN = dp(4);
    public static final int CORNER_RADIUS = dp(6);
    public static final int BAR_MARGIN = dp(8);
    public static final int TAB_PADDING = dp(6);
    public static final int PADDING = dp(12);
    public static final int PADDING_SMALL = dp(8);
    public static final int PADDING_TINY = dp(4);
    public static final int MARGIN = dp(10);
    public static final int MARGIN_LARGE = dp(16);
    public static final int MARGIN_SMALL = dp(6);
    public static final int MARGIN_VERTICAL_SMALL = dp(4);
    public static final int MIN_SIZE = dp(40);
    public static final int ICON_SIZE = dp(24);

    /**
     * This camelCase group repeats several values of the upper-case group, for example padding and
     * PADDING are both dp(12); they are separate fields, so editing one leaves the other
     * unchanged.
     */
    public static final int toolBarSize = dp(56);
    public static final int dialogMargin = dp(20);
    public static final int padding = dp(12);
    public static final int paddingSmall = dp(6);
    public static final int paddingMedium = dp(8);
    public static final int paddingVertical = dp(6);
    public static final int paddingEnd = dp(10);
    public static final int paddingTop = dp(8);
    public static final int normalPadding = dp(10);
    public static final int smallPadding = dp(4);
    public static final int sidePadding = dp(12);
    public static final int textPadding = dp(6);
    public static final int inputPadding = dp(8);
    public static final int iconPadding = dp(4);
    public static final int drawablePadding = dp(6);
    public static final int itemEndPadding = dp(10);
    public static final int margin = dp(10);
    public static final int spacing = dp(8);
    public static final int itemSpacing = dp(8);
    public static final int dotMargin = dp(4);
    public static final int buttonPaddingVertical = dp(6);
    public static final int buttonPaddingHorizontal = dp(14);
    public static final int menuPaddingVertical = dp(8);
    public static final int menuPaddingHorizontal = dp(16);
    public static final int barPaddingVertical = dp(8);
    public static final int barBottomMargin = dp(10);
    public static final int bottomMargin = dp(10);
    public static final int headerTextPaddingBottom = dp(8);
    public static final int noticeTopMargin = dp(6);
    public static final int metaTopMargin = dp(4);
    /**
     * For these one-dp lines the floor of 1 pixel keeps them visible even on low densities.
     */
    public static final int dividerHeight = dp(1);
    public static final int lineHeight = dp(1);
    public static final int progressHeight = dp(6);
    /**
     * Row heights of 48 and 40 dp, equal in value to FLOAT_BUTTON_SIZE and MIN_SIZE but kept as
     * separate fields.
     */
    public static final int normalHeight = dp(48);
    public static final int compactHeight = dp(40);
}
