/*
 * Drives the sign-in screens with BackendServer's seeded accounts and follows where each one
 * lands. A contractor goes through HelloActivity to the dashboard, a wrong password stays on the
 * form, an office user reaches the office screen, and a customer account switches into working
 * mode from the customer app. Each step builds the next activity from the intent the previous one
 * started, because Robolectric records started activities but does not launch them.
 */
package au.jallemex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.CustomerLoginNewActivity;
import au.jallemex.customer.activity.CustomerOnboardingActivity;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.office.activity.OfficeUserActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContractorSignInTest {

    @Before
    public void setUp() throws Exception {
        ContractorSession.startServer();
    }

    /**
     * Fills in the contractor sign-in form and waits until either a next screen has been started
     * or the password field shows an error, so it returns on both success and refusal.
     */
    private LoginActivity signIn(String email, String password) throws Exception {
        // The switchFromCustomerToContractor extra opens the sign-in on the contractor path used
        // by the first three tests.
        Intent intent = new Intent().putExtra("switchFromCustomerToContractor", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText(email);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity leaves the intent in place, so callers can still take it with
        // getNextStartedActivity.
        ContractorSession.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ((TextInputLayout) login.findViewById(R.id.tin_password)).getError() != null);
        return login;
    }

    @Test
    public void contractorSignsInAndReachesTheDashboardWithTheDay() throws Exception {
        LoginActivity login = signIn("sam@jallemex.example", "sam-secret");
        Intent hello = shadowOf(login).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), hello.getComponent().getClassName());
        // The access token from the server's login reply is kept on the login user held by
        // MainApplication.
        assertEquals("tok-contractor-7", MainApplication.getLoginUser().getAccess_token());

        HelloActivity helloActivity = Robolectric.buildActivity(HelloActivity.class, hello).setup().get();
        ContractorSession.waitFor(helloActivity::isFinishing);
        Intent dashboardIntent = shadowOf(helloActivity).getNextStartedActivity();
        assertEquals(ContractorDashBoardNew.class.getName(), dashboardIntent.getComponent().getClassName());
        // HelloActivity starts the booking download as a service, which Robolectric only records;
        // calling handleIntent runs the download synchronously so the dashboard has data. This is
        // the same step as ContractorSession.sync, but here the dashboard intent is kept.
        Intent download = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(au.jallemex.app.service.GetDataByCount.class, download).create().handleIntent();

        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class, dashboardIntent).setup().get();
        // Dashboard ids come from au.jallemex.app.R, while the sign-in ids come from the imported
        // com.rsvp.app.R.
        RecyclerView list = dashboard.findViewById(au.jallemex.app.R.id.rv_bookings);
        // Laid out tall, as in the day tests, so that the row at position 1 has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        assertEquals("Chris Nguyen", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(au.jallemex.app.R.id.row_bottom_bar_booking_list_tvregularBookingNum)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() throws Exception {
        LoginActivity login = signIn("sam@jallemex.example", "wrong");
        assertEquals("The email or password is incorrect.",
                ((TextInputLayout) login.findViewById(R.id.tin_password)).getError().toString());
        // A null here means no screen was opened after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void officeUserReachesTheOfficeScreen() throws Exception {
        LoginActivity login = signIn("olivia@jallemex.example", "olivia-secret");
        // The same form routes by account, and this account goes to the office screen instead of
        // HelloActivity.
        assertEquals(OfficeUserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldworkerCustomerSwitchesToWorkingModeFromTheLauncher() throws Exception {
        // Granted up front, as StartApp also does before the same onboarding pages.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CustomerOnboardingActivity onboarding = Robolectric.buildActivity(CustomerOnboardingActivity.class).setup().get();
        // Three clicks on Next and then one on Finish take the walk out of the onboarding.
        for (int page = 1; page < 4; page++)
            onboarding.findViewById(R.id.tv_Next).performClick();
        onboarding.findViewById(R.id.tv_FINISH).performClick();
        CustomerLoginNewActivity start = Robolectric.buildActivity(CustomerLoginNewActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.btn_login_account).performClick();
        // The customer sign-in is opened without the switch extra, so the contractor's credentials
        // sign in as a customer here.
        LoginActivity customerLogin = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((EditText) customerLogin.findViewById(R.id.ed_email)).setText("sam@jallemex.example");
        ((EditText) customerLogin.findViewById(R.id.ed_password)).setText("sam-secret");
        customerLogin.findViewById(R.id.btn_login).performClick();
        // The customer's home screen is the activity started once the login reply has been
        // handled.
        ContractorSession.waitFor(() -> shadowOf(customerLogin).peekNextStartedActivity() != null);
        MenuItemsActivity home = Robolectric.buildActivity(MenuItemsActivity.class, shadowOf(customerLogin).getNextStartedActivity()).setup().get();

        // The drawer's switch to working mode opens the contractor's sign-in with the fields filled.
        home.findViewById(R.id.rl_switch_account).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("sam@jallemex.example", ((EditText) login.findViewById(R.id.ed_email)).getText().toString());
        assertEquals("sam-secret", ((EditText) login.findViewById(R.id.ed_password)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        ContractorSession.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // From here the path matches the contractor's: HelloActivity, then the dashboard once
        // HelloActivity finishes.
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ContractorSession.waitFor(hello::isFinishing);
        Intent dashboard = shadowOf(hello).getNextStartedActivity();
        assertEquals(ContractorDashBoardNew.class.getName(), dashboard.getComponent().getClassName());
        // Setting up the dashboard with no assertion checks only that it creates and resumes
        // without throwing.
        Robolectric.buildActivity(ContractorDashBoardNew.class, dashboard).setup();
    }
}
