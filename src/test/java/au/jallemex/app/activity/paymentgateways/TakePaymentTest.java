/*
 * Exercises the payment screens for seeded booking 501, whose balance starts at 200.00, against a
 * backend that keeps bookings and payments as JSON lists. Card tests fill TakePaymentStripe, then
 * check the server booking's amount_paid, the payments list and the result intent handed back to
 * the caller. Refusal tests check that nothing is recorded and that the screen stays open. Square
 * tests follow the charge into the activity its intent opens, or into the web page the invoice
 * screen opens for request 11. They feed the outcome back with receiveResult, as Android would.
 */
package au.jallemex.app.activity.paymentgateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.activity.AddPaymentActivity;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.activity.PaymentCompleteActivity;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.backend.BackendServer;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.squareup.sdk.pos.PosClient;
import com.squareup.sdk.pos.PosStandInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TakePaymentTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        ContractorSession.signIn();
        ContractorSession.sync();
    }

    /**
     * Looks up booking 501 in the server's bookings list on every call, so each assert reads the
     * current state.
     */
    private JsonObject serverBooking() {
        return server.find("bookings", "id", "501");
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // As the invoice and the Billing tab start it, for request 11.
        return Robolectric.buildActivity(screen, new Intent().putExtra("bookingID", 501)).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills every card field. Only the amount and the two-digit expiry year vary between tests;
     * the expired-card test differs from the accepted one only by year "20" instead of "30".
     */
    private static void typeCard(TakePaymentStripe screen, String amount, String year) {
        type(screen, R.id.tv_amount, amount);
        type(screen, R.id.ed_card_name, "Chris Nguyen");
        type(screen, R.id.ed_card_number, "4242424242424242");
        type(screen, R.id.ed_expiry_month, "12");
        type(screen, R.id.ed_expiry_year, year);
        type(screen, R.id.ed_cvn, "123");
    }

    @Test
    public void stripePaymentOfPartOfTheBalanceLowersIt() throws Exception {
        TakePaymentStripe screen = start(TakePaymentStripe.class);
        // The amount field opens filled with the whole balance.
        assertEquals("200.00", ((TextView) screen.findViewById(R.id.tv_amount)).getText().toString());
        typeCard(screen, "80", "30");
        ((CheckBox) screen.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        screen.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        // The screen finishing is the sign that submission completed.
        ContractorSession.waitFor(screen::isFinishing);

        assertEquals(80, serverBooking().get("amount_paid").getAsDouble(), 0.001);
        assertTrue(server.list("payments").get(0).getAsJsonObject().get("gateway_reference").getAsString().startsWith("tok_"));
        // The server record and the local Booking row must both show the 80, so the screen updates
        // the local database as well as the backend.
        assertEquals(80, Booking.getByID(501).getPaid_amount(), 0.001);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The amount comes back as the string that was typed, "80", not a formatted "80.00".
        assertEquals("80", shadow.getResultIntent().getStringExtra("amount"));
        assertEquals("Stripe", shadow.getResultIntent().getStringExtra("paymentType"));
        Intent complete = shadow.getNextStartedActivity();
        assertEquals(PaymentCompleteActivity.class.getName(), complete.getComponent().getClassName());

        PaymentCompleteActivity result = Robolectric.buildActivity(PaymentCompleteActivity.class, complete).setup().get();
        // Worked balance: 200.00 due minus 80 paid leaves 120.00, which PaymentCompleteActivity
        // shows from the intent it was started with.
        assertEquals("Balance due: $120.00", ((TextView) result.findViewById(R.id.tv_balance_due)).getText().toString());
    }

    @Test
    public void anAmountAboveTheBalanceOrUntickedTermsIsRefusedOnTheScreen() throws Exception {
        TakePaymentStripe screen = start(TakePaymentStripe.class);
        typeCard(screen, "250", "30");
        // The error appears while typing, before any submit, because 250 exceeds the 200.00
        // balance.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_take_payment_tvAmountError).getVisibility());
        ((CheckBox) screen.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        // This submit has the terms ticked but the amount too large, and it must be refused.
        screen.findViewById(R.id.tv_submit_activity_take_payment).performClick();

        ((CheckBox) screen.findViewById(R.id.checkbox_agree_payment)).setChecked(false);
        type(screen, R.id.tv_amount, "50");
        // Now the amount is valid but the terms are unticked, which must also be refused. Each
        // case alone keeps the screen open with no payment recorded.
        screen.findViewById(R.id.tv_submit_activity_take_payment).performClick();

        assertFalse(screen.isFinishing());
        assertFalse(serverBooking().has("amount_paid"));
        assertEquals(0, server.list("payments").size());
    }

    @Test
    public void anExpiredCardIsDeclinedAndLeavesTheBalance() throws Exception {
        TakePaymentStripe screen = start(TakePaymentStripe.class);
        typeCard(screen, "80", "20");
        ((CheckBox) screen.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        screen.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        // A decline shows a dialog instead of finishing the screen.
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        // Submit is enabled again, so the contractor can retry after the decline.
        assertTrue(screen.findViewById(R.id.tv_submit_activity_take_payment).isEnabled());
        assertEquals(0, server.list("payments").size());
        assertFalse(serverBooking().has("amount_paid"));
    }

    @Test
    public void aPaymentReceivedAnotherWayIsAddedFromTheCardScreen() throws Exception {
        TakePaymentStripe screen = start(TakePaymentStripe.class);
        screen.findViewById(R.id.tv_add_payment_activity_take_payment).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddPaymentActivity.class.getName(), add.getComponent().getClassName());
        // The card screen passes on invoice 801 rather than the booking id. The payment saved
        // through it still lands on booking 501, as checked below.
        assertEquals(801, add.getIntExtra("invoiceID", 0));

        AddPaymentActivity addPayment = Robolectric.buildActivity(AddPaymentActivity.class, add).setup().get();
        type(addPayment, R.id.ed_amount, "30");
        addPayment.findViewById(R.id.tv_save).performClick();
        ContractorSession.waitFor(addPayment::isFinishing);

        // Recording 30 through AddPaymentActivity updates the same booking, and the result reports
        // it as a cash payment.
        assertEquals(30, serverBooking().get("amount_paid").getAsDouble(), 0.001);
        assertEquals("30", shadowOf(addPayment).getResultIntent().getStringExtra("amount"));
        assertEquals("Cash", shadowOf(addPayment).getResultIntent().getStringExtra("paymentType"));
    }

    @Test
    public void squarePaymentRecordsTheTransactionId() throws Exception {
        TakePaymentSquareActivity screen = start(TakePaymentSquareActivity.class);
        type(screen, R.id.tv_amount, "50");
        ((CheckBox) screen.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        screen.findViewById(R.id.tv_submit_activity_take_payment).performClick();

        // Point of Sale (its stand-in) takes the charge and returns a client transaction id.
        ShadowActivity.IntentForResult charge = shadowOf(screen).getNextStartedActivityForResult();
        // The charge intent starts the POS activity, which builds its own views. Clicking child 1
        // of its first layout produces a result carrying the client transaction id.
        PosStandInActivity pos = Robolectric.buildActivity(PosStandInActivity.class, charge.intent).setup().get();
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) pos.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        Intent data = shadowOf(pos).getResultIntent();
        // Delivers that result to the Square screen as onActivityResult would; the screen then
        // records the payment and finishes.
        shadowOf(screen).receiveResult(charge.intent, shadowOf(pos).getResultCode(), data);
        ContractorSession.waitFor(screen::isFinishing);

        String transactionId = data.getStringExtra("com.squareup.pos.CLIENT_TRANSACTION_ID");
        // The recorded payment's reference must be the same client transaction id that the result
        // carried.
        assertEquals(transactionId, server.list("payments").get(0).getAsJsonObject().get("gateway_reference").getAsString());
        assertEquals(50, serverBooking().get("amount_paid").getAsDouble(), 0.001);
        assertEquals("Square", shadowOf(screen).getResultIntent().getStringExtra("paymentType"));
    }

    @Test
    public void squareChargesAnAmountWithCentsInFull() throws Exception {
        TakePaymentSquareActivity screen = start(TakePaymentSquareActivity.class);
        type(screen, R.id.tv_amount, "1.05");
        ((CheckBox) screen.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        screen.findViewById(R.id.tv_submit_activity_take_payment).performClick();

        Intent charge = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Square takes the total in cents: 1.05 must reach the charge intent as 105, with no cent
        // lost in the conversion.
        assertEquals(105, charge.getIntExtra(PosClient.EXTRA_TOTAL_AMOUNT, 0));
    }

    @Test
    public void squaresPaymentPageRefusesMoreThanTheBalanceThenTakesPartOnTheInvoice() throws Exception {
        // Changes user 7 on the server, then signs in again so the app reads the new
        // gateway_payment_id before the invoice opens.
        server.find("users", "user_id", "7").addProperty("gateway_payment_id", 7);
        ContractorSession.signIn();
        ActivityController<InvoicesDetailesActivity> controller = Robolectric.buildActivity(InvoicesDetailesActivity.class,
                new Intent().putExtra("invoiceID", 801)).setup();
        InvoicesDetailesActivity invoice = controller.get();
        invoice.findViewById(R.id.tv_take_payment).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(invoice).getNextStartedActivityForResult();
        assertEquals(11, opened.requestCode);

        // Back without paying hands back nothing.
        TakePaymentSquareWebViewActivity left = Robolectric.buildActivity(TakePaymentSquareWebViewActivity.class, opened.intent).setup().get();
        left.onBackPressed();
        // The empty result is delivered to the invoice first, so the paid result later is a
        // second, separate delivery on the same request.
        shadowOf(invoice).receiveResult(opened.intent, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());

        // A second web view screen is built from the same intent for the paid attempt.
        TakePaymentSquareWebViewActivity screen = Robolectric.buildActivity(TakePaymentSquareWebViewActivity.class, opened.intent).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The page's form is prefilled with the full 200.00 balance.
        assertTrue(ContractorSession.fetch(page).contains("name=\"amount\" value=\"200.00\""));
        // Posting 250, which is above the balance, fails and records nothing.
        assertTrue(ContractorSession.payOnPage(page, "250").contains("outcome=failed"));
        assertEquals(0, server.list("payments").size());
        // payOnPage gives the address the page leads to after paying 120.00. Passing it to
        // onPageStarted acts as the web view loading that address, and the screen finishes on it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ContractorSession.payOnPage(page, "120.00"), null);
        ContractorSession.waitFor(screen::isFinishing);

        shadowOf(invoice).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The invoice handles the delivered result by the time it has paused and resumed, as it
        // would when returning from the web page.
        controller.pause().resume();
        General_dialog done = (General_dialog) invoice.getSupportFragmentManager().findFragmentByTag("checkout");
        assertTrue(done.getArguments().getString("message").startsWith("Square payment of $120.00"));
        // Worked balance: 200.00 minus the 120.00 paid leaves 80.00 due.
        assertTrue(((TextView) invoice.findViewById(R.id.tv_balance_due)).getText().toString().contains("80.00"));
        assertEquals("Square", server.list("payments").get(0).getAsJsonObject().get("description").getAsString());
    }
}
