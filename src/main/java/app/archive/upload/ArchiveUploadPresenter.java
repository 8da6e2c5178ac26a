/*
 * Runs an archive submission as a chain of asynchronous steps, each started from the success
 * callback of the one before. submitArchive checks the selected photos and, in module mode, the
 * module file path, joins categories and positions into comma-separated strings and builds the
 * archive action. uploadPhotos then uploads the module file, a background pass collects the photo
 * paths, a save dialog returns the paths to upload, and uploadPhotosAndSave uploads them.
 * uploadArchiveFile then either posts the request directly or hands the action to the shared
 * archive pipeline. Results pass between steps through fields, so each step relies on the earlier
 * ones having filled them, and any upload error shows its message and closes every dialog for the
 * activity.
 */
package app.archive.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.EntityCategoryBean;
import com.ralrivia.tool.bean.community.PhotoBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.archive.ArchiveActionType;
import app.archive.action.NormalArchiveAction;
import app.archive.share.ArchiveAddRequest;
import app.archive2.DefaultArchiveActionListener;
import app.archivelist.PhotoSelectView;
import app.cache.photo.PhotoObserver;
import app.cache.refresh.RefreshObserver;
import app.dialog.TipDialog;
import app.dialog2.ArchiveSaveDialog;
import app.dialog2.DialogManager;
import app.dialog2.TaskExecutor;
import app.net.callback.ResponseDispatcher;
import app.presenter.base.BaseListPresenter;
import app.resource.DrawableCache;
import app.resource.StringResources;
import app.upload.qiniu.UploadCallback;
import app.upload.qiniu.UploadTask;

import app.utils.ArchiveFiles;
import app.util.DensityUtil;
import app.util.ImageUtil;
import app.util.StreamUtils;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Presenter for archive upload. Collects the selected photos, uploads the
 * module file and the pictures, and submits the archive.
 */
public class ArchiveUploadPresenter extends BaseListPresenter<PhotoSelectView> implements PhotoObserver.PhotoListener {
    private static final boolean DEBUG = false;
    /**
     * Built by createArchiveAction during submitArchive and finished by uploadArchiveFile, so it
     * is only set once a submit has passed validation.
     */
    private ArchiveActionBean archiveAction;
    /**
     * Live list that onPhotosChanged replaces in place; getPhotos hands out this same instance, so
     * callers see later changes.
     */
    private ArrayList<PhotoBean> photos = new ArrayList();
    /**
     * Read from the drawable cache in loadIfNeeded and used as the scaling reference when a
     * watermarked copy is made.
     */
    private Bitmap watermarkBitmap;
    /**
     * Set on each submit and read by every later step to choose between the direct request and the
     * archive action pipeline.
     */
    private boolean moduleMode;
    private String archivePath;
    private String descKey;
    private String nameKey;
    private String nameValue;
    private String descValue;
    private String archiveName;
    private String archiveDesc;
    /**
     * Comma-joined category ids built in submitArchive, for example ids 3 and 7 give "3,7".
     */
    private String categoryIds;
    private String positionIds;
    /**
     * Comma-joined upload results of the module file; the list is empty and this is "" when not in
     * module mode.
     */
    private String uploadedPicIds;
    /**
     * Comma-joined upload results of the photos, filled by uploadPhotosAndSave and sent as the
     * archive pictures.
     */
    private String picUrls;
    /**
     * Number of files in the selected module, used to choose the singleton type of the direct
     * request.
     */
    private int fileCount = 0;

    public void setArchivePath(String path, int fileCount) {
        this.archivePath = path;
        this.fileCount = fileCount;
    }

    @Override
    public void onPhotosChanged(PhotoBean... photoBeans) {
        // Clears and refills rather than replacing the list, so the reference returned by
        // getPhotos stays current.
        photos.clear();
        Collections.addAll(photos, photoBeans);
        model.showSelectedPhotos(photos);
    }

    public void submitArchive(String name, String description,
                              List<EntityCategoryBean> categories,
                              List<EntityCategoryBean> positionBeans,
                              List<String> positionNames, boolean isCustomMode, boolean isModuleMode) {
        // Stops before any state is changed, so a rejected submit leaves the previous mode and
        // strings untouched.
        if (photos == null || photos.isEmpty()) {
            ToastUtil.getInstance().show("请上传图片~");
            return;
        }

        // Stored before the path check and before any upload, because every later callback reads
        // this field instead of a parameter.
        this.moduleMode = isModuleMode;
        if (moduleMode && TextUtils.isEmpty(this.archivePath)) {
            ToastUtil.getInstance().show("请选择模组文件~");
            return;
        }

        // Each id gets a leading comma and the first character is removed afterwards: ids 3 and 7
        // build ",3,7" and end as "3,7". With no categories the builder is empty and delete clamps
        // to its length, giving "".
        StringBuilder catBuilder = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            catBuilder.append(",");
            catBuilder.append(categories.get(i).categoryId);
        }
        this.categoryIds = catBuilder.delete(0, 1).toString();

        this.archiveDesc = description;
        this.archiveName = name;

        StringBuilder posBuilder = new StringBuilder();
        // Custom mode joins the typed position names with a separator added only between items;
        // otherwise the category names of the position beans are joined with the same
        // leading-comma trick as the categories.
        if (isCustomMode) {
            for (String posName : positionNames) {
                if (posBuilder.length() > 0) {
                    posBuilder.append(",");
                }
                posBuilder.append(posName);
            }
            this.positionIds = posBuilder.toString();
        } else {
            for (int i = 0; i < positionBeans.size(); i++) {
                posBuilder.append(",");
                posBuilder.append(positionBeans.get(i).categoryName);
            }
            this.positionIds = posBuilder.delete(0, 1).toString();
        }

        // Only module mode shows the uploading tip here; dismissLoading hides it again in the
        // direct request callbacks.
        if (moduleMode) {
            showUploadingTip();
        }
        // Must run after the name, description, categories and positions are stored, since it
        // copies those fields into the action.
        createArchiveAction();
        uploadPhotos();
    }

    private void showUploadingTip() {
        TipDialog.showTip(activity, "文件上传中，请稍后~");
    }

    @Override
    public void loadIfNeeded() {
        super.loadIfNeeded();
        // The watermark drawable is always a BitmapDrawable from the cache, so its bitmap can be
        // taken directly.
        watermarkBitmap = DrawableCache.getInstance().getWaterMarkIcon().getBitmap();
        // Registration is paired with the removal in onDetach so the observer stops calling a
        // detached presenter.
        PhotoObserver.getInstance().add(this);
    }

    public ArrayList<PhotoBean> getPhotos() {
        return photos;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PhotoObserver.getInstance().remove(this);
    }

    /**
     * Uploads the module file, if one is selected, before the photos.
     */
    private void uploadPhotos() {
        // Uploads with a file token; onFinished maps each file path, in input order, to its
        // uploaded key, and a path without a key adds null to the list.
        UploadTask<List<String>> uploadTask = new UploadTask<List<String>>() {
            @Override
            public boolean usesFileToken() {
                return true;
            }

            @Override
            public void onFinished() {
                List<String> urls = new ArrayList<>();
                Map<String, String> resultMap = this.uploadedKeys;
                for (String path : this.files) {
                    urls.add(resultMap.get(path));
                }
                sendSuccess(urls);
            }
        };

        // Outside module mode the list stays empty, so the upload has nothing to send and the
        // chain goes straight on to the photos.
        List<String> paths = new ArrayList<>();
        if (moduleMode) {
            paths.add(archivePath);
        }

        uploadTask.setContext(activity);
        uploadTask.setFiles(paths);
        uploadTask.setCallback(new UploadCallback<List<String>>() {
            @Override
            public void onError(String error) {
                ToastUtil.getInstance().show(error);
                logSubmitFailure();
            }

            @Override
            public void onSuccess(List<String> result) {
                // Joins the results with commas and drops the trailing one: ["a","b"] builds
                // "a,b," and ends as "a,b"; an empty result gives "".
                StringBuilder sb = new StringBuilder();
                if (!result.isEmpty()) {
                    for (int i = 0; i < result.size(); i++) {
                        sb.append(result.get(i));
                        sb.append(",");
                    }
                }
                uploadedPicIds = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                // The photo paths are then gathered on a background thread before the save dialog
                // is shown.
                runInBackground();
            }
        });
        uploadTask.start();
    }

    /**
     * Upload photo files and submit archive metadata.
     */
    private void uploadPhotosAndSave(List<String> filtered) {
        // Same shape as the module upload but without a file token, uploading the paths chosen in
        // the save dialog.
        UploadTask<List<String>> uploadTask = new UploadTask<List<String>>() {
            @Override
            public boolean usesFileToken() {
                return false;
            }

            @Override
            public void onFinished() {
                List<String> urls = new ArrayList<>();
                Map<String, String> resultMap = this.uploadedKeys;
                for (String path : this.files) {
                    urls.add(resultMap.get(path));
                }
                sendSuccess(urls);
            }
        };

        uploadTask.setContext(activity);
        uploadTask.setFiles(filtered);
        uploadTask.setCallback(new UploadCallback<List<String>>() {
            @Override
            public void onError(String error) {
                ToastUtil.getInstance().show(error);
                logSubmitFailure();
            }

            @Override
            public void onSuccess(List<String> result) {
                StringBuilder sb = new StringBuilder();
                if (!result.isEmpty()) {
                    for (int i = 0; i < result.size(); i++) {
                        sb.append(result.get(i));
                        sb.append(",");
                    }
                }
                picUrls = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                onPicUrlsCleared();

                // With no name key the archive is submitted at once; otherwise the description and
                // name values are fetched first, in that order.
                if (TextUtils.isEmpty(nameKey)) {
                    uploadArchiveFile();
                } else {
                    fetchDescThenSubmit();
                }
            }
        });
        uploadTask.start();
    }

    private void fetchDescThenSubmit() {
        // Sends the key of the first file, or "" when no file was added.
        UploadTask<String> uploadTask = new UploadTask<String>() {
            @Override
            public boolean usesFileToken() {
                return false;
            }

            @Override
            public void onFinished() {
                sendSuccess(!files.isEmpty() ? uploadedKeys.get(files.get(0)) : "");
            }
        };
        uploadTask.setContext(activity);
        uploadTask.addFile(descKey);
        uploadTask.setCallback(new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                ToastUtil.getInstance().show(error);
                logSubmitFailure();
            }

            @Override
            public void onSuccess(String result) {
                // Stored before the name step starts, so both values are set by the time
                // uploadArchiveFile runs.
                descValue = result;
                fetchNameThenDesc();
            }
        });
        uploadTask.start();
    }

    private void fetchNameThenDesc() {
        // Unlike the description step this one uses a file token; its result becomes the name
        // value and then the archive is submitted.
        UploadTask<String> uploadTask = new UploadTask<String>() {
            @Override
            public boolean usesFileToken() {
                return true;
            }

            @Override
            public void onFinished() {
                sendSuccess(!files.isEmpty() ? uploadedKeys.get(files.get(0)) : "");
            }
        };
        uploadTask.setContext(activity);
        uploadTask.addFile(nameKey);
        uploadTask.setCallback(new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                ToastUtil.getInstance().show(error);
                logSubmitFailure();
            }

            @Override
            public void onSuccess(String result) {
                nameValue = result;
                uploadArchiveFile();
            }
        });
        uploadTask.start();
    }

    /**
     * Reuses a file of the same name already in the archive directory; otherwise decodes the
     * original, scales it against the watermark bitmap, draws the watermark text and saves the
     * result there.
     */
    private String getWatermarkedPath(String originalPath) {
        File originalFile = new File(originalPath);
        String outputDir = ArchiveFiles.getArchiveDir(activity, false);
        String targetPath = outputDir + File.separator + originalFile.getName();
        File target = new File(targetPath);
        if (target.exists()) {
            return targetPath;
        } else {
            Bitmap original = BitmapFactory.decodeFile(originalPath);
            Bitmap scaled = ImageUtil.scaleBitmap(original, watermarkBitmap);
            Bitmap watermarked = ImageUtil.addTextWatermark(scaled,
                    StringResources.getInstance().getStrings().mTextWaterMark,
                    0xFF333333, DensityUtil.getInstance().dp(11.0F), -1,
                    false, 70);
            // If no watermarked bitmap was produced, the original path is returned so the caller
            // still has a file to upload.
            if (watermarked != null) {
                StreamUtils.saveBitmap(targetPath, watermarked);
                try {
                    // The bitmap is recycled right after saving, since only the saved file is used
                    // from here on.
                    watermarked.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return targetPath;
            }
            return originalPath;
        }
    }

    /**
     * Route upload based on type: module mode uploads directly,
     * otherwise goes through ArchiveAction pipeline.
     */
    private void uploadArchiveFile() {
        // Module mode sends its own request with the uploaded file ids; otherwise the action built
        // in createArchiveAction is completed and restarted with the picture urls.
        if (moduleMode) {
            uploadArchiveDirect();
        } else {
            // A failure of the action closes all dialogs for the activity after the default
            // handling.
            archiveAction.mOnArchiveActionListener = new DefaultArchiveActionListener() {
                @Override
                public void onFail() throws RemoteException {
                    super.onFail();
                    logSubmitFailure();
                }
            };
            archiveAction.pics = picUrls;
            // Sets the action's operation to upload; actionType stays as set in
            // createArchiveAction.
            archiveAction.actionEnum = ArchiveActionType.TYPE_UPLOAD;
            NormalArchiveAction.getInstance().restart(archiveAction);
        }
    }

    /**
     * Directly submit archive metadata to server (for module files).
     */
    private void uploadArchiveDirect() {
        ArchiveAddRequest addRequest = new ArchiveAddRequest();
        addRequest.setArchiveFile(uploadedPicIds);
        // Size is read from the local module file, so archivePath must still point at an existing
        // file here.
        addRequest.setArchiveSize(new File(archivePath).length());
        addRequest.fillPackageInfo(ToolApplication.getIns().getPackageName());
        addRequest.setCategoryIds(categoryIds);
        addRequest.setStandbyVals(positionIds);
        addRequest.setArchivePic(picUrls);
        // More than one module file gives type 2 and one or none gives 1; for example a fileCount
        // of 3 sends 2.
        addRequest.setSingletonType(fileCount > 1 ? 2 : 1);
        addRequest.setArchiveName(archiveName);
        addRequest.setDescription(archiveDesc);

        addTask(addRequest, new ResponseDispatcher<String>() {
            @Override
            public void onSuccess(ResponseBean<String> response) {
                ToastUtil.getInstance().show(response.msg);
                dismissLoading();
            }

            @Override
            public void onError(ResponseBean<String> error) {
                super.onError(error);
                dismissLoading();
            }

            @Override
            public void onFinish(ResponseBean<String> success) {
                // On finish the temporary directory is deleted and a refresh is broadcast so other
                // lists reload the archives.
                ToastUtil.getInstance().show("上传成功");
                deleteTempDir();
                dismissLoading();
                RefreshObserver.getInstance().notifyRefresh();
            }
        });
    }

    private void logSubmitFailure() {
        // Every upload error ends here, closing all dialogs for the activity, including the
        // uploading tip.
        DialogManager.getInstance().dismissAllFor(activity);
    }

    private void dismissLoading() {
        TipDialog.hideTip(activity);
    }

    private void runInBackground() {
        // Only the path collection runs on the executor; collectPhotoPaths posts the next step
        // back so the dialog is shown from the posted callback.
        TaskExecutor.getInstance().execute(() -> {
            collectPhotoPaths();
        });
    }

    private void deleteTempDir() {
        StreamUtils.deleteFile(new File(ArchiveFiles.getTempDir(activity, false)));
    }

    private void onPicUrlsCleared() {
    }

    private void collectPhotoPaths() {
        // Copies the paths into a new list before posting, so later changes to the photo list do
        // not alter this upload.
        List<String> photoPaths = new ArrayList<>();
        for (PhotoBean bean : photos) {
            photoPaths.add(bean.filePath);
        }
        post(() -> {
            prepareUpload(photoPaths);
        });
    }

    private void prepareUpload(List<String> paths) {
        uploadPictures(paths);
    }

    private void uploadPictures(List<String> paths) {
        String outputDir = ArchiveFiles.getArchiveDir(activity, false);
        // The dialog gets the photo paths and the archive output directory, and its listener
        // passes the paths it returns into uploadPhotosAndSave.
        ArchiveSaveDialog dialog = new ArchiveSaveDialog(paths, outputDir);
        dialog.setListener(photoPaths -> uploadPhotosAndSave(photoPaths));
        dialog.show(activity);
    }

    /**
     * Create and initialize the archive action.
     */
    private void createArchiveAction() {
        String packageName = ToolApplication.getIns().getPackageName();
        archiveAction = new ArchiveActionBean(packageName);
        archiveAction.context = activity;
        archiveAction.packageName = packageName;
        // The action starts with the down type; the upload operation is set later through
        // actionEnum. Collection only starts outside module mode, since module mode never uses
        // this pipeline.
        archiveAction.actionType = ArchiveActionType.TYPE_DOWN;
        archiveAction.archiveName = archiveName;
        archiveAction.archiveDesc = archiveDesc;
        archiveAction.categorys = categoryIds;
        archiveAction.positions = positionIds;
        if (!moduleMode) {
            NormalArchiveAction.getInstance().startCollect(archiveAction);
        }
    }
}
