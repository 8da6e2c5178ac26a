/*
 * Text view that lays out its text in the direction of the current locale; several of the other
 * widgets here extend it.
 */
package ui.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * 按系统语言的方向显示文字
 */
public class TextDirectionView extends TextView {

    public TextDirectionView(Context context) {
        super(context);
        setTextDirection(TEXT_DIRECTION_LOCALE);
    }
}
