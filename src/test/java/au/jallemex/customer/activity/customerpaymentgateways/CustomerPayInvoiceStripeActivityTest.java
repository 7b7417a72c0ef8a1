/*
 * Tests the Stripe card screen against booking 501, whose balance is 200. open() builds the screen
 * with that booking, and pay() fills the card form, ticks the agreement and submits. Successful
 * payments are confirmed by RESULT_OK, the server balance and the returned booking. Refusals are
 * checked by an unchanged balance, no stored payment and a submit button still enabled. Further
 * tests cover saving a card, the terms dialog and filling the form from a card scan.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;

import au.jallemex.customer.dialog.PaymentTermsAndConditionDialog;

import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomerPayInvoiceStripeActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        CustomerSession.signIn();
    }

    private CustomerPayInvoiceStripeActivity open() {
        return Robolectric.buildActivity(CustomerPayInvoiceStripeActivity.class,
                CustomerSession.payIntent(CustomerPayInvoiceStripeActivity.class, CustomerSession.booking(server, 501))).setup().get();
    }

    private void pay(CustomerPayInvoiceStripeActivity activity, String number, String month, String year) {
        ((EditText) activity.findViewById(R.id.ed_card_name)).setText("Chris Nguyen");
        ((EditText) activity.findViewById(R.id.ed_card_number)).setText(number);
        ((EditText) activity.findViewById(R.id.ed_expiry_month)).setText(month);
        ((EditText) activity.findViewById(R.id.ed_expiry_year)).setText(year);
        ((EditText) activity.findViewById(R.id.ed_cvn)).setText("123");
        ((CheckBox) activity.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        activity.findViewById(R.id.tv_submit_activity_take_payment).performClick();
    }

    @Test
    public void cardPaysTheBalanceAndReturnsTheBooking() throws Exception {
        CustomerPayInvoiceStripeActivity activity = open();
        // The amount field opens holding the balance with two decimals.
        assertEquals("200.00", ((EditText) activity.findViewById(R.id.tv_amount)).getText().toString());

        // A number typed with spaces is accepted.
        pay(activity, "4242 4242 4242 4242", "12", "39");
        ContractorSession.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertEquals(0, CustomerSession.balance(server, 501), 0.001);
        Booking returned = shadowOf(activity).getResultIntent().getParcelableExtra("booking");
        assertEquals(200, returned.getPaid_amount(), 0.001);
        // The returned booking's invoice holds exactly the one new payment.
        assertEquals(1, returned.getInvoices().getPayments().size());
    }

    @Test
    public void savedCardIsListedAndPaymentGoesAhead() throws Exception {
        CustomerPayInvoiceStripeActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.s_save_card)).setChecked(true);

        pay(activity, "5555555555554444", "12", "39");
        ContractorSession.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertEquals(1, server.list("customer_payment_methods").size());
        // The saved method is typed mastercard, matching the number used for this test.
        assertEquals("mastercard", server.list("customer_payment_methods").get(0).getAsJsonObject().get("card_type").getAsString());
        assertEquals(0, CustomerSession.balance(server, 501), 0.001);
    }

    @Test
    public void emptyCardNumberSendsNothing() throws Exception {
        CustomerPayInvoiceStripeActivity activity = open();
        pay(activity, "", "12", "39");
        // Sleeping and idling the main looper give any request time to run before the check.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(0, server.list("payments").size());
        assertEquals(200, CustomerSession.balance(server, 501), 0.001);
        // The submit button stays enabled after the refusal, so the customer can try again.
        assertTrue(activity.findViewById(R.id.tv_submit_activity_take_payment).isEnabled());
    }

    @Test
    public void declinedCardLeavesTheBalance() throws Exception {
        CustomerPayInvoiceStripeActivity activity = open();
        // Past its expiry: the screen's own checks let it through, Stripe refuses it.
        pay(activity, "4242424242424242", "01", "20");
        // A decline shows a dialog, so that dialog is the event the test waits for.
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.tv_submit_activity_take_payment).isEnabled());
        assertEquals(0, server.list("payments").size());
        assertEquals(200, CustomerSession.balance(server, 501), 0.001);
    }

    @Test
    public void termsOpenWithTheCompanysText() throws Exception {
        CustomerPayInvoiceStripeActivity activity = open();
        activity.findViewById(R.id.tv_terms).performClick();
        // The terms dialog is added under the tag PAYMENTTERMS, and the poll waits for the
        // fragment manager to hold it.
        ContractorSession.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PAYMENTTERMS") != null);

        PaymentTermsAndConditionDialog terms = (PaymentTermsAndConditionDialog) activity.getSupportFragmentManager().findFragmentByTag("PAYMENTTERMS");
        TextView text = terms.getView().findViewById(R.id.tv_terms_text);
        assertTrue(text.getText().toString().startsWith("Payments are charged in Australian dollars."));
    }

    @Test
    public void scannedCardFillsNumberAndName() {
        CustomerPayInvoiceStripeActivity activity = open();
        activity.findViewById(R.id.tv_scan_card).performClick();
        // The scan is started for a result. The answer carries a recognizer Card under the extra
        // key the screen reads, and the screen copies its number and name into the form.
        android.content.Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new android.content.Intent()
                .putExtra("RESULT_PAYCARDS_CARD", new cards.pay.paycardsrecognizer.sdk.Card("4242424242424242", "CHRIS NGUYEN")));

        assertEquals("4242424242424242", ((EditText) activity.findViewById(R.id.ed_card_number)).getText().toString());
        assertEquals("CHRIS NGUYEN", ((EditText) activity.findViewById(R.id.ed_card_name)).getText().toString());
    }
}
