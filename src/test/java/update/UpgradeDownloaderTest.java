package update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.module.update.api.UpdateLoader;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try (InputStream in = getClass().getResourceAsStream("/update/app-2.0.0.apk")) {
            apk = in.readAllBytes();
        }
        server.start();
        // each test is a new app with folders of its own, while FileProvider keeps the first one's
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    @Test
    public void newerReleaseIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
        StubServer stub = StubServer.start();
        try {
            stub.update().publish("2.0.0", 0, "Fentalor 2.0", "Faster quotes", apk);
            List<BaseResponse<CheckUpdateResponse>> answers = new ArrayList<>();
            new UpdateLoader().checkUpdate().subscribe(answers::add);
            idle(0);
            CheckUpdateResponse update = answers.get(0).getData();
            RecordingCallback callback = new RecordingCallback();

            new UpgradeDownloader(app).checkUpdate(update, callback);
            waitFor(() -> callback.file != null);

            assertTrue(callback.started);
            assertEquals(apk.length, callback.progress);
            assertArrayEquals(apk, Files.readAllBytes(callback.file.toPath()));
            Intent install = ApkInstallIntents.INSTANCE.getInstallIntent(callback.file);
            assertEquals("content://com.fentalor.stock.fileprovider/app_external/fentalor/update/update.apk",
                    install.getData().toString());
        } finally {
            stub.shutdown();
        }
    }

    @Test
    public void backgroundDownloadResumesWhenTheNetworkReturnsAndStartsTheInstaller() throws Exception {
        UpgradeDownloader downloader = new UpgradeDownloader(app);
        // a network event with nothing to download is ignored, and later ones still resume
        SingleManager.getRxBus().post(new NetStateChangedEvent(true));
        idle(0);
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));

        downloader.checkUpdate(update("2.0.0"), null);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(app.getString(R.string.download_fail))));
        assertNull(shadowOf(app).getNextStartedActivity());

        SingleManager.getRxBus().post(new NetStateChangedEvent(true));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void apkOfTheSameVersionAlreadyDownloadedIsNotFetchedAgain() throws Exception {
        File dir = new File(UpgradeDownloader.getUpdateDirPath());
        dir.mkdirs();
        Files.write(new File(dir, "update.apk").toPath(), apk);
        RecordingCallback callback = new RecordingCallback();

        new UpgradeDownloader(app).checkUpdate(update("2.0.0"), callback);
        idle(0);

        assertEquals(0, server.getRequestCount());
        assertEquals(new File(dir, "update.apk"), callback.file);
    }

    @Test
    public void secondStartWhileTheDownloadRunsJoinsIt() throws Exception {
        byte[] big = new byte[64 * 1024];
        server.enqueue(new MockResponse().setBody(new Buffer().write(big)).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS));
        UpgradeDownloader downloader = new UpgradeDownloader(app);
        RecordingCallback second = new RecordingCallback();

        downloader.checkUpdate(update("2.0.0"), new RecordingCallback());
        server.takeRequest(5, TimeUnit.SECONDS);
        downloader.checkUpdate(update("2.0.0"), second);
        File file = new File(UpgradeDownloader.getUpdateDirPath(), "update.apk");
        waitFor(() -> second.file != null);

        assertEquals(1, server.getRequestCount());
        assertEquals(file, second.file);
        assertEquals(big.length, file.length());
    }

    @Test
    public void aCancelledDownloadStaysCancelledWhenTheNetworkReturns() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS));
        UpgradeDownloader downloader = new UpgradeDownloader(app);
        downloader.checkUpdate(update("2.0.0"), null);
        server.takeRequest(5, TimeUnit.SECONDS);

        downloader.cancel();
        Thread.sleep(300);
        idle(1000);
        SingleManager.getRxBus().post(new NetStateChangedEvent(true));
        idle(0);

        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void sizeTextKeepsOneDecimal() {
        UpgradeDownloader downloader = new UpgradeDownloader(app);
        assertEquals("512.0B", downloader.formatSize(512));
        assertEquals("1.5KB", downloader.formatSize(1536));
        assertEquals("1.5MB", downloader.formatSize(3 * 512 * 1024));
    }

    private CheckUpdateResponse update(String version) {
        CheckUpdateResponse update = new CheckUpdateResponse();
        update.versionNo = version;
        update.filePath = server.url("/update/app-" + version + ".apk").toString();
        return update;
    }

    /**
     * The download runs on OkHttp's threads: waits for it while letting the main looper run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 250 && !met; i++) {
            Thread.sleep(20);
            idle(1000);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static class RecordingCallback implements DownloadCallback {
        boolean started;
        volatile long progress;
        volatile File file;
        volatile String error;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onProgress(long progress, long max) {
            this.progress = progress;
        }

        @Override
        public void onSuccess(File file) {
            this.file = file;
        }

        @Override
        public void onError(String url, Throwable e, String msg) {
            error = msg;
        }
    }
}
