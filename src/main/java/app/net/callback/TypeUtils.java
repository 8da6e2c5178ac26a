/*
 * Reads a class's type argument at runtime, which erasure would otherwise hide; this works only
 * for a subclass that fixes the argument in its extends clause.
 */
package app.net.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils {

    /**
     * The first type argument of the class's generic superclass, e.g. DownloadInfoBean for a
     * store declared as FileStore<DownloadInfoBean, L>.
     */
    public static Type checkClassType(Class<?> cls) {
        Type superClass = cls.getGenericSuperclass();
        // A raw superclass, or plain Object, gives a Class rather than a ParameterizedType, hence
        // the exception.
        if (!(superClass instanceof ParameterizedType)) {
            throw new IllegalArgumentException(cls + " does not declare its type arguments");
        }
        // Index 0 is the first argument; a nested generic comes back as its own ParameterizedType.
        return ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }
}
