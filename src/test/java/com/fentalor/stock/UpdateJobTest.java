/*
 * Tests the in-app update from start to installer. The server publishes a version together with
 * the bytes of an APK held in the test resources. Launching MainActivity runs the update check,
 * which starts UpdateDialogActivity. Tapping update downloads the file and ends with an
 * ACTION_VIEW install intent. setUp clears update state kept in static fields, which outlives each
 * test in the same JVM.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.update.view.UpdateDialogActivity;
import com.fentalor.stock.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import update.UpdateManager;
import update.UpdateSession;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Resets the update session before the stale check and FileProvider cache are cleared
        // below.
        UpdateSession.reset();
        // a check that an earlier test left waiting on a server that is gone would hold this one back
        Field check = UpdateManager.class.getDeclaredField("checkDisposable");
        check.setAccessible(true);
        check.set(UpdateManager.getInstance(), null);
        // each test is a new app with folders of its own, while FileProvider keeps the first one's
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    @Test
    public void aNewerVersionIsOfferedAtStartDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk;
        try (InputStream in = getClass().getResourceAsStream("/update/app-2.0.0.apk")) {
            apk = in.readAllBytes();
        }
        // The title passed here is the text expected in the offer's tv_title.
        server.update().publish("2.0.0", 0, "Fentalor 2.0", "Faster quotes", apk);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        // The update check runs during MainActivity's start, so its first started intent is the
        // offer.
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        assertEquals("Fentalor 2.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        dialog.findViewById(R.id.tv_update).performClick();
        Intent install = null;
        // The download runs on a real background thread, so each round sleeps 20 ms of wall time
        // and advances the main looper by 100 ms, for at most 250 rounds, about five seconds of
        // real time; if no install intent comes, install stays null and the next line throws.
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            install = shadowOf(dialog).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The progress view is still shown when the installer is started.
        assertTrue(dialog.findViewById(R.id.tv_progress).isShown());
    }
}
