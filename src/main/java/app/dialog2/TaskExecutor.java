/*
 * One cached thread pool serves the whole process, reached either through the instance or directly
 * through getExecutor.
 */
package app.dialog2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background pool for requests, file work and uploads.
 */
public class TaskExecutor {
    private static volatile TaskExecutor instance;
    /**
     * In a cached pool, idle threads are reused, a new thread is made whenever all are busy, and
     * threads that stay idle for a minute end; tasks are handed over, never queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public void execute(Runnable runnable) {
        // Tasks run in no fixed order and may overlap one another.
        EXECUTOR.execute(runnable);
    }
}
