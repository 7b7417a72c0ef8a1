package au.jallemex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.office.activity.OfficeUserActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractorSignInTest {

    @Before
    public void setUp() throws Exception {
        ContractorSession.startServer();
    }

    private LoginActivity signIn(String email, String password) throws Exception {
        Intent intent = new Intent().putExtra("switchFromCustomerToContractor", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText(email);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        ContractorSession.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ((TextInputLayout) login.findViewById(R.id.tin_password)).getError() != null);
        return login;
    }

    @Test
    public void contractorSignsInAndReachesTheDashboardWithTheDay() throws Exception {
        LoginActivity login = signIn("sam@jallemex.example", "sam-secret");
        Intent hello = shadowOf(login).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), hello.getComponent().getClassName());
        assertEquals("tok-contractor-7", MainApplication.getLoginUser().getAccess_token());

        HelloActivity helloActivity = Robolectric.buildActivity(HelloActivity.class, hello).setup().get();
        ContractorSession.waitFor(helloActivity::isFinishing);
        Intent dashboardIntent = shadowOf(helloActivity).getNextStartedActivity();
        assertEquals(ContractorDashBoardNew.class.getName(), dashboardIntent.getComponent().getClassName());
        Intent download = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(au.jallemex.app.service.GetDataByCount.class, download).create().handleIntent();

        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class, dashboardIntent).setup().get();
        RecyclerView list = dashboard.findViewById(au.jallemex.app.R.id.rv_bookings);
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
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void officeUserReachesTheOfficeScreen() throws Exception {
        LoginActivity login = signIn("olivia@jallemex.example", "olivia-secret");
        assertEquals(OfficeUserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
