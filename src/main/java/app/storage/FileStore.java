/*
 * Base for a JSON-backed store. The constructor resolves the bean type, reads a file under the
 * app's files directory, passes its text through transformContent, parses it into infoBean and
 * then calls onLoaded; save serializes infoBean back to the same file. Subclasses supply
 * getFileName and may override resolveBeanType, transformContent and onLoaded. Because these run
 * inside the super constructor, they must not rely on subclass fields, which are not yet
 * initialized at that point.
 */
package app.storage;

import com.ralrivia.tool.application.ToolApplication;

import app.cache.ListenerRegistry;
import app.dialog2.FileUtils;
import app.net.callback.TypeUtils;
import app.util.JsonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;

public abstract class FileStore<Bean extends BaseBean, L> extends ListenerRegistry<L> {
    public Type beanType;
    public Bean infoBean;
    public File file;

    public FileStore() {
        this.beanType = resolveBeanType();
        File file = new File(ToolApplication.mApplication.getFilesDir(), getFileName());
        this.file = file;
        // The file name may include subfolders, so missing parent directories are created before
        // the read.
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String txt = FileUtils.readFile(this.file);
        String content = transformContent(txt);
        // beanType decides the class produced, and the result is cast unchecked to Bean.
        Bean bean = (Bean) JsonHelper.getInstance().fromJson(content, this.beanType);
        // A store whose file does not exist yet starts from an empty bean.
        if (bean == null) {
            bean = JsonHelper.getInstance().fromJson("{}", this.beanType);
        }
        this.infoBean = bean;
        onLoaded();
    }

    public abstract String getFileName();

    public Bean getBean() {
        return this.infoBean;
    }

    public Type resolveBeanType() {
        return TypeUtils.checkClassType(getClass());
    }

    public String transformContent(String content) {
        return content;
    }

    public void onLoaded() {
    }

    /**
     * Synchronized, so two saves on one store do not interleave their writes. The file is
     * overwritten with the toJson output as is, without passing through transformContent. Any
     * failure is caught and ignored, leaving infoBean untouched. getBytes uses the platform
     * default charset.
     */
    public synchronized void save() {
        String txt = JsonHelper.getInstance().toJson(this.infoBean, beanType);
        try (FileOutputStream fileOutputStream = new FileOutputStream(this.file)) {
            fileOutputStream.write(txt.getBytes());
            fileOutputStream.flush();
        } catch (Exception e) {

        }
    }
}
