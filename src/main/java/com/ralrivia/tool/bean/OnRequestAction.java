/*
 * A callback for a request's result. On failure, code and message describe the error.
 */
package com.ralrivia.tool.bean;

/**
 * The outcome of one HTTP request: the body on success, the status and message on failure.
 */
public interface OnRequestAction {
    void onRequestFail(int code, String message);

    void onRequestSuccess(String body);
}
