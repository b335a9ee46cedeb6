/*
 * Saves and removes the cached language under one key of the shared SharedPrefsUtils store;
 * clearCache removes only that key.
 */
package cache;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The app's local caches: the language its texts were last loaded in.
 */
public class CacheHelper {

    /**
     * Package-private so other classes in this package can read the same key.
     */
    static final String KEY_LANGUAGE = "key_cached_language";
    private static final CacheHelper INSTANCE = new CacheHelper();

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    public void setLanguage(String language) {
        SharedPrefsUtils.getTools().saveString(KEY_LANGUAGE, language);
    }

    public void clearCache() {
        SharedPrefsUtils.getTools().remove(KEY_LANGUAGE);
    }
}
