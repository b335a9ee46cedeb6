/*
 * Caches news lists and an industry-list response as JSON text in a shared-preferences store named
 * "cache_yxzq", which is created on first use. Each save method turns its argument into JSON with
 * the shared Gson instance and writes it under a fixed key. The matching news getters return that
 * raw JSON string, so callers parse it themselves; only getIndustryListResponse parses for them.
 * The optional and recommend saves also store a language type id beside the list, and that id
 * reads back as 0 if it was never saved.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import android.text.TextUtils;

import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;

import java.util.List;

public abstract class NewsCache {

    private static volatile SharedPrefsTools prefs;

    /**
     * Double-checked locking: the outer null check keeps later calls free of locking, and the
     * inner check stops two racing threads from each building a store. The field is volatile so a
     * thread that skips the lock still sees a fully constructed instance.
     */
    private static SharedPrefsTools getPrefs(){
        if (prefs == null){
            synchronized (storage.SharedPrefsCache.class){
                if (prefs == null){
                    prefs = new SharedPrefsTools("cache_yxzq");
                }
            }
        }

        return prefs;
    }

    public static String getNewsBannerId(){
         return getPrefs().getString("news_banner_id");
    }

    public static void saveNewsBanner(List data){
        getPrefs().saveString("news_banner_id", SingleManager.getGson().toJson(data));
    }

    public static void saveNewsFlash(List data){
        getPrefs().saveString("news_flash_id", SingleManager.getGson().toJson(data));
    }

    public static String getNewsFlashId(){
        return getPrefs().getString("news_flash_id");
    }

    public static void saveNewsOptional(List data, int langTypeId){
        getPrefs().saveString("news_optional_id", SingleManager.getGson().toJson(data));
        getPrefs().saveInteger("news_optional_lang_type_id", langTypeId);
    }

    public static String getNewsOptionalId(){
        return getPrefs().getString("news_optional_id");
    }

    public static int getNewsOptionalLangTypeId(){
        return getPrefs().getInteger("news_optional_lang_type_id", 0);
    }

    public static void saveNewsRecommend(List data, int langTypeId){
        getPrefs().saveString("news_recommend_id", SingleManager.getGson().toJson(data));
        getPrefs().saveInteger("news_recommend_lang_type_id", langTypeId);
    }

    public static int getNewsRecommendLangTypeId(){
        return getPrefs().getInteger("news_recommend_lang_type_id", 0);
    }

    /**
     * The type is appended to the key so each type keeps its own list; for example, type 2 is
     * stored under "news_recommend_flash_id_2".
     */
    public static void saveNewsRecommendFlash( List data,int type){
        String key = "news_recommend_flash_id_" + type;
        getPrefs().saveString( key, SingleManager.getGson().toJson(data));
    }

    public static String getNewsRecommendId(){
        return getPrefs().getString("news_recommend_id");
    }

    public static String getNewsRecommendFlashId(int type){
        String key = "news_recommend_flash_id_" + type;
        return getPrefs().getString(key);
    }

    public static void saveIndustryListResponse(IndusTryListResponse indusTryListResponse) {
        getPrefs().saveString("industry_list_response_id", SingleManager.getGson().toJson(indusTryListResponse));
    }

    /**
     * Returns null when nothing was saved or the stored string is empty; otherwise it parses the
     * JSON back into an IndusTryListResponse.
     */
    public static IndusTryListResponse getIndustryListResponse() {
        IndusTryListResponse hisTrendResponse = null;
        String data = getPrefs().getString("industry_list_response_id");
        if (!TextUtils.isEmpty(data)){
            hisTrendResponse = SingleManager.getGson().fromJson(data, IndusTryListResponse.class);
        }

        return hisTrendResponse;
    }
}
