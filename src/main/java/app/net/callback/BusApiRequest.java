/*
 * Builds, signs and posts a business API call, then feeds the reply back through loadFromCache.
 * execute signs the request bean's fields, reports the start and may serve a cached reply. It then
 * checks the activity and the network, and only after that wraps params under the method name and
 * posts it. collectParams also copies request fields into params, so buildSignature must run
 * before the body is built. The response type comes from the subclass's generic superclass.
 */
package app.net.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralrivia.tool.bean.OnRequestAction;
import com.ralrivia.tool.bean.request.HttpClientInst;
import com.ralrivia.tool.bean.request.HttpConstants;
import com.ralrivia.tool.bean.request.RequestBean;

import app.util.NetworkUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class BusApiRequest<T> extends ApiRequest<T> {

    private static final String TAG = "t";

    public String requestBody;
    public RequestBean request = new RequestBean();
    public JSONObject params = new JSONObject();

    @Override
    public void execute() {
        silent = false;
        buildSignature();
        ResponseDispatcher.deliverStart(callback);
        boolean loadedFromCache = false;
        String cacheData;
        // Runs only when caching is enabled and getCacheKey is non-empty; loadFromCache returns
        // true only when that text parsed to a success.
        if (isCacheEnabled() && !TextUtils.isEmpty(cacheData = getCacheKey()) && loadFromCache(cacheData, true)) {
            // Cached data was delivered; a cache-only request stops here
            if (isCacheOnly()) return;
            loadedFromCache = true;
        }
        if (activityRef != null && !isActivityAlive()) {
            return;
        }
        // Offline after cached data was delivered ends quietly; offline without it reports a
        // network error.
        if (!NetworkUtil.getInstance().isConnected()) {
            if (loadedFromCache) {
                return;
            }
            fail(Constants.Codes.CODE_ERROR, Constants.Messages.MSG_NETWORK_ERROR);
            return;
        }


        String url = getUrl();
        JSONObject body = new JSONObject();
        try {
            body.put(getMethod(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestBody = body.toString();
        // getUrl is used as a format pattern: its first placeholder takes the method name and the
        // second the signature.
        postRequest(String.format(url, getMethod(), signature));
    }

    /**
     * Joins the sorted fields as key=value& pairs; TreeMap key order keeps the string, and so the
     * hash, independent of field declaration order. For example page=2 and page_size=10 give
     * "page=2&page_size=10&" before the method is appended.
     */
    public void buildSignature() {
        try {
            TreeMap<String, String> paramMap = collectParams();
            StringBuilder builder = new StringBuilder();
            for (String key : paramMap.keySet()) {
                builder.append(key);
                builder.append("=");
                builder.append(paramMap.get(key));
                builder.append("&");
            }
            computeSignature(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the method name and a fixed value, hashes the whole string, keeps the result in
     * signature and also puts it into params under "token".
     */
    public void computeSignature(StringBuilder builder) throws Exception {
        builder.append(getMethod());
        builder.append("&");
        builder.append("YOUR_SIGN_SECRET");
        signature = app.util.HashUtil.hash(builder.toString());
        params.put("token", signature);
    }

    public TreeMap<String, String> collectParams() throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();

        for (Field field : request.getClass().getDeclaredFields()) {
            // Static fields are skipped, so only per-request values are signed.
            if ((field.getModifiers() & Modifier.STATIC) != 0) continue;

            field.setAccessible(true);
            Object value = field.get(request);
            // Null or empty-string fields appear in neither the signature nor params.
            if (value != null && !TextUtils.isEmpty(value.toString())) {
                JSONField anno = field.getAnnotation(JSONField.class);
                // Only fields with a fastjson JSONField annotation are used, keyed by the
                // annotation's name rather than the Java field name.
                if (anno != null) {
                    String key = anno.name();
                    sorted.put(key, value.toString());

                    // Final fields are signed but not sent in params.
                    boolean isFinal = (field.getModifiers() & Modifier.FINAL) != 0;
                    if (!isFinal) {
                        params.put(key, value);
                    }
                }
            }
        }
        return sorted;
    }

    public String getUrl() {
        return HttpConstants.getBUS_API();
    }

    public void postRequest(String url) {
        HttpClientInst.getIns().post(url, requestBody, new OnRequestAction() {
            @Override
            public void onRequestFail(int code, String message) {
                // The transport's code and message are replaced by CODE_REQUEST_FAILED (-1) and
                // the generic network message.
                fail(Constants.Codes.CODE_REQUEST_FAILED, Constants.Messages.MSG_NETWORK_ERROR);
            }

            @Override
            public void onRequestSuccess(String response) {
                loadFromCache(response, false);
            }
        });


    }

    @Override
    public Type getResponseType() {
        // The generic superclass carries T only when a concrete subclass names it in its extends
        // clause.
        Type superClass = getClass().getGenericSuperclass();
        return HttpClientInst.getIns().getEntityResponseBeanType(superClass);
    }
}
