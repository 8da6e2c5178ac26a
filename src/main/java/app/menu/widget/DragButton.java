/*
 * Floating image button that moves the whole floating window when dragged, through a
 * DragTouchHelper bound to itself. Its setters pass the top offset and move listener on to the
 * helper and return this, so calls can be chained.
 */
package app.menu.widget;

import android.content.Context;
import android.view.MotionEvent;

import app.resource.DrawableCache;
import app.resource.Dimens;
import app.ui.widget.RippleImageView;
import app.menu.callback.MoveListener;

public class DragButton extends RippleImageView {
    private static final String TAG = DragButton.class.getSimpleName();
    private DragTouchHelper dragHelper;

    public DragButton(Context context) {
        super(context);
        dragHelper = new DragTouchHelper(context, this);

        setImageDrawable(DrawableCache.getInstance().getBoxIcon());
        setMinimumWidth(Dimens.FLOAT_BUTTON_SIZE);
        setMinimumHeight(Dimens.FLOAT_BUTTON_SIZE);
    }

    public DragButton setTopOffset(int topOffset) {
        dragHelper.setTopOffset(topOffset);
        return this;
    }

    public DragButton setMoveListener(MoveListener listener) {
        dragHelper.setMoveListener(listener);
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper's onTouch only returns its dragging flag, which only onInterceptTouch sets
        // and this button never calls, so each event also reaches the ripple view's own handling.
        if (dragHelper.onTouch(event))
            return true;

        return super.onTouchEvent(event);
    }
}
