/*
 * Checks the customer pay-now request against the test backend. A customer with no saved card is
 * refused. A card saved while paying another booking on the Stripe screen becomes the default for
 * pay now with a promo code. A promo code edited after its check is not applied. A wrong access
 * token is reported as not authorised. Results are checked both in the reply and in the balances
 * and rows the server stores.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;

/**
 * Pay now (customerPayNow, as ConfirmPayNowDialog calls it) with the card saved on a gateway
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPayNowTest {
    /**
     * The backend the requests go to; tests read balances and stored rows from it to see what a
     * payment actually changed.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        CustomerSession.signIn();
    }

    @Test
    public void withoutASavedCardNothingIsPaid() {
        // Customer 21 pays booking 501 with no promo code before any card is saved, so the reply
        // is an error and the balance of 200 is untouched.
        CustomerPayNowResponse reply = RequestWrapper.customerPayNow(21, CustomerUtils.accessToken, 501, "");
        assertEquals(Utils.MessageType.error, reply.getType());
        assertEquals(200, CustomerSession.balance(server, 501), 0.001);
    }

    @Test
    public void defaultCardSettlesTheBalanceWithAPromoCode() throws Exception {
        // The customer pays part of booking 503 on the Stripe screen and saves the card.
        CustomerPayInvoiceStripeActivity stripe = Robolectric.buildActivity(CustomerPayInvoiceStripeActivity.class,
                CustomerSession.payIntent(CustomerPayInvoiceStripeActivity.class, CustomerSession.booking(server, 503))).setup().get();
        ((CheckBox) stripe.findViewById(R.id.s_save_card)).setChecked(true);
        ((EditText) stripe.findViewById(R.id.ed_card_name)).setText("Chris Nguyen");
        ((EditText) stripe.findViewById(R.id.ed_card_number)).setText("4242424242424242");
        ((EditText) stripe.findViewById(R.id.ed_expiry_month)).setText("12");
        ((EditText) stripe.findViewById(R.id.ed_expiry_year)).setText("39");
        ((EditText) stripe.findViewById(R.id.ed_cvn)).setText("123");
        ((CheckBox) stripe.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        // Submitting with the save-card box ticked leaves a card that the later pay now uses as
        // its default.
        stripe.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        // The balance is read only once the screen has finished with RESULT_OK.
        ContractorSession.waitFor(() -> shadowOf(stripe).getResultCode() == Activity.RESULT_OK);
        // What is left is the seeded payment of 20 that still awaits approval.
        assertEquals(20, CustomerSession.balance(server, 503), 0.001);

        // Booking 501 is then paid with that card as the default, less the promo discount.
        CustomerPayNowResponse reply = RequestWrapper.customerPayNow(21, CustomerUtils.accessToken, 501, "WELCOME10");
        assertEquals(Utils.MessageType.success, reply.getType());
        // The balance of 200 less the promo discount gives the 190 charged, read from the first
        // entry of the result list.
        assertEquals(190, reply.getResult().getResult().get(0).getPaid_amount(), 0.001);
        assertEquals(0, CustomerSession.balance(server, 501), 0.001);

        // Paid in full: a second pay now is refused.
        assertEquals(Utils.MessageType.error, RequestWrapper.customerPayNow(21, CustomerUtils.accessToken, 501, "").getType());
    }

    @Test
    public void aPromoCodeShortenedAfterItsCheckIsNotAppliedToThePayment() throws Exception {
        // A card is saved for customer 21 straight through the gateway endpoint, so the confirm
        // dialog has a card to charge.
        RequestWrapper.postCustomerGateWayAddPayment(new FormBody.Builder().add("customer_id", "21").add("access_token", CustomerUtils.accessToken)
                .add("token", "tok_visa").add("card_type", "visa").add("card_title", "Personal"));
        TodayBookingDetailsActivity activity = Robolectric.buildActivity(TodayBookingDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TodayBookingDetailsActivity.class).putExtra("booking_id", 501)).setup().get();
        ContractorSession.waitFor(() -> activity.booking != null);
        activity.findViewById(R.id.tv_view_invoice).performClick();
        // Each click opens a new dialog, so the latest dialog is polled until it holds the button
        // the next step needs.
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_now) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_now).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();

        // The code is typed and checked, then its last two characters are deleted.
        EditText promo = confirm.findViewById(R.id.ed_promo_code);
        promo.setText("WELCOME10");
        // Waiting for 190.00 shows that the full code was checked and its discount displayed
        // before the edit.
        ContractorSession.waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_balance_due)).getText().toString().equals("190.00"));
        // Deleting characters 7 to 9 of WELCOME10 removes "10" and leaves WELCOME in the field.
        promo.getText().delete(7, 9);
        ((CheckBox) confirm.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        confirm.findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> CustomerSession.balance(server, 501) == 0);

        // An amount_paid of 200 is the full undiscounted balance, and the promo's empty used_by
        // list shows the code was not recorded either.
        assertEquals(200, server.find("bookings", "id", "501").get("amount_paid").getAsDouble(), 0.001);
        assertEquals(0, server.find("promo_codes", "code", "WELCOME10").getAsJsonArray("used_by").size());
    }

    @Test
    public void wrongTokenIsNotAuthorised() {
        // A token that matches no customer gives a reply whose authrezed flag is false.
        assertEquals(false, RequestWrapper.customerPayNow(21, "stolen", 501, "").getAuthrezed());
    }
}
