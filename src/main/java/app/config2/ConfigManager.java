/*
 * Keeps the plugin's settings in one lazily created instance and mirrors them between memory and
 * the app's shared preferences. The server config is read from preferences once in the constructor
 * and replaced only by saveConfig. Categories, archive positions, search words and the two
 * unpassed-archive flags are stored in preferences under their own keys and parsed from JSON on
 * each read, except the four word lists, which are cached after the first non-empty load. Network
 * methods start a request and persist its result from the callback, so stored values change only
 * after the response arrives.
 */
package app.config2;

import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.EntityCategoryBean;
import com.ralrivia.tool.bean.archive.SearchWordBean;
import com.ralrivia.tool.bean.community.PhotoBean;
import com.ralrivia.tool.bean.config.ConfigBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.activity.ActivityStack;
import app.cache.dispatch.ResetDispatcher;
import app.floating.FloatingManager;
import app.login.LoginManager;
import app.archive.share.CancelTipsRequest;
import app.archive.share.CategoryQuery;
import app.archive.share.DefaultConfigRequest;
import app.archive.share.QueryTipsRequest;
import app.net.callback.ResponseDispatcher;
import app.util.JsonHelper;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件配置文件
 */
public class ConfigManager {

    /**
     * 配置信息key
     */
    private final static String CONFIG_KEY = "CONFIG";
    /**
     * 分类配置信息key
     */
    private final static String CATEGORY_CONFIG_KEY = "CATEGORY_CONFIG";
    /**
     * 档案快捷位置
     */
    private final static String ARCHIVE_POSITION_KEY = "ARCHIVE_POSITION";
    /**
     * 用户名输入框关联词
     */
    private final static String SEARCH_WORD_AUTHOR_KEY = "SEARCH_WORD_AUTHOR";
    /**
     * 档案关键字输入框关联词
     */
    private final static String SEARCH_WORD_DESC_KEY = "SEARCH_WORD_DESC";
    /**
     * 用户名输入框关联默认词
     */
    private final static String SEARCH_WORD_DEFAULT_AUTHOR_KEY = "SEARCH_WORD_DEFAULT_AUTHOR";
    /**
     * 档案关键字输入框关联默认词
     */
    private final static String SEARCH_WORD_DEFAULT_DESC_KEY = "SEARCH_WORD_DEFAULT_DESC";
    /**
     * 是否有未审核档案key
     */
    private final static String UN_PASS_ARCHIVE_KEY = "UN_PASS_ARCHIVE";
    /**
     * 是否显示未审核档案提示框
     */
    private final static String UN_PASS_ARCHIVE_DLG_KEY = "UN_PASS_ARCHIVE_DLG";

    /**
     * 配置信息
     */
    private ConfigBean config = new ConfigBean();
    /**
     * 档案用户名输入框关联词
     */
    private ArrayList<SearchWordBean> authorWords = new ArrayList<>();
    /**
     * 档案关键字输入框关联词
     */
    private ArrayList<SearchWordBean> descWords = new ArrayList<>();
    /**
     * 档案用户名输入框默认关联词
     */
    private ArrayList<SearchWordBean> defaultAuthorWords = new ArrayList<>();
    /**
     * 档案关键字输入框默认关联词
     */
    private ArrayList<SearchWordBean> defaultDescWords = new ArrayList<>();
    /**
     * 快捷输入的索引
     */
    private int position;

    /**
     * Starts from an empty ConfigBean. A missing key reads as the empty string, and if parsing
     * throws or yields null the default stays, so config is never null after construction.
     */
    private ConfigManager() {
        try {
            String configStr = ToolApplication.getIns().getPreferences()
                    .getString(CONFIG_KEY, "");
            ConfigBean lstConfig = JsonHelper.getInstance().fromJson(configStr, ConfigBean.class);
            if (lstConfig != null) {
                this.config = lstConfig;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取单例
     */
    private static volatile ConfigManager instance;

    /**
     * Double-checked locking. The field is volatile so another thread never sees a partly built
     * instance.
     */
    public static final ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;

    }

    /**
     * A null list is ignored and the stored categories stay as they were. getCategoryConfig reads
     * back what this writes.
     */
    public void saveCategories(List<EntityCategoryBean> lstCategories) {
        if (lstCategories == null) {
            return;
        }
        String json = JsonHelper.getInstance().toJson(lstCategories, null);
        ToolApplication.getIns().getPreferences().edit().putString(CATEGORY_CONFIG_KEY, json).apply();
    }

    /**
     * 设置是否有未审核并过的档案
     */
    public void setUnPassArchive(boolean isUnPassArchive) {
        ToolApplication.getIns().getPreferences()
                .edit()
                .putBoolean(UN_PASS_ARCHIVE_KEY, isUnPassArchive)
                .apply();
    }

    /**
     * 设置是否显示未审核档案提示框
     */
    public void setUnPassArchiveDlg(boolean isUnPassArchive) {
        ToolApplication.getIns().getPreferences()
                .edit()
                .putBoolean(UN_PASS_ARCHIVE_DLG_KEY, isUnPassArchive)
                .apply();
    }

    /**
     * 保存关联词数据
     */
    public void saveSearchWords(String key, List<SearchWordBean> words) {
        // The key picks which word list is written. Only preferences change, so a list already
        // cached by its getter keeps its old contents.
        if (words == null) {
            return;
        }
        String json = JsonHelper.getInstance().toJson(words, null);
        ToolApplication.getIns().getPreferences().edit().putString(key, json).apply();

    }

    /**
     * 刷新档案
     */
    public void refreshArchiveState() {
        // Returns at once. The result is handled later in onFinish.
        CancelTipsRequest tipsTask = new CancelTipsRequest();
        tipsTask.setCallback(new ResponseDispatcher<Boolean>() {
            @Override
            public void onFinish(ResponseBean<Boolean> responseBean) {
                super.onFinish(responseBean);
                // Archives are refreshed only when the server answers true; no data counts as false.
                if (Boolean.TRUE.equals(responseBean.data)) {
                    ResetDispatcher.getInstance().onReady();
                }
            }
        });
        tipsTask.start();
    }

    /**
     * 加载档案分类
     */
    public void loadCategories(Runnable after) {
        // Categories are saved in onFinish before after runs, so after can read them through
        // getCategoryConfig. A null payload skips the save but still runs after.
        CategoryQuery request = new CategoryQuery();
        request.setCallback(new ResponseDispatcher<List<EntityCategoryBean>>() {
            @Override
            public void onSuccess(ResponseBean<List<EntityCategoryBean>> response) {
                super.onSuccess(response);
                ToastUtil.getInstance().show(response.msg);

            }

            @Override
            public void onFinish(ResponseBean<List<EntityCategoryBean>> responseBean) {
                super.onFinish(responseBean);
                ConfigManager.getInstance().saveCategories(responseBean.data);
                if (after != null) {
                    after.run();
                }
            }
        });
        request.start();
    }

    /**
     * 更新是否有未过审档案
     */
    public void updateUnPassStatus() {
        // Without a user id no request is made, and both stored flags keep their previous values.
        if (LoginManager.getInstance().hasUserId()) {
            QueryTipsRequest tipsTask = new QueryTipsRequest();
            tipsTask.setCallback(new ResponseDispatcher<Boolean>() {
                @Override
                public void onFinish(ResponseBean<Boolean> responseBean) {
                    super.onFinish(responseBean);
                    // The dialog flag and the archive flag always receive the same server value; no
                    // data counts as false.
                    setUnPassArchiveDlg(Boolean.TRUE.equals(responseBean.data));
                    setUnPassArchive(Boolean.TRUE.equals(responseBean.data));
                }
            });
            tipsTask.start();
        }
    }

    // getter and setter start -----------------------------------------

    /**
     * 获取档案快捷位置
     */
    public List<PhotoBean> getArchivePositions() {
        // The key is shared with saveArchivePositionsFromCategories, so the JSON parsed here as
        // PhotoBean may have been written from category beans.
        String archivePositions = ToolApplication.getIns()
                .getPreferences()
                .getString(ARCHIVE_POSITION_KEY, "");
        return JsonHelper.getInstance().fromJsonList(archivePositions, PhotoBean.class);
    }

    public int getPosition() {
        return position;
    }

    /**
     * 封装分类
     */
    public List<EntityCategoryBean> buildCategories() {
        // Only positions with an empty filePath become categories, each carrying just the name.
        // Example: positions {A, ''} and {B, 'x'} yield one category named A.
        List<EntityCategoryBean> entityCategories = new ArrayList<>();
        List<PhotoBean> positionList = ConfigManager.getInstance()
                .getArchivePositions();
        for (PhotoBean positionBean : positionList) {
            EntityCategoryBean configBean = new EntityCategoryBean();
            if (!TextUtils.isEmpty(positionBean.filePath))
                continue;
            configBean.categoryName = positionBean.name;
            entityCategories.add(configBean);
        }
        return entityCategories;
    }

    /**
     * 用户名输入框关联词
     */
    public ArrayList<SearchWordBean> getAuthorWords() {
        // Reloads from preferences while the cache is empty, so an empty stored list is re-read on
        // every call. The live list is returned, and callers' edits change the cache.
        if (authorWords.isEmpty()) {
            authorWords.addAll(loadSearchWords(SEARCH_WORD_AUTHOR_KEY));
        }
        return authorWords;
    }

    /**
     * 档案分类
     */
    public List<EntityCategoryBean> getCategoryConfig() {
        String configStr = ToolApplication.getIns().getPreferences()
                .getString(CATEGORY_CONFIG_KEY, "");
        return JsonHelper.getInstance().fromJsonList(configStr, EntityCategoryBean.class);
    }

    /**
     * 档案限制
     */
    public int getCategoryTotalLimit() {
        // Read from the in-memory config, so it reflects the value loaded at construction or the
        // last saveConfig.
        return config.mCategoryTotalLimit;
    }

    /**
     * 配置信息
     */
    public ConfigBean getConfig() {
        return this.config;
    }

    /**
     * 获取用户名默认输入框字符
     */
    public String getDefaultAuthor() {
        // 加载缓存关联词
        if (defaultAuthorWords.isEmpty()) {
            // Filled only while empty. After that, the first cached entry is the default word, or
            // the empty string when nothing is stored.
            defaultAuthorWords.addAll(loadSearchWords(SEARCH_WORD_DEFAULT_AUTHOR_KEY));
        }
        if (!defaultAuthorWords.isEmpty()) {
            return defaultAuthorWords.get(0).word;
        }
        return "";
    }

    /**
     * 获取档案关键字默认输入框字符
     */
    public String getDefaultDesc() {
        // Same lazy pattern as getDefaultAuthor, using the description keys.
        if (defaultDescWords.isEmpty()) {
            defaultDescWords.addAll(loadSearchWords(SEARCH_WORD_DEFAULT_DESC_KEY));
        }
        if (!defaultDescWords.isEmpty()) {
            return defaultDescWords.get(0).word;
        }
        return "";
    }

    /**
     * 档案关键字输入框关联词
     */
    public ArrayList<SearchWordBean> getDescWords() {
        if (descWords.isEmpty()) {
            descWords.addAll(loadSearchWords(SEARCH_WORD_DESC_KEY));
        }
        return descWords;
    }

    /**
     * Shared reader for all four word keys. A missing key is passed to fromJsonList as the empty
     * string.
     */
    public List<SearchWordBean> loadSearchWords(String key) {
        String configStr = ToolApplication.getIns().getPreferences()
                .getString(key, "");
        return JsonHelper.getInstance().fromJsonList(configStr, SearchWordBean.class);
    }

    // getter and setter end ---------------------------------------------

    /**
     * 获取配置id
     */
    public String getConfigId() {
        return config.id;
    }

    public void onArchiveChanged() {

    }

    public void onConfigChanged() {

    }

    /**
     * 是否有未过审档案
     */
    public boolean isUnPassArchive() {
        // Both flags read false until updateUnPassStatus or a setter writes them.
        return ToolApplication.getIns().getPreferences()
                .getBoolean(ConfigManager.UN_PASS_ARCHIVE_KEY, false);
    }

    /**
     * 是否显示未过审提示
     */
    public boolean isUnPassArchiveDlg() {
        return ToolApplication.getIns().getPreferences()
                .getBoolean(ConfigManager.UN_PASS_ARCHIVE_DLG_KEY, false);
    }

    /**
     * 刷新所有
     */
    public void refreshAll() {
        // fetchConfig calls this right after starting its request, before any response arrives.
        onConfigChanged();
        onArchiveChanged();
    }

    /**
     * 游戏插件默认配置
     */
    public void fetchConfig() {
        // On error the code falls back to stored state. It re-notifies the floating manager when a
        // current activity exists, reloads categories with no follow-up, refreshes the unpassed
        // flags if logged in, and copies the current config's standbyValList into the archive
        // positions.
        DefaultConfigRequest games = new DefaultConfigRequest();
        games.setCallback(new ResponseDispatcher<ConfigBean>() {
            @Override
            public void onError(ResponseBean<ConfigBean> responseBean) {
                super.onError(responseBean);
                // 刷新所有
                if (ActivityStack.getInstance().getCurrentActivity() != null) FloatingManager.getInstance().onActivityResumed(ActivityStack.getInstance().getCurrentActivity());
                loadCategories(null);
                updateUnPassStatus();
                saveArchivePositions(ConfigManager.getInstance().getConfig().standbyValList);
            }

            @Override
            public void onFinish(ResponseBean<ConfigBean> responseBean) {
                super.onFinish(responseBean);
                // saveConfig ignores a null payload, so the previous config stays in effect.
                ConfigManager.getInstance().saveConfig(responseBean.data);
            }
        });
        games.start();
        ConfigManager.getInstance().refreshAll();
    }

    // save start -------------------------------------------------

    public void saveConfig(ConfigBean config) {// 保存插件配置
        if (config == null) {
            return;
        }
        // Memory is updated before the write, so readers see the new config at once while apply is
        // still pending.
        this.config = config;
        String json = JsonHelper.getInstance().toJson(this.config, ConfigBean.class);
        ToolApplication.getIns().getPreferences().edit().putString(CONFIG_KEY, json).apply();// apply方法无返回结果，异步执行
    }

    public void saveArchivePositions(List<PhotoBean> archivePositions) {// 保存档案快捷位置
        if (archivePositions == null) {
            return;
        }
        String json = JsonHelper.getInstance().toJson(archivePositions, null);
        ToolApplication.getIns().getPreferences().edit().putString(ARCHIVE_POSITION_KEY, json).apply();// apply方法无返回结果，异步执行
    }

    public void saveArchivePositionsFromCategories(List<EntityCategoryBean> categoryList) {// 保存档案快捷位置
        // Writes the same key as saveArchivePositions, so whichever save runs last decides what
        // getArchivePositions and buildCategories read.
        if (categoryList == null) {
            return;
        }
        String json = JsonHelper.getInstance().toJson(categoryList, null);
        ToolApplication.getIns().getPreferences().edit().putString(ARCHIVE_POSITION_KEY, json).apply();// apply方法无返回结果，异步执行
    }

    // save end ------------------------------------------------------
}
