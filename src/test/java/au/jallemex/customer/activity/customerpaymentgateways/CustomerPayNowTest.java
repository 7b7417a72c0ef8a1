package au.jallemex.customer.activity.customerpaymentgateways;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pay now (customerPayNow, as ConfirmPayNowDialog calls it) with the card saved on a gateway
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPayNowTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        CustomerSession.signIn();
    }

    @Test
    public void withoutASavedCardNothingIsPaid() {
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
        stripe.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        ContractorSession.waitFor(() -> shadowOf(stripe).getResultCode() == Activity.RESULT_OK);
        // What is left is the seeded payment of 20 that still awaits approval.
        assertEquals(20, CustomerSession.balance(server, 503), 0.001);

        // Booking 501 is then paid with that card as the default, less the promo discount.
        CustomerPayNowResponse reply = RequestWrapper.customerPayNow(21, CustomerUtils.accessToken, 501, "WELCOME10");
        assertEquals(Utils.MessageType.success, reply.getType());
        assertEquals(190, reply.getResult().getResult().get(0).getPaid_amount(), 0.001);
        assertEquals(0, CustomerSession.balance(server, 501), 0.001);

        // Paid in full: a second pay now is refused.
        assertEquals(Utils.MessageType.error, RequestWrapper.customerPayNow(21, CustomerUtils.accessToken, 501, "").getType());
    }

    @Test
    public void wrongTokenIsNotAuthorised() {
        assertEquals(false, RequestWrapper.customerPayNow(21, "stolen", 501, "").getAuthrezed());
    }
}
