/*
 * Singleton registry of PhotoListener callbacks; notifyPhotos passes one varargs array of
 * PhotoBean to each registered listener in list order.
 */
package app.cache.photo;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.cache.ListenerRegistry;

/**
 * 图片数据变化时通知观察者
 */
public class PhotoObserver extends ListenerRegistry<PhotoObserver.PhotoListener> {

    public static PhotoObserver instance;

    /**
     * Takes the class lock on every call, not only on first creation.
     */
    public static PhotoObserver getInstance() {
        synchronized (PhotoObserver.class) {
            if (instance == null) {
                instance = new PhotoObserver();
            }
        }
        return instance;
    }

    public interface PhotoListener {
        void onPhotosChanged(PhotoBean... list);
    }

    /**
     * Walks the live list by index; an exception from one listener is printed and the rest still
     * run.
     */
    public void notifyPhotos(PhotoBean... list) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i).onPhotosChanged(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
