/*
 * Tracks each archive's state, keeps the persisted archive lists, and relays every ArchiveListener
 * event to registered listeners after updating bean.btnStatus and the in-flight id lists.
 * downloadingIds, unzippingIds, deletingIds and pendingIds mark work in progress, and
 * checkAndClick ignores a click whose id is in any of them. Persisted data lives in infoBean:
 * mCacheInfoMap by id, sortInfo for display order, and unzipList for installed ids, written
 * through save(). A download goes checkAndClick, then ArchiveManager.checkAndDownload, then
 * onArchiveDownStart; once downloaded, showArchiveDownSuc unzips and ends in onArchiveUnZipSuc or
 * onArchiveUnZipFail. A removal goes checkAndClick, then ArchiveManager.removeArchive, then
 * removeGameModuleItemBean, and ends in onArchiveRemoved or onArchiveFileDelSuc.
 */
package app.archive;

import android.content.Context;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.resp.GameModuleItemBean;
import com.ralrivia.tool.bean.settings.DownloadInfoBean;

import app.activity.ArchiveListener;
import app.activity.EmptyArchiveListener;
import app.cache.Callback2;
import app.cache.EventBus;
import app.dialog.LoadingDialog;
import app.dialog2.TaskExecutor;
import app.storage.FileStore;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * btnStatus values set here: 0 not downloaded, 1 downloading or waiting, 3 downloaded but not
 * installed, 6 installed.
 */
public class LorreNixManager extends FileStore<DownloadInfoBean, ArchiveListener> implements ArchiveListener {

    private static final String TAG = "s";

    private static volatile LorreNixManager instance;

    /**
     * Only checkAndClick reads these lists under the instance lock; the event methods change them
     * without it.
     */
    public List<String> downloadingIds = new ArrayList<>();
    public List<String> unzippingIds = new ArrayList<>();
    public List<String> deletingIds = new ArrayList<>();
    public List<String> pendingIds = new ArrayList<>();
    /**
     * Lives in the app's private files folder, is created once in the constructor, and holds the
     * files named by getModsZipFile.
     */
    private File archiveDir;

    public static final LorreNixManager getInstance() {
        if (instance == null) {
            synchronized (LorreNixManager.class) {
                if (instance == null) {
                    instance = new LorreNixManager();
                }
            }
        }
        return instance;
    }

    private LorreNixManager() {
        archiveDir = new File(ToolApplication.mApplication.getFilesDir(), "common_tool");
        if (!archiveDir.exists()) {
            archiveDir.mkdirs();
        }
    }

    /**
     * Marks the bean installed and ends the unzip; unzipList itself is updated by
     * showArchiveDownSuc, not here.
     */
    @Override
    public void onArchiveUnZipSuc(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveUnZipSuc", bean.id);
        bean.btnStatus = 6;
        unzippingIds.remove(bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveUnZipSuc(bean);
            }
        });
    }

    /**
     * A cancel returns the bean to 0 and frees its id for the next click.
     */
    @Override
    public void onArchiveDownCancel(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveDownCancel", bean.id);
        bean.btnStatus = 0;
        downloadingIds.remove(bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownCancel(bean);
            }
        });
    }

    /**
     * A failed unzip leaves the bean at 3, so the next click tries again.
     */
    @Override
    public void onArchiveUnZipFail(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveUnZipFail", bean.id);
        bean.btnStatus = 3;
        unzippingIds.remove(bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveUnZipFail(bean);
            }
        });
    }

    /**
     * Resets only the status; no id list is touched.
     */
    @Override
    public void onArchiveDownIdle(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveDownIde", bean.id);
        bean.btnStatus = 0;
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownIdle(bean);
            }
        });
    }

    /**
     * Relays only; no state changes.
     */
    @Override
    public void onArchiveUnZipProgress(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveUnZipProgress", bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveUnZipProgress(bean);
            }
        });
    }

    /**
     * Sets status 1 but does not add to downloadingIds; checkAndClick's listener does that.
     */
    @Override
    public void onArchiveDownStart(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveDownStart", bean.id);
        bean.btnStatus = 1;
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownStart(bean);
            }
        });
    }

    /**
     * A failed delete means the files are still in place, so the bean goes back to installed (6).
     */
    @Override
    public void onArchiveFileDelFail(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveFileDelFail", bean.id);
        deletingIds.remove(bean.id);
        bean.btnStatus = 6;
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveFileDelFail(bean);
            }
        });
    }

    /**
     * 按钮点击事件
     */
    public void checkAndClick(Context context, EntityArchiveBean bean, boolean isDel) {
        Logger.debug(TAG, "checkAndClick", bean.id);
        // Runs off the calling thread, under the instance lock, so clicks are checked one at a
        // time. On the delete path the id is added before the lock is released, so a second click
        // is ignored. On the download path the id is added only when onArchiveDownStart fires on
        // the main thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LorreNixManager.this) {
                    // 判断是否无效点击
                    if (downloadingIds.contains(bean.id)) {
                        return;
                    }
                    if (unzippingIds.contains(bean.id)) {
                        return;
                    }
                    if (deletingIds.contains(bean.id)) {
                        return;
                    }
                    if (pendingIds.contains(bean.id)) {
                        return;
                    }
                    // A download is requested when isZipSuc is false and this is not a delete.
                    // Otherwise isDel true tracks the id in pendingIds and removes the archive
                    // entirely, while isDel false uses deletingIds and only removes the installed
                    // files, keeping the archive at status 3.
                    if (!bean.isZipSuc() && !isDel) {
                        // sortInfo size and the count of running downloads feed the trial limit
                        // check in checkAndDownload.
                        ArchiveManager.getInstance().checkAndDownload(context, bean, infoBean.sortInfo.size(), downloadingIds.size(), new EmptyArchiveListener() {
                            @Override
                            public void onArchiveDownStart(EntityArchiveBean bean) {
                                downloadingIds.add(bean.id);
                            }
                        });
                    } else {
                        if (isDel) {
                            pendingIds.add(bean.id);
                        } else {
                            deletingIds.add(bean.id);
                        }
                        onArchiveFileDelStart(bean);
                        // Runs while the lock is held, so other clicks wait until the files are
                        // removed.
                        ArchiveManager.getInstance().removeArchive(context, bean, isDel);
                        return;
                    }
                }

            }
        });
    }

    /**
     * 判断按钮状态
     */
    public void checkArchiveState(EntityArchiveBean bean) {
        // Order matters: in-flight work first, then installed, then the saved file's size against
        // the expected size. With 1000 expected bytes: missing or empty gives idle, 400 gives
        // pause, 1000 gives success, and 1200 deletes the file and gives idle. No lock is taken
        // here.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 优先处理正在进行中的任务
                if (downloadingIds.contains(bean.id)) {
                    onArchiveDownProgress(bean);
                    return;
                }
                if (unzippingIds.contains(bean.id)) {
                    onArchiveUnZipProgress(bean);
                    return;
                }
                if (infoBean.unzipList.contains(bean.id)) {
                    onArchiveUnZipSuc(bean);
                    return;
                }
                File targetFile = bean.getSaveFile();
                long targetFileSize = targetFile.length(); //如果文件不存在返回0
                if (targetFileSize == 0) {
                    onArchiveDownIdle(bean);
                    return;
                }
                if (targetFileSize < bean.getTotalBytes()) {
                    onArchiveDownPause(bean);
                    return;
                }
                if (targetFileSize > bean.getTotalBytes()) {
                    targetFile.delete();
                    onArchiveDownIdle(bean);
                    return;
                }
                onArchiveDownSuccess(bean);

            }
        });
    }

    /**
     * deleteArchives runs in batch mode, so the three lists are cleared and saved once here, then
     * the app may restart.
     */
    public void clearAll(Context context) {
        try {
            LoadingDialog.showLoading(context);
            ArchiveManager.getInstance().deleteArchives(infoBean.mCacheInfoMap.values());
            infoBean.mCacheInfoMap.clear();
            infoBean.sortInfo.clear();
            infoBean.unzipList.clear();
            getInstance().save();
            LoadingDialog.hideLoading(context);
            ToolApplication.mApplication.restartIfNeeded(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows sortInfo order; ids with no bean in mCacheInfoMap are skipped.
     */
    public List<EntityArchiveBean> getArchiveList() {
        List<EntityArchiveBean> list = new ArrayList<>();
        for (String id : infoBean.sortInfo) {
            EntityArchiveBean bean = infoBean.mCacheInfoMap.get(id);
            if (bean == null) {
                continue;
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * An id of "42" gives common_tool/42_mods.zip inside the private files folder.
     */
    public File getModsZipFile(GameModuleItemBean bean) {
        return new File(archiveDir, String.format("%s_mods.zip", bean.id));
    }

    /**
     * isDelete drops the bean to 0, removes it from mCacheInfoMap and sortInfo, and fires
     * onArchiveRemoved. Otherwise it goes to 3, stays listed, and fires onArchiveFileDelSuc, which
     * clears deletingIds. isBatch skips saving and restart so the caller can do them once;
     * pendingIds is cleared either way.
     */
    public void removeGameModuleItemBean(EntityArchiveBean bean, boolean isBatch, boolean isDelete) {
        Logger.debug(TAG, "removeGameModuleItemBean", bean.id);
        pendingIds.remove(bean.id);
        if (isDelete) {
            bean.btnStatus = 0;
        } else {
            bean.btnStatus = 3;
        }
        if (!isBatch) {
            if (isDelete) {
                infoBean.mCacheInfoMap.remove(bean.id);
                infoBean.sortInfo.remove(bean.id);
            }
            infoBean.unzipList.remove(bean.id);
            getInstance().save();
            ToolApplication.mApplication.restartIfNeeded(true);
        }
        if (isDelete) {
            onArchiveRemoved(bean);
        } else {
            onArchiveFileDelSuc(bean);
        }
    }

    @Override
    public String getFileName() {
        return "common_tool_archive.inf";
    }

    /**
     * Pausing keeps the partial file; checkArchiveState later reports it as paused because its
     * size is below the total.
     */
    @Override
    public void onArchiveDownPause(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveDownPause", bean.id);
        bean.btnStatus = 0;
        downloadingIds.remove(bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownPause(bean);
            }
        });
    }

    /**
     * Runs the unzip on the calling thread behind a loading dialog. onArchiveDownSuccess comes
     * first so the bean is registered and at 3 before unzippingIds marks it busy. The id is added
     * to unzipList only once.
     */
    public void showArchiveDownSuc(Context context, EntityArchiveBean bean) {
        Logger.debug(TAG, "showArchiveDownSuc", bean.id);
        LoadingDialog.showLoading(context);
        onArchiveDownSuccess(bean);
        unzippingIds.add(bean.id);
        ToolApplication.mApplication.getExternalFilesDir("");
        if (ArchiveManager.getInstance().unzipArchive(bean)) {
            if (!infoBean.unzipList.contains(bean.id)) {
                infoBean.unzipList.add(bean.id);
                getInstance().save();
            }
            getInstance().onArchiveUnZipSuc(bean);
            ToolApplication.mApplication.restartIfNeeded(false);
        } else {
            getInstance().onArchiveUnZipFail(bean);
        }
        LoadingDialog.hideLoading(context);
    }

    /**
     * Registers the bean without duplicates and saves, so onArchiveDownSuccess then finds the key
     * and skips a second save.
     */
    public void showArchiveDownSucNet(EntityArchiveBean bean) {
        Logger.debug(TAG, "showArchiveDownSucNet", bean.id);
        if (!infoBean.mCacheInfoMap.containsKey(bean.id)) {
            infoBean.mCacheInfoMap.put(bean.id, bean);
        }
        if (!infoBean.sortInfo.contains(bean.id)) {
            infoBean.sortInfo.add(bean.id);
        }
        getInstance().save();
        onArchiveDownSuccess(bean);
    }

    /**
     * Relays only.
     */
    @Override
    public void onArchiveFileDelProgress(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveFileDelProgress", bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveFileDelProgress(bean);
            }
        });
    }

    /**
     * Waiting shows the same status, 1, as an active download.
     */
    @Override
    public void onArchiveDownWait(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveDownWait", bean.id);
        bean.btnStatus = 1;
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownWait(bean);
            }
        });
    }

    /**
     * A failed download frees the id and resets to 0; the partial file is not touched here.
     */
    @Override
    public void onArchiveDownFail(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveDownFail", bean.id);
        bean.btnStatus = 0;
        downloadingIds.remove(bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownFail(bean);
            }
        });
    }

    /**
     * Installed files are gone but the archive stays, so the bean returns to 3.
     */
    @Override
    public void onArchiveFileDelSuc(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveFileDelSuc", bean.id);
        deletingIds.remove(bean.id);
        bean.btnStatus = 3;
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveFileDelSuc(bean);
            }
        });
    }

    /**
     * Relays only; checkAndClick has already recorded the id before calling this.
     */
    @Override
    public void onArchiveFileDelStart(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveFileDelStart", bean.id);
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveFileDelStart(bean);
            }
        });
    }

    @Override
    public void onArchiveRemoved(EntityArchiveBean bean) {
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveRemoved(bean);
            }
        });
    }

    @Override
    public void onArchiveDownProgress(EntityArchiveBean bean) {
        Logger.debug(TAG, "onArchiveDownProgress", bean.id);
        bean.btnStatus = 1;
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownProgress(bean);
            }
        });
    }

    /**
     * <p>
     * 根据下载状态做基础界面显示
     *
     * @param bean 存档信息
     */
    @Override
    public void onArchiveDownSuccess(EntityArchiveBean bean) {
        // The map and sortInfo are extended only when the id is new to the map, and sortInfo is
        // not checked separately, so the two are expected to stay in step.
        Logger.debug(TAG, "onArchiveDownSuccess", bean.id);
        bean.btnStatus = 3;
        downloadingIds.remove(bean.id);
        if (!infoBean.mCacheInfoMap.containsKey(bean.id)) {
            infoBean.mCacheInfoMap.put(bean.id, bean);
            infoBean.sortInfo.add(bean.id);
            getInstance().save();
        }
        EventBus.dispatch(listeners, new Callback2<ArchiveListener>() {
            @Override
            public void invoke(ArchiveListener archiveListener) {
                archiveListener.onArchiveDownSuccess(bean);
            }
        });
    }
}
