/*
 * Tests four small helpers on their own: a link span that opens market screens, a retry policy for
 * Rx sources, a controller over StateLayout and a LiveData observer wrapper around a Kotlin
 * function. Each test builds its object directly, using a bare Activity wherever a Context or view
 * is needed, and checks only the effect it has.
 */
package com.fentalor.stock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.fentalor.stock.R;
import com.fentalor.stock.cryptos.CryptoDetailObserver;
import com.fentalor.stock.module.quote.optional.OptIntradayStockActivity;
import com.fentalor.stock.views.state.StateLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The first-commit helpers that no screen uses yet, as a library.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstCommitUtilsTest {

    @Test
    public void aMarketLinkOpensItsScreenExceptForSingapore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        // The span's onClick takes its Context from the view it is given, so a TextView built on
        // the activity makes the start land on that activity's shadow.
        new MarketUrlSpan("fentaLor-goto://intraday_stocks?market=hk").onClick(text);
        assertEquals(OptIntradayStockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A Singapore link starts nothing, and its updateDrawState leaves an underline the paint
        // already had.
        MarketUrlSpan sg = new MarketUrlSpan("fentaLor-goto://intraday_stocks?market=sg");
        sg.onClick(text);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        sg.updateDrawState(paint);
        assertTrue(paint.isUnderlineText());
    }

    @Test
    public void aFailingSourceIsRetriedAfterTheDelayThenFails() throws Exception {
        AtomicInteger subscriptions = new AtomicInteger();
        // With RetryWithDelay(2, 100) the source fails, is resubscribed after 100 ms, fails, is
        // resubscribed after another 100 ms and fails again, and that third failure is passed on:
        // three subscriptions and at least 200 ms, with the wait capped at 5 seconds.
        long start = System.currentTimeMillis();
        TestObserver<Object> result = Observable.error(new IllegalStateException("down"))
                .doOnSubscribe(d -> subscriptions.incrementAndGet())
                .retryWhen(new RetryWithDelay(2, 100))
                .test();
        result.await(5, TimeUnit.SECONDS);
        assertTrue(System.currentTimeMillis() - start >= 200);
        assertEquals(3, subscriptions.get());
        result.assertError(IllegalStateException.class);
    }

    @Test
    public void theStateControllerSwitchesItsLayoutAndToleratesNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The StateLayout is the mode_radio_group of fragment_week_news, inflated without a
        // parent; its first child is the content the controller hides and shows.
        StateLayout layout = (StateLayout) activity.getLayoutInflater().inflate(R.layout.fragment_week_news, null)
                .findViewById(R.id.mode_radio_group);
        View content = layout.getChildAt(0);
        StateLayoutController controller = StateLayoutController.create(layout);
        controller.showEmpty();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, layout.getEmptyTextView().getVisibility());
        controller.showSuccess();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, layout.getEmptyTextView().getVisibility());
        // A controller made over null accepts calls without throwing.
        StateLayoutController.create(null).showLoading();
    }

    @Test
    public void anObserverOfTheSameFunctionReplacesAndRemovesTheFirst() {
        List<Object> seen = new ArrayList<>();
        Function1<Object, Unit> record = value -> {
            seen.add(value);
            return Unit.INSTANCE;
        };
        MutableLiveData<Object> data = new MutableLiveData<>();
        // Two CryptoDetailObserver objects built on the same function count as one observer for
        // removeObserver, so the second removes the first: "ETH" is never recorded and no observer
        // is left.
        data.observeForever(new CryptoDetailObserver(record));
        data.setValue("BTC");
        data.removeObserver(new CryptoDetailObserver(record));
        data.setValue("ETH");
        assertEquals(List.of("BTC"), seen);
        assertTrue(!data.hasObservers());
    }
}
