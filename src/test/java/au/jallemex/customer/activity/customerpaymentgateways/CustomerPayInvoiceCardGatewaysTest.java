/*
 * Tests three card gateway pay-now screens that share one card form, each paying booking 501,
 * whose balance is 200. payWith opens a screen with that booking, fills every field and submits.
 * paysTheBalance then waits for RESULT_OK and checks both the server balance and the booking
 * handed back. sendsNothing waits briefly and then checks that no payment was stored and the
 * balance is unchanged. Before each test the server is started and a customer is signed in.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;

import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The eWAY, WePay and Authorize.Net pay-now screens, which share one card form.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPayInvoiceCardGatewaysTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        CustomerSession.signIn();
    }

    private Activity payWith(Class<? extends Activity> screen, String number, String month, String year) {
        // The pay intent carries booking 501 as it is currently stored on the server.
        Activity activity = Robolectric.buildActivity(screen, CustomerSession.payIntent(screen, CustomerSession.booking(server, 501))).setup().get();
        ((EditText) activity.findViewById(R.id.ed_card_name)).setText("Chris Nguyen");
        ((EditText) activity.findViewById(R.id.ed_card_number)).setText(number);
        ((EditText) activity.findViewById(R.id.ed_expiry_month)).setText(month);
        ((EditText) activity.findViewById(R.id.ed_expiry_year)).setText(year);
        ((EditText) activity.findViewById(R.id.ed_cvn)).setText("123");
        ((CheckBox) activity.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        // Every other field is filled and the agreement box is ticked, so only the number or
        // expiry under test can stop the payment.
        activity.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        return activity;
    }

    private void paysTheBalance(Class<? extends Activity> screen) throws Exception {
        // Expiry month 12, year 39, with a number expected to pass the screen's card check.
        Activity activity = payWith(screen, "4111111111111111", "12", "39");
        ContractorSession.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertEquals(0, CustomerSession.balance(server, 501), 0.001);
        Booking returned = shadowOf(activity).getResultIntent().getParcelableExtra("booking");
        // The returned booking shows the whole 200 as paid.
        assertEquals(200, returned.getPaid_amount(), 0.001);
    }

    private void sendsNothing(Class<? extends Activity> screen, String number, String month, String year) throws Exception {
        payWith(screen, number, month, year);
        // A refusal gives no event to wait for. Sleeping lets any background request finish, and
        // idling the main looper runs its queued callbacks before the store is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(0, server.list("payments").size());
        assertEquals(200, CustomerSession.balance(server, 501), 0.001);
    }

    @Test
    public void eWayPaysTheBalance() throws Exception {
        paysTheBalance(CustomerPayInvoiceEWAYActivity.class);
    }

    @Test
    public void eWayDeclinesANumberFailingTheCardCheck() throws Exception {
        // This number differs from the accepted one only in its last digit, and the screen must
        // reject it.
        sendsNothing(CustomerPayInvoiceEWAYActivity.class, "4111111111111112", "12", "39");
    }

    @Test
    public void wePayPaysTheBalance() throws Exception {
        paysTheBalance(CustomerPayInvoiceWePayActivity.class);
    }

    @Test
    public void wePayDeclinesAnExpiredCard() throws Exception {
        // Expiry 01/20 is in the past.
        sendsNothing(CustomerPayInvoiceWePayActivity.class, "4111111111111111", "01", "20");
    }

    @Test
    public void authorizeNetPaysTheBalance() throws Exception {
        paysTheBalance(CustomerPayInvoiceAuthorizedNetActivity.class);
    }

    @Test
    public void authorizeNetSendsNothingWithoutACardNumber() throws Exception {
        // With an empty card number the screen must stop before sending anything.
        sendsNothing(CustomerPayInvoiceAuthorizedNetActivity.class, "", "12", "39");
    }
}
