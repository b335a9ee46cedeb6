/*
 * Checks that LogUploadService sends stored ElkLog records to the StubServer's log endpoint and
 * then deletes them from ElkLogDao. setUp swaps the io scheduler for trampoline so the upload's io
 * work runs on the calling thread, and tearDown resets RxJavaPlugins so later tests get the real
 * schedulers back.
 */
package com.yx.basic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.server.StubServer;
import com.google.gson.JsonObject;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LogUploadServiceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        RxJavaPlugins.reset();
    }

    @Test
    public void storedLogsReachTheLogServerAndLeaveTheStore() {
        ElkLog log = new ElkLog();
        log.setType("UpgradeError");
        log.setCode("-1");
        log.setDesc("Write to disk error");
        log.setUrl("https://updates.example/app.apk");
        ElkLogDao.insert(log);

        // After startUpload, idling the main looper runs the work posted there; the server must
        // then hold exactly one record with the stored type and desc, and the store must be empty.
        LogUploadService.startUpload(1);
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> received = server.log().received();
        assertEquals(1, received.size());
        assertEquals("UpgradeError", received.get(0).get("type").getAsString());
        assertEquals("Write to disk error", received.get(0).get("desc").getAsString());
        assertTrue(ElkLogDao.queryAll().isEmpty());
    }
}
