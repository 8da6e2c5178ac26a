/*
 * Wraps fastjson parsing and writing behind a lazy singleton. Parse failures are printed and
 * turned into null or an empty list rather than thrown. Callers must therefore handle missing data
 * instead of catching errors.
 */
package app.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON through fastjson, which reads the beans' @JSONField names.
 */
public class JsonHelper {
    private static volatile JsonHelper instance;

    public static JsonHelper getInstance() {
        if (instance == null) {
            synchronized (JsonHelper.class) {
                if (instance == null) {
                    instance = new JsonHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Null for empty or unreadable text.
     */
    public <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A Type, unlike a Class, can carry generic arguments, so parameterized targets can be
            // passed here.
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never null: empty or unreadable text gives an empty list.
     */
    public <T> List<T> fromJsonList(String json, Class<T> cls) {
        try {
            if (!TextUtils.isEmpty(json)) {
                List<T> list = JSON.parseArray(json, cls);
                // A null result from parseArray also falls through to the empty list.
                if (list != null) {
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new list is made on each call, so callers may add to it.
        return new ArrayList<>();
    }

    /**
     * The type is not needed by fastjson, which writes the object's own fields.
     */
    public String toJson(Object object, Type type) {
        return JSON.toJSONString(object);
    }
}
