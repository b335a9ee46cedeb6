/*
 * A static read of the key_cached_language preference, giving an empty string when nothing has
 * been stored.
 */
package language;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Reads the language the app's texts were last loaded in (kept by cache.CacheHelper).
 */
public final class LanguageCache {

    private LanguageCache() {
    }

    public static String getCachedLanguage() {
        return SharedPrefsUtils.getTools().getString("key_cached_language", "");
    }
}
