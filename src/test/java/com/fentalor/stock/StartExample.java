/*
 * Runs the app once from its manifest launcher against a stub server started for the whole class.
 * It passes through the first-run settings to the main screen and visits every visible bottom tab,
 * waiting where data arrives off the main thread. Each screen is saved as a PNG and its shown
 * texts are printed. The watchlist visit opens its first row. Last, a user with a fund account, a
 * holding and two orders logs in, and the trade tab's cards and today's orders are captured. save
 * draws a laid-out view, and texts walks the view tree for visible text.
 */
package com.fentalor.stock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.InitSettingActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The start example (README, "Start"): starts the stand-in of the broker's servers, launches the
 * manifest's launcher activity, visits each bottom tab, saves a picture of each screen under
 * target/screens/ and prints the texts it shows; the watchlist's visit ends on its first row's
 * stock detail page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    /**
     * Static because the server is started and stopped once for the class, in the class-level
     * hooks.
     */
    private static StubServer server;

    /**
     * The stand-in is up before the app starts, so the app's own start-up fetches reach it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Work scheduled on the IO scheduler runs inline on the calling thread, so TestApp.idle
        // sees its results. This must be set before the app first uses the scheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = StubServer.start();
        // the broker offers funds too, so every tab shows
        server.config().setFeature("TRADE_FUND", true);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestApp.stop(server);
    }

    @Test
    public void start() throws Exception {
        // the user keeps two stocks in the watchlist, whose first row the example opens
        SingleManager.getOptStockManager().resetStocks(0, Arrays.asList(
                Stock.newStock("hk", "00700", "Tencent Holdings"), Stock.newStock("hk", "09988", "Alibaba Group")));
        // The launcher intent is built from the manifest's MAIN and LAUNCHER entries for this
        // package. The test starts whatever activity the manifest names, not a fixed class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity launch = Robolectric.buildActivity(type, launcher).setup().visible().get();
        TestApp.idle();

        File dir = new File("target/screens");
        dir.mkdirs();
        // the first start goes through the first-run settings, whose confirm opens the main screen
        Activity init = Robolectric.buildActivity(InitSettingActivity.class, shadowOf(launch).getNextStartedActivity())
                .setup().visible().get();
        File first = new File(dir, "0-first-run-settings.png");
        save(init.getWindow().getDecorView(), first);
        System.out.println("== First-run settings (" + first + ")");
        System.out.println("   " + String.join(" | ", texts(init.getWindow().getDecorView(), new ArrayList<>())));
        init.findViewById(R.id.btn_confirm).performClick();
        TestApp.idle();
        Intent next = shadowOf(init).getNextStartedActivity();
        // Confirm may start other activities first. The queue of started intents is drained until
        // the one for MainActivity comes up.
        while (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(init).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        TestApp.idle();
        RadioGroup tabs = main.findViewById(R.id.bottom_tab_radio_group);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            // Hidden tabs are skipped, though i still counts them, so file numbers follow the
            // tab's position.
            if (tab.getVisibility() != View.VISIBLE) {
                continue;
            }
            tab.performClick();
            TestApp.idle();
            View screen = main.getWindow().getDecorView();
            // Markets: the HK page's quote and rank watches answer off the main thread
            for (int wait = 0; tab.getId() == R.id.radio_market && wait < 50
                    && !texts(screen, new ArrayList<>()).contains("Tencent Holdings"); wait++) {
                Thread.sleep(100);
                TestApp.idle();
            }
            String name = main.getResources().getResourceEntryName(tab.getId());
            // The name is the position plus one and the tab's resource entry name; a tab at index
            // 0 with id radio_optional gives "1-radio_optional.png".
            File png = new File(dir, (i + 1) + "-" + name + ".png");
            save(screen, png);
            System.out.println("== " + tab.getText() + " (" + png + ")");
            System.out.println("   " + String.join(" | ", texts(screen, new ArrayList<>())));
            RecyclerView watchlist = screen.findViewById(R.id.recycler_view);
            // The detail page is opened only from the watchlist tab, and only when its list has
            // drawn a row.
            if (tab.getId() == R.id.radio_optional && watchlist != null && watchlist.getChildCount() > 0) {
                openFirstRow(main, watchlist, dir);
            }
        }

        // Trade: a user with a fund account, a holding and orders logs in; the trade tab shows the
        // account cards, by holdings and by today's orders
        UserArea.User user = server.user().register("852", "61234567");
        user.openAccount("80012345");
        server.trade().addHolding("80012345", "hk", "00700", "Tencent Holdings", 200, 350.0);
        server.trade().addOrder("80012345", "hk", "09988", 1, 82.5, 100);
        server.trade().addOrder("80012345", "us", "AAPL", 2, 190.5, 10);
        TestApp.login(server, "61234567");
        // The tab changes away and back, so the trade tab is selected anew after the login.
        main.findViewById(R.id.radio_optional).performClick();
        main.findViewById(R.id.radio_trade).performClick();
        TestApp.idle();
        showTrade(main, new File(dir, "7-trade-cards.png"));
        main.findViewById(R.id.radio_today_orders).performClick();
        TestApp.idle();
        showTrade(main, new File(dir, "8-trade-orders.png"));
    }

    /**
     * Saves and prints the current main screen under the given file name, for the trade captures.
     */
    private static void showTrade(Activity main, File png) throws Exception {
        View screen = main.getWindow().getDecorView();
        save(screen, png);
        System.out.println("== Trade (" + png + ")");
        System.out.println("   " + String.join(" | ", texts(screen, new ArrayList<>())));
    }

    /**
     * The watchlist visit ends on the first row's detail page.
     */
    private static void openFirstRow(Activity main, RecyclerView list, File dir) throws Exception {
        View row = list.getChildAt(0);
        // The row's centre in the list's coordinates, where the list expects touch events.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, go through the list's own touch
        // handling as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().visible().get();
        // The detail page fills in off the main thread, so the test idles ten times with 200 ms
        // pauses, about 2 s, before the capture.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(200);
            TestApp.idle();
        }
        View screen = detail.getWindow().getDecorView();
        File png = new File(dir, "watchlist-first-row-detail.png");
        save(screen, png);
        System.out.println("== " + ((TextView) detail.findViewById(R.id.stock_title_name)).getText() + " (" + png + ")");
        System.out.println("   " + String.join(" | ", texts(screen, new ArrayList<>())));
    }

    private static void save(View view, File file) throws Exception {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and appends each non-empty TextView text to out, in drawing
     * order. A view that is not shown is skipped with its whole subtree. The same list is
     * returned, so calls can be chained.
     */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
