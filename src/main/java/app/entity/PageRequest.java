/*
 * Carries a page class name and a request code through a Bundle: toExtras packs them alongside the
 * page's own extras, and readFrom unpacks them on the receiving side.
 */
package app.entity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Which page the page host shows, with what extras, and the request code of its result.
 */
public class PageRequest {
    public static final String EXTRA_PAGE_CLASS = "page_class";
    public static final String EXTRA_REQUEST_CODE = "page_request_code";

    public String className;
    public int requestCode;
    public Intent intent = new Intent();

    /**
     * The host's extras: the page's own extras plus its class and request code.
     */
    public Bundle toExtras() {
        // The extras are copied, so adding the two keys leaves the request's intent unchanged.
        Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        // A page extra that uses the same key is overwritten by these two.
        extras.putString(EXTRA_PAGE_CLASS, className);
        extras.putInt(EXTRA_REQUEST_CODE, requestCode);
        return extras;
    }

    public void readFrom(Bundle extras) {
        className = extras.getString(EXTRA_PAGE_CLASS);
        // getInt gives 0 when the key is absent.
        requestCode = extras.getInt(EXTRA_REQUEST_CODE);
        // The new intent keeps all the extras, including the two host keys.
        intent = new Intent().putExtras(extras);
    }
}
