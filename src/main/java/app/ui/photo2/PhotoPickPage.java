/*
 * Picks images from the device's MediaStore or from the camera and hands the chosen PhotoBeans to
 * PhotoObserver before finishing the activity. setArguments reads the limits. loadIfNeeded queries
 * the images, builds allPhotos (with an empty leading camera entry when supported) and
 * selectedPhotos, and delivers them as one page. toggleSelection and restoreSelection edit the
 * checked flags and selectedPhotos, and confirmSelection or takePhotoResult submit them. For the
 * camera, takePhoto launches it into cameraFile, and retryCameraCheck polls that file once a
 * second until it has content, then opens ContentFragment with it.
 */
package app.ui.photo2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralrivia.tool.bean.community.PhotoBean;
import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.cache.photo.PhotoObserver;
import app.data.CursorUtils;
import app.dialog2.CameraHelper;
import app.photo.PhotoView;
import app.presenter.base.PagedPresenter;
import app.ui.page.ContentFragment;
import app.utils.ArchiveFiles;
import app.util.StreamUtils;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 这是自选择图片
 */
public class PhotoPickPage extends PagedPresenter<PhotoView, PhotoBean> {

    private static final String BIG_AVATAR_PREFIX = "big_avatar_";
    private List<PhotoBean> allPhotos;
    private ArrayList<PhotoBean> selectedPhotos;
    private File cameraFile;
    /**
     * After loadIfNeeded this holds the total cap from "max_num"; the limit toast shows it.
     */
    private int maxNum = 3; //最大可选择数
    /**
     * After loadIfNeeded this holds the remaining picks: "max_num" minus "num". For example,
     * max_num 3 and num 1 give maxNum 3 and maxSelectableNum 2.
     */
    private int maxSelectableNum = 3;
    /**
     * Photos already chosen before this page opened, read from "num".
     */
    private int initialSelectedCount;
    /**
     * Counts empty polls of cameraFile; retryCameraCheck resets it.
     */
    private int cameraRetryCount;
    private boolean supportCamera = true;
    /**
     * Per-image byte limit; the default is 1024 * 1024 * 5 = 5,242,880 bytes.
     */
    private long maxSize = 0; //上一个页面传递过来的单个图片的最大限制
    /**
     * Read from "data_selected"; loadIfNeeded matches these against gallery paths to pre-check
     * items.
     */
    private ArrayList<PhotoBean> previousSelection;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        supportCamera = args.getBoolean("support_camera", true); // 是否支持拍照
        initialSelectedCount = args.getInt("num", 0);
        maxSelectableNum = args.getInt("max_num", 3);
        previousSelection = args.getParcelableArrayList("data_selected");
        maxSize = args.getLong("max_size", 1024L * 1024 * 5);
    }

    /**
     * Does nothing before loadIfNeeded, while selectedPhotos is null. A selected photo is
     * unchecked. An unselected one is added only while fewer than maxSelectableNum are selected
     * and its size is at most maxSize. For example, with 2 of 2 already picked, the toast naming
     * maxNum is shown and nothing changes.
     */
    public void toggleSelection(int position) {
        if (selectedPhotos != null) {
            // position indexes allPhotos, where index 0 is the camera entry when supportCamera is
            // true.
            PhotoBean photo = allPhotos.get(position);
            if (selectedPhotos.contains(photo)) { // 已选中
                photo.checked = false;
                selectedPhotos.remove(photo);
            } else { // 未选中
                if (selectedPhotos.size() < maxSelectableNum) {
                    if (photo.size > maxSize) {
                        ToastUtil.getInstance().show(String.format("图片大小不超过%s，请重新选择~", StreamUtils.formatSize(maxSize)));
                        return;
                    }
                    photo.checked = true;
                    selectedPhotos.add(photo);
                } else {
                    ToastUtil.getInstance().show(String.format("所选的图片不能超过%s张~", maxNum));
                }
            }
        }
    }

    public void submitPhotos(PhotoBean... uriArray) {
        PhotoObserver.getInstance().notifyPhotos(uriArray);
    }

    public void confirmSelection() {
        // selectedPhotos is null before loadIfNeeded, so this must run after a load.
        int selectSize = selectedPhotos.size();
        if (selectSize == 0) {
            ToastUtil.getInstance().show("您一张图片也没有选哟~");
            return;
        }

        // Copies the selection into an array in the order it was picked.
        PhotoBean[] uriArray = new PhotoBean[selectSize];
        for (int i = 0; i < selectSize; i++) {
            uriArray[i] = selectedPhotos.get(i);
        }
        submitPhotos(uriArray);
        finishActivity();
    }

    public int getMaxSelectableNum() {
        return maxSelectableNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean isSupportCamera() {
        return supportCamera;
    }

    /**
     * Called after the camera returns. A missing file or one larger than maxSize is rejected with
     * a toast, and nothing is submitted.
     */
    public void takePhotoResult() {
        if (cameraFile == null) {
            ToastUtil.getInstance().show("无法打开图片~");
            return;
        }
        if (cameraFile.length() > maxSize) {
            ToastUtil.getInstance().show(String.format("图片大小不超过%s，请重新选择~", StreamUtils.formatSize(maxSize)));
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cameraFile.getAbsolutePath(), options);

        int width = options.outWidth;
        int height = options.outHeight;

        PhotoBean photo = new PhotoBean();
        photo.uriStr = Uri.fromFile(cameraFile).toString();
        photo.filePath = cameraFile.getAbsolutePath();
        // Type 1 marks a camera shot; gallery entries built in loadIfNeeded use type 0.
        photo.type = 1;
        photo.width = width;
        photo.height = height;

        // The camera shot goes first, followed by the existing selection. For example, with 2
        // selected the array has 3 items: [photo, selected0, selected1].
        int size = selectedPhotos.size() + 1;
        PhotoBean[] uriArray = new PhotoBean[size];
        uriArray[0] = photo;
        for (int i = 1; i < size; i++) {
            uriArray[i] = selectedPhotos.get(i - 1);
        }
        submitPhotos(uriArray);
        finishActivity();
    }

    /**
     * Null or empty input returns early and keeps the current selection. Otherwise photos are
     * matched by uriStr, so entries with an empty uriStr, such as the camera entry, are never
     * checked. refreshSelection then notifies the view.
     */
    public void restoreSelection(List<PhotoBean> previousPhotos) {
        if (previousPhotos == null || previousPhotos.isEmpty()) {
            return;
        }

        selectedPhotos.clear();
        if (previousPhotos != null && !previousPhotos.isEmpty()) {
            for (PhotoBean photo : allPhotos) {
                boolean matched = false;
                for (int i = 0; i < previousPhotos.size(); i++) {
                    // 如果之前的选中和现在的遍历中的一边匹配到，那么就认为是选中
                    if (TextUtils.isEmpty(photo.uriStr)) {
                        continue;
                    }
                    PhotoBean check = previousPhotos.get(i);
                    if (photo.uriStr.equals(check.uriStr)) {
                        matched = true;
                        break;
                    }
                }

                photo.checked = matched;
                if (matched) {
                    selectedPhotos.add(photo);
                }
            }
        } else {
            for (PhotoBean photo : allPhotos) {
                photo.checked = false;
            }
        }

        refreshSelection();
    }

    private void refreshSelection() {
        // This only signals the view through onPhotoLoadStart; the lists are not rebuilt here.
        model.onPhotoLoadStart();
    }

    /**
     * The file is created once per presenter and reused for later shots. Its name is "big_avatar_"
     * plus the current milliseconds plus ".jpg", in the avatar directory.
     */
    public void takePhoto(int requestCode) {
        if (cameraFile == null) {
            cameraFile = StreamUtils.createFile(ArchiveFiles.getAvatarDir(),
                    BIG_AVATAR_PREFIX + System.currentTimeMillis() + ".jpg");
        }
        CameraHelper.startCamera(activity, cameraFile, requestCode);
    }

    public void retryCameraCheck(int requestCode) {
        // Resetting the counter gives each new polling run its full retry budget.
        cameraRetryCount = 0;
        scheduleCameraCheck(requestCode);
    }

    private void scheduleCameraCheck(int requestCode) {
        postDelayed(() -> {
            checkCameraFile(requestCode);
        }, 1000);
    }

    /**
     * A length of 0 means the camera has not written the file yet. Trace: retryCameraCheck sets
     * the count to 0; each empty check increments it and reschedules, until the 11th empty check
     * (about 11 seconds in) makes it 11 > 10, which shows the failure toast and stops. Once the
     * file has content, a media scan broadcast is sent for it and ContentFragment opens with its
     * path.
     */
    private void checkCameraFile(int requestCode) {
        long fileLength = cameraFile.length();
        if (fileLength == 0) {
            if (++cameraRetryCount > 10) { // 尝试10次
                ToastUtil.getInstance().show("文件生成失败~");
            } else { // 1秒后再次检查
                scheduleCameraCheck(requestCode);
            }
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
            ContentFragment.startWith(activity, cameraFile.getAbsolutePath(), requestCode);
        }
    }

    /**
     * Accepts only all-lowercase or all-uppercase suffixes, so ".png" and ".JPG" pass while ".Jpg"
     * is skipped.
     */
    private boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        return path.endsWith(".png") || path.endsWith(".PNG")
                || path.endsWith(".jpg") || path.endsWith(".JPG")
                || path.endsWith(".jpeg") || path.endsWith(".JPEG");
    }

    @Override
    public void loadIfNeeded() {
        super.loadIfNeeded();
        // Keeps the total cap, then reduces the pickable count by the photos already chosen.
        maxNum = maxSelectableNum;
        maxSelectableNum -= initialSelectedCount; // 新添加的数量
        selectedPhotos = new ArrayList<>();
        // Fresh lists on every load keep entries from an earlier load from accumulating.
        allPhotos = new ArrayList<>(); //每次都要实例
        // An empty bean is placed first as the camera entry; it has no path or size.
        PhotoBean cameraPhotoBean = new PhotoBean();//加入拍照状态
        if (supportCamera) {
            allPhotos.add(cameraPhotoBean);
        }

        Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorted newest first by _id. A null cursor skips the loop and leaves only the camera
        // entry.
        Cursor cursor = activity.getContentResolver().query(imgUri, null, null, null, "_id DESC");//按id降序排序
        while (cursor != null && cursor.moveToNext()) {
            String path = CursorUtils.getString(cursor, MediaStore.Images.Media.DATA); //原图路径
            if (!isImageFile(path)) {
                continue;
            }

            PhotoBean bean = new PhotoBean();
            bean.type = 0;
            String name = CursorUtils.getString(cursor, MediaStore.Images.Media._ID);
            // The item's URI is the external images content URI with the row _id appended.
            bean.uriStr = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(name).build().toString();
            bean.filePath = path;
            bean.size = CursorUtils.getLong(cursor, MediaStore.Images.Media.SIZE);
            bean.width = CursorUtils.getInt(cursor, MediaStore.Images.Media.WIDTH);
            bean.height = CursorUtils.getInt(cursor, MediaStore.Images.Media.HEIGHT);

            //判断是不是选中的，并重新赋值为原图地址
            if (previousSelection != null && !previousSelection.isEmpty()) {
                // A case-insensitive path match pre-checks the item and adopts the earlier entry's
                // path spelling.
                for (PhotoBean selectedItem : previousSelection) {
                    if (selectedItem.filePath.equalsIgnoreCase(bean.filePath)) {
                        bean.checked = true;
                        bean.filePath = selectedItem.filePath; //重新赋值为原图地址
                        break;
                    }
                }
            }
            // filePath要重新赋值，
            bean.thumbnail = bean.filePath;
            // When MediaStore reports no size, the dimensions are decoded from the file itself;
            // type is 0 here, so the file path is used.
            if (bean.width <= 0 || bean.height <= 0) {
                String scanPath = bean.filePath;
                if (1 == bean.type) {
                    scanPath = Uri.parse(bean.uriStr).getSchemeSpecificPart();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(scanPath, options);
                bean.width = options.outWidth;
                bean.height = options.outHeight;
            }

            // Items with an empty path are dropped. A checked item joins selectedPhotos even
            // without dimensions, but allPhotos only receives items with positive width and
            // height.
            if (!TextUtils.isEmpty(bean.filePath)) { //只添加地址存在的图片
                if (bean.checked) {
                    selectedPhotos.add(bean);
                }

                if (bean.width > 0 && bean.height > 0) { //只用保存读到宽高的图片
                    allPhotos.add(bean);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        ResponseBean<ArrayDataBean<PhotoBean>> responseBean = new ResponseBean.Builder<PhotoBean>()
                .setList(allPhotos)
                .build();
        // The whole gallery is delivered as one page through pagedCallback.
        pagedCallback.onFinish(responseBean);
    }
}
