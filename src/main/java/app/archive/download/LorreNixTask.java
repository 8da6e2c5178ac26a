/*
 * Downloads one archive over HTTP into its save file, resuming from the bytes already on disk
 * through a Range header. It reports wait, start, progress and the end state to LorreNixManager.
 * pause() and cancel() set a volatile state that the read loop checks before and after every read.
 * On an exception the method calls itself again: at once after the first failure, then at least
 * ten seconds apart, until more than fifty seconds have passed since the first failure. setArchive
 * must be called before download(), which reads the archive without a null check.
 */
package app.archive.download;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.archive.LorreNixManager;
import app.download.DownloadTask;
import app.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class LorreNixTask extends DownloadTask {
    private static final int STATE_CANCELLED = 2;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 3;
    private EntityArchiveBean archive;
    //当前下载状态
    private volatile int state;
    private long retryStartTime = 0;
    private long lastRetryTime = 0;
    /**
     * Retries stop once more than RETRY_WINDOW minus 10 s, that is 50 000 ms, has passed since the
     * first failure.
     */
    private static final int RETRY_WINDOW = 1 * 60 * 1000; //最多重新1分钟
    private static final int RETRY_INTERVAL = 10 * 1000; //每次重试 间隔10秒


    public LorreNixTask() {
        this.state = STATE_DOWNLOADING;
    }

    private boolean isDownloading() {
        return STATE_DOWNLOADING == this.state;
    }

    @Override
    public boolean download() {
        if (!isDownloading()) {
            return false;
        }
        File tempFile;
        tempFile = archive.getSaveFile();
        RandomAccessFile threadfile = null;
        InputStream inStream = null;
        try {
            //如果有下载进度直接续传,没有创建一个新文件
            //下载进度
            archive.progress = tempFile.length();

            // A file already at or past the expected size is deleted, and the download restarts
            // from byte 0.
            if (archive.progress >= archive.getTotalBytes()) {
                tempFile.delete();
                archive.progress = 0;
            }
            tempFile.getParentFile().mkdirs();


            String downUrl = archive.getDownUrl();
            //打开链接
            URL url = new URL(downUrl.replaceAll(" ", "%20"));
            //打开链接通道
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            HttpURLConnection.setFollowRedirects(true);
            //打开链接延时
            conn.setConnectTimeout(5000);
            //访问超时
            conn.setReadTimeout(12000);
            //连接方式
            conn.setRequestMethod("GET");
            //支持什么文件下载
            conn.setRequestProperty(
                    "Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            //语言
            conn.setRequestProperty("Accept-Language", "zh-CN");
            //referer哪个网页过来的
            conn.setRequestProperty("Referer", downUrl);
            //下载文件格式
            conn.setRequestProperty("Charset", "UTF-8");
            //是否支持断点续传
            conn.setRequestProperty("Range", "bytes=" + archive.progress + "-");
            //用户浏览器信息
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Headers from buildHeaders are set last, so a key matching one of the defaults above
            // replaces it.
            Map<String, String> param = ToolApplication.mApplication.buildHeaders();
            for (String key : param.keySet()) {
                conn.setRequestProperty(key, param.get(key));
            }

            LorreNixManager.getInstance().onArchiveDownStart(archive);
            inStream = conn.getInputStream();//获取网路输入流
            // A server that ignores the range sends the whole file, which then starts from byte 0.
            if (archive.progress > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                tempFile.delete();
                archive.progress = 0;
            }
            // Each read may return fewer bytes than the 1 MiB buffer holds; only hasReadNum bytes
            // are written.
            byte[] buffer = new byte[1 * 1024 * 1024];
            //以读和写的方式
            threadfile = new RandomAccessFile(tempFile, "rw");
            //从那哪里寫開始寫入數據
            threadfile.seek(archive.progress);
            // Progress is pushed about every 750 ms at most. For example, reads ending at 300, 700
            // and 800 ms report only at 800 ms, and timing restarts from there.
            long receiveTime = System.currentTimeMillis();
            long nowTime = 0l;
            long lastCheckTime = 0l;
            while ((isDownloading())) {
                int hasReadNum = inStream.read(buffer, 0, buffer.length);
                // The state is checked again after the blocking read, so a pause or cancel
                // arriving during it drops that chunk unwritten.
                if (hasReadNum == -1 || !isDownloading()) {
                    //数据读取完毕
                    break;
                }
                //把缓冲区的数据写道文件里
                threadfile.write(buffer, 0, hasReadNum);
                //把已经下载的数据加到progress上面
                archive.progress += hasReadNum;
                nowTime = System.currentTimeMillis();
                if (System.currentTimeMillis() - lastCheckTime > 1000) {
                    lastCheckTime = nowTime;
                }
                if (nowTime - receiveTime >= 750) { //当时间超过750ms,更新进度
                    //更新进度
                    LorreNixManager.getInstance().onArchiveDownProgress(archive);
                    receiveTime = nowTime;
                }
            }


            if (STATE_CANCELLED == state) {
                LorreNixManager.getInstance().onArchiveDownPause(archive);
            } else if (STATE_PAUSED == state) {
                LorreNixManager.getInstance().onArchiveDownCancel(archive);
            } else if (STATE_DOWNLOADING == state) {
                LorreNixManager.getInstance().showArchiveDownSucNet(archive);
            }
            threadfile.close();
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            //如果有问题直接关闭流。
            try {
                if (threadfile != null) {
                    threadfile.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            long now = System.currentTimeMillis();
            // On the first failure the time is recorded and the retry starts straight away, with
            // progress taken again from the file length.
            if (retryStartTime == 0) { //第一次失败
                retryStartTime = now;
                lastRetryTime = now;
                // Retries are recursive calls, so each adds a stack frame. The ten-second spacing
                // inside the fifty-second window keeps the depth small.
                return this.download();
            } else {
                // Example: the first failure at 0 s retries at once. A failure at 4 s sleeps 6 s
                // to reach 10 s past the last retry, then retries. A failure after 50 s reports
                // onArchiveDownFail and returns true.
                if ((now - retryStartTime) > (RETRY_WINDOW - 10 * 1000)) { //重试超过50秒则失败
                    LorreNixManager.getInstance().onArchiveDownFail(archive);
                    return true;
                } else { //重试,失败了
                    long currentRetryInterval = now - lastRetryTime;
                    //如果小于10秒，需要等待多少秒。
                    if (currentRetryInterval < RETRY_INTERVAL) {
                        try {
                            Thread.sleep(RETRY_INTERVAL - currentRetryInterval);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    lastRetryTime = System.currentTimeMillis();
                    return this.download();
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.e("outOfMemoryError");
            return false;
        }
        return true;
    }

    public void pause() {
        this.state = STATE_PAUSED;
    }

    public void cancel() {
        this.state = STATE_CANCELLED;
    }

    /**
     * Reports the wait state as soon as the archive is attached, before any worker picks the task
     * up.
     */
    public LorreNixTask setArchive(EntityArchiveBean archive) {
        this.archive = archive;
        LorreNixManager.getInstance().onArchiveDownWait(this.archive);

        return this;
    }

    @Override
    public int getPriority() {
        return 2;
    }

}
