/*
 * Tests the Point of Sale pay screen for booking 501. setUp opens it, ticks the agreement and
 * submits, which starts a charge request for a result. Each test answers that request as the
 * PosClient app would and checks what the backend recorded.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;

import com.rsvp.app.R;
import com.squareup.sdk.pos.PosClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomerPayInvoiceSquareActivityTest {
    private BackendServer server;
    private CustomerPayInvoiceSquareActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        CustomerSession.signIn();
        activity = Robolectric.buildActivity(CustomerPayInvoiceSquareActivity.class,
                CustomerSession.payIntent(CustomerPayInvoiceSquareActivity.class, CustomerSession.booking(server, 501))).setup().get();
        ((CheckBox) activity.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        // Submitting starts the charge intent used by pointOfSaleAnswers; no card fields are
        // filled on this screen.
        activity.findViewById(R.id.tv_submit_activity_take_payment).performClick();
    }

    /**
     * The charge intent handed to Point of Sale, answered as Point of Sale would.
     */
    private void pointOfSaleAnswers(int resultCode, Intent data) {
        // Consumes the queued request, so each test can answer it only once.
        ShadowActivity.IntentForResult charge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PosClient.ACTION_CHARGE, charge.intent.getAction());
        // The total is sent in cents: the 200.00 balance becomes 20000, charged in AUD.
        assertEquals(20000, charge.intent.getIntExtra(PosClient.EXTRA_TOTAL_AMOUNT, 0));
        assertEquals("AUD", charge.intent.getStringExtra(PosClient.EXTRA_CURRENCY_CODE));
        shadowOf(activity).receiveResult(charge.intent, resultCode, data);
    }

    @Test
    public void pointOfSaleChargePaysTheBalance() throws Exception {
        // A successful answer carries the client transaction id in its result.
        pointOfSaleAnswers(Activity.RESULT_OK, new Intent().putExtra(PosClient.RESULT_CLIENT_TRANSACTION_ID, "pos-trx-1"));
        ContractorSession.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertEquals(0, CustomerSession.balance(server, 501), 0.001);
        Booking returned = shadowOf(activity).getResultIntent().getParcelableExtra("booking");
        assertEquals(200, returned.getPaid_amount(), 0.001);
    }

    @Test
    public void cancelledChargeLeavesTheBalance() throws Exception {
        pointOfSaleAnswers(Activity.RESULT_CANCELED, new Intent().putExtra(PosClient.RESULT_ERROR_CODE, "TRANSACTION_CANCELED"));
        // No event follows a cancel, so the test sleeps and idles the main looper before checking
        // that nothing was stored.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(0, server.list("payments").size());
        assertEquals(200, CustomerSession.balance(server, 501), 0.001);
    }
}
