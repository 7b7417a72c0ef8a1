/*
 * Drives the customer's chat screens against BackendServer through Robolectric and checks both the
 * screens and the stored records. setUp starts and resets the backend, signs the customer in and
 * builds the home menu. Each test opens a chat, sends messages through the send helper, and hands
 * activity results back by hand the way the framework would. It then reopens the chat with the
 * same intent to show the messages were reloaded, not just kept in memory. The row helper binds
 * list rows directly, so no RecyclerView layout pass is needed.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.service.UploadImageService;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;
import au.jallemex.customer.Wait;
import au.jallemex.customer.activity.chatWithOffice.ChatWithOfficeActivity;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.gson.JsonArray;
import com.rsvp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The customer's chats against the backend stand-in: a booking's chat from the Chats list, and the
 * chat with the office from Support.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {
    /**
     * Reset and reused by each test so lookups such as find("booking_conversations", ...) read
     * only what that test wrote.
     */
    private BackendServer server;
    /**
     * Home menu every test starts from; activities it launches are read back through its shadow.
     */
    private MenuItemsActivity home;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        CustomerSession.signIn();
        home = Robolectric.buildActivity(MenuItemsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // CustomerUtils.accessToken is static, so the sign-in from setUp would otherwise carry
        // over into tests that expect a guest.
        CustomerUtils.accessToken = "";
    }

    @Test
    public void twoMessagesInABookingsChatAreKeptAndTheChatsListShowsTheLast() {
        RecyclerView chats = openChats();
        row(chats, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        // The chat is built from the exact intent the list fired, so it opens booking 501's
        // conversation as a user's tap would.
        DiscussionBookingActivity chat = Robolectric.buildActivity(DiscussionBookingActivity.class, open).setup().get();
        Wait.until(() -> !chat.allDiscussionBooking.isEmpty());
        // The screen list holds one entry more than the stored messages array: this seeded message
        // sits at screen index 2, while the first sent one lands at stored index 2 but screen
        // index 3.
        assertEquals("Great, the key is under the mat.", chat.allDiscussionBooking.get(2).getUser_message());

        send(chat, "Is 9 still fine?", chat.allDiscussionBooking);
        send(chat, "I will leave the gate open.", chat.allDiscussionBooking);
        JsonArray messages = server.find("booking_conversations", "booking_id", "501").getAsJsonArray("messages");
        assertEquals("Is 9 still fine?", messages.get(2).getAsJsonObject().get("user_message").getAsString());
        assertEquals("I will leave the gate open.", messages.get(3).getAsJsonObject().get("user_message").getAsString());

        // Back on the Chats list, the booking's row shows the last message.
        chat.finish();
        // Robolectric does not route a finished activity's result back by itself, so the chat's
        // result intent is passed to home to refresh the Chats list.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        assertEquals("You: I will leave the gate open.", lastMessage(chats, 0));
        // Reopening with the same intent reloads from the backend, so size 5 (three seeded screen
        // entries plus two sent) proves both messages were stored.
        DiscussionBookingActivity again = Robolectric.buildActivity(DiscussionBookingActivity.class, open).setup().get();
        Wait.until(() -> again.allDiscussionBooking.size() == 5);
        assertEquals("Is 9 still fine?", again.allDiscussionBooking.get(3).getUser_message());
        assertEquals("I will leave the gate open.", again.allDiscussionBooking.get(4).getUser_message());
    }

    @Test
    public void aMessageToTheOfficeFromSupportIsKept() {
        home.findViewById(R.id.rl_support_feedback).performClick();
        Wait.until(() -> home.findViewById(R.id.tv_chat_with_office) != null);
        home.findViewById(R.id.tv_chat_with_office).performClick();
        // The office chat is started without a result request, so getNextStartedActivity is read
        // instead of the for-result queue.
        Intent open = shadowOf(home).getNextStartedActivity();
        ChatWithOfficeActivity chat = Robolectric.buildActivity(ChatWithOfficeActivity.class, open).setup().get();
        Wait.until(() -> !chat.allDiscussionBooking.isEmpty());
        assertEquals("Hi Chris, thanks for booking with us. Ask us anything here.", chat.allDiscussionBooking.get(0).getUser_message());

        send(chat, "Can you come an hour earlier?", chat.allDiscussionBooking);
        assertEquals("Jallemex Services", chat.tvParticipantsNames.getText().toString());
        // The stored office chat row is found by its text and must carry customer_id 21.
        assertEquals(21, server.find("office_chats", "user_message", "Can you come an hour earlier?").get("customer_id").getAsInt());

        ChatWithOfficeActivity again = Robolectric.buildActivity(ChatWithOfficeActivity.class, open).setup().get();
        // Size 2 is the office greeting plus the one message sent.
        Wait.until(() -> again.allDiscussionBooking.size() == 2);
        assertEquals("Can you come an hour earlier?", again.allDiscussionBooking.get(1).getUser_message());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewChatAboutABookingShowsItsAddressOnTheChatsList() {
        RecyclerView chats = openChats();
        home.findViewById(R.id.rl_add_chat).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        StartNewChatActivity start = Robolectric.buildActivity(StartNewChatActivity.class, pick).setup().get();
        ListView bookings = start.findViewById(R.id.lv_bookings);
        Wait.until(() -> bookings.getAdapter() != null);
        // getPosition finds B-1005's index in the adapter, so the click does not depend on the
        // order bookings are listed in.
        bookings.performItemClick(null, ((ArrayAdapter<String>) bookings.getAdapter()).getPosition("B-1005"), 0);
        Intent open = shadowOf(start).getNextStartedActivityForResult().intent;
        DiscussionBookingActivity chat = Robolectric.buildActivity(DiscussionBookingActivity.class, open).setup().get();
        send(chat, "Can you also do the gutters?", chat.allDiscussionBooking);

        chat.finish();
        // Results are returned in the reverse order of launch: chat to the booking picker, then
        // the picker to home.
        shadowOf(start).receiveResult(open, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(start).getResultIntent());
        // The new booking's chat is expected at row 0, ahead of the seeded chats.
        assertEquals("B-1005", ((TextView) row(chats, 0).findViewById(R.id.tv_booking_num)).getText().toString());
        assertEquals("12 King St, Newtown, 2042", ((TextView) row(chats, 0).findViewById(R.id.tv_booking_address)).getText().toString());
    }

    private RecyclerView openChats() {
        home.findViewById(R.id.rl_chat).performClick();
        // Both the view's presence and a non-empty adapter are awaited, because the list appears
        // before its chats arrive from the backend.
        Wait.until(() -> home.findViewById(R.id.rv_list_of_bookings_chats) != null
                && ((RecyclerView) home.findViewById(R.id.rv_list_of_bookings_chats)).getAdapter().getItemCount() > 0);
        return home.findViewById(R.id.rv_list_of_bookings_chats);
    }

    /**
     * Types the text and sends it; the upload service runs until the screen shows the message.
     */
    private static void send(Activity screen, String text, List<?> shown) {
        // Size before sending; completion is detected as exactly one more entry.
        int before = shown.size();
        ((EditText) screen.findViewById(R.id.et_comment)).setText(text);
        screen.findViewById(R.id.tv_send).performClick();
        // Every queued service intent is drained, and the last one aimed at UploadImageService is
        // kept, so earlier or unrelated services are skipped.
        Intent upload = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (UploadImageService.class.getName().equals(started.getComponent().getClassName()))
                upload = started;
        // Robolectric records started services without running them, so the upload is created and
        // run here by hand.
        Robolectric.buildIntentService(UploadImageService.class, upload).create().startCommand(0, 1);
        EditText comment = screen.findViewById(R.id.et_comment);
        // A cleared input and one new entry together mark the send as finished, not merely begun.
        Wait.until(() -> shown.size() == before + 1 && comment.getText().length() == 0);
    }

    @SuppressWarnings("unchecked")
    private static android.view.View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder of view type 0 is bound to the position, so the row's views can be read
        // without measuring or laying out the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String lastMessage(RecyclerView list, int position) {
        // The Chats row shows the last message; a message the customer sent carries the "You: "
        // prefix.
        return ((TextView) row(list, position).findViewById(R.id.tv_last_msg)).getText().toString();
    }
}
