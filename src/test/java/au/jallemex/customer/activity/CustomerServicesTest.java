package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.backend.BackendServer;
import au.jallemex.customer.Wait;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.utils.CustomerUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerServicesTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        CustomerUtils.resetBooking();
    }

    /**
     * From the sign-in screen as a guest to the categories, then to Cleaning's services.
     */
    private ActivityController<AllServicesActivity> openCleaning() {
        CustomerLoginNewActivity start = Robolectric.buildActivity(CustomerLoginNewActivity.class).setup().get();
        start.findViewById(R.id.btn_continue_as_guest).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        AllCategoriesActivity categories = Robolectric.buildActivity(AllCategoriesActivity.class, next).setup().get();
        RecyclerView list = categories.findViewById(R.id.rv_category_list);
        Wait.until(() -> list.getChildCount() == 3);
        assertEquals(List.of("All services", "Cleaning", "Gardening"), texts(list, R.id.tv_category_name));

        list.getChildAt(1).performClick();
        Intent services = shadowOf(categories).getNextStartedActivity();
        assertEquals(AllServicesActivity.class.getName(), services.getComponent().getClassName());
        return Robolectric.buildActivity(AllServicesActivity.class, services).setup();
    }

    private static RecyclerView shownList(AllServicesActivity activity) {
        Wait.until(() -> activity.findViewById(R.id.lvServices) != null && activity.findViewById(R.id.lvServices).isShown()
                && ((RecyclerView) activity.findViewById(R.id.lvServices)).getChildCount() > 0);
        return activity.findViewById(R.id.lvServices);
    }

    private static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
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
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Oven clean"), texts(list, R.id.tv_service_name));
    }

    @Test
    public void twoServicesChosenShowTheirCountAndTotal() {
        ActivityController<AllServicesActivity> controller = openCleaning();
        AllServicesActivity activity = controller.get();
        RecyclerView list = shownList(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_proceed).getVisibility());
        for (int row : new int[]{0, 2}) {
            texts(list, R.id.tv_service_name);
            list.getChildAt(row).performClick();
            Intent details = shadowOf(activity).getNextStartedActivity();
            ServiceDetailsActivity service = Robolectric.buildActivity(ServiceDetailsActivity.class, details).setup().get();
            service.findViewById(R.id.tv_add_to_booking).performClick();
            controller.pause().resume();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_proceed).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_quote_number)).getText().toString());
        assertEquals("$215.00", ((TextView) activity.findViewById(R.id.tv_total_quote)).getText().toString());
    }

    @Test
    public void theCompanysFormsAndPhotosPagesReachTheWizard() {
        openCleaning();
        MakeBookingActivity wizard = Robolectric.buildActivity(MakeBookingActivity.class).setup().get();
        assertEquals(1, wizard.getFragmentPosition(FormsFragment.class.getSimpleName()));
        assertEquals(5, wizard.getFragmentPosition(CustomerInstructionsFragment.class.getSimpleName()));
    }

    private static EditText firstEditText(ViewGroup group) {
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
