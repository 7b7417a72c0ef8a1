/*
 * Home screen for a customer signed in by booking number. It reads the customer and the bookings
 * from the intent and builds one text row per booking for InfoItemAdapter. It attaches
 * BookingDetailsDrawerFragment and, as its DrawerListener, carries out the drawer's rows. Most
 * callbacks close the drawer and then start another screen with what is known of the customer.
 * Because the customer may be null, each use falls back to "" or 0.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.Customer;
import au.jallemex.customer.adapter.InfoItemAdapter;
import au.jallemex.customer.fragment.BookingDetailsDrawerFragment;
import au.jallemex.customer.interfaces.DrawerListener;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;
import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * The home of a customer signed in by booking number (extras "customer" and "bookingString", the
 * sign-in reply): the bookings of that reply, one row each with its number and address, and the
 * drawer (BookingDetailsDrawerFragment) whose rows this screen carries out.
 */
public class MenuItemsAsBookingActivity extends CustomerBaseActivity implements DrawerListener {

    /**
     * The drawer is opened by the menu icon and closed by closeDrawer before each row's action.
     */
    DrawerLayout drawer_layout;
    /**
     * Created or restored in onCreate and used in onStart, so onCreate must always set it.
     */
    BookingDetailsDrawerFragment drawerFragment;
    Customer customer;
    /**
     * Starts empty, so a missing or unparseable reply leaves an empty list rather than null.
     */
    ArrayList<Booking> bookings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_menu_items_as_booking);
        drawer_layout = findViewById(R.id.drawer_layout);
        ListView lv_bookings = findViewById(R.id.lv_bookings);
        IconTextView ta_menu = findViewById(R.id.ta_menu);

        // Null when the extra is missing; every later use checks for it.
        customer = (Customer) getIntent().getSerializableExtra("customer");
        try {
            // A parse failure is printed and reported, and bookings stays empty.
            GetAllBookingResponse response = MainApplication.gson.fromJson(getIntent().getStringExtra("bookingString"), GetAllBookingResponse.class);
            // Bookings are replaced only when each level of the reply is present.
            if (response != null && response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null)
                bookings = response.getResultAllBookingObject().getBookings();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // One row per booking: its number, then its first address.
        ArrayList<String> rows = new ArrayList<>();
        for (Booking booking : bookings) {
            // A booking without addresses gets an empty second line.
            String address = "";
            if (booking.getAddresses() != null && !booking.getAddresses().isEmpty()) {
                BookingAddress bookingAddress = booking.getAddresses().get(0);
                // "12 High St", "Carlton" and "3053" give "12 High St, Carlton 3053"; null parts
                // print as "null".
                address = bookingAddress.getStreet_address() + ", " + bookingAddress.getSuburb() + " " + bookingAddress.getPostcode();
            }
            rows.add(booking.getBooking_num() + "\n" + address);
        }
        // Rows keep the order of the reply's bookings.
        lv_bookings.setAdapter(new InfoItemAdapter(this, rows));

        // On first creation, commitNow attaches the fragment at once so onStart can use it. After
        // recreation, the fragment manager has already restored it, so it is looked up instead of
        // added again.
        if (savedInstanceState == null) {
            drawerFragment = new BookingDetailsDrawerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_drawer, drawerFragment).commitNow();
        } else {
            drawerFragment = (BookingDetailsDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fl_drawer);
        }
        ta_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer_layout.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The drawer's view exists from here on; the number shown is the first booking's.
        if (!bookings.isEmpty())
            drawerFragment.setBookingNum(bookings.get(0).getBooking_num());
    }

    private void closeDrawer() {
        // Closing only when open makes the call harmless when the drawer is already shut.
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
            drawer_layout.closeDrawer(GravityCompat.START);
    }

    /**
     * Forgets the customer's session: the stored settings and the token.
     */
    private void clearSession() {
        // Clears the stored settings and the signed-in flag, then blanks the in-memory token used
        // by requests.
        CustomerSharedPreferenceConstant.clearSharedPreferenceCustomerSettings(this);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(this, false, false);
        CustomerUtils.accessToken = "";
    }

    @Override
    public void onLogOutClick() {
        clearSession();
        // The task is cleared, so sign-in is the only screen left after logging out.
        Intent intent = new Intent(this, CustomerLoginNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogOutClickWithoutRestart() {
        // finishAffinity closes this screen and those below it in the task, so the app closes
        // instead of showing sign-in.
        clearSession();
        finishAffinity();
    }

    @Override
    public void onInviteFriendsClick() {
        closeDrawer();
        // As the account home does: the booking's customer shares his own referral code.
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        // An empty name is used when there is no customer.
        intent.putExtra("customer_name", customer != null ? customer.getName() : "");
        startActivity(intent);
    }

    @Override
    public void onFaqClick() {
        closeDrawer();
        // The FAQ screen is given the customer's id, or 0 when there is no customer.
        Intent intent = new Intent(this, FAQActivity.class);
        intent.putExtra("customer_id", customer != null ? customer.getId() : 0);
        startActivity(intent);
    }

    /**
     * Help: an email to the company.
     */
    @Override
    public void onHelpClick() {
        closeDrawer();
        // Read to take the customer id stored at sign-in.
        SharedPreferences preferences = getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, MODE_PRIVATE);
        Intent intent = new Intent(this, CustomerSendEmailActivity.class);
        // The customer's first email fills the form, or "" when there is no customer.
        intent.putExtra("email", customer != null ? customer.getEmail1() : "");
        intent.putExtra("access_token", CustomerUtils.accessToken);
        // The stored id wins; the customer's id is used only when none is stored, and 0 when
        // neither exists.
        intent.putExtra("customer_id", preferences.getInt(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_CUSTOMER_ID, customer != null ? customer.getId() : 0));
        startActivity(intent);
    }

    /**
     * Request code of the image picked as the new avatar.
     */
    private static final int REQUEST_PICK_AVATAR = 301;

    @Override
    public void onUpdateAvatar() {
        closeDrawer();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked image comes back in onActivityResult under REQUEST_PICK_AVATAR.
        startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request, on RESULT_OK and when a Uri came back; cancelling does
        // nothing.
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The content Uri's text is what goes to uploadCustomerAvatar as the image path.
            final String imagePath = data.getData().toString();
            // Uses 0 when there is no customer.
            final int customerId = customer != null ? customer.getId() : 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MsgTypeResponse response = RequestWrapper.uploadCustomerAvatar(imagePath, customerId);
                    // A null or unauthorised reply shows the server-error message; success shows
                    // nothing.
                    if (response == null || !response.isAuthrezed())
                        MsgWrapper.MsgWrongFromServer();
                }
            }).start();
        }
    }

    @Override
    public void onCreateAccountClick() {
        closeDrawer();
        // The drawer is closed first and this screen stays below the new one.
        startActivity(new Intent(this, CreateAccountActivity.class));
    }

    @Override
    public void onMakeBookingClick() {
        // The drawer is closed first, and this screen stays in the back stack.
        closeDrawer();
        // Making a booking starts at the categories (customer sign-in, categories and services).
        startActivity(new Intent(this, AllCategoriesActivity.class));
    }
}
