/*
 * State-set arrays shared by colour state lists.
 */
package app.util;

/**
 * View state specs for colour state lists.
 */
public class ColorResources {
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    /**
     * A negated attribute id matches views whose selected state is off.
     */
    public static final int[] STATE_NORMAL = {-android.R.attr.state_selected};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
}
