/*
 * These tests cover the two-step start-job screen for booking 501's base visit. Step one holds the
 * end time and note; step two holds photos and the mandatory question, and tv_next moves between
 * them. setUp seeds the server, signs in, syncs and clears the static photo lists before each
 * test. Tests then finish the job and check the server and local Booking data, check that a file
 * Uri decodes into a thumbnail under native graphics, and check that photos from a screen left
 * with Back never reach the next one. photoTaken clicks Next itself, so callers must be on step
 * one when they call it.
 */
package au.jallemex.app.activity.bookingDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.fragment.bookingdetials.startJob.BeforePhotoBookingDetailsFragment;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalTime;
import java.time.OffsetDateTime;

@RunWith(RobolectricTestRunner.class)
public class StartJobBookingDetailsActivityTest {
    private BackendServer server;
    /**
     * This is the server's own visit object, so the status and end time the app sends can be read
     * straight from it afterwards.
     */
    private JsonObject visit;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        // Booking 501 with its base visit, started a few minutes ago.
        visit = ContractorSession.addBaseVisit(server, -5);
        ContractorSession.signIn();
        ContractorSession.sync();

        ContractorSession.locatedInNewtown();
        // The step's photos are kept in statics while a screen is open.
        BeforePhotoBookingDetailsFragment.mUrls.clear();
        BeforePhotoBookingDetailsFragment.imgList.clear();
    }

    /**
     * Start job for the base visit of booking 501, as its details open it.
     */
    private static StartJobBookingDetailsActivity openStartJob() throws Exception {
        StartJobBookingDetailsActivity startJob = Robolectric.buildActivity(StartJobBookingDetailsActivity.class, new Intent()
                .putExtra("booking_id", 501).putExtra("booking_multi_id", 7001).putExtra("is_base", true)).setup().get();
        // Setup returns before the screen's content is ready, so the test waits until step one's
        // note field exists.
        ContractorSession.waitFor(() -> startJob.findViewById(R.id.et_note) != null);
        return startJob;
    }

    @Test
    public void startJobWithANoteAndAPhotoRecordsStatus4AndUploadsThePhoto() throws Exception {
        StartJobBookingDetailsActivity startJob = openStartJob();

        // Step one: a later end and the note; step two (the contractor's check-in photos and
        // question): one photo, and the mandatory question, which Done waits for.
        startJob.findViewById(R.id.tv_end_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 23:30 as the later end time; the positive button then applies it, as a user's OK
        // would.
        picker.updateTime(23, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ((EditText) startJob.findViewById(R.id.et_note)).setText("Side gate is locked");
        photoTaken(startJob, photo());
        RecyclerView questions = startJob.findViewById(R.id.rvQuestion);
        ContractorSession.waitFor(() -> questions.getChildCount() == 1);
        assertEquals("Any damage noticed? *", ((TextView) questions.getChildAt(0).findViewById(R.id.tv_question)).getText().toString());
        // The first Done has no answer to the starred question, so it must show the
        // required_fields snackbar. Idling the looper lets the snackbar appear, and the test finds
        // it through the window's decor view.
        startJob.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper();
        TextView refused = startJob.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(startJob.getString(R.string.required_fields), refused.getText().toString());
        ((EditText) questions.getChildAt(0).findViewById(R.id.et_answer)).setText("Scratch on the oven door");
        startJob.findViewById(R.id.tv_next).performClick();
        // Done finishes the activity only after its work completes, so the checks below wait for
        // isFinishing.
        ContractorSession.waitFor(startJob::isFinishing);

        assertTrue(startJob.isFinishing());
        assertEquals(501, shadowOf(startJob).getResultIntent().getIntExtra("booking_id", 0));
        assertEquals(4, visit.get("scheduled_visit_job_status").getAsInt());
        // Status 4 must be set both on the server's visit and in the local Booking table.
        assertEquals(4, Booking.getByID(501).getScheduled_visit_job_status());
        assertEquals("Side gate is locked", Booking.getByID(501).getBookingMultipleDays().get(0).getExtra_comments());
        // The check-ins reach the server asynchronously, after finishing, so the test waits for
        // them on their own.
        ContractorSession.waitFor(() -> server.find("bookings", "id", "501").has("check_ins"));
        assertEquals("check_in", server.find("bookings", "id", "501").getAsJsonArray("check_ins").get(0).getAsJsonObject().get("case").getAsString());
        JsonObject answer = server.find("bookings", "id", "501").getAsJsonArray("update_booking_answers").get(0).getAsJsonObject();
        assertEquals(2, answer.get("question_id").getAsInt());
        assertEquals("Scratch on the oven door", answer.get("answer_text").getAsString());
        // The later end went to edit-scheduled-visit.
        assertEquals(LocalTime.of(23, 30), OffsetDateTime.parse(visit.get("date_end").getAsString()).toLocalTime().withSecond(0));

        // The photo goes up through the upload service.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (upload != null && !UploadImageService.class.getName().equals(upload.getComponent().getClassName()))
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(501, upload.getIntExtra("bookingID", 0));
        // handleIntent runs the service's work synchronously, so the photo record can be read
        // right after it.
        Robolectric.buildIntentService(UploadImageService.class, upload).create().handleIntent();
        JsonObject photo = server.find("bookings", "id", "501").getAsJsonArray("photos").get(0).getAsJsonObject();
        assertEquals("before", photo.get("image_type").getAsString());
        // service_id is stored as the string "101", not as a number.
        assertEquals("101", photo.get("service_id").getAsString());
        assertTrue(server.files.get(photo.get("path").getAsString()).length > 0);
    }

    // Native graphics, as the app's start runs: decodeFile reads the file itself.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBeforePhotoFromTheCameraShowsAsAThumbnail() throws Exception {
        StartJobBookingDetailsActivity startJob = openStartJob();
        // From Android 10 the camera returns a file Uri.
        String uri = Uri.fromFile(new File(photo())).toString();
        // Passes a file Uri string where photoTaken usually passes a plain path.
        photoTaken(startJob, uri);

        GridView photos = startJob.findViewById(R.id.gv_photos);
        // getView with no recycled view builds the first cell directly, without laying out the
        // grid.
        ImageView thumbnail = (ImageView) photos.getAdapter().getView(0, null, photos);
        // The 40 x 30 picture itself, read from the file the Uri names.
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void photosOfAStartJobScreenLeftWithBackAreNeitherListedNorUploadedOnTheNextOne() throws Exception {
        StartJobBookingDetailsActivity left = openStartJob();
        photoTaken(left, photo());
        // Back to step one and Next again: the photo is still there.
        left.onBackPressed();
        // Going back left the screen on step one, so Next is clicked by hand to return to step two
        // without a second photo.
        left.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((GridView) left.findViewById(R.id.gv_photos)).getAdapter().getCount());
        // Left with Back, the job not started.
        left.onBackPressed();
        left.onBackPressed();
        assertTrue(left.isFinishing());

        StartJobBookingDetailsActivity startJob = openStartJob();
        startJob.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper();
        // The new screen must list no photos even though the statics were not cleared between
        // these two screens.
        assertEquals(0, ((GridView) startJob.findViewById(R.id.gv_photos)).getAdapter().getCount());
        RecyclerView questions = startJob.findViewById(R.id.rvQuestion);
        ContractorSession.waitFor(() -> questions.getChildCount() == 1);
        ((EditText) questions.getChildAt(0).findViewById(R.id.et_answer)).setText("None");
        startJob.findViewById(R.id.tv_next).performClick();
        ContractorSession.waitFor(startJob::isFinishing);

        assertEquals(4, visit.get("scheduled_visit_job_status").getAsInt());
        // No photo goes up with this start.
        for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); started != null;
             started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
            assertNotEquals(UploadImageService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Goes on to step two and takes a photo there: the camera returns the file at path.
     */
    private static void photoTaken(StartJobBookingDetailsActivity startJob, String path) {
        startJob.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper();
        startJob.findViewById(R.id.tv_add_photo).performClick();
        Intent camera = shadowOf(startJob).getNextStartedActivityForResult().intent;
        // The camera result carries the path under file_path_arg, the extra the screen reads,
        // whether the path is a plain file path or a Uri string.
        shadowOf(startJob).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", path));
    }

    /**
     * A small picture on the device, as the camera leaves it.
     */
    private static String photo() throws Exception {
        // The name is fixed, so each call overwrites the same 40 x 30 JPEG, saved at quality 90;
        // that size is the width the thumbnail test checks.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "before.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2D758B);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
