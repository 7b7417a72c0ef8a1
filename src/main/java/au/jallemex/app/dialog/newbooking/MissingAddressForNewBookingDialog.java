/*
 * Shows a full-screen dialog where the user completes a booking or property address from an
 * autocomplete field, coordinate fields, a state spinner, a city picker and a small map. The
 * caller supplies the mode (place_type), starting coordinates and a save callback through
 * getInstance/setData, and onCreateDialog reads them to prefill the form, from reverse-geocoded
 * coordinates or from the shared Utils.newBooking object. Picking a suggestion, editing the
 * coordinates or returning from the map picker all lead to setAddress, which refills the fields,
 * reloads the states and clears the city. States are fetched on a background thread and applied on
 * the UI thread of MainApplication.sLastActivity. Save runs checkValidation (state and city
 * required), then saveData, which hands the result to the callback or writes it into
 * Utils.newBooking, and dismisses the dialog.
 */
package au.jallemex.app.dialog.newbooking;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.customer.activity.AllCategoriesActivity;
import au.jallemex.app.adapter.newbooking.GooglePlaceAutoCompleteAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.fragment.WorkAroundMapView;
import au.jallemex.app.interfaces.IAutoCompletePlaceClickedListener;
import au.jallemex.app.interfaces.OnResultsList;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;
import au.jallemex.customer.db.PlaceAutocomplete;
import au.jallemex.customer.dialog.SelectCityDialog;
import au.jallemex.customer.interfaces.OnSelectCity;
import au.jallemex.customer.response.CustomerSearchCitiesResponse;
import au.jallemex.customer.response.CustomerStatesResponse;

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
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * Implements the place-click callback used by the autocomplete flow and the map-ready callback
 * used by getMapAsync in setMapView.
 */
public class MissingAddressForNewBookingDialog extends DialogFragment implements IAutoCompletePlaceClickedListener, OnMapReadyCallback {

    private Toolbar myToolbar;
    private TextView tv_save, tv_back, tv_city_error, tv_state_error;
    private TextView tv_city, tv_pick_by_map;
    private EditText ed_unit_no;
    private EditText ed_street_number, ed_extra_details;
    private EditText ed_street_name;
    private EditText ed_suburb;
    private EditText ed_post_code;
    private EditText ed_lat, ed_lon;
    private AutoCompleteTextView ac_address;
    private TextInputLayout tin_address, tin_street_number, tin_street_name, tin_postcode;
    private OnSaveMissingAddress onSaveMissingAddress;
    private Spinner sprStates;
    /**
     * Current state name; the city picker needs it and checkValidation rejects null or blank.
     * Reset to "" when a suggestion is picked or geocoding finds no admin area.
     */
    private String mState;
    /**
     * Chosen city id; 0 means no city, which checkValidation rejects. Only the SelectCityDialog
     * callback sets a non-zero value, and every address change puts it back to 0.
     */
    private int city_id;
    private String city;
    private String country_code;
    private String country_name;
    private boolean from_property;
    private String place_type;
    private GoogleMap mGoogleMap;
    /**
     * Coordinates of the address being edited; setLatLon keeps them and the lat/lon text fields in
     * step, and saveData stores them.
     */
    private double lat, lon;
    private int position;
    private PlacesClient placesClient;
    private AutocompleteSessionToken token;
    private Unregistrar keyboardUnregistrar;

    /**
     * Latest predictions from the autocomplete adapter, replaced as a whole on each result list so
     * the clicked row index lines up with this list.
     */
    public ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

    private WorkAroundMapView mMapView;
    /**
     * Markers placed by addMarker, keyed by their position, so the previous marker can be removed
     * before a new one is drawn.
     */
    private Map<LatLng, Marker> map = new HashMap<>();
    /**
     * Request code for SearchAddressOnMapActivity; onActivityResult only acts on this code
     * together with result code 55.
     */
    public int REQUEST_PICK_ADDRESS_BY_MAP = 555;

    /**
     * Factory that creates the dialog and passes its inputs through setData; those values have to
     * be in place before onCreateDialog runs, because it branches on place_type and geocodes
     * lat/lon.
     */
    public static DialogFragment getInstance(boolean from_property, double lat, double lon, int position, OnSaveMissingAddress onSaveMissingAddress, String place_type) {
        MissingAddressForNewBookingDialog dialog = new MissingAddressForNewBookingDialog();
        dialog.setData(from_property, lat, lon, position, onSaveMissingAddress, place_type);
        return dialog;
    }

    /**
     * Stores the mode, starting coordinates, list position and save callback. from_property only
     * matters in saveData when place_type matches none of the named modes.
     */
    public void setData(boolean from_property, double lat, double lon, int position, OnSaveMissingAddress onSaveMissingAddress, String place_type) {
        this.from_property = from_property;
        this.onSaveMissingAddress = onSaveMissingAddress;
        this.place_type = place_type;
        this.lat = lat;
        this.lon = lon;
        this.position = position;
    }

    /**
     * Hides the soft keyboard when the dialog opens and gives the window a transparent background
     * so only the inflated layout shows.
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

    /**
     * Inflates the layout, binds the views, starts the map and Places client, prefills the form
     * for the current mode, wires up every listener, and returns a custom full-screen Dialog built
     * around the view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View view = View.inflate(getActivity(), R.layout.customer_activity_missing_address_for_new_booking, null);
        myToolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
        tv_save = view.findViewById(R.id.tv_save);
        tv_back = view.findViewById(R.id.tv_back);
        tv_city_error = view.findViewById(R.id.tv_city_error);
        tv_state_error = view.findViewById(R.id.tv_state_error);
        tv_city = view.findViewById(R.id.tv_city);
        ed_extra_details = view.findViewById(R.id.ed_extra_details);
        // The extra-details field stays hidden in every mode; saveData still reads its (empty)
        // text for Utils.newBooking.
        ed_extra_details.setVisibility(View.GONE);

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

        mMapView = (WorkAroundMapView) view.findViewById(R.id.mapView);
        ed_lat = view.findViewById(R.id.ed_lat);
        ed_lon = view.findViewById(R.id.ed_lon);
        tv_pick_by_map = view.findViewById(R.id.tv_pick_by_map);

        // Map setup failures are recorded and do not stop the dialog; addMarker then keeps seeing
        // a null map and does nothing.
        try {
            mMapView.onCreate(null);
            setMapView();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        // The logged-in user's country code, when it is non-blank, is handed to the autocomplete
        // adapter; otherwise the adapter gets null.
        String login_country_code = null;
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getCountry_code() != null && !MainApplication.getLoginUser().getCountry_code().equalsIgnoreCase("")) {
            login_country_code = MainApplication.getLoginUser().getCountry_code();
        }

        // Places must be initialized once with the API key before createClient; the check skips
        // repeat initialization on later openings.
        if (!Places.isInitialized()) {
            Places.initialize(MainApplication.getContext(), MainApplication.getGoogleMapsAPIKey());
        }
        placesClient = Places.createClient(MainApplication.getContext());

        // One session token is shared by the adapter's predictions and the fetchPlace request in
        // onPlaceClick, so a search and its selection belong to the same Places session.
        token = AutocompleteSessionToken.newInstance();
        ac_address.setAdapter(new GooglePlaceAutoCompleteAdapter(getContext(), R.id.item_autocomplete_text, R.layout.item_auto_complete, placesClient, token
                , null, login_country_code, new OnResultsList() {
            @Override
            public void onAddList(ArrayList<PlaceAutocomplete> mResultList) {
                resultList.clear();
                resultList.addAll(mResultList);
            }
        }));

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Second-address mode: country comes from Utils.newBooking, falling back to
        // Constants.COUNTRY_NAME_CODE, and the fields are filled from the Address returned for the
        // given lat/lon.
        if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_second_address")) {
            ed_extra_details.setVisibility(View.GONE);

            if (Utils.newBooking.getCountryCode() != null && !Utils.newBooking.getCountryCode().equalsIgnoreCase(""))
                MissingAddressForNewBookingDialog.this.country_code = Utils.newBooking.getCountryCode();
            else
                MissingAddressForNewBookingDialog.this.country_code = Constants.COUNTRY_NAME_CODE;

            if (Utils.newBooking.getCountryName() != null)
                country_name = Utils.newBooking.getCountryName();

            // Only non-null Address parts are written, so fields with no geocoded value keep their
            // layout defaults; the locality fills both city and the suburb field.
            Address address = Utils.getAddress(MainApplication.sLastActivity, lat, lon);

            StringBuilder full_address = new StringBuilder();
            if (address != null) {
                if (address.getSubThoroughfare() != null) {
                    ed_street_number.setText(Utils.decodeRequestObjects(address.getSubThoroughfare()));
                    full_address.append(address.getSubThoroughfare());
                }
                if (address.getThoroughfare() != null) {
                    ed_street_name.setText(Utils.decodeRequestObjects(address.getThoroughfare()));
                    full_address.append(" ").append(address.getThoroughfare());
                }
                if (address.getLocality() != null) {
                    city = address.getLocality();
                    full_address.append(" ").append(address.getLocality());
                }
                if (address.getLocality() != null) ed_suburb.setText(Utils.decodeRequestObjects(address.getLocality()));
                if (address.getAdminArea() != null) {
                    mState = address.getAdminArea();
                }
                if (address.getPostalCode() != null) {
                    ed_post_code.setText(Utils.decodeRequestObjects(address.getPostalCode()));
                    full_address.append(" ").append(address.getPostalCode());
                }
                if (address.getCountryName() != null) {
                    country_name = address.getCountryName();
                }
                // The search box shows street name before number: thoroughfare "George St" and
                // sub-thoroughfare "12" give "George St 12"; a missing part becomes "" and trim
                // drops the extra space. dismissDropDown closes any suggestion list that setting
                // the text may open.
                ac_address.setText(Utils.decodeRequestObjects((orEmpty(address.getThoroughfare()) + " " + orEmpty(address.getSubThoroughfare())).trim()));
                ac_address.dismissDropDown();
            }

            setLatLon(lat, lon);

            // The marker is drawn after 1400 ms because addMarker skips a null map and mGoogleMap
            // is only set once the asynchronous onMapReady has run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addMarker(mGoogleMap, lat, lon);
                }
            }, 1400);


            // Loads the states for the country and preselects the geocoded admin area in the
            // spinner.
            setStates(mState, MissingAddressForNewBookingDialog.this.country_code);

        } else if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_third_address")) {

            ed_extra_details.setVisibility(View.GONE);

            if (Utils.newBooking.getCountryCode() != null && !Utils.newBooking.getCountryCode().equalsIgnoreCase(""))
                MissingAddressForNewBookingDialog.this.country_code = Utils.newBooking.getCountryCode();
            else
                MissingAddressForNewBookingDialog.this.country_code = Constants.COUNTRY_NAME_CODE;

            if (Utils.newBooking.getCountryName() != null)
                country_name = Utils.newBooking.getCountryName();



            Address address = Utils.getAddress(MainApplication.sLastActivity, lat, lon);

            StringBuilder full_address = new StringBuilder();
            if (address != null) {
                if (address.getSubThoroughfare() != null) {
                    ed_street_number.setText(Utils.decodeRequestObjects(address.getSubThoroughfare()));
                    full_address.append(address.getSubThoroughfare());
                }
                if (address.getThoroughfare() != null) {
                    ed_street_name.setText(Utils.decodeRequestObjects(address.getThoroughfare()));
                    full_address.append(" ").append(address.getThoroughfare());
                }
                if (address.getLocality() != null) {
                    city = address.getLocality();
                    full_address.append(" ").append(address.getLocality());
                }
                if (address.getLocality() != null) ed_suburb.setText(Utils.decodeRequestObjects(address.getLocality()));
                if (address.getAdminArea() != null) {
                    mState = address.getAdminArea();
                }
                if (address.getPostalCode() != null) {
                    ed_post_code.setText(Utils.decodeRequestObjects(address.getPostalCode()));
                    full_address.append(" ").append(address.getPostalCode());
                }
                if (address.getCountryName() != null) {
                    country_name = address.getCountryName();
                }
                ac_address.setText(Utils.decodeRequestObjects((orEmpty(address.getThoroughfare()) + " " + orEmpty(address.getSubThoroughfare())).trim()));
                ac_address.dismissDropDown();
            }

            setLatLon(lat, lon);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addMarker(mGoogleMap, lat, lon);
                }
            }, 1400);

            setStates(mState, MissingAddressForNewBookingDialog.this.country_code);

        } else if (place_type != null && place_type.equalsIgnoreCase("address_property")) {
            setAddress(lat, lon);
        }
        else {

            if (Utils.newBooking.getBookingUnitNumber() != null && !Utils.newBooking.getBookingUnitNumber().trim().isEmpty())
                ed_unit_no.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingUnitNumber()));

            if (Utils.newBooking.getBookingStreetNumber() != null && !Utils.newBooking.getBookingStreetNumber().trim().isEmpty())
                ed_street_number.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingStreetNumber()));

            if (Utils.newBooking.getBookingStreetName() != null && !Utils.newBooking.getBookingStreetName().trim().isEmpty())
                ed_street_name.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingStreetName()));

            if (Utils.newBooking.getBookingSubUrb() != null && !Utils.newBooking.getBookingSubUrb().trim().isEmpty())
                ed_suburb.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingSubUrb()));

            if (Utils.newBooking.getBookingPostCode() != null && !Utils.newBooking.getBookingPostCode().trim().isEmpty())
                ed_post_code.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingPostCode()));

            if (Utils.newBooking.getCountryCode() != null && !Utils.newBooking.getCountryCode().equalsIgnoreCase(""))
                MissingAddressForNewBookingDialog.this.country_code = Utils.newBooking.getCountryCode();
            else
                MissingAddressForNewBookingDialog.this.country_code = MainApplication.getLoginUser().getCountry_code();

            if (Utils.newBooking.getCountryName() != null && !Utils.newBooking.getCountryName().equalsIgnoreCase(""))
                MissingAddressForNewBookingDialog.this.country_name = Utils.newBooking.getCountryName();
            else
                MissingAddressForNewBookingDialog.this.country_name = MainApplication.getLoginUser().getCountry_name();

            setStates(Utils.newBooking.getBookingState(), MissingAddressForNewBookingDialog.this.country_code);

            // With a unit number the search box shows "unit/number street": unit "4", number "12",
            // street "George St" give "4/12 George St"; without a unit it shows "12 George St".
            if (Utils.newBooking.getBookingUnitNumber() != null && !Utils.newBooking.getBookingUnitNumber().trim().isEmpty()) {
                String address = Utils.decodeRequestObjects(Utils.newBooking.getBookingUnitNumber()) + "/" +
                        Utils.decodeRequestObjects((orEmpty(Utils.newBooking.getBookingStreetNumber()) + " "
                                + orEmpty(Utils.newBooking.getBookingStreetName())).trim());
                ac_address.setText(address);
            } else
                ac_address.setText(Utils.decodeRequestObjects((orEmpty(Utils.newBooking.getBookingStreetNumber()) + " "
                        + orEmpty(Utils.newBooking.getBookingStreetName())).trim()));

            ac_address.dismissDropDown();


        }

        // Choosing a suggestion first clears every address field, the state, city and country,
        // then fetches the place's coordinates; the form stays invalid until setAddress refills
        // the state and the user picks a city.
        ac_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

        // When the latitude field loses focus and both coordinate texts have at least 3
        // characters, the form is rebuilt from those coordinates; "-3" is skipped, "-33.8" with
        // "151.2" goes through.
        ed_lat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ed_lat.getText().toString() != null && ed_lat.getText().toString().length() >= 3 &&
                            ed_lon.getText().toString() != null && ed_lon.getText().toString().length() >= 3)
                        setAddress(Utils.ParseDouble(ed_lat.getText().toString()), Utils.ParseDouble(ed_lon.getText().toString()));
                }
            }
        });

        // Same check as the latitude field, so leaving either coordinate field triggers the
        // lookup.
        ed_lon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ed_lat.getText().toString() != null && ed_lat.getText().toString().length() >= 3 &&
                            ed_lon.getText().toString() != null && ed_lon.getText().toString().length() >= 3)
                        setAddress(Utils.ParseDouble(ed_lat.getText().toString()), Utils.ParseDouble(ed_lon.getText().toString()));
                }
            }
        });

        // When the keyboard closes while a coordinate field has focus, focus moves to the street
        // number field; that focus loss fires the coordinate listeners above and applies the typed
        // coordinates. The registration is undone in onDestroyView.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(
                MainApplication.sLastActivity,
                new KeyboardVisibilityEventListener() {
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

        // In property mode this opens SearchAddressOnMapActivity with the current coordinates and
        // the result comes back through onActivityResult; in every other mode it simply closes the
        // dialog.
        tv_pick_by_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The city list depends on the chosen state, so the picker opens only when mState is
        // non-blank; otherwise a snackbar asks for a state.
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mState != null && !mState.trim().equalsIgnoreCase("")) {
                        SelectCityDialog
                                .newInstance(country_code, mState, new OnSelectCity() {
                                    @Override
                                    public void onSelectCity(CustomerSearchCitiesResponse.City result) {

                                        // The picked city sets city_id and the name, and the form
                                        // is validated again to hide the city error.
                                        city_id = result.getCity_id();
                                        city = result.getCity_name();
                                        tv_city.setText(city);

                                        checkValidation();
                                    }
                                })
                                .show(MainApplication.sLastActivity.getSupportFragmentManager(), "SelectCityDialog");
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.select_state));
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // Saving happens only when a state and a non-zero city id are set; otherwise
        // checkValidation shows the required messages.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    saveData();
                }
            }
        });

        // A plain Dialog on MainApplication.sLastActivity; its back handling hides the keyboard
        // for the dialog view before the normal dismissal.
        Dialog dialog = new Dialog(MainApplication.sLastActivity) {
            @Override
            public void onBackPressed() {
                Utils.hideMyKeyboard(view);
                super.onBackPressed();
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // requestFeature has to be called before setContentView, so the title bar is removed
            // first and the content is set after.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Unregisters the keyboard listener and pauses and destroys the map view so neither outlives
     * the dialog's views; map errors are recorded and the view teardown still completes.
     */
    @Override
    public void onDestroyView() {
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        try {
            if (mMapView != null) {
                mMapView.onPause();
                mMapView.onDestroy();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Turns null into "" so the address text joins never print "null".
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Keeps the stored coordinates and the two coordinate text fields in step; saveData reads the
     * stored values, not the text.
     */
    private void setLatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;

        ed_lat.setText("" + this.lat);
        ed_lon.setText("" + this.lon);
    }

    /**
     * Resumes the map view, initializes the Maps SDK, then asks for the map asynchronously;
     * onMapReady receives it later.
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
            mMapView.getMapAsync(MissingAddressForNewBookingDialog.this);
        }
    }

    /**
     * Sends the validated form to its destination for the current mode and always closes the
     * dialog afterwards.
     */
    private void saveData() {
        String unit_number = ed_unit_no.getText().toString();
        String street_number = ed_street_number.getText().toString();
        String street_name = ed_street_name.getText().toString();
        String suburb = ed_suburb.getText().toString();
        String post_code = ed_post_code.getText().toString();
        String extra_details = ed_extra_details.getText().toString();
        // Summary line "number name state postcode", e.g. "12 George St NSW 2000"; passed to the
        // callback or stored as the booking street.
        String full_address = street_number + " " + street_name + " " + mState + " " + post_code;

        // Second and third addresses are returned as BookingAddress objects with ids 2 and 3; the
        // property address carries the country code instead of an id. All three go to the callback
        // with an empty address string.
        if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_second_address")) {
            BookingAddress data = new BookingAddress();
            data.setId(2);
            data.setUnit_lot_number(unit_number);
            data.setStreet_number(street_number);
            data.setStreet_address(street_name);
            data.setSuburb(suburb);
            data.setPostcode(post_code);
            data.setState(mState);
            data.setCity_id(city_id);
            data.setCity_name(city);
            data.setLat(lat);
            data.setLon(lon);

            if (onSaveMissingAddress != null)
                onSaveMissingAddress.onSave(mState, city_id, "", data);

        } else if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_third_address")) {
            BookingAddress data = new BookingAddress();
            data.setId(3);
            data.setUnit_lot_number(unit_number);
            data.setStreet_number(street_number);
            data.setStreet_address(street_name);
            data.setSuburb(suburb);
            data.setPostcode(post_code);
            data.setState(mState);
            data.setCity_id(city_id);
            data.setCity_name(city);
            data.setLat(lat);
            data.setLon(lon);

            if (onSaveMissingAddress != null)
                onSaveMissingAddress.onSave(mState, city_id, "", data);

        } else if (place_type != null && place_type.equalsIgnoreCase("address_property")) {
            BookingAddress data = new BookingAddress();
            data.setUnit_lot_number(unit_number);
            data.setStreet_number(street_number);
            data.setStreet_address(street_name);
            data.setSuburb(suburb);
            data.setPostcode(post_code);
            data.setState(mState);
            data.setCountry_code(country_code);
            data.setCity_id(city_id);
            data.setCity_name(city);
            data.setLat(lat);
            data.setLon(lon);

            if (onSaveMissingAddress != null)
                onSaveMissingAddress.onSave(mState, city_id, "", data);

        } else if (!from_property) {

            Utils.newBooking.setBookingUnitNumber(unit_number);
            Utils.newBooking.setStreetNumber(street_number);
            Utils.newBooking.setBookingStreetNumber(street_number);
            Utils.newBooking.setBookingStreetName(street_name);
            Utils.newBooking.setBookingSubUrb(suburb);
            Utils.newBooking.setBookingPostCode(post_code);
            Utils.newBooking.setBookingExtraDetails(extra_details);
            Utils.newBooking.setBookingLatitude(lat);
            Utils.newBooking.setBookingLongitude(lon);
            Utils.newBooking.setBookingState(mState);
            Utils.newBooking.setBookingCity(city);
            Utils.newBooking.setBookingCityId(city_id);
            Utils.newBooking.setCountryCode(country_code);
            Utils.newBooking.setCountryName(country_name);
            Utils.newBooking.setBookingStreet(full_address);

            startActivity(new Intent(MainApplication.sLastActivity, AllCategoriesActivity.class));
        } else {

            if (onSaveMissingAddress != null)
                onSaveMissingAddress.onSave(mState, city_id, full_address, null);

        }

        dismissAllowingStateLoss();
    }

    /**
     * Checks that a state is set and a city id is non-zero, showing or clearing the matching error
     * text for each, and reports whether both passed; both checks always run so both errors can
     * show at once.
     */
    public boolean checkValidation() {

        boolean isValid = true;

        if (mState == null || mState.trim().equalsIgnoreCase("")) {
            isValid = false;
            tv_state_error.setVisibility(View.VISIBLE);
            tv_state_error.setText(getString(R.string.required));
        } else {
            tv_state_error.setVisibility(View.GONE);
            tv_state_error.setText("");
        }

        if (city_id == 0) {
            isValid = false;
            tv_city_error.setVisibility(View.VISIBLE);
            tv_city_error.setText(getString(R.string.required));
        } else {
            tv_city_error.setVisibility(View.GONE);
            tv_city_error.setText("");
        }
        return isValid;
    }

    /**
     * Fetches the country's states on a background thread, since the request blocks, and applies
     * them on the UI thread of MainApplication.sLastActivity. An empty or failed response leaves
     * the spinner as it was, and nothing is applied when that activity is null.
     */
    public void setStates(final String state, final String countryCode) {
        try {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    CustomerStatesResponse response = RequestWrapper.getCountryStates(countryCode);
                    if (response != null && response.getStates() != null && !response.getStates().isEmpty()) {
                        List<String> states = response.getStates();
                        // The array has one extra trailing slot that stays null; getCount below
                        // subtracts one, so the spinner shows exactly the fetched states.
                        final String[] statesNames = new String[states.size() + 1];

                        for (int i = 0; i < states.size(); i++) {
                            statesNames[i] = states.get(i);
                        }
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayAdapter<String> aa = new ArrayAdapter<String>(MainApplication.sLastActivity, R.layout.spr_item, R.id.tv_item, statesNames) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View mView = super.getView(position, convertView, parent);

                                            if (position == getCount()) {
                                                TextView tv = ((TextView) mView.findViewById(R.id.tv_item));
                                                tv.setText("");
                                                tv.setHint(getItem(getCount()));
                                            } else {
                                                // Selects this row again when it matches both the
                                                // requested state and the current mState, so the
                                                // spinner keeps showing the state already in use.
                                                if (statesNames[position].equals(state) && state.equals(mState)) {
                                                    sprStates.setSelection(position);
                                                }
                                            }

                                            return mView;
                                        }

                                        @Override
                                        public int getCount() {
                                            return super.getCount() - 1; // you don't display last item.
                                        }

                                    };
                                    sprStates.setAdapter(aa);
                                    // getIndex compares case-insensitively and falls back to
                                    // position 0 when the state is missing or not in the list.
                                    sprStates.setSelection(getIndex(sprStates, state));

                                    // Each spinner choice becomes the new mState and clears the
                                    // city, because a city belongs to one state and has to be
                                    // picked again.
                                    sprStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                            mState = parent.getItemAtPosition(position).toString();

                                            city = "";
                                            city_id = 0;
                                            tv_city.setText(city);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                }
                            });
                        }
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
     * Linear search for the first item whose text equals myString ignoring case; returns 0 when
     * none matches, including a null myString.
     */
    private int getIndex(Spinner mySpinner, String myString) {
        int index = 0;
        for (int i = 0; i < mySpinner.getCount(); i++) {
            if (mySpinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Resolves a tapped prediction to coordinates and refills the form through setAddress. Without
     * a connection only the no-internet message is shown; a null list does nothing.
     */
    @Override
    public void onPlaceClick(final ArrayList<PlaceAutocomplete> mResultList, final int position) {

        if (mResultList != null) {
            try {
                if (MainApplication.isConnected) {
                    // Tasks.await blocks, so the fetch runs on its own thread; setAddress moves
                    // the UI work back onto the main thread itself.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                                try {

                                    // Define a Place ID.
                                    final String placeId = String.valueOf(mResultList.get(position).placeId);

                                    // Specify the fields to return.
                                    final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                                    // Construct a request object, passing the place ID and fields array.
                                    FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
                                            .setSessionToken(token)
                                            .build();

                                    FetchPlaceResponse response = Tasks.await(placesClient.fetchPlace(request));
                                    // Get the Place object from the request result.
                                    Place place = response.getPlace();

                                    // A place without coordinates passes 0.0, 0.0 on to
                                    // setAddress, which then geocodes that point.
                                    LatLng placeLatLng = place.getLatLng();
                                    double lat = 0.0, lng = 0.0;
                                    if (placeLatLng != null) {
                                        lat = placeLatLng.latitude;
                                        lng = placeLatLng.longitude;
                                    }
                                    // The position is the index into the list captured when the
                                    // row was tapped; an index out of range is caught below and
                                    // recorded.
                                    setAddress(lat, lng);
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
     * Refills the address fields, state and country from the Address returned for the coordinates,
     * reloads the states, clears the city and revalidates, then stores the coordinates and moves
     * the marker. Runs on the UI thread of MainApplication.sLastActivity and does nothing when
     * that activity is null.
     */
    private void setAddress(final double lat, final double lng) {
        Log.i("addresssss", "onPlaceClick: " + lat + "***" + lng);

        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Address place = Utils.getAddress(MainApplication.getContext(), lat, lng);

                    if (place != null) {
                        try {
                            StringBuilder full_address = new StringBuilder();

                            // Unlike the prefill in onCreateDialog, each missing part blanks its
                            // field, so no values from an earlier address stay behind.
                            if (place.getSubThoroughfare() != null) {
                                ed_street_number.setText(Utils.decodeRequestObjects(place.getSubThoroughfare()));
                                full_address.append(place.getSubThoroughfare());
                            } else {
                                ed_street_number.setText("");
                            }

                            if (place.getThoroughfare() != null) {
                                ed_street_name.setText(Utils.decodeRequestObjects(place.getThoroughfare()));
                                full_address.append(" ").append(place.getThoroughfare());
                            } else {
                                ed_street_name.setText("");
                            }

                            if (place.getLocality() != null) {
                                city = place.getLocality();
                            } else {
                                city = "";
                            }
                            if (place.getLocality() != null) {
                                ed_suburb.setText(Utils.decodeRequestObjects(place.getLocality()));
                            } else {
                                ed_suburb.setText("");
                            }

                            if (place.getPostalCode() != null) {
                                ed_post_code.setText(Utils.decodeRequestObjects(place.getPostalCode()));
                                full_address.append(" ").append(place.getPostalCode());
                            } else {
                                ed_post_code.setText("");
                            }

                            if (place.getAdminArea() != null) {
                                mState = place.getAdminArea();
                            } else {
                                mState = "";
                            }

                            // Country name and code are only replaced when present, so a result
                            // without them keeps the previous country for the states request.
                            if (place.getCountryName() != null) {
                                country_name = place.getCountryName();
                            }

                            if (place.getCountryCode() != null) {
                                country_code = place.getCountryCode();
                            }

                            // The search box gets "number street postcode", e.g. "12 George St
                            // 2000"; the locality is left out here.
                            ac_address.setText(Utils.decodeRequestObjects(full_address.toString()));
                            ac_address.dismissDropDown();
                            setStates(mState, country_code);

                            // Any new address invalidates the chosen city, so city_id goes back to
                            // 0 and checkValidation shows the city error until one is picked.
                            tv_city.setText("");
                            city_id = 0;

                            checkValidation();

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    } else {
                        ed_street_number.setText("");
                        ed_street_name.setText("");
                        ed_suburb.setText("");
                        ed_post_code.setText("");
                    }

                    // The coordinates are stored even when no Address was found.
                    setLatLon(lat, lng);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addMarker(mGoogleMap, lat, lng);
                        }
                    }, 1400);

                }
            });
        }
    }

    /**
     * Sets up the map returned by getMapAsync; dragging and zooming are turned off, so a tap is
     * the only way to change the location and it leads to the map picker or closes the dialog.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.clear();
            mGoogleMap = googleMap;
            mGoogleMap.getUiSettings().setCompassEnabled(true);
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

            mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);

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

            // Draws the marker at the stored coordinates as soon as the map exists; the delayed
            // addMarker calls cover coordinates set before that.
            addMarker(mGoogleMap, lat, lon);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Centres the camera on the point, animates zoom to level 15, removes every marker stored so
     * far and adds a single new one. A null map or any map error leaves things unchanged.
     */
    private void addMarker(GoogleMap mMap, double lat, double lon) {
        if (mMap != null) {
            try {
                CameraUpdate location = CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                mMap.moveCamera(location);
                mMap.animateCamera(zoom);

                LatLng latlng = new LatLng(lat, lon);

                MarkerOptions marker_options = new MarkerOptions()
                        .title("")
                        .position(latlng)
                        .icon(BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary))));

                // Remove previously placed markers before adding the new one
                try {
                    if (map != null && !map.isEmpty()) {
                        for (Map.Entry<LatLng, Marker> entry : map.entrySet()) {
                            Marker mMarker = map.get(entry.getKey());
                            if (mMarker != null) {
                                mMarker.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Marker mMarker = mMap.addMarker(marker_options);
                map.put(latlng, mMarker);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies coordinates returned by SearchAddressOnMapActivity when the request code matches and
     * the result code is 55; missing extras become 0.0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ssssss", "onActivityResult: requestCode " + requestCode + "  --- " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == REQUEST_PICK_ADDRESS_BY_MAP) && resultCode == 55) {
            if (data != null) {
                double lat = data.getDoubleExtra("latitude", 0.0);
                double lon = data.getDoubleExtra("longitude", 0.0);
                setAddress(lat, lon);
            }
        }
    }
}
