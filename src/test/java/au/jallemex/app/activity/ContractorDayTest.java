/*
 * Checks the contractor dashboard's day list against data seeded by BackendServer, along with the
 * complaints screens reached from it; the list's RecyclerView rows hold bookings and unavailable
 * periods for the selected day. setUp resets the server, signs in and syncs before every test, so
 * each test starts from the seeded day. Tests that change the server's JSON sync again themselves.
 * list() forces a tall layout so that every row has a view holder to inspect.
 */
package au.jallemex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ContractorDayTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        ContractorSession.signIn();
        ContractorSession.sync();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that were never laid out, so the list
     * is laid out 5000 pixels tall to bind every row of a short day.
     */
    private static RecyclerView list(ContractorDashBoardNew dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.rv_bookings);
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the list takes whatever
        // size its rows need.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void dayListShowsTodaysBookingAndUnavailableAndOpensTheBooking() {
        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get();
        RecyclerView list = list(dashboard);
        // header, today's booking, today's unavailable period
        assertEquals(3, list.getAdapter().getItemCount());
        View booking = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Chris Nguyen", ((TextView) booking.findViewById(R.id.row_bottom_bar_booking_list_tvregularBookingNum)).getText().toString());
        assertTrue(((TextView) booking.findViewById(R.id.row_bottom_bar_booking_list_tvBookingServices)).getText().toString().contains("Oven clean"));
        View unavailable = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Dentist", ((TextView) unavailable.findViewById(R.id.unavailable_title)).getText().toString());

        // Clicking the row's card starts the details screen; the test reads the started intent
        // rather than building the screen.
        booking.findViewById(R.id.row_bottom_bar_booking_list_cvBookingDetails).performClick();
        Intent details = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BookingDetailesActivityNew.class.getName(), details.getComponent().getClassName());
        assertEquals(501, details.getIntExtra("bookingID", 0));
    }

    @Test
    public void theSeededDayIsTheCompanysTodayWhateverTheMachinesZone() throws Exception {
        // Kept so that the JVM's default zone can be restored whatever reset() does. For example,
        // at 23:00 on a Sydney standard-time day, Etc/GMT+12 (UTC-12) reads 01:00 on the same
        // date, so Pacific/Kiritimati (UTC+14) is chosen, which reads 03:00 on the next date.
        TimeZone device = TimeZone.getDefault();
        // the stand-in's machine in a zone whose day differs from Sydney's now; the device in Sydney
        TimeZone.setDefault(TimeZone.getTimeZone(LocalDate.now(ZoneId.of("Etc/GMT+12")).equals(LocalDate.now(ZoneId.of("Australia/Sydney"))) ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        try {
            server.reset();
        } finally {
            // The default is restored before signing in and syncing, so the app runs in the
            // original zone.
            TimeZone.setDefault(device);
        }
        ContractorSession.signIn();
        // A second sign-in and sync are needed because reset() reseeded the server after setUp's
        // sync.
        ContractorSession.sync();
        RecyclerView list = list(Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get());
        // The header, the booking and the unavailable period are all still there, so the reseeded
        // day still falls on the device's today.
        assertEquals(3, list.getAdapter().getItemCount());
        // booking 501 at its seeded 09:00 in the company's zone
        assertEquals("09:00 AM", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularStartDate)).getText().toString());
    }

    @Test
    public void nextDayShowsTheBookingWaitingForAnAnswer() {
        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get();
        // Moves the dashboard to the following day before the list is read.
        dashboard.findViewById(R.id.tv_next_day).performClick();
        RecyclerView list = list(dashboard);
        // The next day holds only the header and one booking.
        assertEquals(2, list.getAdapter().getItemCount());
        View booking = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Lee Dental", ((TextView) booking.findViewById(R.id.row_bottom_bar_booking_list_tvregularBookingNum)).getText().toString());
        // Not yet answered: accept/decline instead of the services, and only the suburb shown.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.row_bottom_bar_booking_list_rlAccept).getVisibility());
        assertEquals("Sydney 2000", ((TextView) booking.findViewById(R.id.row_bottom_bar_booking_list_tvregularAddress)).getText().toString());
    }

    @Test
    public void unavailableTimeAddedFromTheDayReachesTheServer() throws Exception {
        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get();
        // The unavailable button sits in the header row at position 0.
        list(dashboard).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unavailable).performClick();
        ShadowLooper.idleMainLooper();
        // The add form is a platform AlertDialog, fetched as the latest dialog shown.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_title)).setText("Training");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The seed holds one unavailable event, so a count of two means the new one was posted; it
        // is given id 2.
        ContractorSession.waitFor(() -> server.list("unavailable_events").size() == 2);
        assertEquals("Training", server.find("unavailable_events", "unavailable_event_id", "2").get("title").getAsString());
        // the day list now shows both periods (redrawn once the reply is saved)
        ContractorSession.waitFor(() -> list(dashboard).getAdapter().getItemCount() == 4);
        // waitFor gives up silently after 100 rounds of 50 ms, so this assertion is what fails if
        // the list never grew to a header, a booking and two periods.
        assertEquals(4, list(dashboard).getAdapter().getItemCount());
    }

    @Test
    public void afterTheDashboardIsRecreatedTheRestoredUnavailableDialogCloses() {
        ActivityController<ContractorDashBoardNew> dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class).setup();
        list(dashboard.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unavailable).performClick();
        ShadowLooper.idleMainLooper();
        // Recreation makes the fragment manager restore the open dialog into the new activity.
        dashboard.recreate();
        ShadowLooper.idleMainLooper();

        // The new activity must have dismissed the restored dialog rather than keeping it.
        assertNull(dashboard.get().getSupportFragmentManager().findFragmentByTag("UnavailableDialog"));
    }

    @Test
    public void bookingComplaintsAreListed() throws Exception {
        // With the booking extra only booking 501's complaints are listed; the bar test below
        // opens the screen without one and gets every complaint.
        Intent intent = new Intent().putExtra("bookingID", 501);
        ComplaintsActivity complaints = Robolectric.buildActivity(ComplaintsActivity.class, intent).setup().get();
        RecyclerView list = complaints.findViewById(R.id.list_complaints);
        // The adapter is set once the complaints have loaded, hence the wait before measuring.
        ContractorSession.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // the open-complaints title, then both complaints of the booking
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is the first complaint after the title row.
        assertEquals("Arrived 40 minutes late.", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void theBarOpensAllComplaintsAndABookingsComplaintsOpenItsOwn() throws Exception {
        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get();
        ViewGroup bar = dashboard.findViewById(R.id.bottom_nav);
        // The bottom bar's children are used by index: 2 opens messages and 1 opens complaints, so
        // reordering bottom_nav changes what these clicks reach.
        bar.getChildAt(2).performClick();
        assertEquals(BottomBarMessagesActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        bar.getChildAt(1).performClick();
        // The complaints screen is built from the started intent, which carries no booking id, so
        // all complaints are listed.
        ComplaintsActivity complaints = Robolectric.buildActivity(ComplaintsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        RecyclerView list = complaints.findViewById(R.id.list_complaints);
        ContractorSession.waitFor(() -> list.getAdapter() != null);
        // the open-complaints title and its complaint, the closed-complaints title and its complaint
        assertEquals(4, list.getAdapter().getItemCount());

        BookingDetailesActivityNew details = Robolectric.buildActivity(BookingDetailesActivityNew.class, new Intent().putExtra("bookingID", 501)).setup().get();
        // Waits for the complaints list to be present on the details screen before reading it.
        ContractorSession.waitFor(() -> details.findViewById(R.id.rv_booking_complaint) != null);
        ListView rows = details.findViewById(R.id.rv_booking_complaint);
        // Despite its rv_ prefix the view is a ListView; the first row is built straight from its
        // adapter so it can be clicked without laying the list out.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent bookingComplaints = shadowOf(details).getNextStartedActivity();
        assertEquals(ComplaintsActivity.class.getName(), bookingComplaints.getComponent().getClassName());
        // The booking's complaints screen opens with bookingID 501, which limits it to that
        // booking.
        assertEquals(501, bookingComplaints.getIntExtra("bookingID", 0));
    }

    @Test
    public void theDayIsInStartTimeOrder() throws Exception {
        // The changes reverse the seeded order: booking 501 moves to 13:00-15:00, booking 502,
        // which was the next day's booking, moves to 09:00-10:00 today, and the seeded unavailable
        // period moves to 07:00.
        server.find("bookings", "id", "501").addProperty("booking_start", BackendServer.at(LocalDate.now(), "13:00"));
        server.find("bookings", "id", "501").addProperty("booking_end", BackendServer.at(LocalDate.now(), "15:00"));
        server.find("bookings", "id", "502").addProperty("booking_start", BackendServer.at(LocalDate.now(), "09:00"));
        server.find("bookings", "id", "502").addProperty("booking_end", BackendServer.at(LocalDate.now(), "10:00"));
        server.find("unavailable_events", "unavailable_event_id", "1").addProperty("start_date", BackendServer.at(LocalDate.now(), "07:00"));
        // The next sync; the unavailable periods, downloaded once, are pulled again by their own call.
        ContractorSession.sync();
        HelloActivity.saveUnavailable();
        RecyclerView list = list(Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get());
        // Four rows: the header, the 07:00 period, booking 502 at 09:00 and booking 501 at 13:00,
        // checked in that order below.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Dentist", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.unavailable_title)).getText().toString());
        assertEquals("Lee Dental", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularBookingNum)).getText().toString());
        assertEquals("Chris Nguyen", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularBookingNum)).getText().toString());
    }

    @Test
    public void aConfirmedBookingShowsNoAcceptOrDecline() {
        // Booking 501, at position 1, is seeded as confirmed.
        View booking = list(Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get()).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Confirmed", ((TextView) booking.findViewById(R.id.row_bottom_bar_booking_list_tvregularStatus)).getText().toString());
        // isShown is false when the view or any ancestor is not visible, so this holds however the
        // accept and decline controls are hidden.
        assertFalse(booking.findViewById(R.id.row_bottom_bar_booking_list_mtvAccept).isShown());
        assertFalse(booking.findViewById(R.id.row_bottom_bar_booking_list_mtvDecline).isShown());
    }
}
