/*
 * Checks ClickThrottle's static window: the first tryAcquire after a quiet spell passes, one
 * inside the window fails, and a failed call does not restart the window.
 */
package com.fentalor.stock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentalor.stock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickThrottleTest {

    @Test
    public void secondTapInsideTheWindowIsRejectedAndOneAfterItPasses() throws InterruptedException {
        // the app's own resources are what the screens read their labels from
        assertEquals("Fentalor Stock", RuntimeEnvironment.getApplication().getString(R.string.app_name));

        // Waits past the window so that no tap made earlier in the process still holds it.
        Thread.sleep(510);
        // The sleeps bound the window's length between 300 and 550 ms: a call 300 ms after the
        // accepted one still fails, and one about 550 ms after it passes.
        assertTrue(ClickThrottle.tryAcquire());
        assertFalse(ClickThrottle.tryAcquire());
        Thread.sleep(300);
        // a rejected tap does not move the window: 300 + 250 ms after the first tap is past it
        assertFalse(ClickThrottle.tryAcquire());
        Thread.sleep(250);
        assertTrue(ClickThrottle.tryAcquire());
    }
}
