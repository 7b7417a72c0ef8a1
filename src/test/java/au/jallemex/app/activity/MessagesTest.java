/*
 * These tests cover four message screens: the booking discussion, the invoice discussion,
 * complaint messages and the office chat. Each test sends through the shared send helper, which
 * attaches a camera photo, types the text, presses send and then runs UploadImageService by hand
 * from its recorded start. After sending, a test checks the server record, such as type, type_id,
 * contractor_id or the uploaded file bytes. It then opens the screen again to see the message kept
 * with one photo. RecyclerView rows are read by binding a fresh view holder, so no layout pass is
 * needed. setUp starts the server, signs in and syncs before every test.
 */
package au.jallemex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The contractor's message screens against the backend stand-in: a message typed, with a photo
 * taken, goes through UploadImageService and is there when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Kept as a field so that each test can query the records and files the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        ContractorSession.signIn();
        ContractorSession.sync();
    }

    @Test
    public void theBookingsDiscussionFromTheJobTabTakesAMessageWithAPhoto() throws Exception {
        BookingDetailesActivityNew details = Robolectric.buildActivity(BookingDetailesActivityNew.class, new Intent().putExtra("bookingID", 501)).setup().get();
        // The condition never holds, so this call only gives pending background loads waitFor's
        // full time to run.
        ContractorSession.waitFor(() -> false);
        // Asks the pager adapter for the fragment at page 0, the Job tab, so that its views can be
        // clicked.
        Fragment job = (Fragment) details.viewPager.getAdapter().instantiateItem(details.viewPager, 0);
        job.getView().findViewById(R.id.tv_view_discussion).performClick();
        // The discussion is started for a result, and that result is fed back into details further
        // down.
        Intent open = shadowOf(details).getNextStartedActivityForResult().intent;
        DiscussionBookingActivity discussion = Robolectric.buildActivity(DiscussionBookingActivity.class, open).setup().get();
        ContractorSession.waitFor(() -> !discussion.allDiscussion.isEmpty());
        // Booking 501's discussion holds three messages on the server, so index 2 is the last one.
        assertEquals(3, discussion.allDiscussion.size());
        assertEquals("Great, the key is under the mat.", message(discussion.lv_discussion, 2));

        send(discussion, "Running 10 min late", () -> discussion.allDiscussion.size() == 4);
        // Booking messages sit nested in the booking_conversations record for booking_id 501, and
        // the last entry is the one just sent.
        JsonArray messages = server.find("booking_conversations", "booking_id", "501").getAsJsonArray("messages");
        JsonObject sent = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("Running 10 min late", sent.get("user_message").getAsString());
        // server.files maps an uploaded image path to its bytes, so a non-empty entry shows the
        // photo really went up.
        assertTrue(server.files.get(sent.getAsJsonArray("images").get(0).getAsString()).length > 0);
        assertEquals("Running 10 min late", message(discussion.lv_discussion, 3));

        // The Job tab loads the discussion again on its result, and hands it to the screen opened again.
        shadowOf(details).receiveResult(open, Activity.RESULT_OK, shadowOf(discussion).getResultIntent());
        ContractorSession.waitFor(() -> false);
        job.getView().findViewById(R.id.tv_view_discussion).performClick();
        DiscussionBookingActivity again = Robolectric.buildActivity(DiscussionBookingActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        // This is asserted straight after setup with no wait, so the four messages must already
        // have arrived in the intent.
        assertEquals(4, again.allDiscussion.size());
        assertEquals("Running 10 min late", message(again.lv_discussion, 3));
        // One child in the row's ll_images layout means one photo is shown for that message.
        assertEquals(1, photos(again.lv_discussion, 3));
    }

    @Test
    public void theInvoicesDiscussionTakesAMessageWithAPhoto() throws Exception {
        InvoicesDetailesActivity invoice = Robolectric.buildActivity(InvoicesDetailesActivity.class, new Intent().putExtra("invoiceID", 801)).setup().get();
        ContractorSession.waitFor(() -> false);
        // Unlike the Job tab, ll_chat starts the discussion with a plain start, not one for a
        // result.
        invoice.findViewById(R.id.ll_chat).performClick();
        Intent open = shadowOf(invoice).getNextStartedActivity();
        DiscussionBookingActivity discussion = Robolectric.buildActivity(DiscussionBookingActivity.class, open).setup().get();
        ContractorSession.waitFor(() -> !discussion.allDiscussion.isEmpty());
        assertEquals("The customer asked for the invoice by email as well.", message(discussion.lv_discussion, 0));

        send(discussion, "Emailed it just now", () -> discussion.allDiscussion.size() == 2);
        // Invoice messages are stored flat in discussions, with type "invoice" and the invoice id
        // 801 as type_id.
        JsonObject sent = server.find("discussions", "user_message", "Emailed it just now");
        assertEquals("invoice", sent.get("type").getAsString());
        assertEquals(801, sent.get("type_id").getAsInt());

        // Reopened from the same intent, this screen loads from the server, so it has to wait
        // until both messages are present.
        DiscussionBookingActivity again = Robolectric.buildActivity(DiscussionBookingActivity.class, open).setup().get();
        ContractorSession.waitFor(() -> again.allDiscussion.size() == 2);
        assertEquals("Emailed it just now", message(again.lv_discussion, 1));
        assertEquals(1, photos(again.lv_discussion, 1));
    }

    @Test
    public void aComplaintRowOpensItsMessagesWhichTakeAMessageWithAPhoto() throws Exception {
        ComplaintsActivity complaints = Robolectric.buildActivity(ComplaintsActivity.class, new Intent().putExtra("bookingID", 501)).setup().get();
        RecyclerView list = complaints.findViewById(R.id.list_complaints);
        ContractorSession.waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out the list at 1080 x 5000 makes it create view holders.
        // findViewHolderForAdapterPosition returns null for any row that has not been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // The row at adapter position 1 is complaint 1, as the complaintID check below confirms.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(complaints).getNextStartedActivity();
        ComplaintMessagesActivity messages = Robolectric.buildActivity(ComplaintMessagesActivity.class, open).setup().get();
        ContractorSession.waitFor(() -> !messages.allDiscussionBooking.isEmpty());
        assertEquals(1, messages.complaintID);
        assertEquals("The customer says you arrived 40 minutes late. What happened?", message(messages.complaintDiscussionList, 0));

        send(messages, "Traffic on the bridge, sorry", () -> messages.allDiscussionBooking.size() == 2);
        JsonObject sent = server.find("discussions", "user_message", "Traffic on the bridge, sorry");
        assertEquals("complaint", sent.get("type").getAsString());
        assertEquals(1, sent.get("type_id").getAsInt());

        ComplaintMessagesActivity again = Robolectric.buildActivity(ComplaintMessagesActivity.class, open).setup().get();
        ContractorSession.waitFor(() -> again.allDiscussionBooking.size() == 2);
        assertEquals("Traffic on the bridge, sorry", message(again.complaintDiscussionList, 1));
        assertEquals(1, photos(again.complaintDiscussionList, 1));
    }

    @Test
    public void theMessagesListOpensTheOfficeChatWhichTakesAMessageWithAPhoto() throws Exception {
        BottomBarMessagesActivity messages = Robolectric.buildActivity(BottomBarMessagesActivity.class).setup().get();
        ListView conversations = messages.findViewById(R.id.lv_conversations);
        ContractorSession.waitFor(() -> conversations.getAdapter() != null);
        // Each conversation item is the chat title, a newline, then the sender and the last
        // message, with the office chat first.
        assertEquals("Office\nOlivia Grant: Please send your timesheet by Friday.", conversations.getAdapter().getItem(0));
        assertEquals("B-1001\nChris Nguyen: Great, the key is under the mat.", conversations.getAdapter().getItem(1));

        conversations.performItemClick(null, 0, 0);
        // Started for a result, so the list can be told below that a message went.
        Intent open = shadowOf(messages).getNextStartedActivityForResult().intent;
        ContractorMessagesActivity office = Robolectric.buildActivity(ContractorMessagesActivity.class, open).setup().get();
        ContractorSession.waitFor(() -> !office.ContractorDiscussionsList.isEmpty());
        assertEquals("Please send your timesheet by Friday.", message(office.listDiscussion, 0));

        send(office, "Timesheet attached", () -> office.ContractorDiscussionsList.size() == 2);
        JsonObject sent = server.find("contractor_discussions", "user_message", "Timesheet attached");
        assertEquals(7, sent.get("contractor_id").getAsInt());
        assertTrue(server.files.get(sent.getAsJsonArray("images").get(0).getAsString()).length > 0);

        // Told that a message went, the list shows it as the office chat's last message.
        shadowOf(messages).receiveResult(open, Activity.RESULT_OK, shadowOf(office).getResultIntent());
        // The list refreshes asynchronously after the result, so the test waits for item 0 to end
        // with the new text. The check below then shows that the sender part has also changed.
        ContractorSession.waitFor(() -> conversations.getAdapter().getItem(0).toString().endsWith("Timesheet attached"));
        assertEquals("Office\nSam Carter: Timesheet attached", conversations.getAdapter().getItem(0));
        ContractorMessagesActivity again = Robolectric.buildActivity(ContractorMessagesActivity.class, open).setup().get();
        ContractorSession.waitFor(() -> again.ContractorDiscussionsList.size() == 2);
        assertEquals("Timesheet attached", message(again.listDiscussion, 1));
    }

    @Test
    public void anEmptyMessageWithNoPhotoSendsNothing() throws Exception {
        // Opened with no extras; the screen still loads the one existing office message from the
        // server.
        ContractorMessagesActivity office = Robolectric.buildActivity(ContractorMessagesActivity.class).setup().get();
        ContractorSession.waitFor(() -> !office.ContractorDiscussionsList.isEmpty());
        // Whitespace-only text, with no photo taken, is the case that must send nothing.
        office.et_comment.setText("   ");
        office.findViewById(R.id.tv_send).performClick();

        // A null here means that no UploadImageService start was recorded at all.
        assertNull(upload());
        // The count is still 1, the message the server already had, so nothing new was stored.
        assertEquals(1, server.list("contractor_discussions").size());
    }

    /**
     * Takes a photo on the screen, types the text and sends it; the upload service runs until the
     * screen shows the message and has emptied its message box.
     */
    private static void send(Activity screen, String text, BooleanSupplier shown) throws Exception {
        // Add photo starts the camera for a result. The test reads that start and answers it with
        // the file path under file_path_arg, the extra the screen reads.
        screen.findViewById(R.id.tv_add_photo).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", photo()));
        EditText comment = screen.findViewById(R.id.et_comment);
        comment.setText(text);
        screen.findViewById(R.id.tv_send).performClick();
        // Robolectric only records service starts and does not run them, so the service is built
        // from the recorded intent and given startCommand with flags 0 and start id 1.
        Robolectric.buildIntentService(UploadImageService.class, upload()).create().startCommand(0, 1);
        // The wait covers both the message showing and the comment box emptying. The assert after
        // it fails the test if waitFor returns with the message still not shown.
        ContractorSession.waitFor(() -> shown.getAsBoolean() && comment.getText().length() == 0);
        assertTrue(shown.getAsBoolean());
    }

    /**
     * The last start of UploadImageService, or null.
     */
    private static Intent upload() {
        Intent upload = null;
        // Drains every recorded service start and keeps the last one aimed at UploadImageService.
        // Draining also means that a later call sees only newer starts.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (UploadImageService.class.getName().equals(started.getComponent().getClassName()))
                upload = started;
        return upload;
    }

    private static View row(RecyclerView list, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creates a holder of view type 0 and binds the given position to it, so the row's views
        // are filled without any layout of the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String message(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_message)).getText().toString();
    }

    private static int photos(RecyclerView list, int position) {
        return ((LinearLayout) row(list, position).findViewById(R.id.ll_images)).getChildCount();
    }

    /**
     * A small picture on the device, as the camera leaves it.
     */
    private static String photo() throws Exception {
        // The file name is fixed, so each call overwrites the same 40 x 30 JPEG, saved at quality
        // 90, in the app's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "message.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2D758B);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
