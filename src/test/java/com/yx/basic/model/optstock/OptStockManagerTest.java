package com.yx.basic.model.optstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.server.StubServer;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class OptStockManagerTest {

    private final Stock tencent = Stock.newStock("hk", "00700", "--");
    private final Stock apple = Stock.newStock("us", "AAPL", "--");

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static List<String> ids(List<Stock> stocks) {
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        return ids;
    }

    @Test
    public void handsOutCopiesAndKeepsTheWatchlistForANewInstance() {
        OptStockManager manager = new OptStockManager();
        manager.addStock(OptStockManager.GROUP_ALL, apple);
        manager.addStock(OptStockManager.GROUP_ALL, tencent);
        // Callers change the lists they get (sorting, filtering groups out)
        manager.getStocks(OptStockManager.GROUP_ALL).clear();
        manager.getGroupList().clear();
        assertEquals(Arrays.asList("hk00700", "usAAPL"), ids(manager.getStocks(OptStockManager.GROUP_ALL)));
        List<Stock> order = new ArrayList<>(Arrays.asList(apple, tencent));
        manager.resetStocks(OptStockManager.GROUP_ALL, order);
        order.clear();
        assertEquals(Arrays.asList("usAAPL", "hk00700"), ids(manager.getStocks(OptStockManager.GROUP_ALL)));

        OptStockManager reopened = new OptStockManager();
        assertEquals(Arrays.asList("usAAPL", "hk00700"), ids(reopened.getStocks(OptStockManager.GROUP_ALL)));
        assertEquals(Collections.singletonList("hk00700"), ids(reopened.getStocks(OptStockManager.GROUP_HK)));
        assertEquals(4, reopened.getGroupList().size());

        // Removing from the HK group removes the stock from the whole watchlist
        reopened.removeStock(OptStockManager.GROUP_HK, tencent);
        assertFalse(reopened.isOptStock(tencent));
        assertEquals(Collections.singletonList("usAAPL"), ids(new OptStockManager().getStocks(OptStockManager.GROUP_ALL)));
    }

    @Test
    public void defaultIndexStocksAreSeededOnce() {
        List<Object> events = new ArrayList<>();
        Disposable bus = SingleManager.getRxBus().toObservable(OptStockUpdateEvent.class).subscribe(events::add);
        OptStockManager manager = new OptStockManager();
        assertTrue(manager.canInitIndexStockBefore());

        manager.initIndexStockIfNeed(Arrays.asList(tencent, apple));
        manager.initIndexStockIfNeed(Collections.emptyList());
        manager.initIndexStockIfNeed(Collections.singletonList(Stock.newStock("sh", "600519", "--")));
        bus.dispose();

        OptStockManager reopened = new OptStockManager();
        assertFalse(reopened.canInitIndexStockBefore());
        reopened.initIndexStockIfNeed(Collections.singletonList(Stock.newStock("sz", "000001", "--")));
        assertEquals(Arrays.asList("hk00700", "usAAPL"), ids(reopened.getStocks(OptStockManager.GROUP_ALL)));
        assertEquals(1, events.size());
    }

    @Test
    public void watchlistQuotesArePolledFromTheQuoteHostUntilStopped() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        StubServer server = StubServer.start();
        try {
            OptStockManager manager = new OptStockManager();
            manager.addStock(OptStockManager.GROUP_ALL, tencent);
            List<DomainModelStream> received = new ArrayList<>();
            manager.registerOptListener(received::add);

            manager.startAllQuote(false);
            clock.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, received.size());
            assertTrue(received.get(0).isRequestSource());
            double first = manager.getQuoteInfo("hk00700").getQuote_data().getNow();
            // The seeded "--" takes the name the quote brings
            assertEquals("Tencent Holdings", manager.getStocks(OptStockManager.GROUP_ALL).get(0).getName());

            clock.advanceTimeBy(OptStockManager.QUOTE_FREQ, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, received.size());
            assertTrue(received.get(1).isPushSource());
            assertNotEquals(first, manager.getQuoteInfo("hk00700").getQuote_data().getNow(), 0.0);

            manager.stopAllQuote();
            clock.advanceTimeBy(OptStockManager.QUOTE_FREQ * 3, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, received.size());
        } finally {
            server.shutdown();
        }
    }
}
