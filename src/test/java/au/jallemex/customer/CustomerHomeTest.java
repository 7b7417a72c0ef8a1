/*
 * Robolectric tests for the customer-side screens, with a customer signed in through
 * CustomerSession against the BackendServer from ContractorSession. They cover emailing the
 * company, rescheduling a visit through RescheduleVisitDialog, a refused change of booking time,
 * and an invoice shown from a payment with its receipt emailed. They also cover the booking-number
 * home screen with its drawer rows, and InfoItemAdapter rows. Screens are built from hand-made
 * intents, driven by clicks, and checked against the server's JSON lists and booking 501, which is
 * re-read from the server each time. Tests that set the customer time zone use the device default
 * zone for their checks as well.
 */
package au.jallemex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.activity.SignUpActivity;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.activity.CustomerEmailReceiptActivity;
import au.jallemex.customer.activity.CustomerLoginNewActivity;
import au.jallemex.customer.activity.CustomerSendEmailActivity;
import au.jallemex.customer.activity.MenuItemsAsBookingActivity;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.adapter.InfoItemAdapter;
import au.jallemex.customer.dialog.RescheduleVisitDialog;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rsvp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.FormBody;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * The customer home's screens with a customer signed in against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerHomeTest {
    private BackendServer server;
    /**
     * The default zone is captured before each test and put back in tearDown, so a change made
     * during one test does not reach the next.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        timeZone = TimeZone.getDefault();
        server = ContractorSession.startServer();
        CustomerSession.signIn();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private CustomerSendEmailActivity emailScreen() {
        // Opens the email screen as customer 21 with the current customer access token; the drawer
        // test checks that the help row passes these same values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerSendEmailActivity.class)
                .putExtra("email", "chris@example.org")
                .putExtra("access_token", CustomerUtils.accessToken)
                .putExtra("customer_id", 21);
        return Robolectric.buildActivity(CustomerSendEmailActivity.class, intent).setup().get();
    }

    @Test
    public void emailToTheCompanyReachesItAndTheScreenClosesOnOk() throws Exception {
        CustomerSendEmailActivity activity = emailScreen();
        ((EditText) activity.findViewById(R.id.edtSubject)).setText("Keys");
        ((EditText) activity.findViewById(R.id.edtBody)).setText("The keys are under the mat.");
        activity.findViewById(R.id.tv_send_email).performClick();
        // Sending is asynchronous, so the wait ends once the server has a company_emails list and
        // the result dialog is showing.
        ContractorSession.waitFor(() -> server.state.has("company_emails") && ShadowDialog.getLatestDialog() != null);

        JsonObject email = server.list("company_emails").get(0).getAsJsonObject();
        assertEquals(21, email.get("customer_id").getAsInt());
        // The recipient is the company address, not the customer email given in the intent.
        assertEquals("office@jallemex.example", email.get("to").getAsString());
        assertEquals("Keys", email.get("subject").getAsString());
        assertTrue(email.get("body").getAsString().contains("The keys are under the mat."));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's ids come from au.jallemex.app.R, unlike the screen's own views.
        assertEquals("Sent successfully", ((TextView) dialog.findViewById(au.jallemex.app.R.id.subTitle)).getText().toString());
        dialog.findViewById(au.jallemex.app.R.id.ok).performClick();
        // Pressing OK on the result dialog finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        CustomerSendEmailActivity activity = emailScreen();
        activity.findViewById(R.id.tv_send_email).performClick();
        // Idling runs the click's handling. The empty body must get an error, and nothing may
        // reach the server.
        ShadowLooper.idleMainLooper();

        assertNotNull(((EditText) activity.findViewById(R.id.edtBody)).getError());
        assertFalse(server.state.has("company_emails"));
    }

    @Test
    public void rescheduleToAFreeTimeReachesTheStandIn() throws Exception {
        // A customer in the device's time zone.
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", 0).edit()
                .putString("time_zone", TimeZone.getDefault().getID()).commit();
        // Loads booking 501 synchronously as the customer sees it, and records the server's start
        // so the wait below can tell when it changes.
        Booking booking = RequestWrapper.getCustomerBookingDetails("501", CustomerUtils.accessToken, "21").getResult().getResult().get(0);
        String before = booking501().get("booking_start").getAsString();
        // A bare AppCompatActivity supplies the fragment manager that the dialog is shown through.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RescheduleVisitDialog.newInstance(0, booking, booking.getBooking_start(), booking.getBooking_end(), 0, 180, true, null)
                .show(host.getSupportFragmentManager(), "reschedule");
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3h", ((TextView) dialog.findViewById(R.id.tv_est_duration)).getText().toString());

        // The seeded contractor works Mondays: the nearest free day is the next one.
        dialog.findViewById(R.id.tv_next_available).performClick();
        RecyclerView hours = dialog.findViewById(R.id.rv_hours);
        // The hour list is filled after the next-available lookup, so the test waits for its
        // adapter.
        ContractorSession.waitFor(() -> hours.getAdapter() != null);
        // RecyclerView creates no child views until it is measured and laid out. An exact 2000 by
        // 200 pass gives it room for at least the first row, whose :00 slot is then clicked.
        hours.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        hours.layout(0, 0, 2000, 200);
        hours.getChildAt(0).findViewById(R.id.tv_min_00).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
        // Submitting is asynchronous, so the wait ends when the server's booking_start differs
        // from the recorded value.
        ContractorSession.waitFor(() -> !booking501().get("booking_start").getAsString().equals(before));

        OffsetDateTime start = OffsetDateTime.parse(booking501().get("booking_start").getAsString());
        OffsetDateTime end = OffsetDateTime.parse(booking501().get("booking_end").getAsString());
        // The new slot must fall on a Monday, start at 8 or later, and keep the three-hour length.
        assertEquals(DayOfWeek.MONDAY, start.getDayOfWeek());
        assertTrue(start.getHour() >= 8);
        assertEquals(Duration.ofHours(3), Duration.between(start, end));
    }

    @Test
    public void rescheduleConfirmedWithoutPickingASlotKeepsTheEndMinute() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", 0).edit()
                .putString("time_zone", TimeZone.getDefault().getID()).commit();
        // The visit ends at half past the hour.
        String end = OffsetDateTime.parse(booking501().get("booking_end").getAsString())
                .atZoneSameInstant(ZoneId.systemDefault()).withMinute(30).toOffsetDateTime().toString();
        // The half-past end is written into the server's booking before the customer copy is
        // loaded, so the dialog starts from it.
        booking501().addProperty("booking_end", end);
        Booking booking = RequestWrapper.getCustomerBookingDetails("501", CustomerUtils.accessToken, "21").getResult().getResult().get(0);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RescheduleVisitDialog.newInstance(0, booking, booking.getBooking_start(), booking.getBooking_end(), 0, 180, true, null)
                .show(host.getSupportFragmentManager(), "reschedule");
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Submitting without choosing a slot still closes the dialog, asynchronously.
        dialog.findViewById(R.id.tv_submit).performClick();
        ContractorSession.waitFor(() -> !dialog.isShowing());

        assertFalse(dialog.isShowing());
        // The end must keep minute 30 and the exact string written above, so it was not moved to
        // the hour.
        assertEquals(30, OffsetDateTime.parse(booking501().get("booking_end").getAsString()).getMinute());
        assertEquals(end, booking501().get("booking_end").getAsString());
    }

    @Test
    public void aTimeTheContractorIsBusyIsRefused() {
        // The first unavailable event's start is turned into local time, then back into an instant
        // in the system zone to format the requested start and an end one hour later.
        LocalDateTime dentist = OffsetDateTime.parse(server.list("unavailable_events").get(0).getAsJsonObject().get("start_date").getAsString())
                .atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        // Called directly, without a screen; the reply must be an error carrying that message.
        MsgProfileResponse reply = RequestWrapper.getChangeBookingTime(new FormBody.Builder()
                .add("booking_id", "501").add("customer_id", "21").add("access_token", CustomerUtils.accessToken)
                .add("booking_start", CustomerUtils.sdfDateTimeToSend.format(Date.from(dentist.atZone(ZoneId.systemDefault()).toInstant())))
                .add("booking_end", CustomerUtils.sdfDateTimeToSend.format(Date.from(dentist.plusHours(1).atZone(ZoneId.systemDefault()).toInstant())))
                .build());
        assertEquals(Utils.MessageType.error, reply.getType());
        assertEquals("The chosen time is not available.", reply.getMsg());
    }

    @Test
    public void invoiceBehindAPaymentIsShownAndItsReceiptEmailed() throws Exception {
        // A payment of 50.0 on booking 503 and invoice 9003, built by gson and passed whole as the
        // payment extra.
        CustomerPayment payment = MainApplication.gson.fromJson("{\"payment_id\":1,\"booking_id\":503,\"booking_num\":\"B-1003\","
                + "\"invoice_id\":9003,\"invoice_num\":\"INV-1003\",\"paid_amount\":50.0,\"payment_type\":\"Card\"}", CustomerPayment.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentDetailsActivity.class).putExtra("payment", payment);
        PaymentDetailsActivity activity = Robolectric.buildActivity(PaymentDetailsActivity.class, intent).setup().get();
        // Invoice details load after setup, so the wait ends when their layout becomes visible.
        ContractorSession.waitFor(() -> activity.findViewById(R.id.ll_invoice_details).getVisibility() == View.VISIBLE);

        assertEquals("#INV-1003", text(activity, R.id.tv_invoice_num));
        assertEquals("Chris Nguyen", text(activity, R.id.tv_customer_name));
        // The expected figures agree with 95.00 / 11 = 8.64 for GST and with 95.00 − 50.00 = 45.00
        // for the balance due, which leaves the 20.00 unapproved amount out.
        assertEquals("$95.00", text(activity, R.id.tv_sub_total));
        assertEquals("$8.64", text(activity, R.id.tv_gst_value));
        assertEquals("$50.00", text(activity, R.id.tv_paid_amount));
        assertEquals("$20.00", text(activity, R.id.tv_unApprove));
        assertEquals("$45.00", text(activity, R.id.tv_balance_due));
        // The refund row must be hidden for this payment.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_refund).getVisibility());

        activity.findViewById(R.id.tv_email_receipt).performClick();
        // Email receipt starts CustomerEmailReceiptActivity, and that screen is built from the
        // same intent so it carries the invoice.
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerEmailReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        CustomerEmailReceiptActivity receiptScreen = Robolectric.buildActivity(CustomerEmailReceiptActivity.class, receipt).setup().get();
        ((EditText) receiptScreen.findViewById(R.id.et_to)).setText("chris@example.org");
        receiptScreen.findViewById(R.id.tv_send).performClick();
        ContractorSession.waitFor(() -> server.state.has("sent_emails"));

        JsonObject email = server.list("sent_emails").get(0).getAsJsonObject();
        // The sent email is keyed by invoice id 9003, and its subject names INV-1003.
        assertEquals(9003, email.get("id").getAsInt());
        assertEquals("chris@example.org", email.get("to").getAsString());
        assertEquals("Receipt of invoice #INV-1003", email.get("subject").getAsString());
    }

    @Test
    public void bookingNumberHomeListsItsBookingsAndItsDrawerRowsReachWhatTheyName() {
        // Keeps only customer 21's bookings, wraps them as result.bookings inside a success reply,
        // and passes that as the bookingString extra.
        JsonArray bookings = new JsonArray();
        for (JsonElement element : server.list("bookings"))
            if (element.getAsJsonObject().get("customer_id").getAsInt() == 21)
                bookings.add(element);
        JsonObject result = new JsonObject();
        result.add("bookings", bookings);
        JsonObject reply = BackendServer.success();
        reply.add("result", result);
        // The customer extra comes from the first kept booking, so this needs at least one booking
        // for customer 21.
        Customer customer = MainApplication.gson.fromJson(bookings.get(0).getAsJsonObject().get("customer"), Customer.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuItemsAsBookingActivity.class)
                .putExtra("customer", customer).putExtra("bookingString", reply.toString());
        MenuItemsAsBookingActivity activity = Robolectric.buildActivity(MenuItemsAsBookingActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv_bookings);
        // There is one list row per kept booking, and both the first row and the header name show
        // B-1001.
        assertEquals(bookings.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("B-1001", ((TextView) row.findViewById(R.id.tv_bok_num)).getText().toString());
        assertEquals("12 King St, Newtown 2042", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("B-1001", text(activity, R.id.tv_username));

        // Each drawer click is followed by getNextStartedActivity, which takes the intent off the
        // queue, so each check sees only the activity its own click started.
        activity.findViewById(R.id.rl_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerSendEmailActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(CustomerUtils.accessToken, help.getStringExtra("access_token"));
        assertEquals(21, help.getIntExtra("customer_id", 0));

        // Work with the company: its sign-up page; the customer's session ends.
        activity.findViewById(R.id.rl_switch_account).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(RequestWrapper.FULL_PATH_SIGNUP, signUp.getStringExtra("url"));
        // Switching account finishes the home screen, yet its views still take the logout click
        // that follows.
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.rl_logout).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerLoginNewActivity.class.getName(), login.getComponent().getClassName());
        // Logout opens the customer login screen and sets the access token to an empty string.
        assertEquals("", CustomerUtils.accessToken);
    }

    @Test
    public void infoRowWithoutASecondLineShowsNoAddress() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListView list = new ListView(host);
        // Each entry splits on \r\n into booking number and address, and an entry with no second
        // line leaves the address empty.
        InfoItemAdapter adapter = new InfoItemAdapter(host, new ArrayList<>(Arrays.asList("B-2001", "B-2002\r\n3 Pitt St")));
        View single = adapter.getView(0, null, list);
        assertEquals("B-2001", ((TextView) single.findViewById(R.id.tv_bok_num)).getText().toString());
        assertEquals("", ((TextView) single.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("3 Pitt St", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tv_address)).getText().toString());
    }

    /**
     * Looked up on the server on every call, so each read sees the booking as the server holds it
     * now.
     */
    private JsonObject booking501() {
        return server.find("bookings", "id", "501");
    }

    /**
     * Reads the text of the TextView found by id on the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
