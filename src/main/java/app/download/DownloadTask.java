/*
 * Orders downloads for a priority queue: compareTo sorts the higher priority first.
 */
package app.download;

/**
 * A download run by the download pool; tasks with a higher priority run first.
 */
public abstract class DownloadTask implements Comparable<DownloadTask> {

    /**
     * Runs the download on a pool thread.
     */
    public abstract boolean download();

    public abstract int getPriority();

    @Override
    public int compareTo(DownloadTask other) {
        // The arguments are swapped to get descending order: with priorities 5 and 1, the task
        // with 5 compares as smaller and so comes first.
        return Integer.compare(other.getPriority(), getPriority());
    }
}
