/*
 * A singleton whose preferences store is built on first use and keyed by each news item's id,
 * holding true once the item is marked. getReadState wraps the stored flag in an immutable
 * ReadState, false for ids never marked, and nothing here ever clears a mark.
 */
package news;

import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.yx.basic.common.SharedPrefsTools;

/**
 * Which news the user has opened, kept in the "news_read" preferences by news id.
 */
public final class NewsReadManager {

    private static final NewsReadManager INSTANCE = new NewsReadManager();

    private SharedPrefsTools prefs;

    public static NewsReadManager getInstance() {
        return INSTANCE;
    }

    private SharedPrefsTools prefs() {
        // Built on the first call rather than when the singleton is created.
        if (prefs == null) {
            prefs = new SharedPrefsTools("news_read");
        }
        return prefs;
    }

    public void markAsRead(NewsBean news) {
        prefs().saveBoolean(news.getNewsId(), true);
    }

    public ReadState getReadState(NewsBean news) {
        return new ReadState(prefs().getBoolean(news.getNewsId(), false));
    }

    public static class ReadState {
        private final boolean read;

        ReadState(boolean read) {
            this.read = read;
        }

        public boolean isRead() {
            return read;
        }
    }
}
