/*
 * Drives the customer sign-in screens under Robolectric against an in-process backend, checking
 * which screen each path opens and what session state it leaves behind. Every test first resets
 * the backend and empties the static access token, so no sign-in carries over between tests. A
 * click only records the intent it would start, so each test builds the next screen by hand from
 * that recorded intent. Sign-in answers arrive asynchronously, so assertions come after a
 * Wait.until poll on a visible outcome. The JVM default time zone is captured per instance and
 * restored after each test.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import au.jallemex.app.db.table.Customer;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.Wait;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.rsvp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CustomerSignInTest {
    /**
     * Captured when the test instance is built so tearDown can restore it; TimeZone.setDefault is
     * JVM-wide, and a change made during one test would otherwise reach every later test.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // The backend is shared across tests, so it is reset here and each test starts from the
        // same server data.
        BackendServer.start().reset();
        // The access token is a static field that outlives the activities. Emptying it means a
        // token seen later can only have come from this test's own sign-in.
        CustomerUtils.accessToken = "";
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void accountSignInOpensTheCustomersHome() {
        // setup() runs the activity through create, start and resume, so its buttons are wired
        // before they are clicked.
        CustomerLoginNewActivity start = Robolectric.buildActivity(CustomerLoginNewActivity.class).setup().get();
        start.findViewById(R.id.btn_login_account).performClick();
        // Robolectric does not launch the started activity; the shadow only records the intent,
        // which is consumed here and checked for its target class.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the recorded intent so it gets whatever extras the
        // chooser put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText("chris@example.org");
        ((EditText) login.findViewById(R.id.ed_password)).setText("chris-secret");
        login.findViewById(R.id.btn_login).performClick();

        // peek leaves the intent queued, so the get on the next line still finds it once the
        // asynchronous sign-in has finished.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("au.jallemex.customer.activity.MenuItemsActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The static token must now hold the value the backend issued for customer 21.
        assertEquals("tok-customer-21", CustomerUtils.accessToken);
        // The flag marks this session as an account sign-in, unlike the booking-number path tested
        // below.
        assertTrue(CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(login));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // Built with no intent, as if the login screen were opened directly rather than from the
        // chooser.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText("chris@example.org");
        ((EditText) login.findViewById(R.id.ed_password)).setText("guess");
        login.findViewById(R.id.btn_login).performClick();

        TextInputLayout password = login.findViewById(R.id.tin_password);
        // The refusal comes back asynchronously and is shown on the password field's layout, so
        // the poll waits for that error to appear.
        Wait.until(() -> password.getError() != null);
        assertEquals("The email or password is incorrect.", password.getError().toString());
        // A null next intent proves the refusal did not navigate anywhere.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /**
     * Chris signs in with his phone and booking B-1001; gives the screen opened next.
     */
    private static Intent signInWithBookingNumber(LoginWithBookingNumber login) {
        ((EditText) login.findViewById(R.id.ed_phone_num)).setText("0400 111 222");
        ((EditText) login.findViewById(R.id.ed_booking_num)).setText("B-1001");
        login.findViewById(R.id.btn_login).performClick();
        // Waits without consuming, so the return statement below still receives the intent.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void bookingNumberSignInOpensTheBookingsHome() {
        CustomerLoginNewActivity start = Robolectric.buildActivity(CustomerLoginNewActivity.class).setup().get();
        // The booking-number button on the chooser leads to LoginWithBookingNumber rather than
        // LoginActivity.
        start.findViewById(R.id.btn_login_booking_number).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        Intent home = signInWithBookingNumber(Robolectric.buildActivity(LoginWithBookingNumber.class, next).setup().get());
        assertEquals(MenuItemsAsBookingActivity.class.getName(), home.getComponent().getClassName());
        // The home receives the signed-in customer as a serialized extra, which must be customer
        // 21.
        assertEquals(21, ((Customer) home.getSerializableExtra("customer")).getId());
        // The booking summary string passed to the home includes the booking number that was
        // typed.
        assertTrue(home.getStringExtra("bookingString").contains("B-1001"));
        assertEquals("tok-customer-21", CustomerUtils.accessToken);
        // Building the home from the same intent checks that it can start from these extras
        // without throwing.
        Robolectric.buildActivity(MenuItemsAsBookingActivity.class, home).setup();
    }

    @Test
    public void bookingNumberHomesInviteSharesTheCustomersOwnCode() {
        // Here the booking-number screen is opened directly, skipping the chooser.
        Intent signedIn = signInWithBookingNumber(Robolectric.buildActivity(LoginWithBookingNumber.class).setup().get());
        MenuItemsAsBookingActivity home = Robolectric.buildActivity(MenuItemsAsBookingActivity.class, signedIn).setup().get();

        home.findViewById(R.id.rl_invite_friends).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), next.getComponent().getClassName());
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, next).setup().get();
        TextView text = invite.findViewById(R.id.tv_invite_text);
        // The invite text is filled only after the customer's code is fetched, so the poll waits
        // for the code to appear.
        Wait.until(() -> text.getText().toString().contains("CHRIS021"));
        assertEquals("Chris Nguyen invites you to book with Jallemex Services: enter the promo code CHRIS021 on your first invoice.", text.getText().toString());
    }

    @Test
    public void wrongBookingNumberShowsTheMessage() {
        LoginWithBookingNumber login = Robolectric.buildActivity(LoginWithBookingNumber.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_phone_num)).setText("chris@example.org");
        ((EditText) login.findViewById(R.id.ed_booking_num)).setText("B-1002");
        login.findViewById(R.id.btn_login).performClick();

        TextInputLayout bookingNumber = login.findViewById(R.id.tin_booking_number);
        Wait.until(() -> bookingNumber.getError() != null);
        // Unlike the account path, the error text here comes from the app's own string resource
        // rather than from the server's message.
        assertEquals(login.getString(R.string.log_in_details_dont_match), bookingNumber.getError().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
