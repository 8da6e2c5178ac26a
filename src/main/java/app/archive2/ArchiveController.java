/*
 * Declares what an archive controller offers for archives described by EntityArchiveBean. It can
 * be initialised with a Context, report whether the feature is on and whether a download is
 * running, reset its values, bind an archive to an ArchiveViewHolder, and open, install or start
 * an archive.
 */
package app.archive2;

import android.content.Context;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.archive.holder.ArchiveViewHolder;

/**
 * 档案管控类
 */
public interface ArchiveController {

    void onInit(Context context);

    /**
     * 是否开启了档案功能
     */
    boolean isArchiveEnabled();

    /**
     * 尝试打开档案
     */
    void openArchive(Context context, EntityArchiveBean archiveBean);

    /**
     * 当前是否有处于下载中的档案
     */
    boolean isDownloading();

    /**
     * 重置值
     */
    void clear();

    /**
     * 将档案数据绑定到holder
     */
    void bindArchive(EntityArchiveBean archiveBean, ArchiveViewHolder holder);

    /**
     * 执行安装操作
     */
    void installArchive(Context context, EntityArchiveBean archiveBean);

    /**
     * 执行启动操作
     */
    void startArchive(Context context, EntityArchiveBean archiveBean);
}
