/*
 * Holds an in-memory map from broker code to name, rebuilt from a JSON array saved in its own
 * preferences store. saveBrokerList writes a new array and reloads the map, so lookups see it at
 * once. The list's version is saved separately through saveVersion. Lookups return null and
 * getBrokerCodes is empty until load or saveBrokerList has run, and the map methods share the
 * instance lock.
 */
package broker;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HK brokers' names by broker code, kept with the version of the list the server sent, so
 * the next start asks only for a newer list. Each broker of the list has "brokerCode" and
 * "brokerName".
 */
public final class BrokerManager {

    private static final String TAG = "BrokerManager";
    private static final String KEY_VERSION = "key_broker_version";
    private static final String KEY_LIST = "key_broker_list";
    private static final BrokerManager INSTANCE = new BrokerManager();

    private final SharedPrefsTools prefs = new SharedPrefsTools("broker_cache");
    /**
     * Only touched under the instance lock, by load and the two lookups.
     */
    private final Map<String, String> names = new HashMap<>();

    private BrokerManager() {
    }

    public static BrokerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the saved list into memory.
     */
    public synchronized void load() {
        // Cleared first, so an empty or broken saved list leaves no stale names behind.
        names.clear();
        String json = prefs.getString(KEY_LIST);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Bad JSON, a non-array or an element that is not an object throws a RuntimeException,
            // caught below; names read before the failure stay in the map.
            for (JsonElement element : SingleManager.getGson().fromJson(json, JsonArray.class)) {
                JsonObject broker = element.getAsJsonObject();
                // Entries missing either key are skipped; when a code repeats, the later name
                // wins.
                if (broker.has("brokerCode") && broker.has("brokerName")) {
                    names.put(broker.get("brokerCode").getAsString(), broker.get("brokerName").getAsString());
                }
            }
        } catch (RuntimeException e) {
            YXLog.e(TAG, e);
        }
    }

    /**
     * The version of the saved list, 0 when none is saved.
     */
    public int getVersion() {
        return prefs.getInteger(KEY_VERSION, 0);
    }

    public void saveVersion(int version) {
        // Kept apart from the list: saving a version does not save a list, nor the reverse.
        prefs.saveInteger(KEY_VERSION, version);
    }

    /**
     * Replaces the saved list; a null list keeps it.
     */
    public void saveBrokerList(List<?> brokers) {
        if (brokers == null) {
            return;
        }
        // Takes any list Gson can serialize; only elements with brokerCode and brokerName
        // properties come back through load.
        prefs.saveString(KEY_LIST, SingleManager.getGson().toJson(brokers));
        // Reloads so the map matches what was just saved; the write itself runs outside the lock.
        load();
    }

    /**
     * The codes of the brokers in the list, in order.
     */
    public synchronized List<String> getBrokerCodes() {
        List<String> codes = new ArrayList<>(names.keySet());
        // HashMap order is not stable, so the codes are sorted as strings: "1001" comes before
        // "200".
        Collections.sort(codes);
        return codes;
    }

    /**
     * The broker's name, null when the code is not in the list.
     */
    public synchronized String getBrokerById(String brokerCode) {
        return names.get(brokerCode);
    }
}
