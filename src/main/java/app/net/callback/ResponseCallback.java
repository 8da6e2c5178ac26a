/*
 * Callback for a request's lifecycle: start, success, error, and a finish that receives the
 * result.
 */
package app.net.callback;

import com.ralrivia.tool.bean.response.base.ResponseBean;

public interface ResponseCallback<T> {

    void onSuccess(ResponseBean<T> responseBean);

    void onError(ResponseBean<T> errorBean);

    void onFinish(ResponseBean<T> result);

    void onStart();
}
