/*
 * Tracks which configured apps are installed and where their data and split directories live,
 * depending on whether the host runs inside the market space. The constructor detects that space
 * from the external storage path and 64-bit support from the device ABIs. loadInstalledApps builds
 * a map of app info from the config's newline-separated package list and queues a background scan
 * of each APK for 64-bit native libraries. getSplitDir uses that scan's result to choose between
 * two storage roots. The selected app is shared state that the scan also updates.
 */
package app.config2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.response.game.EntitySimpleAppInfoBean;

import app.dialog2.TaskExecutor;
import app.tool.core.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * 运行在内部并行空间的插件app管理器
 */
public class PluginAppManager {

    /**
     * 插件列表应用安装的文件路径
     */
    private static final String APP_SPLIT_PATH_FORMAT = "%s/app_split/%s";
    /**
     * 是否处于内部APP空间
     */
    private boolean inMarketSpace = false;

    /**
     * 手机系统是否支持64位
     */
    private boolean is64bitSupported = true;

    /**
     * 插件列表中的拥有的应用包名
     */
    private List<String> packageNames = new ArrayList<>();
    /**
     * 已安装插件列表对应的信息
     */
    private ConcurrentHashMap<String, EntitySimpleAppInfoBean> appInfoMap = new ConcurrentHashMap<>();

    /**
     * Set and cleared by callers. update64bitFlag writes its is64bit from a worker thread when the
     * package matches.
     */
    private EntitySimpleAppInfoBean selectedApp = null;
    /**
     * 单例
     */
    private static volatile PluginAppManager instance;

    /**
     * Market space is assumed when the external storage path contains the market package name.
     * Below API 21 64-bit support is treated as absent; from API 21 it needs a non-empty
     * SUPPORTED_64_BIT_ABIS.
     */
    private PluginAppManager() {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (sd != null && sd.contains("com.lion.market")) {
            this.inMarketSpace = true;
        } else {
            this.inMarketSpace = false;
        }
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                is64bitSupported = true;
            } else {
                is64bitSupported = false;
            }
        } else {
            is64bitSupported = false;
        }
    }

    public static final PluginAppManager getInstance() {
        if (instance == null) {
            synchronized (PluginAppManager.class) {
                if (instance == null) {
                    instance = new PluginAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否存在64位的文件夹
     *
     * @param file 文件
     * @return 是否包含文件夹（64位lib文件）
     */
    private boolean contains64bitLib(File file) {
        boolean result = false;
        // On a device without 64-bit ABIs the APK is never opened and the answer is false.
        if (!is64bitSupported) {
            return false;
        }
        try {
            // Reads the APK as a zip and scans entry names. Only names starting with lib are
            // checked, and the first arm64 match ends the loop.
            ZipFile file1 = new ZipFile(file);
            Iterator<FileHeader> iterator = file1.getFileHeaders().iterator();

            while (iterator.hasNext()) {
                FileHeader header = iterator.next();
                String iterFileName = header.getFileName();
                if (!iterFileName.startsWith("lib")) {
                    continue;
                }
                // Matches entries such as "lib/arm64-v8a/x.so" but not "lib/armeabi-v7a/x64.so". Any
                // read error leaves the result false.
                if (iterFileName.startsWith("lib/arm64")) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 更新apk支持64位标志
     *
     * @param pkgName apk包名
     */
    private void update64bitFlag(String pkgName, PackageInfo info) {
        // Runs on TaskExecutor, so is64bit is filled some time after loadInstalledApps returns. If
        // reading the installed APK throws, contains64bit stays true and is still copied to the
        // selected app when its package matches.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean contains64bit = true;
                try {
                    PackageInfo mainAppInfo = PackageUtils.getPackageInfo(pkgName);
                    File fileInInstalledDirectory = new File(mainAppInfo.applicationInfo.sourceDir);
                    contains64bit = contains64bitLib(fileInInstalledDirectory);
                    appInfoMap.get(pkgName).is64bit = contains64bit;
                } catch (Exception e) {
                }
                if (selectedApp != null) {
                    if (TextUtils.equals(selectedApp.pkg, pkgName)) {
                        selectedApp.is64bit = contains64bit;
                    }
                }
            }
        });
    }

    /**
     * 获取选择的插件应用
     */
    public EntitySimpleAppInfoBean getSelected() {
        return selectedApp;
    }

    /**
     * 获取宿主包名
     */
    public String getHostPackageName() {
        return ToolApplication.getIns().getPackageName();
    }

    /**
     * 获取实时APP数据路径
     *
     * @param pkgName APP包名
     */
    public String getAppDataDir(String pkgName) {
        // In market space every package shares the host's own data directory. Otherwise the path
        // is built directly, e.g. /data/data/a.b for package a.b.
        if (isMarketSpace()) {
            return getDataDirPath();
        }
        return "/data/data/" + pkgName;
    }

    /**
     * 获取已安装的应用信息
     */
    public List<EntitySimpleAppInfoBean> getInstalledApps() {
        return loadInstalledApps(false);
    }

    /**
     * 加载已安装的应用信息
     *
     * @param forceRefresh 是否强制刷新信息
     */
    public List<EntitySimpleAppInfoBean> loadInstalledApps(boolean forceRefresh) {
        // Unless forced or empty, returns a snapshot of the cache. It is a fixed-size list whose
        // order follows the map, not the config.
        if (forceRefresh || appInfoMap.isEmpty()) {
            appInfoMap.clear();
        } else {
            return Arrays.asList(appInfoMap.values().toArray(new EntitySimpleAppInfoBean[0]));
        }
        // Every configured name is added, even when not installed, so containsPackage answers for
        // the whole configured list.
        packageNames.clear();
        String supportApps = ConfigManager.getInstance().getConfig().supportGamePackages;
        if (TextUtils.isEmpty(supportApps)) {
            // With no configured packages the result is null rather than an empty list, and the
            // map and names are already cleared.
            return null;
        }

        // Carriage returns are stripped first, so "a.b\r\nc.d" becomes ["a.b", "c.d"].
        String[] packages = supportApps.replace("\r", "").split("\n");
        for (String pkgname : packages) {
            packageNames.add(pkgname);
            PackageInfo info = PackageUtils.getPackageInfo(pkgname);
            if (info == null) {
                continue;
            }
            // In market space only copies whose data lives under an app_split folder are kept; see
            // isSplitApp.
            if (isMarketSpace() && !isSplitApp(pkgname, info.applicationInfo)) {
                continue;
            }
            EntitySimpleAppInfoBean appInfoBean = new EntitySimpleAppInfoBean();
            appInfoBean.title = PackageUtils.getAppName(info);
            appInfoBean.pkg = pkgname;
            appInfoBean.versionCode = info.versionCode;
            appInfoBean.versionName = info.versionName;
            appInfoMap.put(pkgname, appInfoBean);
            // Queued after the put so the worker can find this bean in appInfoMap.
            update64bitFlag(pkgname, info);
        }

        List<EntitySimpleAppInfoBean> infoList = Arrays.asList(appInfoMap.values().toArray(new EntitySimpleAppInfoBean[0]));
        return infoList;

    }

    /**
     * Outside market space every package gets the plain external storage root.
     */
    public String getAppSplitDir(String pkgName) {
        if (isMarketSpace()) {
            return getSplitDir(pkgName);
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * 获取本包的toolid
     */
    public String getToolId() {
        // A missing metaData bundle throws and is caught, and a missing key reads as 0, so both
        // cases return "0".
        int toolId = 0;
        try {
            PackageManager packageManager = ToolApplication.getIns().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ToolApplication.getIns().getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            toolId = bundle.getInt("tool_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(toolId);
    }

    /**
     * 获取本包的友盟id
     */
    public String getUmengId() {
        // Returns the empty string when the lookup throws, and null when metaData exists but lacks
        // the key.
        String toolId = "";
        try {
            PackageManager packageManager = ToolApplication.getIns().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ToolApplication.getIns().getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            toolId = bundle.getString("tool_umeng_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toolId;
    }

    /**
     * 获取数据目录
     */
    public String getDataDirPath() {
        // getDataDir exists from API 24. Older releases fall back to the files directory.
        if (Build.VERSION.SDK_INT >= 24) {
            return ToolApplication.getIns().getDataDir().getAbsolutePath();
        }
        return ToolApplication.getIns().getFilesDir().getAbsolutePath();
    }

    public String getSplitDir(String pkgName) {
        // With no cached bean, device 64-bit support decides. 64-bit apps get a folder named after
        // the package beside the external storage directory; 32-bit apps get it under the same
        // parent path with the market segment swapped for its space_ap variant. The folder is
        // created if missing.
        File fileDir = null;
        File sdCard = Environment.getExternalStorageDirectory();
        // 确定当前应用是32位还是64位
        EntitySimpleAppInfoBean infoBean = appInfoMap.get(pkgName);
        // 该包名对应应用是64位，使用主包别名所在的空间
        if (infoBean == null ? is64bitSupported : infoBean.is64bit) {
            // 取当前app_split目录的上一层目录，在取最后的文件名称
            // 即获取的apk package名称作为当前apk的目录名称
            File parent = sdCard.getParentFile();
            fileDir = new File(parent, pkgName);
        } else {
            // 该包名对应应用32位，使用备用包别名所在的空间
            String extUserSdDir = sdCard.getParentFile().getAbsolutePath();

            extUserSdDir = extUserSdDir.replace("/com.lion.market/", "/com.lion.market.space_ap/");

            fileDir = new File(extUserSdDir, pkgName);
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir.getAbsolutePath();
    }

    /**
     * 是否包含当前应用
     *
     * @param pkgName 包名
     * @return 否包含当前应用
     */
    public boolean containsPackage(String pkgName) {
        // Uses the names from the last loadInstalledApps, so it is false before any load.
        boolean contains = packageNames.contains(pkgName);
        return contains;
    }

    /**
     * 当前是否处于market空间
     */
    public boolean isMarketSpace() {
        return inMarketSpace;
    }

    /**
     * 是否启动的是分身app
     */
    public boolean isSplitApp(String pkgName, ApplicationInfo applicationInfo) {
        // Tries the space_ap root first, then the market root. For package x.y each pattern is
        // <root>/app_split/x.y, matched anywhere in dataDir. Null info or a null dataDir gives
        // false.
        boolean symbol = false;
        if (applicationInfo != null && applicationInfo.dataDir != null) {
            symbol = applicationInfo.dataDir.contains(String.format(APP_SPLIT_PATH_FORMAT, "com.lion.market.space_ap", pkgName));
            if (!symbol) {
                symbol = applicationInfo.dataDir.contains(String.format(APP_SPLIT_PATH_FORMAT, "com.lion.market", pkgName));
            }
        }
        return symbol;
    }

    /**
     * 是否是分身apk的文件路径
     *
     * @param pkgName apk包名
     * @param apkPath apk文件路径
     * @return 说否安装在分身apk的数据文件夹中
     */
    public boolean isSplitPath(String pkgName, String apkPath) {
        // Same two patterns as isSplitApp, applied to an APK path. A null or empty path gives
        // false.
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        boolean symbol = apkPath.contains(String.format(APP_SPLIT_PATH_FORMAT, "com.lion.market.space_ap", pkgName));
        if (!symbol) {
            symbol = apkPath.contains(String.format(APP_SPLIT_PATH_FORMAT, "com.lion.market", pkgName));
        }
        return symbol;
    }

    public void clearSelected() {
        this.selectedApp = null;
    }

    public void setSelected(EntitySimpleAppInfoBean selectedApp) {
        this.selectedApp = selectedApp;

    }

}
