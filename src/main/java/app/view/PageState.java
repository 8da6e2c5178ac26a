/*
 * Lifecycle stages a page can be in: IDE, PAUSE or RESUME.
 */
package app.view;

public enum PageState {
    IDE, PAUSE, RESUME
}
