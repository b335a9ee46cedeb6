/*
 * A static passthrough: the news language is whatever Global.getAppLangType returns at call time.
 */
package info;

import com.yx.basic.common.Global;

/**
 * The language the news is asked in: the app's language type.
 */
public final class NewsLanguage {

    private NewsLanguage() {
    }

    public static int getLangType() {
        return Global.getAppLangType();
    }
}
