/*
 * Callbacks for the tool menu's four actions: upload, tutorial, my uploads and my downloads.
 */
package app.menu.callback;

public interface MainToolListener {
    void onUploadClick();
    void onTutorialClick();
    void onMyUploadClick();
    void onMyDownloadClick();
}
