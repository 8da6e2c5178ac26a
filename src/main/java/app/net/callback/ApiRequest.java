/*
 * Runs a JSON API call on a background executor and turns its text reply into a ResponseBean.
 * start queues execute, which subclasses supply. Their reply text goes through loadFromCache,
 * which takes the entry named by the method, parses it with the type from getResponseType and
 * hands it to handleResponse. Results go to the onSuccess and onFailure hooks on the main thread
 * and also to ResponseDispatcher with the callback. Requests that are silent, or whose activity is
 * gone, are dropped without notice.
 */
package app.net.callback;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.dialog2.TaskExecutor;
import app.util.JsonHelper;
import app.util.ToastUtil;

import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class ApiRequest<T> extends CacheableRequest<T> {

    public String method;
    /**
     * Holds the last parsed result, set in handleResponse before success or failure is decided.
     */
    public ResponseBean<T> response = null;
    public boolean succeeded = false;

    private void notifySuccess(ResponseBean<T> data) {
        onSuccess(data.data);
    }

    private void notifyFailure(ResponseBean<T> data) {
        onFailure(data);
    }

    private void notifyError(ResponseBean<T> message) {
        onFailure(message);
    }

    private void executeInBackground() {
        execute();
    }

    public void onSuccess(T data) {
        succeeded = true;
    }

    /**
     * Never returns null: a parse exception or a null result becomes a bean with CODE_ERROR (-2)
     * and the parse-error message, which isSuccess then treats as a failure.
     */
    public ResponseBean<T> parseResponse(String json) {
        ResponseBean<T> result = null;
        try {
            result = (ResponseBean<T>) JsonHelper.getInstance().fromJson(json, getResponseType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ResponseBean<>();
            result.code = Constants.Codes.CODE_ERROR;
            result.msg = Constants.Messages.MSG_PARSE_ERROR;
        }
        return result;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public void start() {
        Runnable task = this::executeInBackground;
        TaskExecutor.getInstance().execute(task);
    }

    @Override
    public boolean loadFromCache(String response, boolean fromCache) {
        // A request tied to an activity that is no longer alive returns true without parsing, so
        // the caller treats it as handled and stops.
        if (activityRef != null && !isActivityAlive()) {
            return true;
        }
        if (silent) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            // The reply must be a JSON object holding the payload under the method name, e.g. for
            // method "list" the text under key "list" is parsed; a missing key throws into the
            // catch below.
            ResponseBean<T> result = parseResponse(json.getString(getMethod()));
            return handleResponse(response, result, fromCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bad cached entry only returns false so the caller goes on to the network; a bad live
        // reply is reported as a network error.
        if (fromCache) {
            return false;
        }
        fail(Constants.Codes.CODE_ERROR, Constants.Messages.MSG_NETWORK_ERROR);
        return false;
    }

    public boolean isSuccess(ResponseBean<T> result) {
        int code = result.code;
        // Either code 0 or code 999 counts as success.
        return code == Constants.Codes.CODE_OK || Constants.Codes.CODE_SUCCESS_ALT == code;
    }

    public boolean handleResponse(String response, ResponseBean<T> result, boolean fromCache) {
        this.response = result;
        if (isSuccess(result)) {
            Runnable runnable = () -> notifySuccess(result);
            ToolApplication.mApplication.runOnMainThread(runnable);
            ResponseDispatcher.deliverError(callback, result);
            onDataReceived(fromCache, response);
            return true;
        }

        // Failed cached results are not reported; the caller then fetches from the network.
        if (fromCache) {
            return false;
        }

        // Code 1010 additionally runs the application's onAppReady and shows the login-expired
        // toast, before the usual failure notice.
        if (result.code == Constants.Codes.CODE_LOGIN_EXPIRED) {
            Runnable task = () -> {
                ToolApplication.mApplication.onAppReady();
                ToastUtil.getInstance().show(Constants.Messages.MSG_LOGIN_EXPIRED);
            };
            ToolApplication.mApplication.runOnMainThread(task);

        }
        ToolApplication.mApplication.runOnMainThread(() -> notifyFailure(result));
        ResponseDispatcher.deliverResult(callback, result);
        return false;
    }

    public String getMethod() {
        return method;
    }

    public abstract void execute();

    public void onFailure(ResponseBean<T> result) {
        succeeded = false;
    }

    /**
     * Builds a new bean from code and message and reports it like a failed reply, unless the
     * request is silent or its activity is gone.
     */
    public void fail(int code, String msg) {
        if (activityRef != null && !isActivityAlive()) {
            return;
        }
        if (silent) {
            return;
        }
        ResponseBean<T> result = new ResponseBean<>();
        result.code = code;
        result.msg = msg;
        Runnable notifyTask = () -> notifyError(result);
        ToolApplication.mApplication.runOnMainThread(notifyTask);
        ResponseDispatcher.deliverResult(callback, result);
    }

    public abstract Type getResponseType();
}
