/*
 * Shows a full-screen dialog where a customer completes or corrects a booking address, with street
 * fields, a state spinner, a city picker, latitude and longitude boxes and a static map preview.
 * The caller passes coordinates, a callback and a place_type through getInstance. onCreateDialog
 * uses place_type to prefill the form, either by reverse-geocoding the coordinates or from the
 * shared CustomerUtils.newBooking, and saveData later uses the same place_type to decide where the
 * result goes. Picking an autocomplete suggestion, leaving the coordinate boxes, returning from
 * the map picker and the property prefill all lead into setAddress, which refills the form,
 * reloads the state list through setStates on a worker thread and moves the map marker. Saving
 * needs a state and a chosen city id, as checked by checkValidation, and the state, city and
 * country fields are shared state that the spinner, the city dialog and setAddress all overwrite.
 */
package au.jallemex.customer.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.fragment.WorkAroundMapView;
import au.jallemex.app.interfaces.OnResultsList;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.customer.activity.GetQuoteActivity;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;
import au.jallemex.customer.adapter.GooglePlaceAutoCompleteAdapter;
import au.jallemex.customer.db.CustomerPlaceHistory;
import au.jallemex.customer.db.PlaceAutocomplete;
import au.jallemex.customer.interfaces.IAutoCompletePlaceClickedListener;
import au.jallemex.customer.interfaces.OnSelectCity;
import au.jallemex.customer.response.CustomerSearchCitiesResponse;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.response.CustomerStatesResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * Implements the autocomplete click callback and the map-ready callback, and both write into the
 * same address fields as the rest of the dialog.
 */
public class CustomerMissingAddressForNewBookingDialog extends DialogFragment implements IAutoCompletePlaceClickedListener, OnMapReadyCallback {
    /**
     * Last suggestion list delivered by the autocomplete adapter. The item click listener indexes
     * it by the clicked position, so it has to match what the dropdown currently shows.
     */
    public ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
    Booking booking;
    /**
     * Markers placed by addMarker, keyed by their position. addMarker walks this map to remove
     * earlier markers before it adds a new one.
     */
    private final Map<LatLng, Marker> map = new HashMap<>();
    /**
     * Request code for SearchAddressOnMapActivity. onActivityResult only reacts to this code when
     * it comes with result code 55.
     */
    public int REQUEST_PICK_ADDRESS_BY_MAP = 555;
    private Toolbar myToolbar;
    private EditText ed_unit_no, ed_street_number, ed_street_name, ed_suburb, ed_post_code;
    private EditText ed_lat;
    private EditText ed_lon;
    private TextInputLayout tin_address, tin_street_number, tin_street_name, tin_postcode;
    private AutoCompleteTextView ac_address;
    private TextView tv_save, tv_back, tv_city_error, tv_state_error, tv_city;
    private EditText ed_extra_details;
    private Spinner sprStates;
    private OnSaveMissingAddress onSaveMissingAddress;
    /**
     * Value 2 sends saveData down the edit path, which updates booking and opens GetQuoteActivity.
     * Any other value uses the callback path.
     */
    private int isAddEdit;
    private int bookingServiceId;
    private int serviceIndex;
    private int visit_id;
    private TextView tv_pick_by_map;
    /**
     * Current coordinates. setLatLon keeps them in step with the ed_lat and ed_lon boxes, and
     * onMapReady reads them for the first marker.
     */
    private double lat;
    private double lon;
    private WorkAroundMapView mMapView;
    private PlacesClient placesClient;
    private AutocompleteSessionToken token;
    private GoogleMap mGoogleMap;
    /**
     * Selected state name. When it is null or blank, checkValidation fails and tv_city refuses to
     * open the city dialog.
     */
    private String mState;
    /**
     * Zero means no city has been picked from SelectCityDialog. setAddress resets it to zero after
     * a successful lookup, even though it sets the city text.
     */
    private int city_id;
    private String city;
    private String country_code;
    private String country_name;
    /**
     * Chooses the prefill source in onCreateDialog, the save target in saveData and what a map tap
     * does. It is compared case-insensitively against fixed strings.
     */
    private String place_type;
    /**
     * Handle for the keyboard listener registered on the activity. It is released in
     * onDestroyView.
     */
    private Unregistrar keyboardUnregistrar;

    /**
     * Factory that sets fields directly instead of using an arguments Bundle, so the dialog relies
     * on this call happening before it is shown.
     */
    public static DialogFragment getInstance(double lat, double lon, OnSaveMissingAddress onSaveMissingAddress, int isAddEdit, Booking booking, int bookingServiceId, int serviceIndex, int visit_id, String place_type) {
        CustomerMissingAddressForNewBookingDialog dialog = new CustomerMissingAddressForNewBookingDialog();
        dialog.setData(lat, lon, onSaveMissingAddress, isAddEdit, booking, bookingServiceId, serviceIndex, visit_id, place_type);
        return dialog;
    }

    /**
     * Stores the caller's inputs. lat and lon are the starting coordinates used by the geocoding
     * branches and by onMapReady.
     */
    public void setData(double lat, double lon, OnSaveMissingAddress onSaveMissingAddress, int isAddEdit, Booking booking, int bookingServiceId, int serviceIndex, int visit_id, String place_type) {
        this.onSaveMissingAddress = onSaveMissingAddress;
        this.isAddEdit = isAddEdit;
        this.booking = booking;
        this.bookingServiceId = bookingServiceId;
        this.serviceIndex = serviceIndex;
        this.visit_id = visit_id;
        this.place_type = place_type;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Only adjusts the window of the dialog built in onCreateDialog: the keyboard stays hidden on
     * open and the window background is cleared. The content view itself is set on the dialog
     * window in onCreateDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated here rather than in onCreateView because it becomes the content
        // of the custom Dialog built at the end of this method.
        final View view = View.inflate(getActivity(), R.layout.customer_activity_missing_address_for_new_booking, null);

        myToolbar = view.findViewById(R.id.my_toolbar);
        tv_save = view.findViewById(R.id.tv_save);
        tv_back = view.findViewById(R.id.tv_back);
        tv_city_error = view.findViewById(R.id.tv_city_error);
        tv_state_error = view.findViewById(R.id.tv_state_error);
        tv_city = view.findViewById(R.id.tv_city);
        ed_extra_details = view.findViewById(R.id.ed_extra_details);
        ac_address = view.findViewById(R.id.ac_address);
        tin_address = view.findViewById(R.id.tin_address);
        tin_street_number = view.findViewById(R.id.tin_street_number);
        tin_street_name = view.findViewById(R.id.tin_street_name);
        tin_postcode = view.findViewById(R.id.tin_postcode);
        ed_unit_no = view.findViewById(R.id.ed_unit_no);
        ed_street_number = view.findViewById(R.id.ed_street_number);
        ed_street_name = view.findViewById(R.id.ed_street_name);
        ed_suburb = view.findViewById(R.id.ed_suburb);
        ed_post_code = view.findViewById(R.id.ed_post_code);
        sprStates = view.findViewById(R.id.spr_states);
        mMapView = view.findViewById(R.id.mapView);
        ed_lat = view.findViewById(R.id.ed_lat);
        ed_lon = view.findViewById(R.id.ed_lon);
        tv_pick_by_map = view.findViewById(R.id.tv_pick_by_map);

        // The MapView needs its onCreate lifecycle call before setMapView resumes it and requests
        // the map. A failure is reported but does not stop the rest of the form from being built.
        try {
            mMapView.onCreate(null);
            setMapView();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Places has to be initialised before a client is created. The check avoids initialising
        // it again each time the dialog opens.
        if (!Places.isInitialized()) {
            Places.initialize(MainApplication.getContext(), MainApplication.getGoogleMapsAPIKey());
        }
        placesClient = Places.createClient(MainApplication.getContext());

        // One session token is shared by the autocomplete adapter and the later fetchPlace in
        // onPlaceClick, so the predictions and the detail lookup belong to the same session.
        token = AutocompleteSessionToken.newInstance();
        // Suggestions are limited to Constants.COUNTRY_NAME_CODE. Each list the adapter delivers
        // replaces resultList as a whole.
        ac_address.setAdapter(new GooglePlaceAutoCompleteAdapter(MainApplication.getContext(), R.id.item_autocomplete_text, R.layout.item_auto_complete, placesClient, token, null, Constants.COUNTRY_NAME_CODE, new OnResultsList() {
            @Override
            public void onAddList(ArrayList<PlaceAutocomplete> list) {
                resultList.clear();
                resultList.addAll(list);
            }
        }));

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerMissingAddressForNewBookingDialog.this.dismissAllowingStateLoss();
            }
        });

        // Second and third booking addresses are prefilled by reverse-geocoding the passed
        // coordinates. The extra-details box is hidden because saveData reads it only on the
        // default path.
        if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_second_address")) {
            ed_extra_details.setVisibility(View.GONE);
            // If the lookup returns null, the street, suburb and postcode boxes keep their layout
            // defaults, and only the coordinates, marker and state list are set.
            Address address = Utils.getAddress(MainApplication.sLastActivity, lat, lon);

            // Builds the one-line summary shown in ac_address from whatever parts exist. For
            // example "12", " George St", " Sydney" and " 2000" give "12 George St Sydney 2000",
            // and missing parts are skipped.
            StringBuilder streetAddress = new StringBuilder();
            // Default country for the states request when the geocoder gives no country code.
            country_code = Constants.COUNTRY_NAME_CODE;

            if (address != null) {
                //for street number
                if (address.getSubThoroughfare() != null) {
                    ed_street_number.setText(CustomerUtils.decodeRequestObjects(address.getSubThoroughfare()));
                    streetAddress.append(address.getSubThoroughfare());
                } else {
                    ed_street_number.setText("");
                }
                if (address.getThoroughfare() != null) {
                    ed_street_name.setText(CustomerUtils.decodeRequestObjects(address.getThoroughfare()));
                    streetAddress.append(" ").append(address.getThoroughfare());

                } else {
                    //if street name is null, then set it's value as an empty string
                    ed_street_name.setText("");
                }

                // The locality fills both the city name and the suburb box. city_id is left as it
                // was, so the user still has to pick a city before validation passes.
                if (address.getLocality() != null) {
                    city = address.getLocality();
                    streetAddress.append(" ").append(address.getLocality());

                }

                //for suburb
                if (address.getLocality() != null) {
                    ed_suburb.setText(CustomerUtils.decodeRequestObjects(address.getLocality()));
                } else {
                    //if suburb is null, then set it's value as an empty string
                    ed_suburb.setText("");
                }

                //for state
                if (address.getAdminArea() != null) {
                    mState = address.getAdminArea();
                }

                //for postcode
                if (address.getPostalCode() != null) {
                    ed_post_code.setText(CustomerUtils.decodeRequestObjects(address.getPostalCode()));
                    streetAddress.append(" ").append(address.getPostalCode());

                } else {
                    //if postcode is null, then set it's value as an empty string
                    ed_post_code.setText("");
                }

                //for country name
                if (address.getCountryName() != null) {
                    country_name = address.getCountryName();
                }

                //for country code
                if (address.getCountryCode() != null) {
                    country_code = address.getCountryCode();
                }

            }

            // Updates the fields and the coordinate boxes before the delayed marker runnable reads
            // lat and lon.
            setLatLon(lat, lon);

            // The delay gives getMapAsync time to deliver mGoogleMap. If the map is still null
            // when this runs, addMarker does nothing, and onMapReady places the marker from the
            // lat and lon fields itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addMarker(mGoogleMap, lat, lon);
                }
            }, 1400);

            // Loads the state list for this country in the background and preselects mState in the
            // spinner when the list arrives.
            setStates(mState, country_code);
            ac_address.setText(streetAddress);
            // Setting text on an AutoCompleteTextView can start filtering, so the dropdown is
            // closed to keep suggestions from appearing for prefilled text.
            ac_address.dismissDropDown();

        } else if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_third_address")) {
            ed_extra_details.setVisibility(View.GONE);
            Address address = Utils.getAddress(MainApplication.sLastActivity, lat, lon);

            StringBuilder streetAddress = new StringBuilder();
            country_code = Constants.COUNTRY_NAME_CODE;

            if (address != null) {
                //for street number
                if (address.getSubThoroughfare() != null) {
                    ed_street_number.setText(CustomerUtils.decodeRequestObjects(address.getSubThoroughfare()));
                    streetAddress.append(address.getSubThoroughfare());
                } else {
                    ed_street_number.setText("");
                }
                if (address.getThoroughfare() != null) {
                    ed_street_name.setText(CustomerUtils.decodeRequestObjects(address.getThoroughfare()));
                    streetAddress.append(" ").append(address.getThoroughfare());

                } else {
                    //if street name is null, then set it's value as an empty string
                    ed_street_name.setText("");
                }

                if (address.getLocality() != null) {
                    city = address.getLocality();
                    streetAddress.append(" ").append(address.getLocality());

                }

                //for suburb
                if (address.getLocality() != null) {
                    ed_suburb.setText(CustomerUtils.decodeRequestObjects(address.getLocality()));
                } else {
                    //if suburb is null, then set it's value as an empty string
                    ed_suburb.setText("");
                }

                //for state
                if (address.getAdminArea() != null) {
                    mState = address.getAdminArea();
                }

                //for postcode
                if (address.getPostalCode() != null) {
                    ed_post_code.setText(CustomerUtils.decodeRequestObjects(address.getPostalCode()));
                    streetAddress.append(" ").append(address.getPostalCode());

                } else {
                    //if postcode is null, then set it's value as an empty string
                    ed_post_code.setText("");
                }

                //for country name
                if (address.getCountryName() != null) {
                    country_name = address.getCountryName();
                }

                //for country code
                if (address.getCountryCode() != null) {
                    country_code = address.getCountryCode();
                }

            }

            setLatLon(lat, lon);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addMarker(mGoogleMap, lat, lon);
                }
            }, 1400);

            setStates(mState, country_code);
            ac_address.setText(streetAddress);
            ac_address.dismissDropDown();

        } else if (place_type != null && place_type.equalsIgnoreCase("address_property")) {
            setAddress(lat, lon);
        } else {

            // Default path: prefills from the shared CustomerUtils.newBooking, copying only
            // non-blank values so that missing parts keep their layout defaults.
            if (CustomerUtils.newBooking.getBookingUnitNumber() != null && !CustomerUtils.newBooking.getBookingUnitNumber().trim().isEmpty()) {
                ed_unit_no.setText(CustomerUtils.decodeRequestObjects(CustomerUtils.newBooking.getBookingUnitNumber()));
            }

            if (CustomerUtils.newBooking.getBookingStreetNumber() != null && !CustomerUtils.newBooking.getBookingStreetNumber().trim().isEmpty()) {
                ed_street_number.setText(CustomerUtils.decodeRequestObjects(CustomerUtils.newBooking.getBookingStreetNumber()));
            }

            if (CustomerUtils.newBooking.getBookingStreetName() != null && !CustomerUtils.newBooking.getBookingStreetName().trim().isEmpty()) {
                ed_street_name.setText(CustomerUtils.decodeRequestObjects(CustomerUtils.newBooking.getBookingStreetName()));
            }

            if (CustomerUtils.newBooking.getBookingSubUrb() != null && !CustomerUtils.newBooking.getBookingSubUrb().trim().isEmpty()) {
                ed_suburb.setText(CustomerUtils.decodeRequestObjects(CustomerUtils.newBooking.getBookingSubUrb()));
            }

            if (CustomerUtils.newBooking.getBookingPostCode() != null && !CustomerUtils.newBooking.getBookingPostCode().trim().isEmpty()) {
                ed_post_code.setText(CustomerUtils.decodeRequestObjects(CustomerUtils.newBooking.getBookingPostCode()));
            }

            // A null or empty stored country code falls back to the app default, so setStates
            // always has a country to query.
            if (CustomerUtils.newBooking.getCountryCode() != null && !CustomerUtils.newBooking.getCountryCode().equalsIgnoreCase("")) {
                country_code = CustomerUtils.newBooking.getCountryCode();
            } else {
                country_code = Constants.COUNTRY_NAME_CODE;
            }

            if (CustomerUtils.newBooking.getCountryName() != null) {
                country_name = CustomerUtils.newBooking.getCountryName();
            }

            // Coordinates come from the stored booking rather than the lat and lon passed to
            // getInstance, and the marker runnable reads them from newBooking again.
            setLatLon(CustomerUtils.newBooking.getBookingLatitude(), CustomerUtils.newBooking.getBookingLongitude());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addMarker(mGoogleMap, CustomerUtils.newBooking.getBookingLatitude(), CustomerUtils.newBooking.getBookingLongitude());
                }
            }, 1400);

            // Preselects the stored state once the list arrives. mState is not assigned in this
            // branch and is only filled when the spinner reports a selection.
            setStates(CustomerUtils.newBooking.getBookingState(), country_code);

            // A stored one-line street is used first. Otherwise the line is rebuilt from parts:
            // unit "5", number "12" and name "George St" give "5/12 George St", and with no unit
            // and no number the result is just "George St" after trimming.
            if (CustomerUtils.newBooking.getBookingStreet() != null && !CustomerUtils.newBooking.getBookingStreet().isEmpty()) {
                ac_address.setText(CustomerUtils.newBooking.getBookingStreet());
            } else {
                if (CustomerUtils.newBooking.getBookingUnitNumber() != null && !CustomerUtils.newBooking.getBookingUnitNumber().trim().isEmpty()) {
                    String address = "";
                    String unit = CustomerUtils.decodeRequestObjects(CustomerUtils.newBooking.getBookingUnitNumber());
                    address += unit;
                    // orEmpty keeps a missing number or name from showing up as the text null in
                    // the concatenation.
                    address += "/" + CustomerUtils.decodeRequestObjects(orEmpty(CustomerUtils.newBooking.getBookingStreetNumber()) + " " + orEmpty(CustomerUtils.newBooking.getBookingStreetName()));
                    ac_address.setText(address);
                } else {
                    String address = orEmpty(CustomerUtils.newBooking.getBookingStreetNumber()) + " " + orEmpty(CustomerUtils.newBooking.getBookingStreetName());
                    ac_address.setText(CustomerUtils.decodeRequestObjects(address.trim()));
                }
            }
            ac_address.dismissDropDown();
        }

        // Choosing a suggestion first wipes every address box and the state, city and country
        // values. Nothing from the previous address survives if the place lookup or the geocode
        // then fails.
        ac_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ed_suburb.setText("");
                ed_post_code.setText("");
                ed_street_name.setText("");
                ed_street_number.setText("");
                ed_unit_no.setText("");
                tv_city.setText("");
                mState = "";
                city_id = 0;
                country_code = "";
                country_name = "";
                onPlaceClick(resultList, position);
            }
        });

        // When focus leaves this box and both boxes hold at least three characters, the form is
        // geocoded again. For example "-33.87" and "151.21" qualify, while "1." does not.
        ed_lat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ed_lat.getText().toString() != null && ed_lat.getText().toString().length() >= 3 && ed_lon.getText().toString() != null && ed_lon.getText().toString().length() >= 3) {
                        setAddress(CustomerUtils.ParseDouble(ed_lat.getText().toString()), CustomerUtils.ParseDouble(ed_lon.getText().toString()));
                    }
                }
            }
        });

        // Mirror of the latitude listener, so leaving either box starts the same lookup.
        ed_lon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ed_lat.getText().toString() != null && ed_lat.getText().toString().length() >= 3 && ed_lon.getText().toString() != null && ed_lon.getText().toString().length() >= 3) {
                        setAddress(CustomerUtils.ParseDouble(ed_lat.getText().toString()), CustomerUtils.ParseDouble(ed_lon.getText().toString()));
                    }
                }
            }
        });

        // Closing the keyboard does not on its own take focus from a coordinate box. Moving focus
        // to the street number field fires the focus-loss listeners above, which starts the
        // lookup.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(
                MainApplication.sLastActivity,
                new KeyboardVisibilityEventListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {
                            if (ed_lat.isFocused()) {
                                ed_street_number.requestFocus();
                            } else if (ed_lon.hasFocus()) {
                                ed_street_number.requestFocus();
                            }
                        }
                    }
                });

        // Only property addresses open the full map picker, seeded with the current point. For
        // every other type this link closes the dialog.
        tv_pick_by_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (place_type != null && place_type.equalsIgnoreCase("address_property")) {
                    Intent intent = new Intent(getActivity(), SearchAddressOnMapActivity.class);
                    intent.putExtra("latitude", lat);
                    intent.putExtra("longitude", lon);
                    intent.putExtra("isFromSearch", true);
                    intent.putExtra("place_type", "address_property");
                    startActivityForResult(intent, REQUEST_PICK_ADDRESS_BY_MAP);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        // A city belongs to a state, so the picker only opens once a state is set. The chosen city
        // id is what checkValidation requires.
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mState != null && !mState.trim().equalsIgnoreCase("")) {
                        SelectCityDialog.newInstance(country_code, mState, new OnSelectCity() {
                            @Override
                            public void onSelectCity(CustomerSearchCitiesResponse.City selected_city) {
                                city_id = selected_city.getCity_id();
                                city = selected_city.getCity_name();
                                tv_city.setText(city);
                                // Running validation again hides the city error as soon as a city
                                // is chosen.
                                checkValidation();
                            }
                        }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "SelectCityDialog");
                    } else {
                        MsgWrapper.showSnackBar(view, getString(R.string.select_state));
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // Nothing is saved until both the state and the city pass checkValidation.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    saveData();
                }
            }
        });

        // Built on MainApplication.sLastActivity. Overriding onBackPressed hides the soft keyboard
        // before the normal cancel, so the keyboard does not stay open over the previous screen.
        Dialog dialog = new Dialog(MainApplication.sLastActivity) {

            @Override
            public void onBackPressed() {
                CustomerUtils.hideMyKeyboard(view);
                super.onBackPressed();
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // requestFeature has to be called before content is added to the window, which is why
            // setContentView comes after it.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(view);

        // The match-parent layout makes the dialog cover the screen, and the transparent
        // background set in onCreateView lets the layout draw its own surface.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * Keeps lat and lon in step with the coordinate boxes. For example -33.8688 is shown as
     * "-33.8688" through string concatenation.
     */
    @SuppressLint("SetTextI18n")
    private void setLatLon(double latitude, double longitude) {
        lat = latitude;
        lon = longitude;
        ed_lat.setText(lat + "");
        ed_lon.setText(lon + "");
    }

    /**
     * Resumes the MapView so it renders, and initialises the Maps SDK before requesting the map.
     * getMapAsync later calls onMapReady on this dialog.
     */
    private void setMapView() {
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
            MapsInitializer.initialize(MainApplication.sLastActivity.getApplicationContext());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        if (mMapView != null) {
            mMapView.getMapAsync(this);
        }
    }

    /**
     * Reads the form and, depending on place_type, either hands a BookingAddress to the caller or
     * writes into CustomerUtils.newBooking. The newBooking path then either opens GetQuoteActivity
     * or notifies the caller, and every path ends by dismissing the dialog.
     */
    private void saveData() {

        String unit_number = ed_unit_no.getText().toString();
        String street_number = ed_street_number.getText().toString();
        String street_address = ed_street_name.getText().toString();
        String subUrb = ed_suburb.getText().toString();
        String postCode = ed_post_code.getText().toString();
        String extra = ed_extra_details.getText().toString();

        if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_second_address")) {

            BookingAddress bookingAddresses = new BookingAddress();
            // Id 2 marks the second booking address for the callback, and the third-address branch
            // uses 3. The address string passed with it is empty because the BookingAddress
            // carries the parts.
            bookingAddresses.setId(2);
            bookingAddresses.setUnit_lot_number(unit_number);
            bookingAddresses.setStreet_number(street_number);
            bookingAddresses.setStreet_address(street_address);
            bookingAddresses.setSuburb(subUrb);
            bookingAddresses.setPostcode(postCode);
            bookingAddresses.setState(mState);
            bookingAddresses.setCity_id(city_id);
            bookingAddresses.setCity_name(city);
            bookingAddresses.setLat(lat);
            bookingAddresses.setLon(lon);

            if (onSaveMissingAddress != null)
                onSaveMissingAddress.onSave(mState, city_id, "", bookingAddresses);
        } else if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_third_address")) {

            BookingAddress bookingAddresses = new BookingAddress();
            bookingAddresses.setId(3);
            bookingAddresses.setUnit_lot_number(unit_number);
            bookingAddresses.setStreet_number(street_number);
            bookingAddresses.setStreet_address(street_address);
            bookingAddresses.setSuburb(subUrb);
            bookingAddresses.setPostcode(postCode);
            bookingAddresses.setState(mState);
            bookingAddresses.setCity_id(city_id);
            bookingAddresses.setCity_name(city);
            bookingAddresses.setLat(lat);
            bookingAddresses.setLon(lon);

            if (onSaveMissingAddress != null)
                onSaveMissingAddress.onSave(mState, city_id, "", bookingAddresses);
        } else if (place_type != null && place_type.equalsIgnoreCase("address_property")) {

            // Property addresses also carry the country code, which the second and third address
            // objects do not set.
            BookingAddress bookingTempAdress = new BookingAddress();

            bookingTempAdress.setUnit_lot_number(unit_number);
            bookingTempAdress.setStreet_number(street_number);
            bookingTempAdress.setStreet_address(street_address);
            bookingTempAdress.setSuburb(subUrb);
            bookingTempAdress.setPostcode(postCode);
            bookingTempAdress.setState(mState);
            bookingTempAdress.setCity_name(city);
            bookingTempAdress.setCountry_code(country_code);
            bookingTempAdress.setCity_id(city_id);
            bookingTempAdress.setCity_name(city);
            bookingTempAdress.setLat(lat);
            bookingTempAdress.setLon(lon);

            if (onSaveMissingAddress != null)
                onSaveMissingAddress.onSave(mState, city_id, "", bookingTempAdress);

        } else {
            // On this path the shared newBooking takes the form values for the rest of the booking
            // flow, including extra details, which only this path stores.
            CustomerUtils.newBooking.setBookingUnitNumber(unit_number);

            CustomerUtils.newBooking.setBookingStreetNumber(street_number);
            CustomerUtils.newBooking.setBookingStreetName(street_address);
            CustomerUtils.newBooking.setBookingSubUrb(subUrb);
            CustomerUtils.newBooking.setBookingPostCode(postCode);
            CustomerUtils.newBooking.setBookingExtraDetails(extra);

            CustomerUtils.newBooking.setBookingState(mState);
            CustomerUtils.newBooking.setBookingCity(city);
            CustomerUtils.newBooking.setBookingCityId(city_id);
            CustomerUtils.newBooking.setCountryCode(country_code);
            CustomerUtils.newBooking.setCountryName(country_name);
            CustomerUtils.newBooking.setBookingLatitude(lat);
            CustomerUtils.newBooking.setBookingLongitude(lon);

            // Summary line built from the parts. For example "12", "George St", "NSW" and "2000"
            // give "12 George St NSW 2000".
            String address = street_number + " " + street_address + " " + mState + " " + postCode;
            CustomerUtils.newBooking.setBookingStreet(address);

            // Every save on this path is also recorded in the customer place history, together
            // with the same summary line.
            CustomerPlaceHistory.saveAddressToHistory(lat, lon, city_id, city, mState, postCode, street_number,
                    street_address, country_code, country_name, subUrb, address, "");


            // Edit flow: the existing booking is updated with the new address and the quote screen
            // is opened with it. The caller's onSaveMissingAddress is not called on this path.
            if (isAddEdit == 2) {

                booking.setState(mState);
                booking.setPostcode(postCode);
                booking.setStreet_address(street_address);
                booking.setStreet_number(street_number);
                booking.setSuburb(subUrb);
                booking.setCityID(city_id);

                Intent intent = new Intent(MainApplication.sLastActivity, GetQuoteActivity.class);
                intent.putExtra("booking", (Parcelable) booking);
                intent.putExtra("bookingServiceId", bookingServiceId);
                intent.putExtra("serviceIndex", serviceIndex);
                intent.putExtra("isAddEdit", 2);

                // A new profile object replaces CustomerUtils.selectedProfile. Its id is set only
                // when the booking has a positive business profile id.
                CustomerSelectProfileResponse.SelectProfileObject selectedProfile = new CustomerSelectProfileResponse.SelectProfileObject();
                if (booking.getBusinessProfileId() > 0) {
                    selectedProfile.setProfileId(String.valueOf(booking.getBusinessProfileId()));
                }
                CustomerUtils.selectedProfile = selectedProfile;
                CustomerUtils.newBooking.setBooking_id(booking.getId());
                CustomerUtils.newBooking.setVisit_id(visit_id);
                CustomerUtils.setBookingWithCustomerData(booking);
                startActivity(intent);

            } else {

                // The saved-place types current, home and work also store the address in shared
                // preferences, and other types skip this step.
                if (place_type != null && place_type.equalsIgnoreCase("current")) {

                    CustomerSharedPreferenceConstant.setSharedPreferenceCurrentAddress(MainApplication.getContext(),
                            address, postCode, street_address, mState, street_address, street_number,
                            subUrb, country_name, country_code, city_id, city,
                            String.valueOf(lat), String.valueOf(lon));
                } else if (place_type != null && place_type.equalsIgnoreCase("home")) {
                    CustomerSharedPreferenceConstant.setSharedPreferenceHomeAddress(MainApplication.getContext(),
                            address, postCode, street_address, mState, street_address, street_number,
                            subUrb, country_name, country_code, city_id, city,
                            String.valueOf(lat), String.valueOf(lon));
                } else if (place_type != null && place_type.equalsIgnoreCase("work")) {
                    CustomerSharedPreferenceConstant.setSharedPreferenceWorkAddress(MainApplication.getContext(),
                            address, postCode, street_address, mState, street_address, street_number,
                            subUrb, country_name, country_code, city_id, city,
                            String.valueOf(lat), String.valueOf(lon));
                }

                // Marks the shared booking as having an address before notifying the caller, which
                // receives the summary line and no BookingAddress.
                CustomerUtils.newBooking.setAddressSelected(true);

                if (onSaveMissingAddress != null)
                    onSaveMissingAddress.onSave(mState, city_id, address, null);
            }
        }

        dismissAllowingStateLoss();
    }

    /**
     * Shows or hides an error under the state spinner and the city picker, and returns true only
     * when the state is non-blank and the city id is non-zero. For example, state "NSW" with
     * city_id 0 shows only the city error and returns false, and a blank state with city_id 12
     * shows only the state error and also returns false.
     */
    public boolean checkValidation() {
        boolean isStateValid;
        if (mState == null || mState.trim().equalsIgnoreCase("")) {
            tv_state_error.setVisibility(View.VISIBLE);
            tv_state_error.setText(getString(R.string.required));
            isStateValid = false;
        } else {
            tv_state_error.setVisibility(View.GONE);
            tv_state_error.setText("");
            isStateValid = true;
        }

        // The state error is updated before this early return, so both messages can show at the
        // same time.
        if (city_id == 0) {
            tv_city_error.setVisibility(View.VISIBLE);
            tv_city_error.setText(getString(R.string.required));
            return false;
        } else {
            tv_city_error.setVisibility(View.GONE);
            tv_city_error.setText("");
        }

        return isStateValid;
    }

    /**
     * Fetches the states for the country off the main thread, then fills the spinner on the UI
     * thread and preselects the given state. If the request yields null or an empty list, the
     * spinner is left unchanged.
     */
    private void setStates(final String state, final String country_code) {
        try {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final CustomerStatesResponse statesResponse = RequestWrapper.getCountryStates(country_code);
                    if (statesResponse != null && statesResponse.getStates() != null && !statesResponse.getStates().isEmpty()) {
                        final List<String> statesList = statesResponse.getStates();

                        // one extra slot at the end, hidden by getCount() and used as hint
                        final String[] statesNames = new String[statesList.size() + 1];
                        for (int i = 0; i < statesList.size(); i++) {
                            statesNames[i] = statesList.get(i);
                        }

                        // Without a live activity the spinner update is dropped.
                        if (MainApplication.sLastActivity != null)
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                            MainApplication.sLastActivity,
                                            R.layout.spr_item,
                                            R.id.tv_item,
                                            statesNames) {

                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public View getView(int finalI, @Nullable View convertView, @NonNull ViewGroup parent) {

                                            View view = super.getView(finalI, convertView, parent);
                                            if (finalI == getCount()) {
                                                ((TextView) view.findViewById(R.id.tv_item)).setText("");
                                                ((TextView) view.findViewById(R.id.tv_item)).setHint(getItem(getCount()));
                                            } else {

                                                // Selects the row whose name equals the requested
                                                // state again while mState still matches it, so the
                                                // spinner stays on the stored state as rows are
                                                // drawn.
                                                if (statesNames[finalI].equals(state) && state.equals(mState)) {
                                                    sprStates.setSelection(finalI);
                                                }
                                            }
                                            return view;
                                        }

                                        @Override
                                        public int getCount() {
                                            // The array length is the list size plus one, so this
                                            // reports the real number of states. For example three
                                            // states give an array of four and a count of three.
                                            return super.getCount() - 1;
                                        }


                                    };
                                    sprStates.setAdapter(adapter);
                                    // getIndex matches case-insensitively and falls back to the
                                    // first row when the state is null or not in the list.
                                    sprStates.setSelection(getIndex(sprStates, state));
                                    // Every reported selection replaces mState and clears the
                                    // city, because a city chosen for one state does not carry
                                    // over to another.
                                    sprStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                            mState = arg0.getItemAtPosition(position).toString();

                                            city = "";
                                            city_id = 0;
                                            tv_city.setText("");
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {

                                        }
                                    });
                                }
                            });
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Scans the adapter rows in order and returns the first case-insensitive match, or 0 when
     * nothing matches. For example "nsw" finds "NSW".
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Called from the dropdown item listener after the form has been cleared. It resolves the
     * chosen prediction to coordinates and hands them to setAddress, or shows a no-connection
     * message when offline.
     */
    @Override
    public void onPlaceClick(ArrayList<PlaceAutocomplete> mResultList, final int position) {
        if (mResultList != null) {
            try {
                if (MainApplication.isConnected) {

                    final Thread thread = new Thread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        public void run() {
                            try {
                                // Only the id, name, LatLng and address fields are requested.
                                // Reusing the autocomplete token ties this detail lookup to the
                                // prediction session.
                                FetchPlaceRequest request = FetchPlaceRequest.builder(String.valueOf(mResultList.get(position).placeId), Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS))
                                        .setSessionToken(token).build();
                                // Tasks.await blocks until the fetch completes, which is why this
                                // runs on its own thread instead of the UI thread.
                                Place place = Tasks.await(placesClient.fetchPlace(request)).getPlace();
                                LatLng place_lat_lng = place.getLatLng();
                                // A place without a LatLng goes on as 0,0 and is geocoded like any
                                // other point.
                                double latitude = 0;
                                double longitude = 0;
                                if (place_lat_lng != null) {
                                    latitude = place_lat_lng.latitude;
                                    longitude = place_lat_lng.longitude;
                                }

                                // setAddress posts its work to the UI thread, so it can be called
                                // from this worker thread.
                                setAddress(latitude, longitude);

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    });

                    thread.start();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverse-geocodes a point on the UI thread and refills the street, suburb, postcode and
     * summary fields. It sets the state and country, reloads the state list, clears the city
     * choice and runs validation, then updates the coordinates and moves the marker.
     */
    private void setAddress(final double lat, final double lon) {
        Log.i("addresssss", "onPlaceClick: " + lat + "***" + lon);
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // If the lookup returns null, the text boxes are cleared, but mState, city and
                    // country keep their previous values.
                    Address address = Utils.getAddress(MainApplication.getContext(), lat, lon);

                    if (address != null) {
                        try {
                            StringBuilder streetAddress = new StringBuilder();
                            //for street number
                            if (address.getSubThoroughfare() != null) {
                                ed_street_number.setText(CustomerUtils.decodeRequestObjects(address.getSubThoroughfare()));
                                streetAddress.append(address.getSubThoroughfare());
                            } else {
                                ed_street_number.setText("");
                            }
                            if (address.getThoroughfare() != null) {
                                ed_street_name.setText(CustomerUtils.decodeRequestObjects(address.getThoroughfare()));
                                streetAddress.append(" ").append(address.getThoroughfare());

                            } else {
                                //if street name is null, then set it's value as an empty string
                                ed_street_name.setText("");
                            }

                            //for city
                            if (address.getLocality() != null) {
                                // The city text comes from the locality, but city_id is reset
                                // further down, so the user still has to pick a city. A missing
                                // locality clears the city name.
                                city = address.getLocality();
                            } else {
                                city = "";
                            }

                            //for suburb
                            if (address.getLocality() != null) {
                                ed_suburb.setText(CustomerUtils.decodeRequestObjects(address.getLocality()));
                            } else {
                                //if suburb is null, then set it's value as an empty string
                                ed_suburb.setText("");
                            }

                            //for postcode
                            if (address.getPostalCode() != null) {
                                ed_post_code.setText(CustomerUtils.decodeRequestObjects(address.getPostalCode()));
                                streetAddress.append(" ").append(address.getPostalCode());

                            } else {
                                //if postcode is null, then set it's value as an empty string
                                ed_post_code.setText("");
                            }

                            //for state
                            if (address.getAdminArea() != null) {
                                // A missing admin area leaves mState empty, and checkValidation
                                // then reports the state as required.
                                mState = address.getAdminArea();
                            } else {
                                mState = "";
                            }

                            //for country name
                            if (address.getCountryName() != null) {
                                country_name = address.getCountryName();
                            }

                            //for country code
                            if (address.getCountryCode() != null) {
                                country_code = address.getCountryCode();
                            }

                            // This summary leaves out the locality. For example "12", " George St"
                            // and " 2000" give "12 George St 2000".
                            ac_address.setText(CustomerUtils.decodeRequestObjects(streetAddress.toString()));
                            ac_address.dismissDropDown();
                            // The state list is reloaded for the new country before the city is
                            // cleared and validation runs again.
                            setStates(mState, country_code);
                            tv_city.setText("");
                            city_id = 0;

                            checkValidation();

                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ne);
                        }
                    } else {
                        ed_street_number.setText("");
                        ed_street_name.setText("");
                        ed_suburb.setText("");
                        ed_post_code.setText("");
                    }

                    // Runs after both the success and the empty-lookup branches, so the coordinate
                    // boxes and the marker follow the requested point.
                    setLatLon(lat, lon);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addMarker(mGoogleMap, lat, lon);
                        }
                    }, 1400);
                }
            });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Undoes the registrations made in onCreateDialog: the keyboard listener attached to the
     * activity, and the MapView lifecycle, which is paused before it is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        if (mMapView != null) {
            try {
                mMapView.onPause();
                mMapView.onDestroy();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    /**
     * Turns null into an empty string so that concatenated address parts never read as null.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Stores the map for later addMarker calls, turns it into a static preview by disabling scroll
     * and zoom gestures, and places the first marker from the lat and lon fields. Failures are
     * only printed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {

            // Removes any existing overlays from the map before it is configured and the first
            // marker is added.
            googleMap.clear();
            mGoogleMap = googleMap;
            mGoogleMap.getUiSettings().setCompassEnabled(true);
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);

            // With gestures off, a tap is the only map interaction. Property addresses open the
            // full map picker seeded with the current point, and other types close the dialog.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    if (place_type != null && place_type.equalsIgnoreCase("address_property")) {
                        Intent intent = new Intent(getActivity(), SearchAddressOnMapActivity.class);
                        intent.putExtra("latitude", lat);
                        intent.putExtra("longitude", lon);
                        intent.putExtra("isFromSearch", true);
                        intent.putExtra("place_type", "address_property");

                        startActivityForResult(intent, REQUEST_PICK_ADDRESS_BY_MAP);
                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            });

            addMarker(googleMap, lat, lon);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers on the point, zooms to level 15, removes every marker recorded in map and adds a new
     * marker in the primary colour, so only the latest point stays marked. It does nothing while
     * googleMap is null.
     */
    private void addMarker(final GoogleMap googleMap, final double lat, final double lng) {

        if (googleMap != null) {
            try {

                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
                // moveCamera centers at once, and the zoom then animates from that position.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                googleMap.moveCamera(center);
                googleMap.animateCamera(zoom);

                LatLng latLng = new LatLng(lat, lng);

                //Add marker
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title("");
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary))));

                try {
                    if (map != null && !map.isEmpty()) {
                        for (Map.Entry<LatLng, Marker> entry : map.entrySet()) {

                            Marker marker = map.get(entry.getKey());
                            if (marker != null) {
                                marker.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The new marker is recorded so that the next call can remove it.
                final Marker marker = googleMap.addMarker(markerOptions);
                map.put(latLng, marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses only a map-picker result with result code 55 and non-null data. Missing extras default
     * to 0, and the point then goes through setAddress like any other.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("ssssss", "onActivityResult: requestCode " + requestCode + "  --- " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_ADDRESS_BY_MAP && resultCode == 55 && data != null) {
            setAddress(data.getDoubleExtra("latitude", 0),
                    data.getDoubleExtra("longitude", 0));
        }
    }
}
