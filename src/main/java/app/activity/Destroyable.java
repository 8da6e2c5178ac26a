/*
 * Declares a single onDestroy call for types that take part in teardown.
 */
package app.activity;

public interface Destroyable {
    void onDestroy();
}
