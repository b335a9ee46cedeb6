/*
 * Robolectric tests that drive the feedback screen against a stub server, with a user registered
 * and logged in before each test. Each test types advice, adds pictures by tapping the last row of
 * the picture list and then a row in the source dialog it opens, answers the started intent with a
 * result, and checks what the stub server received. The row helper lays out a RecyclerView so its
 * rows exist, and addPicture builds on it to reach the dialog and return the intent the screen
 * started.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.common.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    /**
     * Replaced in setUp before every test and stopped in tearDown, so no test reads another's
     * feedback or uploaded files.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out, so an exact 1080x1920
     * size is forced before getChildAt. The position is a child index, which matches the adapter
     * position only while every row fits in that height.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /**
     * The source is a row index in the dialog: these tests pass 0 for a gallery pick (ACTION_PICK)
     * and 1 for the camera (ACTION_IMAGE_CAPTURE). Returns the next started intent, or null if the
     * tap started none.
     */
    private static Intent addPicture(FeedbackActivity feedback, int source) {
        RecyclerView pictures = feedback.findViewById(R.id.img_recycler_view);
        row(pictures, pictures.getAdapter().getItemCount() - 1).findViewById(R.id.pic_iv).performClick();
        RecyclerView sources = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        row(sources, source).findViewById(R.id.item_view).performClick();
        return shadowOf(feedback).getNextStartedActivity();
    }

    @Test
    public void textAndPicturesFromTheGalleryAndTheCameraAreUploadedThenSubmitted() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText advice = feedback.findViewById(R.id.advise_et);
        assertFalse(feedback.findViewById(R.id.submit_btn).isEnabled());
        advice.setText("The chart is slow");
        assertTrue(feedback.findViewById(R.id.submit_btn).isEnabled());
        // The counter follows the text length: "The chart is slow" is 17 characters, shown against
        // the 500 limit.
        assertEquals("17/500", ((TextView) feedback.findViewById(R.id.input_num_tv)).getText().toString());

        // Both gallery picks return the Uri of this same file, so the list gets the same picture
        // twice.
        File picked = new File(feedback.getCacheDir(), "gallery.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        for (int i = 0; i < 2; i++) {
            Intent gallery = addPicture(feedback, 0);
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        Intent camera = addPicture(feedback, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Only the last segment of the camera's output Uri is used. A file of that name is written
        // under Global.NATIVE_CAMERA_CACHE, so the screen finds a photo even though the result
        // comes back with null data.
        String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        Files.write(new File(Global.NATIVE_CAMERA_CACHE, photo).toPath(), new byte[]{4, 5});
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
        RecyclerView pictures = feedback.findViewById(R.id.img_recycler_view);
        // Two gallery pictures plus one photo give 3 pictures, and the fourth row is the one
        // tapped to add more.
        assertEquals(4, pictures.getAdapter().getItemCount());

        // Deleting row 0 removes one gallery copy and leaves one gallery picture and the photo, so
        // two uploads are expected.
        row(pictures, 0).findViewById(R.id.delete_iv).performClick();
        assertEquals(3, pictures.getAdapter().getItemCount());

        feedback.findViewById(R.id.submit_btn).performClick();
        // Lets the upload and post chain finish before the stub server's records are read.
        TestApp.idle();
        Map<String, Object> sent = server.user().feedbacks.get(0);
        assertEquals("The chart is slow", sent.get("content"));
        assertEquals("61234567", sent.get("phoneNumber"));
        List<?> urls = (List<?>) sent.get("filePath");
        assertEquals(2, urls.size());
        assertEquals(2, server.cos().files.size());
        // The photo is the second url, so the order shown on screen is kept. Its url is the server
        // url, the /cos/user-server/feedback/ path and the photo's file name.
        assertTrue(urls.get(1).toString().startsWith(server.url() + "/cos/user-server/feedback/"));
        assertTrue(urls.get(1).toString().endsWith(photo));
        assertEquals(feedback.getString(R.string.submit_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // Advances the main looper by three seconds. The screen is only expected to be finishing
        // after that delay, once the success dialog has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aSubmitRetriedAfterAFailedUploadSendsThePictures() throws Exception {
        // Runs computation-scheduler work on the calling thread, so the screen's uploads finish
        // inside TestApp.idle.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.advise_et)).setText("Quotes lag");
        Intent gallery = addPicture(feedback, 0);
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writeFile(feedback, "g.jpg"))));
        // After a pick, the screen leaves a copy with the "pick_" prefix in the cache dir. At this
        // point only one such copy exists, so index 0 is the first picture.
        File first = feedback.getCacheDir().listFiles((dir, name) -> name.startsWith("pick_"))[0];
        // Waits a few milliseconds before picking the same g.jpg again, so the two copies are made
        // at different times.
        Thread.sleep(5);
        gallery = addPicture(feedback, 0);
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writeFile(feedback, "g.jpg"))));
        // the first picture is gone at the first submit: its upload fails, the one after it goes up
        first.delete();
        feedback.findViewById(R.id.submit_btn).performClick();
        TestApp.idle();
        assertEquals(feedback.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        // Restoring the first copy and submitting again must send both pictures. Because the check
        // reads feedbacks.get(0), the failed first submit must not have posted a record.
        Files.write(first.toPath(), new byte[]{4, 5});
        feedback.findViewById(R.id.submit_btn).performClick();
        TestApp.idle();
        assertEquals(2, ((List<?>) server.user().feedbacks.get(0).get("filePath")).size());
    }

    @Test
    public void atMostFivePicturesAreOffered() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView pictures = feedback.findViewById(R.id.img_recycler_view);
        for (int i = 0; i < 5; i++) {
            Intent gallery = addPicture(feedback, 0);
            shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(writeFile(feedback, "p" + i + ".jpg"))));
        }
        // With five pictures there are exactly five rows and no row for adding more. The fifth
        // row, index 4, is a picture with its delete button shown.
        assertEquals(5, pictures.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(pictures, 4).findViewById(R.id.delete_iv).getVisibility());
    }

    /**
     * Writes a single byte to a cache-dir file of the given name, overwriting any earlier file
     * with that name. An IOException is rethrown as an AssertionError so callers need no throws
     * clause.
     */
    private static File writeFile(Activity activity, String name) {
        File file = new File(activity.getCacheDir(), name);
        try {
            Files.write(file.toPath(), new byte[]{7});
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
