/*
 * Opens booking 501's details screen and its invoice screens after sign-in and sync. The tests
 * check the Job and Billing tabs, the collect payment dialog, the invoice breakdown, take payment
 * and the billing address edit. setUp builds a new details activity for each test, and tab()
 * switches the pager, waits, then asks the adapter for the fragment. A test that opens another
 * screen reads the intent recorded by the shadow activity and builds that screen from it. The
 * address test hands the result back by hand.
 */
package au.jallemex.app.fragment.bookingdetials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.BreakDownPaymentsActivity;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.activity.bookingDetails.AddEditBookingAddressActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentStripe;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.dialog.bookingdetailsdialogs.CollectPaymentBookingDetailsDialog;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The booking details' Job and Billing tabs, collect payment and the invoice screen, against the
 * backend stand-in. The tabs come from BookingDetailsPagerAdapter, the adapter of
 * BookingDetailesActivityNew's viewPager.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailsTabsTest {
    private BackendServer server;
    /**
     * Built new in setUp for booking 501 before each test.
     */
    private BookingDetailesActivityNew details;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        ContractorSession.signIn();
        ContractorSession.sync();
        details = Robolectric.buildActivity(BookingDetailesActivityNew.class, new Intent().putExtra("bookingID", 501)).setup().get();
    }

    /**
     * The booking details' tab at the position (0 Job, 1 Billing), once its data has come.
     */
    private Fragment tab(int position) throws Exception {
        details.viewPager.setCurrentItem(position);
        // Waits on a condition that is never true, so the call only lets time and queued work pass
        // before the fragment is read.
        ContractorSession.waitFor(() -> false);
        // instantiateItem on the pager's adapter gives the fragment at that position, so its views
        // can be read.
        return (Fragment) details.viewPager.getAdapter().instantiateItem(details.viewPager, position);
    }

    @Test
    public void theJobTabListsTheSeededServicesAndTheCustomer() throws Exception {
        Fragment job = tab(0);

        ListAdapter services = ((ListView) job.getView().findViewById(R.id.rv_booking_service)).getAdapter();
        // Two services in order: Regular clean, then Oven clean.
        assertEquals(2, services.getCount());
        assertEquals("Regular clean", ((BookingService) services.getItem(0)).getService_name());
        assertEquals("Oven clean", ((BookingService) services.getItem(1)).getService_name());
        ListAdapter contacts = ((ListView) job.getView().findViewById(R.id.rv_contact_info)).getAdapter();
        // Only checks that at least one contact row is present.
        assertTrue(contacts.getCount() >= 1);
    }

    @Test
    public void theBillingTabShowsTheSeededTotalsAndCustomer() throws Exception {
        Fragment billing = tab(1);

        String total = ((TextView) billing.getView().findViewById(R.id.tv_total)).getText().toString();
        String due = ((TextView) billing.getView().findViewById(R.id.tv_balance_due)).getText().toString();
        // The rendered text doubles as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(total, total.contains("200.00"));
        assertTrue(due, due.contains("200.00"));
        assertTrue(((TextView) billing.getView().findViewById(R.id.tv_customer_name)).getText().toString().contains("Chris"));
        // Each amount has its label; the booking is invoiced, so its invoice number shows.
        assertEquals("Total", label(billing.getView().findViewById(R.id.tv_total)));
        assertEquals("Balance due", label(billing.getView().findViewById(R.id.tv_balance_due)));
        assertEquals("INV-801 (open)", ((TextView) billing.getView().findViewById(R.id.tv_invoice_num)).getText().toString());
    }

    /**
     * The label beside an amount.
     */
    private static String label(View amount) {
        // Reads child 0 of the amount's parent, so the label must be the first view in that row.
        return ((TextView) ((ViewGroup) amount.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void collectPaymentOpensTheBookingsInvoice() throws Exception {
        // The dialog is looked up by the tag collect_payment after the looper has run the fragment
        // transaction.
        details.findViewById(R.id.tv_collect_payment).performClick();
        ShadowLooper.idleMainLooper();
        CollectPaymentBookingDetailsDialog dialog = (CollectPaymentBookingDetailsDialog)
                details.getSupportFragmentManager().findFragmentByTag("collect_payment");
        // The title and message come before Yes and No, on a plain background.
        View title = dialog.getDialog().findViewById(R.id.tv_title);
        ViewGroup content = (ViewGroup) title.getParent();
        // Order is compared by child index: the title must come before the confirm button in the
        // same parent.
        assertTrue(content.indexOfChild(title) < content.indexOfChild(dialog.getDialog().findViewById(R.id.tv_navigate)));
        // The cast expects a ColorDrawable background; any other drawable type fails with a
        // ClassCastException.
        assertEquals(Color.WHITE, ((ColorDrawable) content.getBackground()).getColor());
        dialog.getDialog().findViewById(R.id.tv_navigate).performClick();

        Intent invoice = shadowOf(details).getNextStartedActivity();
        assertEquals(InvoicesDetailesActivity.class.getName(), invoice.getComponent().getClassName());
        // The started intent carries invoice id 801, the booking's invoice.
        assertEquals(801, invoice.getIntExtra("invoiceID", 0));
    }

    @Test
    public void theInvoicesBreakDownShowsTheShareItsPaymentsAndWhatRemains() throws Exception {
        InvoicesDetailesActivity invoice = Robolectric.buildActivity(InvoicesDetailesActivity.class,
                new Intent().putExtra("invoiceID", 801)).setup().get();
        ContractorSession.waitFor(() -> false);
        invoice.findViewById(R.id.tv_breakdown).performClick();
        // The breakdown screen is built from the intent that the breakdown click started on the
        // invoice screen.
        BreakDownPaymentsActivity breakdown = Robolectric.buildActivity(BreakDownPaymentsActivity.class,
                shadowOf(invoice).getNextStartedActivity()).setup().get();

        // The $90.00 share less the $40.00 payment gives the $50.00 remaining.
        assertEquals("$90.00", ((TextView) breakdown.findViewById(R.id.tv_share_amount)).getText().toString());
        assertEquals("$40.00 (paid)", ((ListView) breakdown.findViewById(R.id.lv_payments)).getAdapter().getItem(0));
        assertEquals("$50.00", ((TextView) breakdown.findViewById(R.id.tv_remaining)).getText().toString());
    }

    @Test
    public void theInvoiceScreenShowsTheSeededNumberAndTotals() throws Exception {
        InvoicesDetailesActivity invoice = Robolectric.buildActivity(InvoicesDetailesActivity.class,
                new Intent().putExtra("invoiceID", 801)).setup().get();
        ContractorSession.waitFor(() -> false);

        assertEquals("INV-801", ((TextView) invoice.findViewById(R.id.tvInvoiceNumber)).getText().toString());
        assertTrue(((TextView) invoice.findViewById(R.id.tv_total)).getText().toString().contains("200.00"));
        assertTrue(((TextView) invoice.findViewById(R.id.tv_balance_due)).getText().toString().contains("200.00"));
        assertEquals("Sub total", label(invoice.findViewById(R.id.tv_sub_total)));
        assertEquals("Balance due", label(invoice.findViewById(R.id.tv_balance_due)));

        // The contractor's gateway is Stripe: take payment opens its screen.
        shadowOf(invoice).clearNextStartedActivities();
        invoice.findViewById(R.id.tv_take_payment).performClick();
        // The payment screen starts only after some work, so the test waits until an intent for
        // result is recorded.
        ContractorSession.waitFor(() -> shadowOf(invoice).peekNextStartedActivityForResult() != null);
        assertEquals(TakePaymentStripe.class.getName(), shadowOf(invoice).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theBillingTabChangesTheCustomersBillingAddressNotTheJobAddress() throws Exception {
        Fragment billing = tab(1);
        billing.getView().findViewById(R.id.tv_edit_address).performClick();
        // The edit screen is opened for a result, which is handed back at the end of the test.
        ShadowActivity.IntentForResult opened = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(AddEditBookingAddressActivity.class.getName(), opened.intent.getComponent().getClassName());
        AddEditBookingAddressActivity address = Robolectric.buildActivity(AddEditBookingAddressActivity.class, opened.intent).setup().get();
        EditText street = address.findViewById(R.id.et_street);
        assertEquals("12 King St", street.getText().toString());
        street.setText("7 Queen St");
        address.findViewById(R.id.tv_save).performClick();
        ContractorSession.waitFor(address::isFinishing);

        JsonObject booking = server.find("bookings", "id", "501");
        // The customer's street changes while the booking's first address keeps the old street.
        assertEquals("7 Queen St", booking.getAsJsonObject("customer").get("street_address").getAsString());
        assertEquals("12 King St", booking.getAsJsonArray("addresses").get(0).getAsJsonObject().get("street_address").getAsString());
        // The result goes back to the tab that opened the screen, which shows the new address.
        shadowOf(details).receiveResult(opened.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // startsWith is used because the shown address may have more text after the street.
        assertTrue(((TextView) billing.getView().findViewById(R.id.tv_booking_address)).getText().toString().startsWith("7 Queen St"));
    }
}
