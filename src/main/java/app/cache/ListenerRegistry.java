/*
 * Keeps a plain list of observers plus three concurrent maps that index observers by key, keys by
 * observer and observers by Android Context; subclasses notify by walking the listeners list.
 * Membership checks compare by reference identity, and the scans in containsItem and
 * removeFromList delete null entries they meet. removeByContext unwinds all three indexes for each
 * observer filed under one Context. clearAll and removeKey change only part of that state and take
 * no lock.
 */
package app.cache;

import android.content.Context;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用观察者管理类
 *
 */
public class ListenerRegistry<T> {

    /**
     * Only add, addIfAbsent, remove, removeFromList and removeByContext lock this instance when
     * touching this plain ArrayList; the three maps are concurrent maps.
     */
    public List<T> listeners;
    /**
     * Observers grouped under an arbitrary key; removeByContext prunes these lists and drops a key
     * once its list is empty.
     */
    public Map<Object, List<T>> listenersByKey;
    /**
     * Reverse index that removeByContext reads to find which key lists still hold a given
     * observer.
     */
    public Map<T, List<Object>> keysByListener;
    public Map<Context, List<T>> listenersByContext;

    public ListenerRegistry() {
        listeners = new ArrayList<>();
        listenersByKey = new ConcurrentHashMap<>();
        keysByListener = new ConcurrentHashMap<>();
        listenersByContext = new ConcurrentHashMap<>();
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /** 判断引用是否仍然存活 */
    public static boolean isAlive(Reference ref) {
        // True only when the reference exists and its referent has not been cleared.
        return ref != null && ref.get() != null;
    }

    /**
     * 是否为空
     */
    private boolean isEmpty() {
        return listeners.isEmpty();
    }


    public synchronized void addIfAbsent(List<T> list, T t) {
        if (!containsItem(list, t)) {
            list.add(t);
        }
    }

    /**
     * Compares with ==, not equals, and deletes null entries while scanning, so it changes the
     * list it checks. For example, [a, null, b] searched for b removes the null and returns true,
     * but a match found earlier leaves later nulls in place.
     */
    public boolean containsItem(List list, T t) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            T item = (T) it.next();
            if (item == null) {
                it.remove();
                continue;
            }
            if (t == item) return true;
        }
        return false;
    }

    /**
     * 清空
     */
    public void clearAll() {
        // keysByListener and listenersByContext are left as they are.
        listeners.clear();
        listenersByKey.clear();
    }

    /**
     * @param key 提供观察者列表key
     */
    public void removeKey(Object key) {
        // The removed list is also cleared, so any caller still holding it sees it empty.
        List<T> list = listenersByKey.remove(key);
        if (list != null) list.clear();
    }

    /**
     * @param context 上下文
     */
    public synchronized void removeByContext(Context context) {
        List<T> list = listenersByContext.remove(context);
        if (list != null) {
            for (T t : list) {
                listeners.remove(t);
                List<Object> keys = keysByListener.remove(t);
                if (keys != null) {
                    for (Object key : keys) {
                        List<T> list2 = listenersByKey.get(key);
                        if (list2 != null) {
                            list2.remove(t);
                            if (list2.isEmpty()) {
                                listenersByKey.remove(key);
                            }
                        } else {
                            listenersByKey.remove(key);
                        }
                    }
                    keys.clear();
                }
            }
        }
    }

    /**
     * 移除
     *
     * @param t 观察者
     */
    public synchronized void remove(T t) {
        removeFromList(listeners, t);
    }

    /**
     * 移除
     */
    public synchronized void removeFromList(List<T> list, T listener) {
        // Removes every entry identical to listener, not just the first, along with nulls; an
        // exception is printed and swallowed, leaving the list pruned only up to that point.
        try {
            Iterator<T> it = list.iterator();
            while (it.hasNext()) {
                T t = it.next();
                if (t == null) {
                    it.remove();
                    continue;
                }
                if (listener == t) it.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加
     */
    public synchronized void add(T t) {
        if (!containsItem(listeners, t))
            listeners.add(t);
    }
}
