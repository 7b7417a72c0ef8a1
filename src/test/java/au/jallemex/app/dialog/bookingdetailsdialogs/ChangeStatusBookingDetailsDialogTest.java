/*
 * Changes booking 501's status through ChangeStatusBookingDetailsDialog and checks the server's
 * booking JSON and the local Booking row. It covers the online case, the offline case and a status
 * with a mandatory question. setUp takes the server's booking object before sign-in and sync, and
 * the tests read that same object later, so server updates show up on it. connectivity() swaps the
 * shadow network and broadcasts the change. tearDown sets MainApplication.isConnected back to
 * true, so an offline test doesn't carry into the next.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ChangeStatusBookingDetailsDialogTest {
    private BackendServer server;
    /**
     * Live server JSON for booking 501; the tests read its status, fee and answers.
     */
    private JsonObject booking;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        booking = server.find("bookings", "id", "501");
        ContractorSession.signIn();
        ContractorSession.sync();
    }

    @After
    public void tearDown() {
        MainApplication.isConnected = true;
    }

    /**
     * Booking 501 (Confirmed) in its details screen, its change-status dialog with "Cancelled"
     * chosen and the cancellation fee on, saved.
     */
    private void cancelWithFee() throws Exception {
        DialogFragment dialog = ContractorSession.changeStatusDialog();
        ListView statuses = dialog.getDialog().findViewById(R.id.lv_status);
        // Only the statuses allowed from Confirmed are offered.
        assertEquals(3, statuses.getAdapter().getCount());
        assertEquals("In Progress", statuses.getAdapter().getItem(0).toString());
        // Index 1 of the list filtered from Confirmed; In Progress is at 0 and Failed at 2.
        int cancelled = 1;
        assertEquals("Cancelled", statuses.getAdapter().getItem(cancelled).toString());
        // Checking the item sets the list's choice state, and performItemClick also runs the
        // dialog's item listener.
        statuses.setItemChecked(cancelled, true);
        statuses.performItemClick(statuses.getChildAt(cancelled), cancelled, cancelled);
        // Lets the work posted by the click finish before the fee switch is set.
        ShadowLooper.idleMainLooper();
        ((Switch) dialog.getDialog().findViewById(R.id.swt_fee)).setChecked(true);
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void aStatusChangeReachesTheServerAndTheBooking() throws Exception {
        cancelWithFee();
        // Waits for both the status and the sync flag, so the server copy is read only after the
        // upload ended.
        ContractorSession.waitFor(() -> "Cancelled".equals(Booking.getByID(501).getStatus()) && Booking.getByID(501).isSyncStatus());

        assertEquals("Cancelled", booking.get("status").getAsString());
        // 30.0 is the fee stored on the server booking when the switch was on.
        assertEquals(30.0, booking.get("cancellation_fee").getAsDouble(), 0.001);
        assertEquals("Cancelled", Booking.getByID(501).getStatus());
    }

    @Test
    public void failedWaitsForItsMandatoryQuestionAndSendsTheAnswer() throws Exception {
        DialogFragment dialog = ContractorSession.changeStatusDialog();
        ListView statuses = dialog.getDialog().findViewById(R.id.lv_status);
        int failed = 2;
        assertEquals("Failed", statuses.getAdapter().getItem(failed).toString());
        statuses.setItemChecked(failed, true);
        statuses.performItemClick(statuses.getChildAt(failed), failed, failed);
        RecyclerView questions = dialog.getDialog().findViewById(R.id.rvQuestion);
        // The mandatory question loads after the click, so the test waits for its single row.
        ContractorSession.waitFor(() -> questions.getChildCount() == 1);
        assertEquals("Was the customer home? *", ((TextView) questions.getChildAt(0).findViewById(R.id.tv_question)).getText().toString());

        // Unanswered, the change is refused: nothing is sent.
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // With the answer empty, the confirm button stays visible and the server status stays
        // Confirmed.
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.tv_confirm).getVisibility());
        assertEquals("Confirmed", booking.get("status").getAsString());

        ((EditText) questions.getChildAt(0).findViewById(R.id.et_answer)).setText("No, nobody answered");
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> "Failed".equals(booking.get("status").getAsString()));
        JsonObject answer = booking.getAsJsonArray("update_booking_answers").get(0).getAsJsonObject();
        // The answer must carry question id 1 and the text typed above.
        assertEquals(1, answer.get("question_id").getAsInt());
        assertEquals("No, nobody answered", answer.get("answer_text").getAsString());
    }

    @Test
    public void offlineTheChangeIsStoredAndSentOnceOnline() throws Exception {
        connectivity(false);
        // The broadcast must have turned the app's static connected flag off before the change is
        // saved.
        assertFalse(MainApplication.isConnected);
        cancelWithFee();
        ShadowLooper.idleMainLooper();

        assertEquals("Cancelled", Booking.getByID(501).getStatus());
        // Offline, the local row holds the new status with its sync flag false until the
        // connection comes back.
        assertFalse(Booking.getByID(501).isSyncStatus());
        assertEquals("Confirmed", booking.get("status").getAsString());

        connectivity(true);
        ContractorSession.waitFor(() -> "Cancelled".equals(booking.get("status").getAsString()));
        assertEquals("Cancelled", booking.get("status").getAsString());
    }

    private void connectivity(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Broadcasts CONNECTIVITY_ACTION so that receivers see the new network state; the looper
        // run then delivers it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
