/*
 * Lazily creates a single shared cache that turns named icon bytes from the icon loader into
 * bitmap drawables. Each accessor names an asset and goes through loadDrawable or
 * loadScaledDrawable, which decode the bytes once, set the target density and keep the drawable in
 * a map keyed by name. Later calls with the same name return the same drawable instance, so
 * callers share and must not change its state.
 */
package app.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralrivia.tool.application.ToolApplication;

import app.dialog2.IconLoader;

import java.util.HashMap;

public class DrawableCache {
    private static final String TAG = "b";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DrawableCache instance;
    /**
     * Keyed by the exact name string, so "ic_box" and "ic_box.png" would be separate entries.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap();

    public static DrawableCache getInstance() {
        if (instance == null) {
            synchronized (DrawableCache.class) {
                if (instance == null) {
                    instance = new DrawableCache();
                }
            }
        }

        return instance;
    }

    public final Drawable getWebSiteIcon() {
        return this.loadDrawable("ic_web_site.png");
    }

    public final Drawable getBoxIcon() {
        return this.loadDrawable("ic_box");
    }

    public Drawable getClearIcon() {
        return this.loadDrawable("icon_clear.png");
    }

    public final Drawable getDataFailIcon() {
        return this.loadDrawable("ic_data_fail.png");
    }

    public final Drawable loadDrawable(String name) {
        int dpi = ToolApplication.mApplication.getResources().getDisplayMetrics().densityDpi;
        // The target density is the screen density times 360, truncated to an int, then divided by
        // 3: density 3.0 gives 1080 / 3 = 360, and density 2.0 gives 720 / 3 = 240.
        return loadScaledDrawable(name, (int)(ToolApplication.mApplication.getResources().getDisplayMetrics().density * 360.0F) / 3);
    }

    /**
     * The cache ignores scale on a hit, so the first call for a name fixes the density that every
     * later caller gets.
     */
    public final Drawable loadScaledDrawable(String name, int scale) {
        Drawable staticDrawable = drawableCache.get(name);
        if (staticDrawable != null) {
            return staticDrawable;
        } else {
            byte[] data = IconLoader.getInstance().readBytes(name);
            // Every stored drawable is a BitmapDrawable, which is what lets the accessors below
            // cast the result.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            BitmapDrawable drawable = new BitmapDrawable(ToolApplication.mApplication.getResources(), bitmap);
            drawable.setTargetDensity(scale);
            staticDrawable = drawable;
            drawableCache.put(name, drawable);
            return staticDrawable;
        }
    }

    public Drawable getArrowDownIcon() {
        return this.loadDrawable("ic_arrow_down.png");
    }

    public Drawable getArrowUpIcon() {
        return this.loadDrawable("ic_arrow_up.png");
    }

    public Drawable getBackIcon() {
        return this.loadDrawable("back_icon");
    }

    public Drawable getCameraIcon() {
        return this.loadDrawable("ic_camera.png");
    }

    public Drawable getCloseDialogIcon() {
        return this.loadDrawable("ic_dlg_close");
    }

    public Drawable getLoadFailIcon() {
        return this.loadDrawable("icon_load_fail");
    }

    public Drawable getNoDataIcon() {
        return this.loadDrawable("ic_data_none");
    }

    public Drawable getDeleteCircleIcon() {
        return this.loadDrawable("ic_circle_del");
    }

    public BitmapDrawable getDeleteIcon() {
        // Uses the same density as loadDrawable, written inline, so the result can be returned as
        // a BitmapDrawable.
        return (BitmapDrawable)this.loadScaledDrawable("ic_del.png", (int)(ToolApplication.mApplication.getResources().getDisplayMetrics().density * 360.0F) / 3);
    }

    public Drawable getDialogBackIcon() {
        return this.loadDrawable("ic_dlg_back");
    }

    /**
     * The page header's icon, which goes back or closes.
     */
    public Drawable getItemIcon() {
        return getDialogBackIcon();
    }

    public BitmapDrawable getFloatingIcon() {
        return (BitmapDrawable)this.loadScaledDrawable("ic_floating.png", (int)(ToolApplication.mApplication.getResources().getDisplayMetrics().density * 360.0F) / 3);
    }

    public Drawable getSelectNormalIcon() {
        return this.loadDrawable("ic_select_normal.png");
    }

    public Drawable getSelectUnIcon() {
        return this.loadDrawable("ic_select_un.png");
    }

    public Drawable getPlaceholderIcon() {
        return this.loadDrawable("ic_placeholder.png");
    }

    public Drawable getArchiveDeleteSelectedIcon() {
        return this.loadDrawable("ic_archive_del_select.png");
    }

    public Drawable getArchiveDeleteNormalIcon() {
        return this.loadDrawable("ic_archive_del_normal.png");
    }

    public Drawable getWarmIcon() {
        return this.loadDrawable("ic_warm");
    }

    public BitmapDrawable getWaterMarkIcon() {
        // The upload presenter takes this drawable's bitmap as the reference for scaling photos
        // before adding the watermark.
        return (BitmapDrawable)this.loadScaledDrawable("ic_water_mark_1.png", (int)(ToolApplication.mApplication.getResources().getDisplayMetrics().density * 360.0F) / 3);
    }

    public final Drawable getRotateIcon() {
        return this.loadDrawable("rotate.png");
    }

    public Drawable getSearchIcon() {
        return this.loadDrawable("ic_search.png");
    }
}
