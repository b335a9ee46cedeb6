/*
 * A singleton that keeps the whole list as one Gson JSON string under a single preferences key:
 * load parses it back and save overwrites it. The order is the caller's, since save writes
 * whatever list it is given.
 */
package history;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stocks opened from the search screen, newest first, kept in the app's prefs.
 */
public final class SearchHistoryStore {

    private static final String KEY = "search_history";
    private static final SearchHistoryStore INSTANCE = new SearchHistoryStore();

    private SearchHistoryStore() {
    }

    public static SearchHistoryStore getInstance() {
        return INSTANCE;
    }

    public List<Stock> load() {
        String json = SharedPrefsUtils.getTools().getString(KEY);
        // An empty stored string, or JSON that parses to null, gives a new empty list, so load
        // never returns null.
        List<Stock> list = json.isEmpty() ? null
                : SingleManager.getGson().fromJson(json, new TypeToken<List<Stock>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    @SuppressWarnings("rawtypes")
    public void save(List stocks) {
        SharedPrefsUtils.getTools().saveString(KEY, SingleManager.getGson().toJson(stocks));
    }
}
