/*
 * Two-button confirmation dialog on a ResultCardView, with an optional title, message, message
 * color and button labels set through chainable setters and applied in onBindContent. The left
 * button is the negative action and the right button the positive one. Each click runs its
 * ClickListener, if set, with the clicked view and this dialog, and then dismisses. The values are
 * read only at bind time, so they must be set before the content is bound.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.activity.ClickListener;
import app.ui.card.ResultCardView;
import app.ui.dialog.BaseDialog;

public class MessageDialog extends BaseDialog<ResultCardView> {
    private ClickListener<MessageDialog> positiveListener2;
    private CharSequence positiveText;
    private ClickListener<MessageDialog> negativeListener2;
    private CharSequence negativeText;
    private CharSequence title;
    private CharSequence message;
    /**
     * A value of 0 means no override, and the view's own text color is kept.
     */
    private int messageColor;
    private boolean negativeHidden;

    public MessageDialog(Context context) {
        super(context);
        this.fitHeight = false;
    }

    @Override
    public boolean useToolBar() {
        return false;
    }

    public MessageDialog setPositiveListener2(ClickListener<MessageDialog> clickListener) {
        this.positiveListener2 = clickListener;
        return this;
    }

    public MessageDialog setNegativeListener2(ClickListener<MessageDialog> clickListener) {
        this.negativeListener2 = clickListener;
        return this;
    }

    @Override
    public ResultCardView createContent() {
        return ResultCardView.create(context);
    }

    @Override
    public void onBindContent(ResultCardView content) {
        // The title and message views are made visible only when their text is non-empty; null or
        // empty text leaves visibility as the view defines it.
        if (!TextUtils.isEmpty(this.title)) {
            content.titleView.setText(this.title);
            content.titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(this.message)) {
            content.descView.setText(this.message);
            content.descView.setVisibility(View.VISIBLE);
            // A color of 0 counts as unset, so the default message color is kept; any other int is
            // applied as the text color.
            if (this.messageColor != 0) {
                content.descView.setTextColor(this.messageColor);
            }
        }
        // An empty label keeps the button's default text.
        if (!TextUtils.isEmpty(this.negativeText)) {
            content.leftButton.setText(this.negativeText);
        }
        if (!TextUtils.isEmpty(this.positiveText)) {
            content.rightButton.setText(this.positiveText);
        }
        // GONE rather than INVISIBLE, so the hidden left button takes no layout space.
        if (this.negativeHidden) {
            content.leftButton.setVisibility(View.GONE);
        }
        content.leftButton.setOnClickListener(view -> onNegativeClick(view));
        content.rightButton.setOnClickListener(view -> onPositiveClick(view));
    }

    private void onNegativeClick(View view) {
        // The listener runs before dismiss, so it still sees the dialog open. Dismissal happens
        // whether or not a listener is set.
        ClickListener<MessageDialog> clickListener = this.negativeListener2;
        if (clickListener != null) {
            clickListener.onClick(view, this);
        }
        dismiss();
    }

    private void onPositiveClick(View view) {
        ClickListener<MessageDialog> clickListener = this.positiveListener2;
        if (clickListener != null) {
            clickListener.onClick(view, this);
        }
        dismiss();
    }

    public MessageDialog hideNegativeButton() {
        this.negativeHidden = true;
        return this;
    }

    public MessageDialog setPositiveText(CharSequence charSequence) {
        this.positiveText = charSequence;
        return this;
    }

    public MessageDialog setNegativeText(CharSequence charSequence) {
        this.negativeText = charSequence;
        return this;
    }

    public MessageDialog setDialogTitle(CharSequence charSequence) {
        this.title = charSequence;
        return this;
    }

    public MessageDialog setDialogMessage(CharSequence charSequence) {
        this.message = charSequence;
        return this;
    }

    /**
     * These overrides route the Dialog setters into the stored fields, so they take effect at bind
     * time just like setDialogTitle and setDialogMessage.
     */
    @Override
    public void setTitle(CharSequence charSequence) {
        setDialogTitle(charSequence);
    }

    @Override
    public void setMessage(CharSequence charSequence) {
        setDialogMessage(charSequence);
    }

    public MessageDialog setMessageColor(int i) {
        this.messageColor = i;
        return this;
    }
}
