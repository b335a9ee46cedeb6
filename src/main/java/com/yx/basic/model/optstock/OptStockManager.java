/*
 * Keeps the watchlist groups in memory, loads them once from prefs at construction, and writes the
 * whole group list back as JSON after each change. Changes go through findGroup and addTo under
 * the instance lock. onStocksChanged then saves and, while a quote watch runs, restarts it on the
 * new stock set. The quote half polls the all group through QuoteManager, caches the latest
 * QuoteInfo per stock id, and hands the streams to the registered listeners. OptSortUtil reads
 * that cache to sort, and bus events tell the UI to rebuild its group tabs.
 */
package com.yx.basic.model.optstock;

import android.text.TextUtils;

import com.fentalor.stock.R;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The watchlist: its groups and their stocks, kept in the prefs file "opt_stock", and the quotes
 * of its stocks while the watchlist shows. Every list it hands out is a copy, and it keeps a copy
 * of every list it is given, so callers may change theirs.
 * A stock is in group 0 (all) and in its market's group; the user's groups (ids from 11) hold only
 * what is added to them. Removing from one of the app's groups removes from all groups.
 */
public class OptStockManager {

    private static final String TAG = "OptStockManager";

    public static final int GROUP_ALL = 0;
    /**
     * The most stocks a watchlist holds.
     */
    public static final int MAX_STOCKS = 500;
    public static final int GROUP_HK = 1;
    public static final int GROUP_US = 2;
    public static final int GROUP_HS = 3;
    /**
     * Ids from here on are the user's own groups.
     */
    public static final int FIRST_USER_GROUP = 11;
    /**
     * Seconds between two polls of the watchlist's quotes.
     */
    public static final int QUOTE_FREQ = 5;

    private static final String KEY_GROUPS = "opt_groups";
    private static final String KEY_INDEX_STOCK_INITED = "index_stock_inited";
    private static final String KEY_SMART_SORT = "smart_sort";

    /**
     * Created lazily by get(). The constructor is public too, and any extra instance holds its own
     * group list read from the same prefs.
     */
    private static OptStockManager instance;

    private final SharedPrefsTools prefs = new SharedPrefsTools("opt_stock");
    /**
     * This list's order is the tab order: the four app groups come first when seeded, and addGroup
     * appends the user's groups.
     */
    private final List<OptGroup> groups;
    /**
     * Keyed by stock id. It is written from the quote stream's threads and read by sorting code,
     * hence the concurrent map.
     */
    private final Map<String, QuoteInfo> quotes = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets notifyListeners iterate while listeners register or unregister, even from
     * inside a callback.
     */
    private final List<OnQuoteReceivedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null from the moment startAllQuote subscribes until stopAllQuote. onStocksChanged checks
     * it to decide whether to restart the watch.
     */
    private Disposable quoteWatch;
    /**
     * The ordered stock ids the running watch was started with. startAllQuote compares them to
     * skip a restart that would change nothing.
     */
    private List<String> watchedIds = Collections.emptyList();

    public OptStockManager() {
        groups = load();
    }

    /**
     * The app's one watchlist (SingleManager.getOptStockManager()).
     */
    public static synchronized OptStockManager get() {
        if (instance == null) {
            instance = new OptStockManager();
        }
        return instance;
    }

    private List<OptGroup> load() {
        String json = prefs.getString(KEY_GROUPS);
        // When nothing is stored or Gson yields null, the four app groups are seeded with null
        // names, and nameOf later supplies localized names for them.
        List<OptGroup> stored = json.isEmpty() ? null
                : SingleManager.getGson().fromJson(json, new TypeToken<List<OptGroup>>() {}.getType());
        if (stored == null) {
            stored = new ArrayList<>();
            for (int id : new int[]{GROUP_ALL, GROUP_HK, GROUP_US, GROUP_HS}) {
                stored.add(new OptGroup(id, null));
            }
        }
        for (OptGroup group : stored) {
            // A stocks value read as null becomes an empty list, so no later code has to check for
            // null.
            if (group.stocks == null) {
                group.stocks = new ArrayList<>();
            }
        }
        return stored;
    }

    private void save() {
        // Serializes every group with its stocks. Every caller holds the instance lock, so the
        // snapshot is consistent.
        prefs.saveString(KEY_GROUPS, SingleManager.getGson().toJson(groups));
    }

    /**
     * Every group, the filtered ones too, as copies without their stocks.
     */
    public synchronized List<OptGroup> getGroupList() {
        List<OptGroup> list = new ArrayList<>();
        for (OptGroup group : groups) {
            // nameOf gives localized names for ids 0–3 and the stored name otherwise, so a
            // language change shows at the next call.
            list.add(new OptGroup(group.getId(), nameOf(group)));
        }
        return list;
    }

    private static String nameOf(OptGroup group) {
        switch (group.getId()) {
            case GROUP_ALL:
                return BaseApplication.get().getString(R.string.opt_group_all);
            case GROUP_HK:
                return BaseApplication.get().getString(R.string.opt_group_hk);
            case GROUP_US:
                return BaseApplication.get().getString(R.string.opt_group_us);
            case GROUP_HS:
                return BaseApplication.get().getString(R.string.opt_group_hs);
            default:
                return group.getName();
        }
    }

    /**
     * True for a market group whose market's watchlist is switched off.
     */
    public boolean isFilterGroup(int groupId) {
        // Only groups 1–3 can be filtered. The A-share group stays while either the CN or the ZHT
        // feature is supported, and ids 0 and 11 and up are never filtered.
        IFeatureStrategy features = SingleManager.getFeatureStrategy();
        switch (groupId) {
            case GROUP_HK:
                return !features.isSupportFeature(Feature.OPTIONAL_HK);
            case GROUP_US:
                return !features.isSupportFeature(Feature.OPTIONAL_US);
            case GROUP_HS:
                return !features.isSupportFeaturesOr(Feature.OPTIONAL_CN, Feature.OPTIONAL_ZHT);
            default:
                return false;
        }
    }

    /**
     * A copy of the group's stocks in their order; empty for a group that does not exist.
     */
    public synchronized List<Stock> getStocks(int groupId) {
        OptGroup group = findGroup(groupId);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.stocks);
    }

    /**
     * True when all holds MAX_STOCKS stocks, and no more may be added.
     */
    public synchronized boolean optStockisFull() {
        // Counts only the all group, which every stock added through addStock joins, so its size
        // is the watchlist's total.
        return findGroup(GROUP_ALL).stocks.size() >= MAX_STOCKS;
    }

    public synchronized boolean isOptStock(Stock stock) {
        // contains matches by Stock equality. A null stock gives false without a lookup.
        return stock != null && findGroup(GROUP_ALL).stocks.contains(stock);
    }

    /**
     * Puts the stock at the top of all, of its market's group and of the group asked for.
     */
    public synchronized void addStock(int groupId, Stock stock) {
        if (stock == null) {
            return;
        }
        addTo(GROUP_ALL, stock, true);
        // marketGroupOf gives -1 for markets without a group, and no group has id -1, so addTo
        // does nothing for them.
        addTo(marketGroupOf(stock), stock, true);
        // App group ids are never added to directly. For example, addStock(1, someUsStock) puts
        // the stock into groups 0 and 2 only.
        if (groupId >= FIRST_USER_GROUP) {
            addTo(groupId, stock, true);
        }
        onStocksChanged();
    }

    /**
     * From a user's group, removes the stock there only; from one of the app's groups, everywhere.
     */
    public synchronized void removeStock(int groupId, Stock stock) {
        if (stock == null) {
            return;
        }
        for (OptGroup group : groups) {
            // For example, removeStock(2, s) strips s from every group, the user's groups
            // included, while removeStock(12, s) touches group 12 only and leaves s in all.
            if (groupId < FIRST_USER_GROUP || group.getId() == groupId) {
                group.stocks.remove(stock);
            }
        }
        onStocksChanged();
    }

    /**
     * The group's stocks become these, in this order (a move to the top, a drag).
     */
    public synchronized void resetStocks(int groupId, List<Stock> stocks) {
        OptGroup group = findGroup(groupId);
        if (group == null || stocks == null) {
            return;
        }
        // The list is copied, so the caller's later edits never reach the stored list. Other
        // groups keep their own order and members, and resetting all leaves the market groups as
        // they were.
        group.stocks = new ArrayList<>(stocks);
        onStocksChanged();
    }

    /**
     * A new group of the user's, after the others; its id.
     */
    public synchronized int addGroup(String name) {
        // The new id is one past the largest id present but at least 11: with groups 0–3 it is 11,
        // and with 0–3, 11 and 14 it is 15.
        int id = FIRST_USER_GROUP;
        for (OptGroup group : groups) {
            id = Math.max(id, group.getId() + 1);
        }
        groups.add(new OptGroup(id, name));
        save();
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
        return id;
    }

    public boolean isSmartSort() {
        return prefs.getBoolean(KEY_SMART_SORT, false);
    }

    public void setSmartSort(boolean smartSort) {
        prefs.saveBoolean(KEY_SMART_SORT, smartSort);
    }

    /**
     * True while the default index stocks have not been put in the watchlist yet, so the app asks
     * the server for them.
     */
    public boolean canInitIndexStockBefore() {
        return !prefs.getBoolean(KEY_INDEX_STOCK_INITED, false);
    }

    /**
     * The first time only: adds the default stocks after what the watchlist holds, in their order.
     * Later calls, and stocks already there, change nothing.
     */
    public synchronized void initIndexStockIfNeed(List<Stock> stocks) {
        // Stocks go in with atTop false, so they are appended in the given order, and addTo skips
        // any stock already present. The flag is saved only after seeding, so seeding happens
        // once.
        if (!canInitIndexStockBefore()) {
            return;
        }
        for (Stock stock : stocks) {
            addTo(GROUP_ALL, stock, false);
            addTo(marketGroupOf(stock), stock, false);
        }
        prefs.saveBoolean(KEY_INDEX_STOCK_INITED, true);
        save();
        YXLog.i(TAG, "index stocks seeded: " + stocks.size());
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    /**
     * The app's configuration is in: the features that filter the groups may have changed, so the
     * group tabs are built again.
     */
    public void forceInit() {
        // Changes no state; the event only makes listeners rebuild the group tabs.
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    /**
     * The group of holdings (id 4) is filled from the trade server's positions, which nothing in
     * the app asks for yet: there is no such group, and nothing to refresh.
     */
    public void refreshHoldingFromNet() {
        YXLog.d(TAG, "refreshHoldingFromNet: no holdings group");
    }

    /**
     * Stock icons come from no server of the app yet: the rows show none.
     */
    public void startGetStockIcon() {
        YXLog.d(TAG, "startGetStockIcon: no icon source");
    }

    private OptGroup findGroup(int groupId) {
        // Linear search by id; it returns null when no group has that id.
        for (OptGroup group : groups) {
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }

    private static int marketGroupOf(Stock stock) {
        // Checks HK, then US, then A-shares. Any other market gives -1, which is not the id of any
        // group.
        if (stock.isHKStock()) {
            return GROUP_HK;
        } else if (stock.isUSStock()) {
            return GROUP_US;
        } else if (stock.isHSStock()) {
            return GROUP_HS;
        }
        return -1;
    }

    private void addTo(int groupId, Stock stock, boolean atTop) {
        OptGroup group = findGroup(groupId);
        // The duplicate check keeps a stock at most once per group. atTop inserts at index 0;
        // otherwise the stock is appended.
        if (group != null && !group.stocks.contains(stock)) {
            group.stocks.add(atTop ? 0 : group.stocks.size(), stock);
        }
    }

    /**
     * Saves, and has a running quote watch take up the stocks as they are now.
     */
    private void onStocksChanged() {
        save();
        // Only a running watch is restarted, and startAllQuote(false) skips it when the ordered
        // ids have not changed.
        if (quoteWatch != null) {
            startAllQuote(false);
        }
    }

    // ---- quotes

    public void registerOptListener(OnQuoteReceivedListener listener) {
        // A listener already registered is not added twice, so it never gets the same stream
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterOptListener(OnQuoteReceivedListener listener) {
        listeners.remove(listener);
    }

    /**
     * The last quote of a watchlist stock, by its id; null before one came.
     */
    public QuoteInfo getQuoteInfo(String stockId) {
        // ConcurrentHashMap.get throws on a null key, so a null id returns null instead.
        return stockId == null ? null : quotes.get(stockId);
    }

    /**
     * Watches the quotes of every watchlist stock, polling every QUOTE_FREQ seconds until
     * stopAllQuote. A watch of the same stocks already running is kept unless force.
     */
    public synchronized void startAllQuote(boolean force) {
        // The ids follow all's order, and List.equals compares order, so a drag that only reorders
        // still restarts the watch.
        List<Stock> stocks = getStocks(GROUP_ALL);
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        if (!force && quoteWatch != null && ids.equals(watchedIds)) {
            return;
        }
        // The old watch is disposed before the empty check, so emptying the watchlist stops
        // polling and leaves quoteWatch null.
        stopAllQuote();
        if (stocks.isEmpty()) {
            return;
        }
        watchedIds = ids;
        // Permission 0: the quote host serves each market at the level the session has.
        quoteWatch = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildRealtimeStream(stocks, 1, 0), QUOTE_FREQ)
                .subscribe(this::onQuotes, e -> YXLog.e(TAG, e));
    }

    public synchronized void stopAllQuote() {
        // Disposing ends the polling but keeps the quote cache, so getQuoteInfo still returns the
        // last values.
        if (quoteWatch != null) {
            quoteWatch.dispose();
            quoteWatch = null;
        }
    }

    /**
     * Asks for the watchlist's quotes at once (a pull to refresh); with force the watch starts
     * over too.
     */
    public void startOptQuote(boolean force) {
        // A one-off request whose answer reaches onQuotes as a non-push stream and goes to the
        // listeners whole. getStocks takes its copy under the lock, so this method needs no lock
        // of its own.
        List<Stock> stocks = getStocks(GROUP_ALL);
        if (!stocks.isEmpty()) {
            QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildRealtimeStream(stocks, 1, 0))
                    .subscribe(this::onQuotes, e -> YXLog.e(TAG, e));
        }
        // With force the polling watch restarts as well, even when the ids match.
        if (force) {
            startAllQuote(true);
        }
    }

    /**
     * A request's answer goes to the listeners whole; a push (a later poll) goes as one push per
     * stock whose quote changed, as the quote push would bring it.
     */
    private void onQuotes(RealtimeStream stream) {
        // A failed stream is dropped, and listeners hear nothing about it.
        if (!stream.isSuccessed()) {
            return;
        }
        if (stream.isPushSource()) {
            for (QuoteInfo info : stream.getInfos()) {
                if (isNewQuote(info)) {
                    keepQuote(info);
                    notifyListeners(stream.pushOf(info));
                }
            }
        } else {
            // Each quote is cached before the listeners are told, so a listener that reads
            // getQuoteInfo or sorts sees the new values.
            for (QuoteInfo info : stream.getInfos()) {
                keepQuote(info);
            }
            notifyListeners(stream);
        }
    }

    /**
     * Only price and change are compared. With a last quote of now 10.5 and change 0.2, an update
     * with the same two values is skipped. A quote with no predecessor, or with either side
     * lacking quote_data, counts as new.
     */
    private boolean isNewQuote(QuoteInfo info) {
        QuoteInfo last = quotes.get(info.getStock().getId());
        QuoteData now = info.getQuote_data();
        QuoteData before = last == null ? null : last.getQuote_data();
        return before == null || now == null
                || before.getNow() != now.getNow() || before.getChange() != now.getChange();
    }

    private void keepQuote(QuoteInfo info) {
        // After caching, updateStockInfo refreshes the stored copies of the same stock.
        quotes.put(info.getStock().getId(), info);
        updateStockInfo(info.getStock());
    }

    /**
     * Takes the name and type from the quote into a kept stock that lacks them (the default stocks
     * come named "--").
     */
    private synchronized void updateStockInfo(Stock quoted) {
        // A quote with no name is ignored, so it never blanks a stored name.
        if (TextUtils.isEmpty(quoted.getName())) {
            return;
        }
        boolean changed = false;
        for (OptGroup group : groups) {
            // indexOf finds the stored stock by equality even when the names differ. The whole
            // quoted Stock then replaces it, and saving only on a change avoids a prefs write for
            // every quote.
            int index = group.stocks.indexOf(quoted);
            if (index >= 0 && !TextUtils.equals(group.stocks.get(index).getName(), quoted.getName())) {
                group.stocks.set(index, quoted);
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    private void notifyListeners(RealtimeStream stream) {
        // Calls are synchronous, on the thread that delivered the stream.
        for (OnQuoteReceivedListener listener : listeners) {
            listener.onQuoteReceived(stream);
        }
    }
}
