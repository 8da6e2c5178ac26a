/*
 * A single callback, fired each time a drag helper repositions the floating window.
 */
package app.menu.callback;

public interface MoveListener {
    void onMoved();
}
