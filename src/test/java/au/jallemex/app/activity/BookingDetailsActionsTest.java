/*
 * Exercises actions on seeded booking 501's details screen, each ending with checks at the
 * BackendServer's JSON and in the app's local Booking rows or open screen. setUp resets the
 * server, signs the contractor in and syncs before every test, so each test begins from the seeded
 * data with the local database filled. Asynchronous saves are awaited with
 * ContractorSession.waitFor, which polls a condition while idling the main looper. Dialogs are
 * shown and the looper idled so that their views exist before any field is filled.
 */
package au.jallemex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentEWayActivity;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddEditBookingDiscountDialog;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The booking details' actions that run without the tabs: invoice number, discount, refund, a
 * card payment through a gateway stand-in and an added service, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailsActionsTest {
    /**
     * Reset in setUp, so changes made to the server's JSON in one test do not carry into the next.
     */
    private BackendServer server;
    /**
     * The details screen of booking 501; its public booking field is the copy the screen displays,
     * and the tests check it after each change.
     */
    private BookingDetailesActivityNew details;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        ContractorSession.signIn();
        // The sync fills the local database that the details screen reads booking 501 from;
        // without it Booking.getByID(501) would find nothing.
        ContractorSession.sync();
        details = Robolectric.buildActivity(BookingDetailesActivityNew.class, new Intent().putExtra("bookingID", 501)).setup().get();
    }

    private JsonObject serverBooking() {
        // Returns the server's own JSON object, so reads see what the app posted, and writes such
        // as amount_paid in the refund test change what the next sync downloads.
        return server.find("bookings", "id", "501");
    }

    @Test
    public void aNewInvoiceNumberReachesTheStandInAndTheScreen() throws Exception {
        EditInvNumDialog dialog = new EditInvNumDialog();
        android.os.Bundle arguments = new android.os.Bundle();
        // The dialog expects the current invoice number under the "inv_num" argument.
        arguments.putString("inv_num", details.booking.getInvoices().getInvoice_number());
        dialog.setArguments(arguments);
        dialog.show(details.getSupportFragmentManager(), "dialog");
        // Idling the main looper lets the fragment transaction run, so getDialog() is non-null
        // before the field is looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.getDialog().findViewById(R.id.et_inv_num)).setText("INV-2024-77");
        dialog.tv_save.performClick();

        // The save completes asynchronously; the local Booking row changing signals that the
        // server's reply has been stored, after which the server and the screen's copy must both
        // agree.
        ContractorSession.waitFor(() -> "INV-2024-77".equals(Booking.getByID(501).getInvoices().getInvoice_number()));
        assertEquals("INV-2024-77", serverBooking().getAsJsonObject("invoice").get("invoice_number").getAsString());
        assertEquals("INV-2024-77", details.booking.getInvoices().getInvoice_number());
    }

    @Test
    public void anInvoiceNumberUsedByAnotherInvoiceIsRefusedWithTheServersMessage() throws Exception {
        // Booking 503's invoice number is already in use, which is what makes the server refuse it
        // for booking 501's invoice.
        String taken = server.find("bookings", "id", "503").getAsJsonObject("invoice").get("invoice_number").getAsString();
        EditInvNumDialog dialog = new EditInvNumDialog();
        android.os.Bundle arguments = new android.os.Bundle();
        // The dialog starts from INV-801, the number the last assertion expects the server to
        // still hold for booking 501.
        arguments.putString("inv_num", "INV-801");
        dialog.setArguments(arguments);
        dialog.show(details.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.getDialog().findViewById(R.id.et_inv_num)).setText(taken);
        dialog.tv_save.performClick();

        // The refusal comes back from the server, so the error line is awaited rather than checked
        // at once.
        ContractorSession.waitFor(() -> dialog.tv_error.getVisibility() == View.VISIBLE);
        assertTrue(dialog.tv_error.getText().toString().contains("used already"));
        assertEquals("INV-801", serverBooking().getAsJsonObject("invoice").get("invoice_number").getAsString());
    }

    @Test
    public void aDiscountLowersTheTotalAtTheStandInAndOnTheScreen() throws Exception {
        // 200 is the total passed to the dialog, so a discount of 20 should leave 200 - 20 = 180.
        AddEditBookingDiscountDialog dialog = AddEditBookingDiscountDialog.getInstance(details.booking, 200);
        dialog.show(details.getSupportFragmentManager(), "discountDialog");
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.getDialog().findViewById(R.id.et_discount)).setText("20");
        dialog.getDialog().findViewById(R.id.tv_save).performClick();

        // Comparing the double with == works here because 180 is exactly representable.
        ContractorSession.waitFor(() -> Booking.getByID(501).getQoute() == 180);
        assertEquals(180, serverBooking().get("quote").getAsDouble(), 0.001);
        assertEquals(180, details.booking.getQoute(), 0.001);
    }

    @Test
    public void aDiscountAboveTheTotalIsRefusedOnTheScreen() throws Exception {
        AddEditBookingDiscountDialog dialog = AddEditBookingDiscountDialog.getInstance(details.booking, 200);
        dialog.show(details.getSupportFragmentManager(), "discountDialog");
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.getDialog().findViewById(R.id.et_discount)).setText("250");
        dialog.getDialog().findViewById(R.id.tv_save).performClick();
        // A single idle is enough because the refusal is expected on the screen itself; the
        // assertions below confirm the server's quote stayed at 200.
        ShadowLooper.idleMainLooper();

        // 250 is above the 200 total, so the dialog shows its error line.
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.tv_error).getVisibility());
        assertEquals(200, serverBooking().get("quote").getAsDouble(), 0.001);
    }

    @Test
    public void anEWayCardFailingTheCheckDigitIsRefusedWithEWaysMessageAndAGoodOneIsCharged() throws Exception {
        // The payment screen takes both the booking id and the invoice id; 801 is the invoice that
        // the refund test also opens for booking 501.
        Intent intent = new Intent().putExtra("bookingID", 501).putExtra("invoiceID", 801);
        TakePaymentEWayActivity payment = Robolectric.buildActivity(TakePaymentEWayActivity.class, intent).setup().get();
        ((EditText) payment.findViewById(R.id.et_amount)).setText("50");
        ((EditText) payment.findViewById(R.id.et_card_number)).setText("4111111111111112");
        ((EditText) payment.findViewById(R.id.et_expiry)).setText("12/40");
        ((EditText) payment.findViewById(R.id.et_cvc)).setText("123");
        payment.findViewById(R.id.tv_submit).performClick();
        ContractorSession.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag("MsgWrapper") != null);
        // The message is read from the MsgWrapper fragment's arguments rather than from its view.
        assertEquals("Invalid card number", payment.getSupportFragmentManager().findFragmentByTag("MsgWrapper").getArguments().getString("message"));
        // A refused card must leave the server's payments list empty.
        assertEquals(0, server.list("payments").size());

        ((EditText) payment.findViewById(R.id.et_card_number)).setText("4111111111111111");
        // Only the card number changes; the amount, expiry and CVC filled in above are reused for
        // the second attempt.
        payment.findViewById(R.id.tv_submit).performClick();
        ContractorSession.waitFor(payment::isFinishing);

        // The payments list was empty before this attempt, so index 0 is the payment just made.
        assertTrue(server.list("payments").get(0).getAsJsonObject().get("gateway_reference").getAsString().startsWith("AC"));
        assertEquals(50, serverBooking().get("amount_paid").getAsDouble(), 0.001);
        // The local balance is the 200 total minus the 50 paid, which gives 150.
        assertEquals(150, Booking.getByID(501).getQoute() - Booking.getByID(501).getPaid_amount(), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // The result carries the amount formatted with two decimals, so 50 becomes "50.00".
        assertEquals("50.00", shadowOf(payment).getResultIntent().getStringExtra("amount"));
    }

    @Test
    public void aRefundAboveWhatWasPaidIsRefusedAndOneWithinItWaitsForApprovalAndIsConfirmedOnTheInvoice() throws Exception {
        // Sets 80 as paid directly in the server's JSON; the sync that follows brings it into the
        // local database, making 80 the most that can be refunded.
        serverBooking().addProperty("amount_paid", 80);
        ContractorSession.sync();
        ActivityController<InvoicesDetailesActivity> controller = Robolectric.buildActivity(InvoicesDetailesActivity.class,
                new Intent().putExtra("invoiceID", 801)).setup();
        InvoicesDetailesActivity invoice = controller.get();
        invoice.findViewById(R.id.tv_dd_refund).performClick();
        // The refund screen is opened for a result, and this record is kept so the result can be
        // delivered back against the same request below.
        ShadowActivity.IntentForResult opened = shadowOf(invoice).getNextStartedActivityForResult();
        AddRefundActivity refund = Robolectric.buildActivity(AddRefundActivity.class, opened.intent).setup().get();
        ((EditText) refund.findViewById(R.id.et_amount)).setText("90");
        refund.findViewById(R.id.tv_save).performClick();
        // 90 is above the 80 paid, so after idling no refund may have reached the server's
        // invoice.
        ShadowLooper.idleMainLooper();
        assertEquals(0, serverBooking().getAsJsonObject("invoice").getAsJsonArray("refunds").size());

        ((EditText) refund.findViewById(R.id.et_amount)).setText("30");
        refund.findViewById(R.id.tv_save).performClick();
        // The accepted refund finishes the screen once the server has replied.
        ContractorSession.waitFor(refund::isFinishing);

        assertEquals(1, serverBooking().getAsJsonObject("invoice").getAsJsonArray("refunds").size());
        // Locally the refund is stored as not yet approved.
        assertEquals(1, au.jallemex.app.db.table.Refunds.getUnapprovedRefundsByBookingID(501).size());
        // Hands the refund screen's result code and intent back to the invoice screen, as the
        // system would when the refund screen closes.
        shadowOf(invoice).receiveResult(opened.intent, shadowOf(refund).getResultCode(), shadowOf(refund).getResultIntent());
        // The pause and resume cycle runs after the result is received and before the "checkout"
        // dialog is looked up.
        controller.pause().resume();
        General_dialog done = (General_dialog) invoice.getSupportFragmentManager().findFragmentByTag("checkout");
        assertEquals("Refund payment of $30.00  was refunded successfully.", done.getArguments().getString("message"));
    }

    @Test
    public void anAddedServiceRaisesTheTotalAtTheStandInAndIsStored() throws Exception {
        // This screen reads "bookingId" with a lower-case d, unlike the "bookingID" key the other
        // screens use.
        Intent intent = new Intent().putExtra("bookingId", 501);
        AddServiceActivity add = Robolectric.buildActivity(AddServiceActivity.class, intent).setup().get();
        ((android.widget.Spinner) add.findViewById(R.id.sp_service)).setSelection(1);
        ((EditText) add.findViewById(R.id.et_quantity)).setText("2 ovens");
        add.findViewById(R.id.tv_save).performClick();
        ContractorSession.waitFor(add::isFinishing);

        // The seeded booking has two services, so one added service makes three.
        assertEquals(3, serverBooking().getAsJsonArray("booking_service").size());
        // With the added service the total rises from 200 to 360.
        assertEquals(360, serverBooking().get("quote").getAsDouble(), 0.001);
        assertEquals(3, Booking.getByID(501).getBookingService().size());
        assertEquals(360, Booking.getByID(501).getQoute(), 0.001);
        assertEquals(501, shadowOf(add).getResultIntent().getIntExtra("bookingId", 0));
    }
}
