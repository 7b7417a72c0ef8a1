/*
 * Covers four ways the pending booking or a map gets its address: a company address picked from
 * the categories screen, a searched place finished through the missing-address and city dialogs, a
 * map search whose result moves the pin, and the backend naming the city at a point. setUp resets
 * BackendServer and replaces the static CustomerUtils.newBooking, so each test reads only the
 * booking it built. DeviceGeocoder replaces Geocoder only in the tests that ask for it through
 * @Config; those tests set its static answer before any screen asks for an address. Dialog
 * fragments are looked up by tag through shownDialog once their dialogs exist.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.Wait;
import au.jallemex.customer.db.CustomerPlaceHistory;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.maps.model.LatLng;
import com.rsvp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomerAddressesTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        CustomerUtils.newBooking = new NewBooking();
    }

    @Test
    public void businessAddressChosenIsStored() {
        AllCategoriesActivity categories = Robolectric.buildActivity(AllCategoriesActivity.class).setup().get();
        // Three category rows mean the categories have loaded before the address bar is used.
        Wait.until(() -> ((RecyclerView) categories.findViewById(R.id.rv_category_list)).getChildCount() == 3);
        categories.findViewById(R.id.tv_address_bar).performClick();
        // The first dialog is a confirmation; its Yes leads to a second dialog that asks where the
        // work happens.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.Yes).performClick();
        // The company works both at its addresses and at the customer's: the customer is asked.
        Wait.until(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnYes).performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(CustomerSelectBusinessAddressActivity.class.getName(), next.getComponent().getClassName());

        CustomerSelectBusinessAddressActivity activity = Robolectric.buildActivity(CustomerSelectBusinessAddressActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_addresses);
        Wait.until(() -> list.getChildCount() == 2);
        // The second company address (index 1) is chosen; the asserts below give its street,
        // suburb, postcode and city id.
        list.getChildAt(1).performClick();

        assertEquals("7 Church Street", CustomerUtils.newBooking.getBookingStreet());
        assertEquals("Parramatta", CustomerUtils.newBooking.getBookingSubUrb());
        assertEquals("2150", CustomerUtils.newBooking.getBookingPostCode());
        assertEquals(12, CustomerUtils.newBooking.getBookingCityId());
        assertTrue(activity.isFinishing());
    }

    /**
     * The device's geocoder, which answers nothing under Robolectric: here it finds one address.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so it outlives a single test; each test using this shadow assigns it before the
         * screen asks for an address. Defaults to an empty list.
         */
        static List<Address> found = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the same list whatever the coordinates and maxResults are.
            return found;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void addressSearchedAndPickedEndsUpInThePendingBooking() {
        Context context = RuntimeEnvironment.getApplication();
        // The saved current place has no city yet, so choosing it asks for the rest.
        context.getSharedPreferences("CURRENT_PLACE", Context.MODE_PRIVATE).edit()
                .putString("current_address", "Somewhere in Sydney").putString("current_address_lat", "-33.87").putString("current_address_lon", "151.2").apply();
        // What the device's geocoder answers for the place picked.
        Address found = new Address(Locale.getDefault());
        found.setSubThoroughfare("12");
        found.setThoroughfare("King Street");
        found.setLocality("Newtown");
        found.setPostalCode("2042");
        found.setAdminArea("NSW");
        found.setCountryCode("AU");
        found.setCountryName("Australia");
        // Every later geocoder lookup in this test gets this one address.
        DeviceGeocoder.found = List.of(found);

        SearchAddressActivity activity = Robolectric.buildActivity(SearchAddressActivity.class).setup().get();
        // Choosing the saved place opens MissingAddressForNewBookingDialog, because that place has
        // no city.
        activity.findViewById(R.id.rl_current_location).performClick();
        DialogFragment dialog = shownDialog(activity, "MissingAddressForNewBookingDialog");

        AutoCompleteTextView address = dialog.getDialog().findViewById(R.id.ac_address);
        address.requestFocus();
        address.setText("king newtown");
        Wait.until(() -> address.getAdapter().getCount() == 1);
        // The listener is called directly for position 0, the single suggestion, since no dropdown
        // row is drawn to click.
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TextView streetName = dialog.getDialog().findViewById(R.id.ed_street_name);
        Wait.until(() -> streetName.getText().toString().equals("King Street"));
        Spinner states = dialog.getDialog().findViewById(R.id.spr_states);
        Wait.until(() -> states.getAdapter() != null);
        // The state spinner is filled from the geocoded admin area, so NSW must end up selected.
        Wait.until(() -> "NSW".equals(states.getSelectedItem()));

        dialog.getDialog().findViewById(R.id.tv_city).performClick();
        DialogFragment cities = shownDialog(activity, "SelectCityDialog");
        Wait.until(() -> ((ListView) cities.getDialog().findViewById(R.id.lv_cities)).getCount() == 3);
        ListView cityList = cities.getDialog().findViewById(R.id.lv_cities);
        // The first of the three cities is picked; city id 11 is asserted below.
        cityList.performItemClick(null, 0, 0);
        dialog.getDialog().findViewById(R.id.tv_save).performClick();

        // The street line joins subThoroughfare "12", thoroughfare "King Street", admin area "NSW"
        // and postcode "2042".
        assertEquals("12 King Street NSW 2042", CustomerUtils.newBooking.getBookingStreet());
        assertEquals("Newtown", CustomerUtils.newBooking.getBookingSubUrb());
        assertEquals(11, CustomerUtils.newBooking.getBookingCityId());
        // -33.8966 is not the saved place's -33.87, so the booking's latitude does not come from
        // the saved place.
        assertEquals(-33.8966, CustomerUtils.newBooking.getBookingLatitude(), 1e-6);
        // The newest place history entry must be the saved address, so the pick is recorded for
        // later reuse.
        assertEquals("12 King Street NSW 2042", CustomerPlaceHistory.getCustomerPlaceHistoryByLimit().get(0).getAddress());
        assertTrue(activity.isFinishing());
    }

    private static DialogFragment shownDialog(SearchAddressActivity activity, String tag) {
        // DialogFragment.getDialog is null until the dialog is created, so the fragment's presence
        // alone is not enough to read views from it.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void placeSearchedFromTheMapMovesThePinThere() {
        Address found = new Address(Locale.getDefault());
        found.setAddressLine(0, "1 Macquarie Street, Sydney NSW 2000");
        found.setCountryCode("AU");
        DeviceGeocoder.found = List.of(found);
        SearchAddressOnMapActivity map = Robolectric.buildActivity(SearchAddressOnMapActivity.class).setup().get();
        map.findViewById(R.id.cv_address_title_box).performClick();
        // The map opens the search screen for a result; the same intent is used below to return
        // that result.
        ShadowActivity.IntentForResult forResult = shadowOf(map).getNextStartedActivityForResult();

        SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class, forResult.intent).setup().get();
        ((EditText) search.findViewById(R.id.ed_Search)).setText("macquarie");
        RecyclerView predictions = search.findViewById(R.id.list_search);
        Wait.until(() -> predictions.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list creates its row views; without it getChildAt(0) has no
        // row to click.
        predictions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        predictions.layout(0, 0, 1080, 1920);
        predictions.getChildAt(0).performClick();
        Wait.until(search::isFinishing);
        // The search screen finishes with result code 66, which is passed back to the map
        // unchanged.
        assertEquals(66, shadowOf(search).getResultCode());
        assertEquals(-33.8599, shadowOf(search).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);

        shadowOf(map).receiveResult(forResult.intent, 66, shadowOf(search).getResultIntent());
        TextView pin = map.findViewById(R.id.tv_main_location);
        // The pin text equals the address line set on the geocoder answer, so the map labels its
        // new position from the device geocoder.
        Wait.until(() -> pin.getText().toString().equals("1 Macquarie Street, Sydney NSW 2000"));
        assertTrue(map.findViewById(R.id.rl_confirm_address).isEnabled());
    }

    @Test
    public void theServerNamesTheCityAtAPoint() {
        assertEquals("Sydney", RequestWrapper.getAddressFromCoordinate(new LatLng(-33.8966, 151.1795)).getCities().getCity_name());
        // At a point the server names no city for, getCities() is null instead of an error.
        assertNull(RequestWrapper.getAddressFromCoordinate(new LatLng(-31.95, 115.86)).getCities());
    }
}
