/*
 * Exercises RequestWrapper's static calls against a local BackendServer: contractor and customer
 * sign-in, profile and customer details lookups, the empty-reply path, the error reports sent when
 * an endpoint answers with HTML, and a photo upload. setUp starts and resets the server before
 * each test. Each test swaps single endpoints with server.route, so the other endpoints keep their
 * handlers. The error-page tests read the report back from the server's error_reports list and
 * check that it leaves out the password that was sent.
 */
package au.jallemex.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.customer.CustomerDetailsResponse;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.activity.CustomerOnboardingActivity;

import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class RequestWrapperTest {
    /**
     * Shared by each test; reset in setUp so routes and stored lists from one test don't carry
     * into the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
    }

    @Test
    public void contractorSignsInAndGetsProfile() {
        LoginResponse login = RequestWrapper.getLogin("sam@jallemex.example", "sam-secret", "uuid", 1, "contractor");
        assertEquals(Utils.MessageType.success, login.getType());
        assertEquals("tok-contractor-7", login.getUser().getAccess_token());

        // The signed-in user is stored before asking for the profile, since getProfileData is
        // given no token or id of its own.
        MainApplication.setLoginUser(login.getUser());
        ProfileResponse profile = RequestWrapper.getProfileData();
        assertTrue(profile.getAuthrezed());
        assertEquals("Sam Carter", profile.getUserProfileObject().getUsername());
        assertEquals("Ten years of domestic and office cleaning.", profile.getContractorInfo().getAdditional_info());
    }

    @Test
    public void wrongPasswordGetsTheServersMessage() {
        LoginResponse login = RequestWrapper.getLogin("sam@jallemex.example", "nope", "uuid", 1, "contractor");
        assertEquals(Utils.MessageType.error, login.getType());
        assertEquals("The email or password is incorrect.", login.getMsg());
        assertNull(login.getUser());
    }

    @Test
    public void customerSignsInAndGetsDetails() {
        String reply = RequestWrapper.loginCustomer(new FormBody.Builder()
                .add("email", "chris@example.org").add("password", "chris-secret"));
        // loginCustomer returns the raw reply text, so it is parsed here with the app's shared
        // Gson instance.
        CustomerLoginResponse login = MainApplication.gson.fromJson(reply, CustomerLoginResponse.class);
        assertTrue(login.getAuthrezed());
        CustomerLoginResponse.loginResultObject result = login.getResultObject();
        assertEquals("AUD", result.getCurrency().getCurrency_acronym());

        // The token and the customer id both come from the login result, and the id is passed as
        // text.
        CustomerDetailsResponse details = RequestWrapper.getCustomerDetails(result.getAccess_token(), "" + result.getCustomer_id(), "customer");
        assertTrue(details.getAuthrezed());
        assertEquals("chris@example.org", details.getCustomerObject().getEmail1());
    }

    @Test
    public void wrongTokenIsNotAuthorised() {
        // An unknown token with an existing customer id must give a reply whose authorisation flag
        // is false, not an exception.
        CustomerDetailsResponse details = RequestWrapper.getCustomerDetails("stolen", "21", "customer");
        assertFalse(details.getAuthrezed());
    }

    @Test
    public void emptyReplyTakesServerDownPath() {
        CustomerOnboardingActivity activity = Robolectric.buildActivity(CustomerOnboardingActivity.class).setup().get();
        // The empty-reply path shows its dialog on an activity, so a real one is built and made
        // sLastActivity first.
        MainApplication.sLastActivity = activity;
        // Routing login to a handler that returns null gives the empty reply this test is about.
        server.route("login", req -> null);

        assertNull(RequestWrapper.getLogin("sam@jallemex.example", "sam-secret", "uuid", 1, "contractor"));
        // Runs pending main-looper work so that a dialog posted there is showing before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.server_error_title), ((TextView) dialog.findViewById(R.id.Title)).getText().toString());
    }

    /**
     * The endpoint answers with an error page; the report the app then sends.
     */
    private String reportOfErrorPage(String endpoint, Runnable call) throws Exception {
        server.route(endpoint, req -> new JsonPrimitive("<html>Bad gateway</html>"));
        call.run();
        // The report arrives after the call returns, so the helper polls until error_reports
        // exists before reading it.
        ContractorSession.waitFor(() -> server.state.has("error_reports"));
        // Only the first report is read, because each test routes just one endpoint to the error
        // page.
        String report = server.list("error_reports").get(0).getAsJsonObject().get("body").getAsString();
        assertTrue(report.contains("Bad gateway"));
        return report;
    }

    @Test
    public void loginErrorPageIsReportedWithoutThePassword() throws Exception {
        // Each of these tests passes the password that must be absent from the report of the
        // endpoint it breaks.
        assertFalse(reportOfErrorPage("login", () -> RequestWrapper.getLogin("sam@jallemex.example", "sam-secret", "uuid", 1, "contractor")).contains("sam-secret"));
    }

    @Test
    public void rolesErrorPageIsReportedWithoutThePassword() throws Exception {
        assertFalse(reportOfErrorPage("multiple-roles-in-same-company", () -> RequestWrapper.multipleRolesInSameCompany("sam@jallemex.example", "sam-secret", "uuid", 1)).contains("sam-secret"));
    }

    @Test
    public void rolesWithCustomerErrorPageIsReportedWithoutThePassword() throws Exception {
        assertFalse(reportOfErrorPage("multiple-roles-in-same-company-with-customer", () -> RequestWrapper.multipleRolesInSameCompanyWithCustomer("sam@jallemex.example", "sam-secret", "uuid", 1)).contains("sam-secret"));
    }

    @Test
    public void multiCompanyCheckErrorPageIsReportedWithoutThePassword() throws Exception {
        assertFalse(reportOfErrorPage("check-user-in-multi-companies", () -> RequestWrapper.getCheckUserInMultiCompanies("sam@jallemex.example", "sam-secret", "uuid")).contains("sam-secret"));
    }

    @Test
    public void customerLoginErrorPageIsReportedWithoutThePassword() throws Exception {
        assertFalse(reportOfErrorPage("login-customer", () -> RequestWrapper.loginCustomer(new FormBody.Builder().add("email", "chris@example.org").add("password", "chris-secret"))).contains("chris-secret"));
    }

    @Test
    public void customerSignUpErrorPageIsReportedWithoutThePassword() throws Exception {
        assertFalse(reportOfErrorPage("sign-up-customer", () -> RequestWrapper.signUpCustomer(new FormBody.Builder().add("email", "new@example.org").add("password", "new-secret"))).contains("new-secret"));
    }

    @Test
    public void customerPhotosGoUpWithTheirCount() throws Exception {
        // Keeps the default image-upload handler, so the wrapper below can record the count field
        // and still give the normal reply.
        BackendServer.Handler upload = server.handler("image-upload");
        // A one-element array, so the lambda can write the count it sees.
        String[] count = new String[1];
        server.route("image-upload", req -> {
            count[0] = req.get("count");
            return upload.handle(req);
        });
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kitchen.jpg");
        // Three bytes are enough: only the upload and its count are checked, not the image
        // content.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // One photo URI goes in the list, so the count sent with the upload must be 1.
        assertTrue(RequestWrapper.customerUploadPhotoNew("501", "101", "1", "", Collections.singletonList(Uri.fromFile(photo).toString()), "tok-customer-21", 21, 1));
        assertEquals("1", count[0]);
    }
}
