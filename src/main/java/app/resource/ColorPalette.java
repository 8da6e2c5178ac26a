/*
 * Holds fixed colours as packed ARGB ints and single-colour ColorStateLists. Opaque colours appear
 * as negative ints because their alpha byte sets the sign bit.
 */
package app.resource;

import android.content.res.ColorStateList;

public class ColorPalette {
    public static final int colorBrown = -8042960;
    public static final int colorGreen = -14540234;
    public static final int colorGrayLight = -1118482;
    /**
     * Zero is fully transparent, with every channel and the alpha at zero.
     */
    public static final int colorTransparent = 0;
    public static final int colorWhite = -1;
    public static final int colorDark = -13421773;
    public static final int colorRedDark = -2337982;
    public static final int colorRed = -688560;
    public static final int colorGrayText = -2780293;
    public static final int colorBlackTint = -2780037;
    public static final int colorGrayMid = -6710887;
    public static final int colorGray = -10066330;
    public static final int colorGrayDark = -3487030;
    public static final int colorBlue = -11320586;
    public static final int colorNavy = -14213509;
    public static final int colorGrayLighter = -657931;
    /**
     * Has the same value as colorGrayLight, just as colorBrownDarkAlt matches colorBrownDark and
     * tintBlueAlt matches tintBlue.
     */
    public static final int colorGrayLightAlt = -1118482;
    public static final int colorBrownDark = -10078426;
    public static final int colorBlack = -15066598;
    public static final int colorRust = -6072772;
    public static final int colorCopper = -7254733;
    public static final int colorBrownDarkAlt = -10078426;
    public static final int[] colorArray = {-1118482};
    /**
     * The empty state set matches every view state, so each of these lists gives one colour
     * whatever the state; tintGray has the same colour as tintWeak.
     */
    public static final ColorStateList tintWeak = new ColorStateList(new int[][]{new int[0]}, new int[]{-2337982});
    public static final ColorStateList tintNone = new ColorStateList(new int[][]{new int[0]}, new int[]{0});
    public static final ColorStateList tintBlue = new ColorStateList(new int[][]{new int[0]}, new int[]{-11320586});
    public static final ColorStateList tintBlueAlt = new ColorStateList(new int[][]{new int[0]}, new int[]{-11320586});
    public static final ColorStateList rippleColor = new ColorStateList(new int[][]{new int[0]}, new int[]{0x26000000});
    public static final ColorStateList tintGray = new ColorStateList(new int[][]{new int[0]}, new int[]{-2337982});
}
