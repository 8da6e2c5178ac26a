/*
 * Caches, per package name, the archive config returned by the server and the upload rule set
 * downloaded from that config's URL, and hands both to an ArchiveUploadCallback. fetchConfig
 * checks configCache first. On a miss it runs PackageConfigQuery, stores the reply and continues
 * into resolveUpload, which uses uploadCache or falls back to downloadConfig. downloadConfig turns
 * the downloaded text into a NormalArchiveUploadBean, caches it and calls onUpload; the other
 * outcome ends in onPrepare. Nothing here removes entries, so each package's beans live as long as
 * the singleton.
 */
package app.archive;

import android.text.TextUtils;

import com.ralrivia.tool.bean.archive.ArchiveConfigMainBean;
import com.ralrivia.tool.bean.archive.ArchiveUploadBean;
import com.ralrivia.tool.bean.archive.NormalArchiveUploadBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.net.callback.ResponseDispatcher;
import app.net.callback.StringCallback;
import app.archive.share.PackageConfigQuery;
import app.archive2.ArchiveUploadCallback;
import app.dialog2.ArchiveLog;
import app.download.FileDownloader;

import java.util.HashMap;

import org.json.JSONObject;

public class ArchiveConfigCache {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ArchiveConfigCache instance;

    private HashMap<String, ArchiveConfigMainBean> configCache = new HashMap<>();
    private HashMap<String, ArchiveUploadBean> uploadCache = new HashMap<>();

    public static final ArchiveConfigCache getInstance() {
        if (instance == null) {
            synchronized (ArchiveConfigCache.class) {
                if (instance == null) {
                    instance = new ArchiveConfigCache();
                }
            }
        }
        return instance;
    }

    /**
     * A cached upload bean skips the network entirely. Otherwise the download starts with no retry
     * and reads configMainBean.configUrl, so configMainBean must be non-null here.
     */
    public void resolveUpload(final String packageName, final ArchiveConfigMainBean configMainBean, final ArchiveUploadCallback resultListener) {
        ArchiveUploadBean uploadBean = getUploadBean(packageName);
        if (uploadBean != null) {
            resultListener.onUpload(configMainBean, uploadBean);
        } else {
            downloadConfig(false, configMainBean.configUrl, packageName, configMainBean, resultListener);
        }
    }

    public void fetchConfig(final String packageName, final ArchiveUploadCallback callback) {
        ArchiveConfigMainBean configMainBean = getConfigBean(packageName);
        // A cached config with an empty configUrl counts as a miss and is queried again.
        if (configMainBean != null && !TextUtils.isEmpty(configMainBean.configUrl)) {
            resolveUpload(packageName, configMainBean, callback);
        } else {
            PackageConfigQuery request = new PackageConfigQuery();
            request.loadCommonToolId();
            request.setPackageName(packageName);
            request.setCallback(new ResponseDispatcher<ArchiveConfigMainBean>() {
                @Override
                public void onSuccess(ResponseBean<ArchiveConfigMainBean> result) {
                    // This only signals onPrepare; caching and the upload step happen in onFinish.
                    callback.onPrepare();
                }

                @Override
                public void onFinish(ResponseBean<ArchiveConfigMainBean> result) {
                    configCache.put(packageName, result.data);
                    resolveUpload(packageName, result.data, callback);
                }
            });
            request.start();
        }
    }

    /**
     * Passing isRetried as true makes onFinished call this once more with false, so at most two
     * downloads run.
     */
    public void downloadConfig(final boolean isRetried, String url, final String packageName, final ArchiveConfigMainBean configMainBean, final ArchiveUploadCallback resultListener) {
        FileDownloader.fetchText(url, new StringCallback() {
            @Override
            public void onResult(String result) throws Exception {
                ArchiveLog.log("GamePluginLog", "downloadConfig success", result);
                ArchiveUploadBean uploadBean = new NormalArchiveUploadBean();
                // Text that parses as a JSON object fills the bean through writeJson; anything
                // else, including malformed JSON, goes to writeText unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    uploadBean.writeJson(jsonObject);
                } catch (Exception e) {
                    uploadBean.writeText(result);
                }
                // Cached before onUpload runs, so later resolveUpload calls for this package skip
                // the download.
                uploadCache.put(packageName, uploadBean);
                resultListener.onUpload(configMainBean, uploadBean);
            }

            @Override
            public void onFinished() {
                if (isRetried) {
                    downloadConfig(false, configMainBean.configUrl, packageName, configMainBean, resultListener);
                } else {
                    resultListener.onPrepare();
                }
            }
        });
    }

    public ArchiveUploadBean getUploadBean(String packageName) {
        return uploadCache.get(packageName);
    }

    public ArchiveConfigMainBean getConfigBean(String packageName) {
        return configCache.get(packageName);
    }
}
