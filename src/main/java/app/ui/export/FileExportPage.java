/*
 * Lists the app's archive files for export and zips a chosen set of them into one file whose path
 * is returned to the caller. onReload creates both AsyncTasks. loadIfNeeded runs the listing task,
 * which delivers a single page to listCallback. zipFiles runs the zip task, whose path goes to
 * finishWithPath, which sets the activity result and tells the view. onReload must therefore run
 * before loadIfNeeded or zipFiles.
 */
package app.ui.export;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.FileBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.archive.ArchiveUtils;
import app.filelist.FileListView;
import app.net.callback.ResponseDispatcher;
import app.presenter.base.PagedPresenter;
import app.utils.ArchiveFiles;

import java.io.File;
import java.util.List;

public class FileExportPage extends PagedPresenter<FileListView, FileBean> {

    private ListFilesTask loadTask;
    private ZipTask zipTask;
    /**
     * Number of paths in the last zipFiles call, reported with the result; it stays 1 until
     * zipFiles runs.
     */
    private int selectedCount = 1;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    public void zipFiles(List<String> selectedFiles) {
        selectedCount = selectedFiles.size();
        // zipTask exists only after onReload, so a call before that zips nothing. A task runs only
        // once, so a later export gets a fresh one.
        if (zipTask != null) {
            if (zipTask.getStatus() != AsyncTask.Status.PENDING) {
                zipTask = new ZipTask(path -> finishWithPath(path));
            }
            zipTask.execute(selectedFiles);
        }
    }

    @Override
    public void loadIfNeeded() {
        // loadTask is null until onReload, and an AsyncTask that has already run throws
        // IllegalStateException on execute, so each call needs a fresh onReload before it.
        loadTask.execute();
    }

    @Override
    public void onReload() {
        super.onReload();
        loadTask = new ListFilesTask(listCallback);
        // The callback goes back into this presenter, so an export's result reaches
        // finishWithPath.
        zipTask = new ZipTask(path -> finishWithPath(path));
    }

    /**
     * 返回结果
     *
     * @param path 文件路径
     */
    private void finishWithPath(String path) {
        // Nothing is reported once the activity is finishing. The intent carries the zip path
        // under "data" (null if zipping failed) and the count under "data_selected", with request
        // code 0.
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("data", path);
            intent.putExtra("data_selected", selectedCount);
            onActivityResult(0, Activity.RESULT_OK, intent);

            model.onFilesPicked(selectedCount, path);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) may interrupt the worker, and onPostExecute checks isCancelled, so a
        // cancelled listing never reaches the callback.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    public interface ExportCallback {
        void onExported(String archivePath);
    }

    /**
     * Runs one background listing of archive files for this app's package and delivers it as a
     * single page, with curPage and totalPages both 1.
     */
    public static class ListFilesTask extends AsyncTask<Void, Void, List<FileBean>> {

        private ResponseDispatcher<List<FileBean>> callback;

        public ListFilesTask(ResponseDispatcher<List<FileBean>> callback) {
            this.callback = callback;
        }

        @Override
        public List<FileBean> doInBackground(Void... voids) {
            List<FileBean> items = ArchiveUtils.listArchiveFiles(
                    ToolApplication.getIns(), ToolApplication.getIns().getPackageName());
            return items;
        }

        @Override
        public void onPostExecute(List<FileBean> items) {
            super.onPostExecute(items);
            if (!isCancelled() && callback != null) {
                ResponseBean<List<FileBean>> responseBean = new ResponseBean<>();
                responseBean.curPage = 1;
                responseBean.totalPages = 1;
                responseBean.data = items;
                callback.onFinish(responseBean);
                callback.onError(responseBean);
            }
        }
    }

    /**
     * Packs the given paths into a new zip in the zip directory. It returns the absolute path when
     * packArchive reports success, and null when packArchive returns false or throws.
     */
    public static class ZipTask extends AsyncTask<List<String>, Void, String> {

        private ExportCallback listener;

        public ZipTask(ExportCallback listener) {
            this.listener = listener;
        }

        @Override
        public String doInBackground(List<String>... params) {
            File outputDir = ArchiveFiles.getZipDir(ToolApplication.getIns(), false);
            // The file is named "melon_" plus the current milliseconds, for example
            // melon_1700000000000.zip, so each export gets its own file.
            File outputFile = new File(outputDir, "melon_" + System.currentTimeMillis() + ".zip");
            try {
                // Only the first varargs element is used, which is the list passed to execute.
                if (ArchiveUtils.packArchive(ToolApplication.getIns(), params[0], outputFile)) {
                    return outputFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String archivePath) {
            super.onPostExecute(archivePath);
            // The path is passed on as it is, including null for a failed pack.
            if (!isCancelled() && listener != null) {
                listener.onExported(archivePath);
            }
        }
    }
}
