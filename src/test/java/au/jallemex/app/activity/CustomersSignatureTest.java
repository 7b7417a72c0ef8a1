/*
 * These tests drive the customer signature flow from invoice 801 under Robolectric. They sign in
 * and sync through ContractorSession, pick a signer from the invoice menu, draw one stroke on the
 * signature view and press save. Each test then checks what the backend server stored under
 * customer_signatures. A fragment tagged "checkout" appearing on the signature screen is the only
 * sign the save has finished, so each test polls for it before reading the server. The server is
 * started first, and any server data the app should see must be added before signedInOnTheInvoice
 * syncs.
 */
package au.jallemex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomersSignatureTest {

    /**
     * Sends down, move and up events with one shared timestamp and meta state 0, so the view gets
     * a single straight stroke from (x1, y1) to (x2, y2).
     */
    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Signs the contractor in, syncs and opens invoice 801 with storage granted.
     */
    private static InvoicesDetailesActivity signedInOnTheInvoice() throws Exception {
        ContractorSession.signIn();
        ContractorSession.sync();
        // The permissions are granted before buildActivity, so they are already held when the
        // activity is created and set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(InvoicesDetailesActivity.class,
                new Intent().putExtra("invoiceID", 801)).setup().get();
    }

    /**
     * Opens the signature screen the invoice started and draws one stroke on it.
     */
    private static CustomersSignature signed(Intent intent) {
        CustomersSignature screen = Robolectric.buildActivity(CustomersSignature.class, intent).setup().get();
        View signature = screen.findViewById(R.id.signature_view);
        // Gives the view a 600 x 300 frame so that the stroke from (20, 150) to (580, 160) falls
        // inside its bounds.
        signature.layout(0, 0, 600, 300);
        stroke(signature, 20, 150, 580, 160);
        return screen;
    }

    @Test
    public void theSignatureOfAContactPickedOnTheInvoiceIsUploadedWithTheBookingCustomerAndContact() throws Exception {
        BackendServer server = ContractorSession.startServer();
        // Booking 501's customer has a contact, Jo Nguyen (id 3).
        JsonObject contact = new JsonObject();
        contact.addProperty("id", 3);
        contact.addProperty("first_name", "Jo");
        contact.addProperty("last_name", "Nguyen");
        JsonArray contacts = new JsonArray();
        contacts.add(contact);
        // The contact goes onto the server's booking 501 before signedInOnTheInvoice syncs, so the
        // synced customer data carries it.
        server.find("bookings", "id", "501").getAsJsonObject("customer").add("customer_contacts", contacts);

        // The invoice's menu offers the signature; the customer comes first, then the contact.
        InvoicesDetailesActivity invoice = signedInOnTheInvoice();
        shadowOf(invoice).clickMenuItem(R.id.btn_customer_signature);
        ListView signers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's item 0 is the customer and item 1 is the contact, so index 1 must read as
        // the contact's full name.
        assertEquals("Jo Nguyen", signers.getAdapter().getItem(1));
        // The click passes a null view, with position 1 and id 1, which selects the contact row.
        signers.performItemClick(null, 1, 1);
        CustomersSignature screen = signed(shadowOf(invoice).getNextStartedActivity());
        screen.findViewById(R.id.btn_save).performClick();
        // The activity starts the upload on its own, so the test waits for the checkout fragment
        // before it looks at the server.
        ContractorSession.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("checkout") != null);

        assertEquals(1, server.list("customer_signatures").size());
        JsonObject stored = server.list("customer_signatures").get(0).getAsJsonObject();
        assertEquals(501, stored.get("booking_id").getAsInt());
        assertEquals(21, stored.get("customer_id").getAsInt());
        assertEquals(3, stored.get("customer_contact_id").getAsInt());
        // A .png file name and a positive size show that a non-empty image went up with the
        // record.
        assertTrue(stored.get("file_name").getAsString().endsWith(".png"));
        assertTrue(stored.get("size").getAsInt() > 0);
    }

    @Test
    public void savingTwiceQuicklyUploadsTheSignatureOnce() throws Exception {
        BackendServer server = ContractorSession.startServer();

        // With no contacts the invoice's menu opens the customer's signature straight away.
        InvoicesDetailesActivity invoice = signedInOnTheInvoice();
        shadowOf(invoice).clickMenuItem(R.id.btn_customer_signature);
        CustomersSignature screen = signed(shadowOf(invoice).getNextStartedActivity());
        screen.findViewById(R.id.btn_save).performClick();
        // The second click comes straight after the first, before waitFor lets any of the save
        // run, so both presses land on one save in progress. The single stored row checked below
        // shows that the second press added nothing.
        screen.findViewById(R.id.btn_save).performClick();
        ContractorSession.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("checkout") != null);

        assertEquals(1, server.list("customer_signatures").size());
    }
}
