/*
 * Runs queued download tasks on a fixed set of worker threads, which are created and started
 * together with the single shared instance. enqueue and remove guard the priority queue with its
 * own monitor and wake waiting workers. Each worker blocks until a task is queued, takes the head
 * under the lock, then runs download() after releasing it, so other workers keep taking tasks
 * meanwhile.
 */
package app.archive.download;

import app.download.DownloadTask;

import java.util.concurrent.PriorityBlockingQueue;

public final class DownloadThreadPool {
    private static final String TAG = "DownloadThreadPool";
    /**
     * Read once when the instance builds its worker array; changing it later does not resize the
     * pool.
     */
    public static int MAX_THREADS = 3;
    public WorkerThread[] workers = new WorkerThread[MAX_THREADS];
    /**
     * Task order follows DownloadTask's ordering, since a PriorityBlockingQueue hands out its
     * least element first.
     */
    private final PriorityBlockingQueue<DownloadTask> taskQueue = new PriorityBlockingQueue<DownloadTask>();

    private DownloadThreadPool() {
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new WorkerThread();
        }
    }

    private static volatile DownloadThreadPool INSTANCE = null;

    public static DownloadThreadPool getInstance() {
        synchronized (DownloadThreadPool.class) {
            if (INSTANCE == null) {
                INSTANCE = new DownloadThreadPool();
            }
            return INSTANCE;
        }
    }

    public void enqueue(DownloadTask task) {
        synchronized (taskQueue) {
            taskQueue.add(task);
            taskQueue.notifyAll();
        }
    }

    /**
     * Only a task still waiting in the queue is dropped; one a worker has already taken keeps
     * running.
     */
    public void remove(DownloadTask task) {
        synchronized (taskQueue) {
            taskQueue.remove(task);
            taskQueue.notifyAll();
        }
    }

    public class WorkerThread extends Thread {
        public WorkerThread() {
            start();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    DownloadTask task;
                    synchronized (taskQueue) {
                        while (taskQueue.isEmpty()) {
                            try {
                                // An interrupt lands in the catch and the loop checks the queue
                                // again, so interrupts do not end the worker.
                                taskQueue.wait();
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        task = taskQueue.remove();
                    }
                    if (task != null) {
                        task.download();
                    }
                } catch (Throwable e) { // thwart termination
                    e.printStackTrace();
                }
            }
        }
    }
}
