/*
 * Vertical LinearLayout whose children take presses as usual, but whose gesture turns into a
 * window drag once the finger passes the touch slop. Interception and touch handling both go
 * through one DragTouchHelper, which keeps the start position for both of them.
 */
package app.menu.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.menu.callback.MoveListener;
import app.menu.callback.MainToolListener;

public class DragMenuLayout extends LinearLayout {
    private DragTouchHelper dragHelper;
    
    public DragMenuLayout(Context context) {
        super(context);
        dragHelper = new DragTouchHelper(context, this);
        setOrientation(VERTICAL);
    }
    
    public void init(Context context) {
        
    }
    
    public DragMenuLayout setTopOffset(int topOffset) {
        dragHelper.setTopOffset(topOffset);
        return this;
    }

    public DragMenuLayout setMoveListener(MoveListener moveListener) {
        dragHelper.setMoveListener(moveListener);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This returns true only after movement passes the touch slop. From then on the framework
        // sends the rest of the gesture to onTouchEvent, and the drag is measured from the start
        // point recorded here on ACTION_DOWN.
        if (dragHelper.onInterceptTouch(event))
            return true;
        
        return super.onInterceptTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper.onTouch(event))
            return true;
        
        return super.onTouchEvent(event);
    }
    
    private MainToolListener menuListener;
    public void setMainToolListener(MainToolListener menuListener) {
        this.menuListener = menuListener;
    }
    
}
