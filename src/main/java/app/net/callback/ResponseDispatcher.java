/*
 * Routes a request's start, result and error callbacks to a listener, either on the calling thread
 * or on the main thread. With flag true, each deliver method runs the callback directly when
 * already on the main looper; otherwise it hands the callback to ToolApplication.runOnMainThread.
 * With flag false, the callback runs on whatever thread called. The instance methods give
 * listeners empty defaults and record when a request started.
 */
package app.net.callback;

import android.os.Looper;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.response.base.ResponseBean;

/**
 * Delivers request callbacks to listeners, on the main thread unless told otherwise.
 */
public class ResponseDispatcher<T> implements ResponseCallback<T> {
    /**
     * Holds System.currentTimeMillis() from the last onStart call, 0 before that.
     */
    public long startTime;

    /**
     * delivery success data
     */
    public static <T> void deliverResult(ResponseCallback<T> listener, ResponseBean<T> bean) {
        deliverResultOn(listener, bean, true);
    }

    /**
     * delivery success data
     */
    public static <T> void deliverResultOn(ResponseCallback<T> listener, ResponseBean<T> bean, boolean flag) {
        // With flag false the looper check is skipped, so listener code runs on the caller's
        // thread, which may be a background thread.
        if (!flag) {
            if (listener != null) {
                listener.onSuccess(bean);
                listener.onError(bean);
            }
            return;
        }
        //run in main
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) {
                listener.onSuccess(bean);
                listener.onError(bean);
            }
        } else {
            ToolApplication.mApplication.runOnMainThread(() -> {
                if (listener != null) {
                    listener.onSuccess(bean);
                    listener.onError(bean);
                }
            });
        }
    }

    /**
     * delivery request start
     */
    public static <T> void deliverStart(ResponseCallback<T> listener) {
        deliverStartOn(listener, true);
    }

    /**
     * delivery request start
     */
    public static <T> void deliverStartOn(ResponseCallback<T> listener, boolean flag) {
        if (!flag) {
            if (listener != null) {
                listener.onStart();
            }
            return;
        }
        //run in main
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) {
                listener.onStart();
            }
        } else {
            ToolApplication.mApplication.runOnMainThread(() -> {
                if (listener != null) {
                    listener.onStart();
                }
            });
        }
    }

    /**
     * delivery error data
     */
    public static <T> void deliverError(ResponseCallback<T> listener, ResponseBean<T> bean) {
        deliverErrorOn(listener, bean, true);
    }

    /**
     * delivery error data
     */
    public static <T> void deliverErrorOn(ResponseCallback<T> listener, ResponseBean<T> bean, boolean flag) {
        if (!flag) {
            if (listener != null) {
                listener.onFinish(bean);
                listener.onError(bean);
            }
            return;
        }
        //run in main
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) {
                listener.onFinish(bean);
                listener.onError(bean);
            }
        } else {
            // Only this posted branch catches exceptions from the listener. On the direct paths a
            // throwing callback propagates to the caller.
            ToolApplication.mApplication.runOnMainThread(() -> {
                if (listener != null) {
                    try {
                        listener.onFinish(bean);
                        listener.onError(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When a callback throws, a bean with code -2 goes to the same listener
                        // through deliverResult. It runs at once, because this lambda is already
                        // on the main thread.
                        ResponseBean<T> errorBean = new ResponseBean<T>();
                        errorBean.code = -2;
                        errorBean.msg = "网络请求错误";
                        deliverResult(listener, errorBean);
                    }
                }
            });
        }
    }


    @Override
    public void onStart() {
        // Subclasses overriding onStart need to call super to keep startTime set.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSuccess(ResponseBean<T> bean) {

    }

    @Override
    public void onError(ResponseBean<T> bean) {

    }

    @Override
    public void onFinish(ResponseBean<T> bean) {

    }

}
