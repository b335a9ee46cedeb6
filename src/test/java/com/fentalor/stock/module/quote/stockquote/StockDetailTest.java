package com.fentalor.stock.module.quote.stockquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private StockDetailActivity open(Intent intent) {
        StockDetailActivity activity = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestApp.idle();
        return activity;
    }

    @Test
    public void detailShowsTheStocksTitleAndQuote() {
        StockDetailActivity activity = open(new Intent(BaseApplication.get(), StockDetailActivity.class)
                .putStringArrayListExtra("key_stocks", new ArrayList<>(Arrays.asList("hk00700", "usAAPL")))
                .putExtra("key_position", 0));
        assertEquals("Tencent Holdings", ((TextView) activity.findViewById(R.id.stock_title_name)).getText().toString());
        assertEquals("00700.HK", ((TextView) activity.findViewById(R.id.stock_title_code)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.stock_title_price)).getText().toString().startsWith("3"));
    }
}
