/*
 * Text input with white text, a rounded fill and a done action, which trims its contents to a set
 * maximum after every edit.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.resource.StringResources;

public class SearchEditText extends EditText {

    public SearchEditText(Context context) {
        super(context);
        setTextSize(12);
        setTextColor(Color.WHITE);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        int padding = Dimens.inputPadding;
        setPadding(padding, padding, padding, padding);
        setHint(StringResources.getInstance().getStrings().searchHint);
        setHintTextColor(0xFFCACACA);
        setBackgroundDrawable(new RoundedDrawable(0xFFA3563C).withRadius(21));
        // The keyboard shows a done key.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With maxLength 10, pasting 15 characters deletes characters 10 to 14; the delete
                // fires this callback again with length 10, which changes nothing.
                int editStart = s.toString().length();
                if (editStart > maxLength) {
                    s.delete(maxLength, editStart);
                }
            }
        });
    }

    /**
     * Defaults to 0, so until setMaxLength is called every character typed is removed.
     */
    private int maxLength;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
