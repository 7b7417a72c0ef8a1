/*
 * Walks a guest through the customer screens against BackendServer: categories, a category's
 * services, search, choosing services, the address bar, sign-up from the drawer, the page for a
 * company that serves no area, and the booking wizard's pages. guestCategories enters as a guest
 * and openCleaning continues from there into Cleaning, so each test starts from screens a guest
 * would reach. setUp resets the backend and the static booking in CustomerUtils, which choosing
 * services and signing up both write to. Row text is read after a forced 1080 by 1920 layout,
 * because under Robolectric RecyclerView rows exist only after one.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.app.MainApplication;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.Wait;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;
import au.jallemex.customer.fragment.CustomerPaymentMethodsFragment;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.utils.CustomerUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerServicesTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        // Clears the shared pending booking so services chosen in one test do not show up in
        // another.
        CustomerUtils.resetBooking();
    }

    /**
     * From the sign-in screen on as a guest, to the categories.
     */
    private AllCategoriesActivity guestCategories() {
        CustomerLoginNewActivity start = Robolectric.buildActivity(CustomerLoginNewActivity.class).setup().get();
        start.findViewById(R.id.btn_continue_as_guest).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(AllCategoriesActivity.class, next).setup().get();
    }

    /**
     * From the sign-in screen as a guest to the categories, then to Cleaning's services.
     */
    private ActivityController<AllServicesActivity> openCleaning() {
        AllCategoriesActivity categories = guestCategories();
        RecyclerView list = categories.findViewById(R.id.rv_category_list);
        Wait.until(() -> list.getChildCount() == 3);
        assertEquals(List.of("All services", "Cleaning", "Gardening"), texts(list, R.id.tv_category_name));

        list.getChildAt(1).performClick();
        Intent services = shadowOf(categories).getNextStartedActivity();
        assertEquals(AllServicesActivity.class.getName(), services.getComponent().getClassName());
        // The controller is returned rather than the activity, so a caller can drive its
        // lifecycle, as the test choosing two services does.
        return Robolectric.buildActivity(AllServicesActivity.class, services).setup();
    }

    private static RecyclerView shownList(AllServicesActivity activity) {
        // Waits until the list exists, is shown and has rows, since services load after the screen
        // is built.
        Wait.until(() -> activity.findViewById(R.id.lvServices) != null && activity.findViewById(R.id.lvServices).isShown()
                && ((RecyclerView) activity.findViewById(R.id.lvServices)).getChildCount() > 0);
        return activity.findViewById(R.id.lvServices);
    }

    private static List<String> texts(RecyclerView list, int id) {
        // Only rows that fit in the 1920 pixel height are laid out, so a longer list would be cut
        // short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * The drawer's "Our field workers", as the guest opens it.
     */
    private static ListView fieldworkers(Activity drawer) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btn_fieldworkers).performClick();
        // The started intent is the field workers screen, which is built so its list can be read.
        return Robolectric.buildActivity(FieldworkersListActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get().findViewById(R.id.lv_fieldworkers);
    }

    @Test
    public void guestSeesTheCompanysFieldworkersFromBothDrawers() {
        // MainApplication.isConnected is static; the finally block turns it back on even if
        // opening the screen fails, so later calls and tests see a connection.
        MainApplication.isConnected = false;
        ListView offline;
        try {
            offline = fieldworkers(guestCategories());
        } finally {
            MainApplication.isConnected = true;
        }
        FragmentManager fragments = ((FieldworkersListActivity) offline.getContext()).getSupportFragmentManager();
        Wait.until(() -> fragments.findFragmentByTag("MsgWrapper") != null);
        // Offline, the screen shows the no_internet_message through its MsgWrapper fragment and
        // never sets an adapter.
        assertEquals(offline.getContext().getString(R.string.no_internet_message), fragments.findFragmentByTag("MsgWrapper").getArguments().getString("message"));
        assertNull(offline.getAdapter());

        // Both the categories drawer and the services drawer must show the same single field
        // worker.
        for (Activity drawer : new Activity[]{guestCategories(), openCleaning().get()}) {
            ListView list = fieldworkers(drawer);
            Wait.until(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Sam Carter", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
    }

    @Test
    public void guestSeesACategorysServicesWithPrices() {
        AllServicesActivity activity = openCleaning().get();
        RecyclerView list = shownList(activity);
        assertEquals(List.of("Regular clean", "Oven clean", "Window clean"), texts(list, R.id.tv_service_name));
        assertEquals(List.of("$120.00", "$80.00", "$95.00"), texts(list, R.id.tv_service_price));
    }

    @Test
    public void searchingNarrowsTheList() {
        AllServicesActivity activity = openCleaning().get();
        RecyclerView list = shownList(activity);
        activity.findViewById(R.id.tv_search).performClick();
        FloatingSearchView search = activity.findViewById(R.id.floating_search_view);
        EditText query = firstEditText(search);
        query.setText("oven");
        // The search only runs on the keyboard's search action, not on typing alone.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Oven clean"), texts(list, R.id.tv_service_name));
    }

    @Test
    public void twoServicesChosenShowTheirCountAndTotal() {
        ActivityController<AllServicesActivity> controller = openCleaning();
        AllServicesActivity activity = controller.get();
        RecyclerView list = shownList(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_proceed).getVisibility());
        // Rows 0 and 2 are Regular clean at $120.00 and Window clean at $95.00, giving a count of
        // 2 and a total of $215.00.
        for (int row : new int[]{0, 2}) {
            // Lays the list out again before each click, so the row about to be clicked exists as
            // a child view.
            texts(list, R.id.tv_service_name);
            list.getChildAt(row).performClick();
            Intent details = shadowOf(activity).getNextStartedActivity();
            ServiceDetailsActivity service = Robolectric.buildActivity(ServiceDetailsActivity.class, details).setup().get();
            service.findViewById(R.id.tv_add_to_booking).performClick();
            // Pausing and resuming the services screen stands for coming back from the details
            // screen; the proceed bar's count and total are read only after this.
            controller.pause().resume();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_proceed).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_quote_number)).getText().toString());
        assertEquals("$215.00", ((TextView) activity.findViewById(R.id.tv_total_quote)).getText().toString());
    }

    @Test
    public void theAddressBarFillsTheToolbar() {
        AllCategoriesActivity categories = guestCategories();
        View screen = categories.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        TextView bar = categories.findViewById(R.id.tv_address_bar);
        assertEquals("Current location", bar.getText().toString());
        // Over 500 of 1080 pixels shows the bar stretches across the toolbar rather than wrapping
        // its text.
        assertTrue(bar.getWidth() > 500);
    }

    @Test
    public void signUpFromTheDrawerRefusesATakenEmailAndCreatesTheAccount() {
        // The booking's contact, as the wizard took it, fills the form.
        CustomerUtils.newBooking.setFirstName("Alex");
        AllCategoriesActivity categories = guestCategories();
        categories.findViewById(R.id.btn_create_account).performClick();
        // Cleared before the sign-up screen is built, yet the form still shows Alex, so the first
        // name reaches the form through the started intent.
        CustomerUtils.newBooking.setFirstName(null);
        Intent intent = shadowOf(categories).getNextStartedActivityForResult().intent;
        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        assertEquals("Alex", field(signUp, R.id.ed_first_name).getText().toString());
        field(signUp, R.id.ed_last_name).setText("Wong");
        field(signUp, R.id.ed_mobile).setText("0400 555 666");
        field(signUp, R.id.ed_email).setText("dana@example.org");
        field(signUp, R.id.ed_password).setText("alex-secret");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("This email is already registered.", dialogText(R.id.subTitle));

        field(signUp, R.id.ed_email).setText("alex@example.org");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        Wait.until(signUp::isFinishing);
        JsonObject alex = server.find("customers", "email", "alex@example.org");
        assertEquals("Alex Wong", alex.get("display_name").getAsString());
        // The mobile, verified, is kept in full.
        assertEquals("+61400555666", alex.get("mobile").getAsString());
        assertEquals(1, shadowOf(signUp).getResultCode());

        // Result code 1 from sign-up makes the categories screen greet the new customer by first
        // name.
        shadowOf(categories).receiveResult(intent, 1, shadowOf(signUp).getResultIntent());
        assertTrue(dialogText(R.id.Title).startsWith("Hi Alex,"));
    }

    @Test
    public void aCompanyServingNoAreaShowsItsAreasPage() {
        JsonArray categories = server.list("categories");
        // Empties the very array the backend serves from, so the company appears to serve no area.
        while (categories.size() > 0)
            categories.remove(0);
        AllCategoriesActivity activity = guestCategories();
        Wait.until(() -> activity.findViewById(R.id.ll_apologies).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_view_area).performClick();
        Intent areas = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAreasAndRequestActivity.class.getName(), areas.getComponent().getClassName());

        ViewAreasAndRequestActivity page = Robolectric.buildActivity(ViewAreasAndRequestActivity.class, areas).setup().get();
        WebView webView = page.findViewById(R.id.wv_sign_up);
        assertEquals(areas.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        // The page loaded is the one named in the intent's "url" extra, the operational areas page
        // for company_id 1.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("settings/operational-areas?company_id=1"));
    }

    private static EditText field(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theCompanysFormsPhotosAndPaymentPagesReachTheWizard() {
        // Called for its effect of choosing Cleaning as a guest; the returned controller is not
        // used.
        openCleaning();
        MakeBookingActivity wizard = Robolectric.buildActivity(MakeBookingActivity.class).setup().get();
        // The wizard must place forms at position 1, instructions at 5 and payment methods at 6.
        assertEquals(1, wizard.getFragmentPosition(FormsFragment.class.getSimpleName()));
        assertEquals(5, wizard.getFragmentPosition(CustomerInstructionsFragment.class.getSimpleName()));
        assertEquals(6, wizard.getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()));
    }

    private static EditText firstEditText(ViewGroup group) {
        // Searches depth-first and returns the first EditText found in the search view's own
        // children, or null if there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText)
                return (EditText) child;
            if (child instanceof ViewGroup && firstEditText((ViewGroup) child) != null)
                return firstEditText((ViewGroup) child);
        }
        return null;
    }
}
