/*
 * Holds the app's dynamic configuration, its category tree and the user's liked home tags,
 * persisting each through ContentManager and reloading them at startup. loadAllConfigs reads the
 * three stored items, falling back to bundled asset JSON for the configuration and categories, and
 * hands the configuration to ConfigurationManager. A later configuration passes through
 * notifyConfigurationLoaded, which stores and forwards it only when its hl.app.settings version is
 * newer than the current one, so loadAllConfigs sets that baseline. The static HLDatas class is
 * the public entry point and forwards each call to the registered instance. getDislikeTagList
 * combines the full tag list with the liked one.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.text.TextUtils;

import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.response.CategoryResponse;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.data.DynamicConfigurationParser;
import com.velrinix.engine.application.data.impl.DefaultDynamicConfiguration;
import com.velrinix.engine.application.data.impl.DefaultDynamicConfigurationParser;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.application.manager.ContentManager;
import com.velrinix.toolkit.util.ConfigDecryptUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ConfigsVersionManager extends BaseSettingsManager {
    private static final String TAG = "ConfigsVersionManager";
    /**
     * Active configuration; its version is the baseline that newer configurations are compared
     * against.
     */
    private DynamicConfiguration mDynamicConfiguration;
    private CategoryResponse mCategorys;
    /**
     * Liked home tags, persisted under "_id_category_tag"; null until loaded or first saved.
     */
    private ArrayList<Category> mHomeTags;

    /**
     * Full tag list handed in through setHomeTags; held only in memory.
     */
    private ArrayList<Category> allTags;

    public ConfigsVersionManager() {
    }

    public static ConfigsVersionManager getDefault() {
        return (ConfigsVersionManager) BaseManager.NLManagers.getManager("lib.manager.config.version");
    }

    @Override
    protected void onCreate(Application app) {
        super.onCreate(app);
    }

    private void notifyConfigurationLoaded(DynamicConfiguration dynamicConfiguration, DynamicConfiguration.Testings testings) {
        String oldVer = getMainConfigVer();
        String newVer = getMainConfigVer(dynamicConfiguration);// 获取新配置中 hl.app.settings 的版本号
        // Versions compare as strings: "1.3" against "1.2" is positive, so the new configuration
        // is saved, kept and forwarded, while an equal or lower version, or one without a version,
        // is dropped.
        if (newVer != null && newVer.compareTo(oldVer) > 0) {
            saveMainConfig(dynamicConfiguration);
            this.mDynamicConfiguration = dynamicConfiguration;
            ConfigurationManager.getDefault().notifyConfigurationLoaded(dynamicConfiguration, testings);
        }
    }

    private String getMainConfigVer() {
        return this.getMainConfigVer(this.mDynamicConfiguration);
    }

    //获取配置文件的版本号
    private String getMainConfigVer(DynamicConfiguration dynamicConfiguration) {
        if (dynamicConfiguration != null) {
            DynamicConfiguration.Group<DynamicConfiguration.Option> group = dynamicConfiguration.getBase(); // 获取配置文件
            if (group != null) {
                DynamicConfiguration.Option option = group.get("hl.app.settings");// 获取指定key "hl.app.settings "之后的值
                if (option != null) {
                    NLData nlData = option.getParams();
                    if (nlData != null) {
                        NLData versionID = nlData.get("version");// 获取配置文件版本号
                        if (versionID != null) {
                            return versionID.stringValue();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A failed save is only logged; notifyConfigurationLoaded still makes the configuration
     * current.
     */
    private void saveMainConfig(DynamicConfiguration dynamicConfiguration) {
        try {
            ContentManager.getDefault().savePersistentContent("_id_config", dynamicConfiguration);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void deleteConfig() {
        ContentManager.getDefault().deletePersistentContent("_id_config");
    }

    /**
     * Null input is ignored; otherwise the memory copy is replaced, a save is attempted, and the
     * CategoryChanged broadcast is sent even if the save failed.
     */
    private void saveCategorys(CategoryResponse categorys) {
        if (categorys != null) {
            this.mCategorys = categorys;

            try {
                ContentManager.getDefault().savePersistentContent("_id_category_v2", categorys);
            } catch (IOException e) {
                e.printStackTrace();
            }

            sendBroadcast("com.norvevex.haloha.CategoryChanged");
        }
    }

    private void saveHomeTags(ArrayList<Category> categories) {
        if (categories != null) {
            this.mHomeTags = categories;

            try {
                ContentManager.getDefault().savePersistentContent("_id_category_tag", categories);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Saves the in-memory liked list again when it holds a tag with the same abbreviation as the
     * argument, which is used only for matching; nothing is saved when no tag matches or no list
     * is loaded.
     */
    private void updateHomeTags(Category category) {
        if (this.mHomeTags != null) {
            for (Iterator iterator = this.mHomeTags.iterator(); iterator.hasNext(); ) {
                Category c = (Category) iterator.next();
                if (TextUtils.equals(c.getCategoryAbbr(), category.getCategoryAbbr())) {
                    try {
                        ContentManager.getDefault().savePersistentContent("_id_category_tag", this.mHomeTags);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }

    }

    /**
     * The configuration is loaded first and forwarded with no testings, so mDynamicConfiguration
     * is set before any newer configuration is compared; missing categories or tags leave those
     * fields unchanged.
     */
    private void loadAllConfigs() {
        DefaultDynamicConfiguration dynamicConfiguration = (DefaultDynamicConfiguration) this.loadData("_id_config");
        this.mDynamicConfiguration = dynamicConfiguration;
        if (dynamicConfiguration != null) {
            ConfigurationManager.getDefault().notifyConfigurationLoaded(dynamicConfiguration, null);
        }

        CategoryResponse mCategoryResponse = (CategoryResponse) this.loadData("_id_category_v2");
        if (mCategoryResponse != null) {
            this.mCategorys = mCategoryResponse;
        }

        ArrayList categoryList = (ArrayList) this.loadData("_id_category_tag");
        if (categoryList != null) {
            this.mHomeTags = categoryList;
        }
    }

    /**
     * Returns the persisted object; when loading yields null or fails, returns a parsed bundled
     * asset instead: datas/category.json for the categories, and datas/config.json passed through
     * ConfigDecryptUtil.smartDecrypt for the configuration. The tag key has no fallback, and a
     * parse error also gives null.
     */
    private Object loadData(String key) {
        Object object = null;
        try {
            object = ContentManager.NLContents.loadPersistentContent(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (object == null) {
            if ("_id_category_v2".equalsIgnoreCase(key)) {
                return new Gson().fromJson(this.readAssetFile("datas/category.json"), CategoryResponse.class);
            }

            if ("_id_config".equalsIgnoreCase(key)) {
                try {
                    //获取assets/datas/config.json 解析为配置文件格式后返回
                    DynamicConfiguration config = (new DefaultDynamicConfigurationParser(ConfigDecryptUtil.smartDecrypt(this.readAssetFile("datas/config.json")), ConfigurationManager.NLConfigurations.getDataFactory())).parse();
                    return config;
                } catch (DynamicConfigurationParser.ConfigurationParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return object;
    }

    /**
     * Reads the asset as UTF-8 text; any IOException is logged and null is returned.
     */
    private String readAssetFile(String fileName) {
        String json = null;
        try {
            InputStream is = this.getApplication().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Null until categories have been loaded or saved.
     */
    private ArrayList<Category> getCategoryList() {
        return this.mCategorys != null ? (ArrayList<Category>) this.mCategorys.getData() : null;
    }

    /**
     * With no list in memory, reads storage on every call without keeping the result.
     */
    private ArrayList<Category> getLikeTags() {
        return this.mHomeTags == null ? (ArrayList<Category>) this.loadData("_id_category_tag") : this.mHomeTags;
    }

    /**
     * The full list becomes the liked list only when none is in memory yet, so by default every
     * tag counts as liked.
     */
    public void setHomeTags(ArrayList<Category> categories) {
        allTags = categories;
        if (mHomeTags == null){
            this.saveHomeTags(allTags);
        }
    }

    /**
     * Returns the tags of the full list whose abbreviation is absent from the liked list, in
     * full-list order; for all tags a, b, c with b liked, it gives a and c. Returns null before
     * setHomeTags, and every tag when no liked list exists.
     */
    public ArrayList<Category> getDislikeTagList(){
        if (allTags == null){
            return null;
        }
        ArrayList<Category> dislikeTags = new ArrayList<>();
        ArrayList<Category> likeCategories = ConfigsVersionManager.getDefault().getLikeTags();
        for (Category category : allTags){
            boolean miss = true;
            if (likeCategories != null){
                for (Category likeCategory : likeCategories){
                    if (TextUtils.equals(likeCategory.getCategoryAbbr(),category.getCategoryAbbr())){
                        miss = false;
                        break;
                    }
                }
            }
            if (miss){
                dislikeTags.add(category);
            }
        }
        return dislikeTags;
    }

    /**
     * Static facade: each method resolves the registered instance through getDefault() and
     * forwards to it, exposing the private operations to callers.
     */
    public static final class HLDatas {

        public static void loadAllConfigs() {
            ConfigsVersionManager.getDefault().loadAllConfigs();
        }

        public static ArrayList<Category> getCategoryList() {
            return ConfigsVersionManager.getDefault().getCategoryList();
        }

        public static void setLikeTagList(ArrayList<Category> categories) {
            ConfigsVersionManager.getDefault().saveHomeTags(categories);
        }

        public static void updateHomeTags(Category category) {
            ConfigsVersionManager.getDefault().updateHomeTags(category);
        }

        public static ArrayList<Category> getLikeTagList() {
            return ConfigsVersionManager.getDefault().getLikeTags();
        }

        /**
         * Returns the first top-level category with abbreviation "all", or null when categories
         * are missing or none matches.
         */
        public static Category getCategoryWork() {
            ArrayList<Category> categories = ConfigsVersionManager.getDefault().getCategoryList();
            if (categories == null) {
                return null;
            }

            Iterator<Category> iterator = categories.iterator();

            Category category;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                category = iterator.next();
            } while (!TextUtils.equals("all", category.getCategoryAbbr()));

            return category;
        }

        /**
         * Searches one level down, in the subcategories of the "all" category, for abbreviation
         * "life".
         */
        public static Category getCategoryLife() {
            Category mCategoryWork = getCategoryWork();
            if (mCategoryWork != null && mCategoryWork.getSubCate() != null) {
                Iterator<Category> iterator = mCategoryWork.getSubCate().iterator();

                Category category;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }
                    category = iterator.next();
                } while (!TextUtils.equals("life", category.getCategoryAbbr()));

                return category;
            } else {
                return null;
            }
        }

        public static String getMainConfigVer() {
            return ConfigsVersionManager.getDefault().getMainConfigVer();
        }

        public static String getMainConfigVer(DynamicConfiguration dynamicConfiguration) {
            return ConfigsVersionManager.getDefault().getMainConfigVer(dynamicConfiguration);
        }

        public static void saveMainConfig(DynamicConfiguration dynamicConfiguration) {
            ConfigsVersionManager.getDefault().saveMainConfig(dynamicConfiguration);
        }

        public static void saveCategorys(CategoryResponse categorys) {
            ConfigsVersionManager.getDefault().saveCategorys(categorys);
        }

        public static void notifyConfigurationLoaded(DynamicConfiguration dynamicConfiguration, DynamicConfiguration.Testings testings) {
            ConfigsVersionManager.getDefault().notifyConfigurationLoaded(dynamicConfiguration, testings);
        }

        public static String getAvatarPathTmp() {
            return loadTmpFile().getAbsolutePath();
        }

        /**
         * Falls back to avatar_tmp.jpg in the cache directory when creating a temporary file
         * fails; the fallback File is only a path and is not created here.
         */
        public static File loadTmpFile() {
            File tmpFile;
            try {
                tmpFile = ShareDataManager.getDefault().createImageTempFile();
            } catch (IOException e) {
                tmpFile = new File(ShareDataManager.getDefault().getApplication().getCacheDir(), "avatar_tmp.jpg");
                e.printStackTrace();
            }
            return tmpFile;
        }

        /**
         * On failure uses the path from getAvatarPathTmp, which has its own fallback.
         */
        public static File loadImageFile() {
            File tmpFile;
            try {
                tmpFile = ShareDataManager.getDefault().createImageFile();
            } catch (IOException e) {
                tmpFile = new File(getAvatarPathTmp());
                e.printStackTrace();
            }
            return tmpFile;
        }

        public static ArrayList<Category> getDisLikeTagList() {
            return ConfigsVersionManager.getDefault().getDislikeTagList();
        }

        public static void setHomeTags(ArrayList<Category> categories) {
            ConfigsVersionManager.getDefault().setHomeTags(categories);
        }
    }
}
