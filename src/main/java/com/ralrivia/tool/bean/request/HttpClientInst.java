/*
 * Sends every API call as an asynchronous JSON POST through the shared client from FileDownloader,
 * and builds the fastjson types that an answer is parsed into from a request class's generic
 * superclass. One lazily created instance holds an optional header hook, and that hook decorates
 * each request made after it is set. Answers arrive through OnRequestAction on OkHttp's callback
 * thread, not on the caller's thread.
 */
package com.ralrivia.tool.bean.request;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.ralrivia.tool.bean.OnRequestAction;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.download.FileDownloader;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON bodies to the API and builds the types its answers are parsed into.
 */
public class HttpClientInst {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * This field is volatile so that the double-checked creation in getIns publishes a fully built
     * object. Without it, another thread could see an instance that is not null but not finished.
     */
    private static volatile HttpClientInst instance;
    /**
     * Set this before posting. A post made while it is null goes out with only the JSON body and
     * no extra headers.
     */
    private OnAddHeaderAction onAddHeaderAction;

    /**
     * Adds headers to every request before it is sent.
     */
    public interface OnAddHeaderAction {
        void onAddHeader(Request.Builder builder);
    }

    public static HttpClientInst getIns() {
        if (instance == null) {
            synchronized (HttpClientInst.class) {
                if (instance == null) {
                    instance = new HttpClientInst();
                }
            }
        }
        return instance;
    }

    public void setOnAddHeaderAction(OnAddHeaderAction action) {
        this.onAddHeaderAction = action;
    }

    /**
     * Answers on OkHttp's thread: the body of a 2xx answer, or the status (-1 when there was none).
     */
    public void post(String url, String body, final OnRequestAction action) {
        // The body string is sent as it is, with the UTF-8 JSON content type, and nothing here
        // checks that it is valid JSON.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, body));
        if (onAddHeaderAction != null) {
            onAddHeaderAction.onAddHeader(builder);
        }
        FileDownloader.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                action.onRequestFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status is checked. On a non-2xx answer it is
                // consumed and dropped, and only the code and reason phrase reach the action.
                String text = response.body().string();
                if (response.isSuccessful()) {
                    action.onRequestSuccess(text);
                } else {
                    action.onRequestFail(response.code(), response.message());
                }
            }
        });
    }

    private static Type firstArgument(Type type) {
        // For FooRequest extends Request<Game>, passing its generic superclass yields Game. A raw
        // or non-generic superclass falls back to Object, which gives ResponseBean<Object>.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }

    /**
     * ResponseBean<X> for a request class declared as Request<X>.
     */
    public Type getEntityResponseBeanType(Type superClass) {
        return new ParameterizedTypeImpl(new Type[]{firstArgument(superClass)}, null, ResponseBean.class);
    }

    /**
     * ResponseBean<List<X>> for a list request class declared as ListRequest<X>.
     */
    public Type getListType(Type superClass) {
        Type list = new ParameterizedTypeImpl(new Type[]{firstArgument(superClass)}, null, List.class);
        return new ParameterizedTypeImpl(new Type[]{list}, null, ResponseBean.class);
    }
}
