/*
 * Upload callback, generic over the ArchiveUploadBean subtype. onPrepare takes no data; onUpload
 * receives the main config bean and the typed upload bean.
 */
package app.archive2;

import com.ralrivia.tool.bean.archive.ArchiveConfigMainBean;
import com.ralrivia.tool.bean.archive.ArchiveUploadBean;

public interface ArchiveUploadCallback<T extends ArchiveUploadBean> {

    void onPrepare();

    void onUpload(ArchiveConfigMainBean mainBean,T bean);
}
