/*
 * Drives the customer search-or-create screen end to end against a backend that the session helper
 * starts, with a contractor who is signed in and synced. Each test builds a fresh activity, types
 * into its fields and clicks a button. It then checks the list the screen fills, the next activity
 * the screen starts, or the records the backend holds. Picking a found customer opens the booking
 * wizard when a service box is ticked and opens nothing when none is ticked. Creating a customer
 * twice with one email leaves a single server record.
 */
package au.jallemex.app.activity.newbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.utils.CustomerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchOrCreateCustomerActivityTest {
    private BackendServer server;
    private SearchOrCreateCustomerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        ContractorSession.signIn();
        ContractorSession.sync();
        // Clears activities started during sign-in and sync, so getNextStartedActivity in the
        // tests sees only what this screen launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Set before the activity is built, because setup() runs the activity's creation straight
        // away.
        MainApplication.isConnected = true;
        activity = Robolectric.buildActivity(SearchOrCreateCustomerActivity.class).setup().get();
        MainApplication.sLastActivity = activity;
    }

    private ListView customers() {
        ListView list = activity.findViewById(R.id.lv_customers);
        // A ListView creates its child views only once it is laid out. Without this measure and
        // layout pass, getChildAt(0) would return null and the item clicks below would have no row
        // to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        return list;
    }

    @Test
    public void contractorPicksASeededCustomerAndTheWizardStartsForThem() throws Exception {
        ((CheckBox) ((LinearLayout) activity.findViewById(R.id.ll_services)).getChildAt(0)).setChecked(true);
        ((EditText) activity.findViewById(R.id.ed_search)).setText("chris");
        activity.findViewById(R.id.btn_search).performClick();
        // The search result reaches the list after the click, so the adapter stays null until it
        // arrives.
        ContractorSession.waitFor(() -> customers().getAdapter() != null);
        assertEquals(1, customers().getAdapter().getCount());

        customers().performItemClick(customers().getChildAt(0), 0, 0);
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals("au.jallemex.customer.activity.MakeBookingActivity", wizard.getComponent().getClassName());
        // The one matching seeded customer must reach the wizard as id 21. The single ticked
        // service must be the only entry in the shared new-booking list.
        assertEquals(21, wizard.getIntExtra("contractor_customer_id", 0));
        assertEquals(1, CustomerUtils.newBookingServicesList.size());
        assertEquals("chris@example.org", CustomerUtils.newBooking.getEmail1());
    }

    @Test
    public void noWizardWithoutAServiceTicked() throws Exception {
        ((EditText) activity.findViewById(R.id.ed_search)).setText("dana");
        activity.findViewById(R.id.btn_search).performClick();
        ContractorSession.waitFor(() -> customers().getAdapter() != null);
        customers().performItemClick(customers().getChildAt(0), 0, 0);
        // Null means the row click started nothing, because no service box was ticked.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCustomerIsAddedOnceByEmail() throws Exception {
        ((EditText) activity.findViewById(R.id.ed_first_name)).setText("Robin");
        ((EditText) activity.findViewById(R.id.ed_email)).setText("robin@example.org");
        activity.findViewById(R.id.btn_create).performClick();
        ContractorSession.waitFor(() -> customers().getAdapter() != null);
        assertEquals(1, customers().getAdapter().getCount());
        // Creating the customer both fills the on-screen list with the one new entry and adds a
        // server record keyed by the typed email.
        assertEquals("robin@example.org", server.find("customers", "email", "robin@example.org").get("email").getAsString());
        int customers = server.list("customers").size();

        activity.findViewById(R.id.btn_create).performClick();
        ContractorSession.waitFor(() -> false);
        // A second create with the same email must leave the server's customer count where it was.
        assertEquals(customers, server.list("customers").size());
    }
}
