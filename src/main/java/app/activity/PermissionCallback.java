/*
 * Both answers do nothing by default; NavRouter calls one of them for each request.
 */
package app.activity;

/**
 * The answer to a permission request.
 */
public class PermissionCallback {
    public void onPermissionSuc() {
    }

    public void onPermissionFail() {
    }
}
