/*
 * Exercises the signed-in customer's home and the screens it opens, all against the in-process
 * backend: booking tabs and search, chats, the drawer, payments, paged notifications, profile and
 * address edits, avatar upload and referral codes. setUp signs in through LoginActivity and builds
 * the home from the intent that sign-in recorded, so every test starts as customer 21. Helpers
 * read views directly from activities and adapters. Effects on the server are checked by reading
 * the backend's stored records through customer() and server.files. Screens that return results
 * are chained by hand: the child's result intent is fed to the parent with receiveResult.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.Wait;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.gson.JsonObject;
import com.rsvp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuItemsActivityTest {
    /**
     * Rebuilt in every setUp from the intent the sign-in produced.
     */
    private MenuItemsActivity home;
    /**
     * Kept so tests can read stored records and uploaded files on the server side.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        CustomerUtils.accessToken = "";
        // Chris signs in by account and reaches the home.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText("chris@example.org");
        ((EditText) login.findViewById(R.id.ed_password)).setText("chris-secret");
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Building the home from the sign-in intent gives it the same extras a real launch would
        // carry.
        home = Robolectric.buildActivity(MenuItemsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        // The customer's session is a static: later tests start signed out.
        CustomerUtils.accessToken = "";
    }

    /**
     * Selecting a page does not create that page's fragment view at once. The helper polls until
     * the fragment at the given position exists, has a view, and its bookings list has an adapter,
     * then returns that adapter. Positions 0, 1 and 2 are the upcoming, in-progress and past tabs.
     */
    private ListAdapter tab(int position) {
        home.myBookingFragment.viewPager.setCurrentItem(position);
        Wait.until(() -> {
            Fragment tab = home.myBookingFragment.tabPagerFragmentMyBookingAdapter.getFragment(position);
            return tab != null && tab.getView() != null && ((ListView) tab.getView().findViewById(R.id.lv_bookings)).getAdapter() != null;
        });
        return ((ListView) home.myBookingFragment.tabPagerFragmentMyBookingAdapter.getFragment(position).getView().findViewById(R.id.lv_bookings)).getAdapter();
    }

    @Test
    public void theCustomersBookingsAreInTheirTabsAndASearchNarrowsThem() {
        ListAdapter upcoming = tab(0);
        // The upcoming tab holds two bookings, each shown as "number - status".
        assertEquals(2, upcoming.getCount());
        assertEquals("B-1001 - Confirmed", upcoming.getItem(0));
        assertEquals("B-1005 - Pending", upcoming.getItem(1));

        // A search by service name keeps the bookings with that service.
        home.findViewById(R.id.rl_search).performClick();
        // The floating search view wraps its input, so findEditText searches its children for the
        // first EditText.
        EditText query = findEditText(home.findViewById(R.id.floating_search_view));
        query.setText("oven");
        // Sending the search IME action triggers the query as if the keyboard's search key were
        // pressed. No wait follows, so the filter applies at once to the list already loaded.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The adapter is read again rather than reusing upcoming, because the search may have
        // installed a new one.
        ListAdapter found = ((ListView) home.myBookingFragment.tabPagerFragmentMyBookingAdapter.getFragment(0).getView().findViewById(R.id.lv_bookings)).getAdapter();
        assertEquals(1, found.getCount());
        assertEquals("B-1001 - Confirmed", found.getItem(0));

        ListAdapter inProgress = tab(1);
        assertEquals(1, inProgress.getCount());
        assertEquals("B-1004 - In Progress", inProgress.getItem(0));
        ListAdapter past = tab(2);
        assertEquals(1, past.getCount());
        assertEquals("B-1003 - Completed", past.getItem(0));
    }

    @Test
    public void theChatsListTheCustomersConversationsWithTheirLastMessages() {
        home.findViewById(R.id.rl_chat).performClick();
        // The chats list exists only after the click and fills after a load, so the poll checks
        // both that the view is there and that it has rows.
        Wait.until(() -> home.findViewById(R.id.rv_list_of_bookings_chats) != null
                && ((RecyclerView) home.findViewById(R.id.rv_list_of_bookings_chats)).getAdapter().getItemCount() > 0);
        RecyclerView chats = home.findViewById(R.id.rv_list_of_bookings_chats);

        assertEquals(2, chats.getAdapter().getItemCount());
        // Each row joins the booking number and the last message, separated by a newline; see
        // row().
        assertEquals("B-1001\nChris Nguyen: Great, the key is under the mat.", row(chats, 0));
        assertEquals("B-1003\nSam Carter: All windows are done.", row(chats, 1));
    }

    @Test
    public void theDrawerShowsTheSignedInCustomer() {
        // The drawer name is set only once the customer has loaded.
        Wait.until(() -> text(home, R.id.tv_username).equals("Chris Nguyen"));
        assertEquals(21, home.customer.getId());
    }

    @Test
    public void paymentsListTheCustomersPaymentsAndARowOpensIt() {
        home.findViewById(R.id.rl_payment).performClick();
        // Waits until exactly two payment rows are shown before reading them.
        Wait.until(() -> home.findViewById(R.id.lv_payments) != null && ((ListView) home.findViewById(R.id.lv_payments)).getCount() == 2);
        ListView payments = home.findViewById(R.id.lv_payments);
        assertEquals("B-1003 - #INV-1003 - $50.00", payments.getItemAtPosition(0));
        assertEquals("B-1003 - #INV-1003 - $20.00", payments.getItemAtPosition(1));

        // A null view with position 0 is enough to fire the list's item-click listener on the
        // first row.
        payments.performItemClick(null, 0, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The payment passed to the details screen is the one behind row 0: invoice 9003 on
        // booking 503, paid amount 50.
        CustomerPayment payment = (CustomerPayment) details.getSerializableExtra("payment");
        assertEquals(9003, payment.getInvoice_id());
        assertEquals(503, payment.getBooking_id());
        assertEquals(50, payment.getPaid_amount(), 0.001);
    }

    @Test
    public void notificationsComeAPageAtATimeAsTheListReachesItsEnd() {
        home.findViewById(R.id.rl_notification).performClick();
        Wait.until(() -> home.findViewById(R.id.lv_notifications) != null && ((ListView) home.findViewById(R.id.lv_notifications)).getCount() == 2);
        ListView notifications = home.findViewById(R.id.lv_notifications);
        assertEquals("Booking confirmed\nBooking B-1001 is confirmed.", notifications.getItemAtPosition(0));

        // Shown whole, the list asks for the next page.
        notifications.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notifications.layout(0, 0, 1080, 1920);
        Wait.until(() -> notifications.getCount() == 3);
        assertEquals("Job done\nBooking B-1003 is completed.", notifications.getItemAtPosition(2));
    }

    @Test
    public void theProfileRefusesAnEmptyNameAndSavesTheDetailsBackToTheDrawer() {
        CustomerProfileActivity profile = openProfile();
        EditText firstName = profile.findViewById(R.id.ed_first_name);
        firstName.setText("");
        profile.findViewById(R.id.tv_save).performClick();
        // An empty first name is refused on the field itself, and the stored record still holds
        // the old first name, so nothing was sent.
        assertNotNull(firstName.getError());
        assertEquals("Chris", customer().get("first_name1").getAsString());

        firstName.setText("Christopher");
        ((EditText) profile.findViewById(R.id.ed_phone1)).setText("02 9000 1234");
        profile.findViewById(R.id.tv_save).performClick();
        // The profile finishes only after its save has gone through.
        Wait.until(profile::isFinishing);
        assertEquals("Christopher Nguyen", customer().get("display_name").getAsString());
        assertEquals("02 9000 1234", customer().get("phone1").getAsString());
        // After a details save the profile returns result code 33; the address path below returns
        // 44.
        assertEquals(33, shadowOf(profile).getResultCode());

        // The home started the profile for a result. Feeding that request and the profile's result
        // intent back to the home is what makes it update the drawer and its customer.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 33, shadowOf(profile).getResultIntent());
        assertEquals("Christopher Nguyen", text(home, R.id.tv_username));
        assertEquals("02 9000 1234", home.customer.getPhone1());
    }

    @Test
    public void theProfilesPhotoAndAddressReachTheStandInAndTheAddressTheHome() throws Exception {
        CustomerProfileActivity profile = openProfile();
        profile.findViewById(R.id.iv_avatar).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Answering the picker request with a JPEG's file URI makes the profile start the upload
        // service.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), upload.getComponent().getClassName());
        // Robolectric records started services but does not run them. The recorded intent is given
        // to a built IntentService, and handleIntent runs the upload synchronously.
        Robolectric.buildIntentService(UploadImageService.class, upload).create().handleIntent();
        // The server stores the upload under a path keyed by customer id 21.
        assertTrue(server.files.get("uploads/avatars/customer_21.jpg").length > 0);
        // The avatar preference is written after the upload, so the test polls the preference file
        // until it names the uploaded file.
        Wait.until(() -> home.getSharedPreferences("CUSTOMER_SETTING", 0).getString("avatar", "").endsWith("customer_21.jpg"));

        profile.findViewById(R.id.tv_edit_address).performClick();
        Intent addressIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        CustomerPersonalBusinessProfileActivity address = Robolectric.buildActivity(CustomerPersonalBusinessProfileActivity.class, addressIntent).setup().get();
        EditText street = address.findViewById(R.id.ed_street_address);
        // Waits for the form to load the stored street first. Otherwise that load could overwrite
        // the new value typed on the next line.
        Wait.until(() -> street.getText().toString().equals("King St"));
        street.setText("Queen St");
        address.findViewById(R.id.tv_save).performClick();
        Wait.until(address::isFinishing);
        assertEquals("Queen St", customer().get("street_address").getAsString());
        // The save changes only the street; the stored city id stays 11.
        assertEquals(11, customer().get("city_id").getAsInt());

        // The address screen's result reaches the profile, which passes code 44 on as its own
        // result; the home then applies it and shows Queen St in Sydney.
        shadowOf(profile).receiveResult(addressIntent, 44, shadowOf(address).getResultIntent());
        assertEquals(44, shadowOf(profile).getResultCode());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 44, shadowOf(profile).getResultIntent());
        assertEquals("Queen St", home.customer.getStreet_address());
        assertEquals("Sydney", home.customer.getCity());
    }

    @Test
    public void inviteFriendsSharesTheCustomersOwnCodeWhichAnotherCustomersInvoiceAccepts() {
        // The invite screen needs the customer loaded on the home before it is opened.
        Wait.until(() -> home.customer != null);
        home.findViewById(R.id.rl_invite_friends).performClick();
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Wait.until(() -> text(invite, R.id.tv_invite_text).contains("CHRIS021"));
        assertEquals("Chris Nguyen invites you to book with Jallemex Services: enter the promo code CHRIS021 on your first invoice.", text(invite, R.id.tv_invite_text));
        invite.findViewById(R.id.tv_share).performClick();
        // Share starts a chooser; the share intent itself is wrapped inside it under EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(invite, R.id.tv_invite_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // Dana's own code, kept, takes the first-time offer off Chris's invoice in its promo field.
        String dana = RequestWrapper.getReferralCodeForCustomer(22, "tok-customer-22").getReferral_code();
        assertEquals("DANA0022", dana);
        assertEquals(dana, RequestWrapper.getReferralCodeForCustomer(22, "tok-customer-22").getReferral_code());
        // Booking 503 is opened directly by id to reach its invoice dialog.
        Intent booking = new Intent(home, TodayBookingDetailsActivity.class).putExtra("booking_id", 503);
        TodayBookingDetailsActivity details = Robolectric.buildActivity(TodayBookingDetailsActivity.class, booking).setup().get();
        Wait.until(() -> details.booking != null);
        details.findViewById(R.id.tv_view_invoice).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ed_promo_code) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_promo_code)).setText(dana);
        // The balance due is recomputed as the code is typed, with no apply step, so the poll
        // waits for the new total.
        Wait.until(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_balance_due)).getText().toString().equals("$35.00"));
    }

    /**
     * The drawer's profile row, once the home has its customer.
     */
    private CustomerProfileActivity openProfile() {
        Wait.until(() -> home.customer != null);
        home.findViewById(R.id.rl_profile).performClick();
        // peek leaves the request queued, so a test can later take it with
        // getNextStartedActivityForResult and answer it.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(CustomerProfileActivity.class.getName(), intent.getComponent().getClassName());
        CustomerProfileActivity profile = Robolectric.buildActivity(CustomerProfileActivity.class, intent).setup().get();
        // The form fills asynchronously, so it is polled until the stored first name appears
        // before the email is checked.
        Wait.until(() -> text(profile, R.id.ed_first_name).equals("Chris"));
        assertEquals("chris@example.org", text(profile, R.id.ed_email1));
        return profile;
    }

    private JsonObject customer() {
        // Reads the backend's stored record for customer 21. The id is matched as a string.
        return server.find("customers", "customer_id", "21");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A small picture on the device, as the picker returns it.
     */
    private static Uri photo() throws Exception {
        // Writes a 40 by 30 JPEG at quality 90 into the app's files directory and returns its file
        // URI, which is the kind of answer a picker gives.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2D758B);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        // The RecyclerView may not have laid out any rows under Robolectric, so the helper creates
        // a holder of view type 0 and binds the requested position itself.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_booking_num)).getText() + "\n"
                + ((TextView) holder.itemView.findViewById(R.id.tv_last_msg)).getText();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
