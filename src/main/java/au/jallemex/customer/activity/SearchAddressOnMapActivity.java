package au.jallemex.customer.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.dialog.newbooking.MissingAddressForNewBookingDialog;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.app.service.GPSTracker;
import au.jallemex.customer.db.CustomerPlaceHistory;
import au.jallemex.customer.dialog.CustomerMissingAddressForNewBookingDialog;
import au.jallemex.customer.interfaces.OnChangeAddress;
import au.jallemex.customer.response.CustomerCityResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

/**
 * The camera move and idle callbacks are attached to the map in onMapReady, so they only start
 * firing once the map has been delivered by getMapAsync.
 */
public class SearchAddressOnMapActivity extends CustomerBaseActivity implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener {

    /**
     * Log tag used by drawMarker and getSelectedPoint when printing coordinates.
     */
    private static final String TAG = SearchAddressOnMapActivity.class.getName();
    TextView tv_main_location, tv_active_gps;
    CardView cv_my_location, cv_address_title_box, cv_check_gps;
    ImageView dropPinView, dotPin, iv_search;
    private MapView mapView;
    private GoogleMap googleMap;
    ViewGroup rlroot, rl_confirm_address;
    ProgressBar pb_confirm_address;
    /**
     * Last point chosen by map tap, device fix or search result. getSelectedPoint returns it only
     * when the map or its projection is not available yet, so it can still be null at that point.
     */
    private LatLng selectedLocation;
    /**
     * Either a synthetic location built from intent or search coordinates, or the fused provider
     * fix with a GPSTracker fallback. updateLocationUI clears it when permission is not granted.
     */
    private Location mLastKnownLocation;
    /**
     * Also forced to true when coordinates arrive from search, so that updateLocationUI takes the
     * branch that places the pin at mLastKnownLocation instead of hiding the confirm controls.
     */
    private boolean locationPermissionGranted;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Zoom applied by cameraUpdate after the camera jumps to a target.
     */
    private int zoomLevel = 18;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    TextView tv_confirm_address;
    String place_type;
    /**
     * Read by onMapReady to decide whether zoom, scroll and tilt gestures are enabled. It is set
     * by checkGPS, by a tap on the active-GPS text, and by onActivityResult.
     */
    boolean isGpsEnable = false;
    ToolTipsManager mToolTipsManager;
    ToolTip.Builder builder;
    /**
     * isShowNotOperateTip stops a second tooltip being shown while one is up; it is reset on
     * camera movement and when the country matches. mMapIsTouched is updated by dispatchTouchEvent
     * for any touch in the window.
     */
    boolean isShowNotOperateTip = false, mMapIsTouched;
    /**
     * Taken from the intent and passed unchanged to CustomerMissingAddressForNewBookingDialog.
     */
    private int isAddEdit;
    /**
     * When true, onMapReady skips getDeviceLocation so a device fix does not overwrite the
     * coordinates supplied by the caller or the search screen.
     */
    boolean isFromSearch = false;
    /**
     * The next three fields hold the city id, state and city name returned by the search screen.
     * Only the default branch of confirmSelectedAddress uses them, as fallbacks when the server
     * lookup leaves those values empty.
     */
    int mCity_id = 0;
    String mState;
    String mCity_name;

    /**
     * Request code for SearchAddressActivity; its answer is handled in onActivityResult.
     */
    public final int REQUEST_SEARCH_ADDRESS = 666;

    /**
     * Read from the intent and passed to MissingAddressForNewBookingDialog for the fieldworker
     * second and third address types.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_search_on_map);
        // Applied before any view is looked up, directly on this activity's window.
        Utils.setHardwareAcceleratedON(getWindow());
        statusBarColor();

        mapView = findViewById(R.id.mv_search_address);
        tv_main_location = findViewById(R.id.tv_main_location);
        iv_search = findViewById(R.id.iv_search);
        pb_confirm_address = findViewById(R.id.pb_confirm_address);
        tv_confirm_address = findViewById(R.id.tv_confirm_address);
        rl_confirm_address = findViewById(R.id.rl_confirm_address);
        cv_my_location = findViewById(R.id.cv_my_location);
        cv_address_title_box = findViewById(R.id.cv_address_title_box);
        cv_check_gps = findViewById(R.id.cv_check_gps);
        tv_active_gps = findViewById(R.id.tv_active_gps);
        rlroot = findViewById(R.id.rlroot);

        // Any exception during setup is reported to Crashlytics and printed, and the listeners
        // after the failing step are then not attached.
        try {
            //Drop point for select google map
            dropPinView = new ImageView(this);
            // Created here so the field is non-null for the listeners and getSelectedPoint before
            // the map is ready. createSelectPoint later removes it and attaches a fresh pin to the
            // map view.
            dropPinView.setImageResource(R.drawable.ic_location_point);
            // Runs before getMapAsync, whose callback always arrives later on the main thread, so
            // isGpsEnable is already set when onMapReady reads it.
            checkGPS();
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

            // Forwards the create step of the MapView lifecycle; passing null means no saved map
            // state is restored.
            mapView.onCreate(null);
            mapView.getMapAsync(this);

            if (getIntent() != null) {
                // Both coordinates default to 0.0 when the extras are absent; they are used only
                // when isFromSearch is true.
                double lat = getIntent().getDoubleExtra("latitude", 0.0);
                double lng = getIntent().getDoubleExtra("longitude", 0.0);
                isFromSearch = getIntent().getBooleanExtra("isFromSearch", false);
                position = getIntent().getIntExtra("position", 0);
                // With search coordinates the start point is fixed here instead of by a device
                // fix, and the permission flag is raised so updateLocationUI draws the pin at this
                // location.
                if (isFromSearch) {
                    //use location passed from search
                    mLastKnownLocation = new Location("");
                    mLastKnownLocation.setLatitude(lat);
                    mLastKnownLocation.setLongitude(lng);
                    locationPermissionGranted = true;

                }
                isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
                place_type = getIntent().getStringExtra("place_type");
                // Sends a broadcast carrying this class's name when the caller asks for it through
                // the isFinishAll extra.
                if (getIntent().getBooleanExtra("isFinishAll", false)) {
                    Intent intent = new Intent("FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
                    intent.putExtra("className", SearchAddressOnMapActivity.class.getName());
                    sendBroadcast(intent);
                }
            }

            // For the current, home and work place types the search icon is hidden and the title
            // box disabled, so the address can only be picked by panning the map.
            if ((place_type != null && place_type.equalsIgnoreCase("current")) || (place_type != null && place_type.equalsIgnoreCase("home"))
                    || (place_type != null && place_type.equalsIgnoreCase("work"))) {
                iv_search.setVisibility(View.GONE);
                cv_address_title_box.setEnabled(false);
            }

            // Confirming runs confirmSelectedAddress on the UI thread; the long-running branches
            // there move their work to worker threads.
            rl_confirm_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmSelectedAddress();
                }
            });

            // Opens the text search with the same place_type; the chosen coordinates come back in
            // onActivityResult under REQUEST_SEARCH_ADDRESS with result code 66.
            cv_address_title_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchAddressOnMapActivity.this, SearchAddressActivity.class);
                    intent.putExtra("place_type", place_type);
                    startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
                }
            });

//Get currentLatLng
            cv_my_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GPSTracker mGPSTracker = new GPSTracker(SearchAddressOnMapActivity.this);
                    cameraUpdate(new LatLng(mGPSTracker.getLatitude(), mGPSTracker.getLongitude()));
                    setAddressFromLatLng(mGPSTracker.getLatitude(), mGPSTracker.getLongitude());
                }
            });

            // If a location can be read now, the confirm controls are shown and the map is
            // requested again so onMapReady reruns with gestures enabled. Otherwise
            // GPSTracker.enablingGPS is called. The permission check runs in both cases.
            tv_active_gps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GPSTracker gpsTracker = new GPSTracker(SearchAddressOnMapActivity.this);
                    if (gpsTracker.canGetLocation()) {
                        cv_check_gps.setVisibility(View.GONE);
                        rl_confirm_address.setVisibility(View.VISIBLE);
                        cv_my_location.setVisibility(View.VISIBLE);
                        isGpsEnable = true;
                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(SearchAddressOnMapActivity.this);
                        // A repeated getMapAsync delivers the same map to onMapReady again, which
                        // clears it and reapplies the gesture settings from isGpsEnable.
                        mapView.getMapAsync(SearchAddressOnMapActivity.this);
                    } else {
                        isGpsEnable = false;
                        gpsTracker.enablingGPS();
                    }
                    getLocationPermission();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Switches between the check-GPS card and the confirm and my-location controls, and records
     * the result in isGpsEnable for onMapReady.
     */
    private void checkGPS() {
        GPSTracker gpsTracker = new GPSTracker(this);
        if (gpsTracker.canGetLocation() == false) {
            cv_check_gps.setVisibility(View.VISIBLE);
            rl_confirm_address.setVisibility(View.GONE);
            cv_my_location.setVisibility(View.GONE);
            isGpsEnable = false;
        } else {
            cv_check_gps.setVisibility(View.GONE);
            rl_confirm_address.setVisibility(View.VISIBLE);
            cv_my_location.setVisibility(View.VISIBLE);
            isGpsEnable = true;
        }
    }

    private void statusBarColor() {
        try {
            // setStatusBarColor exists from API 21 on. It only takes effect once the
            // translucent-status flag is cleared and the system-bar-background flag is added,
            // which is why those two calls come first.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_gray_333_transparent_30));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmSelectedAddress() {
        // Also refreshes the address label as a side effect. When the map is not ready this is
        // selectedLocation, not the pin tip.
        final LatLng latLng = getSelectedPoint();

        // These place types, and address_property further down, return only the raw coordinates
        // with result code 55 and do no geocoding or server lookup.
        if (place_type != null && (place_type.equalsIgnoreCase("profile"))) {
            Intent intent = new Intent();
            intent.putExtra("latitude", latLng.latitude);
            intent.putExtra("longitude", latLng.longitude);
            setResult(55, intent);
            finish();
        } else if (place_type != null && place_type.equalsIgnoreCase("fieldworker_create_customer")) {
            Intent intent = new Intent();
            intent.putExtra("latitude", latLng.latitude);
            intent.putExtra("longitude", latLng.longitude);
            setResult(55, intent);
            finish();
        } else if (place_type != null && place_type.equalsIgnoreCase("add_edit_address_booking_details")) {
            Intent intent = new Intent();
            intent.putExtra("latitude", latLng.latitude);
            intent.putExtra("longitude", latLng.longitude);
            setResult(55, intent);
            finish();
        } else if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_first_address")) {
            // Runs off the UI thread; Utils.getAddress is called only from worker threads in this
            // class.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String sub_thoroughfare = "";
                    String thoroughfare = "";
                    String locality = "";
                    String postal_code = "";
                    String countryName = "";
                    String countryCode = "";
                    Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                    if (address != null) {
                        // The Address getters can return null, so these fields may end up null
                        // despite their empty-string defaults.
                        sub_thoroughfare = address.getSubThoroughfare(); // street number
                        thoroughfare = address.getThoroughfare(); // street name
                        locality = address.getLocality(); // sub urb
                        postal_code = address.getPostalCode();
                        countryName = address.getCountryName();
                        countryCode = address.getCountryCode();
                    }

                    // Only street-level fields and coordinates come from the geocode. State and
                    // city id and name are kept from the current CustomerUtils.newBooking, and the
                    // address line becomes an empty string when no address was found.
                    CustomerUtils.setNewBookingAddress(address != null ? address.getAddressLine(0) : "", CustomerUtils.newBooking.getBookingState(), postal_code, thoroughfare, sub_thoroughfare, locality, countryName, countryCode, CustomerUtils.newBooking.getBookingCityId(), CustomerUtils.newBooking.getBookingCity(), latLng.latitude, latLng.longitude);

                    CustomerUtils.newBooking.setAddressSelected(true);
                    Intent intent = new Intent();
                    intent.putExtra("latitude", latLng.latitude);
                    intent.putExtra("longitude", latLng.longitude);
                    setResult(55, intent);
                    finish();
                }
            }).start();
        } else if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_second_address")) {
            // The second and third booking addresses are resolved by getCityIdAuto, which returns
            // a BookingAddress with id 2 or 3 to the caller.
            getCityIdAuto("make_booking_location_page_second_address", latLng);
        } else if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_third_address")) {
            getCityIdAuto("make_booking_location_page_third_address", latLng);
        } else if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_first_address")) {
            // Fills Utils.newBooking instead of CustomerUtils.newBooking. The unit number is
            // copied over from CustomerUtils.newBooking, and the rest comes from the geocode of
            // the pin tip.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String sub_thoroughfare = "";
                    String thoroughfare = "";
                    String locality = "";
                    String postal_code = "";
                    Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                    if (address != null) {
                        sub_thoroughfare = address.getSubThoroughfare(); // street number
                        thoroughfare = address.getThoroughfare(); // street name
                        locality = address.getLocality(); // sub urb
                        postal_code = address.getPostalCode();
                    }

                    Utils.newBooking.setBookingUnitNumber(CustomerUtils.newBooking.getBookingUnitNumber());
                    Utils.newBooking.setBookingStreet(address != null ? address.getAddressLine(0) : "");
                    Utils.newBooking.setBookingStreetNumber(sub_thoroughfare);
                    Utils.newBooking.setBookingStreetName(thoroughfare);
                    Utils.newBooking.setBookingSubUrb(locality);
                    Utils.newBooking.setBookingPostCode(postal_code);
                    Utils.newBooking.setBookingLatitude(latLng.latitude);
                    Utils.newBooking.setBookingLongitude(latLng.longitude);
                    Utils.newBooking.setBookingState(Utils.newBooking.getBookingState());
                    Utils.newBooking.setBookingCityId(Utils.newBooking.getBookingCityId());

                    Utils.newBooking.setAddressSelected(true);
                    Intent intent = new Intent();
                    intent.putExtra("latitude", latLng.latitude);
                    intent.putExtra("longitude", latLng.longitude);
                    setResult(55, intent);
                    finish();
                }
            }).start();
        } else if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_second_address")) {
            // No geocoding here. MissingAddressForNewBookingDialog collects the address, and only
            // its onSave returns the coordinates and the BookingAddress with result 55, so
            // dismissing the dialog leaves this screen open.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MissingAddressForNewBookingDialog.getInstance(false, latLng.latitude, latLng.longitude, position, new OnSaveMissingAddress() {
                            @Override
                            public void onSave(String first_name, int otpOption, String phone_number, BookingAddress bookingAddress) {
                                Intent intent = new Intent();
                                intent.putExtra("latitude", latLng.latitude);
                                intent.putExtra("longitude", latLng.longitude);
                                intent.putExtra("bookingAddress", bookingAddress);
                                setResult(55, intent);
                                finish();
                            }
                        }, place_type).show(getSupportFragmentManager(), "MissingAddressForNewBookingDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_third_address")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MissingAddressForNewBookingDialog.getInstance(false, latLng.latitude, latLng.longitude, position, new OnSaveMissingAddress() {
                            @Override
                            public void onSave(String first_name, int otpOption, String phone_number, BookingAddress bookingAddress) {
                                Intent intent = new Intent();
                                intent.putExtra("latitude", latLng.latitude);
                                intent.putExtra("longitude", latLng.longitude);
                                intent.putExtra("bookingAddress", bookingAddress);
                                setResult(55, intent);
                                finish();
                            }
                        }, place_type).show(getSupportFragmentManager(), "MissingAddressForNewBookingDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (place_type != null && place_type.equalsIgnoreCase("address_property")) {
            Intent intent = new Intent();
            intent.putExtra("latitude", latLng.latitude);
            intent.putExtra("longitude", latLng.longitude);
            setResult(55, intent);
            finish();
        } else {
            // Reached for a null place_type, for current, home and work, and for any type not
            // matched above. Without the connectivity flag only a no-connection message is shown.
            if (MainApplication.isConnected) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Swaps the button label for a spinner and disables the confirm area
                            // until dismissProgress runs, so further taps are ignored during the
                            // lookup.
                            showProgress();
                            // The server supplies city id, state and city name; the device
                            // geocoder supplies the street-level fields and the country.
                            CustomerCityResponse customerCityResponse = RequestWrapper.getAddressFromCoordinate(latLng);

                            Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                            if (customerCityResponse != null) {
                                String sub_thoroughfare = "";
                                String thoroughfare = "";
                                String locality = "";
                                String state = "";
                                String postal_code = "";
                                String countryName = "";
                                String countryCode = "";
                                int city_id = 0;
                                String city_name = "";

                                //Get city ID data from request
                                if (customerCityResponse.getCities() != null) {
                                    city_id = customerCityResponse.getCities().getCity_id();
                                    state = customerCityResponse.getCities().getState();
                                    city_name = customerCityResponse.getCities().getCity_name();
                                }

                                //Get other address data response
                                if (address != null) {
                                    sub_thoroughfare = address.getSubThoroughfare(); // street number
                                    thoroughfare = address.getThoroughfare(); // street name
                                    locality = address.getLocality(); // sub urb
                                    postal_code = address.getPostalCode();
                                    if (state == null || state.isEmpty()) {
                                        state = address.getAdminArea();
                                    }
                                    countryName = address.getCountryName();
                                    countryCode = address.getCountryCode();
                                }

                                //Fall back to values returned from search when empty
                                if (city_id == 0) {
                                    city_id = mCity_id;
                                }
                                if (state == null || state.equalsIgnoreCase("")) {
                                    state = mState;
                                }
                                if (city_name == null || city_name.equalsIgnoreCase("")) {
                                    city_name = mCity_name;
                                }

                                // Written to the shared booking before the completeness check, so
                                // an incomplete address is stored as well as triggering the
                                // dialog.
                                CustomerUtils.setNewBookingAddress(address != null ? address.getAddressLine(0) : "", state, postal_code, thoroughfare, sub_thoroughfare, locality, countryName, countryCode, city_id, city_name, latLng.latitude, latLng.longitude);

                                CustomerUtils.newBooking.setAddressSelected(true);
                                // A blank state or a city id of 0 counts as incomplete. The dialog
                                // is shown through MainApplication.sLastActivity, and its onSave
                                // only finishes this screen.
                                if (state == null || state.trim().isEmpty() || city_id == 0) {
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    CustomerMissingAddressForNewBookingDialog.getInstance(latLng.latitude, latLng.longitude, new OnSaveMissingAddress() {
                                                        @Override
                                                        public void onSave(String first_name, int otpOption, String phone_number, BookingAddress bookingAddress) {
                                                            finish();
                                                        }
                                                    }, isAddEdit, null, 0, 0, 0, place_type).show(MainApplication.sLastActivity.getSupportFragmentManager(), "CustomerMissingAddressForNewBookingDialog");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // A complete address is saved to the place history. Current,
                                    // home and work are also written to shared preferences, and
                                    // the screen then finishes without calling setResult, so the
                                    // caller gets the default canceled result.
                                    CustomerPlaceHistory.saveAddressToHistory(latLng.latitude, latLng.longitude, city_id, city_name, state, postal_code, sub_thoroughfare, thoroughfare, countryCode, countryName, locality, address != null ? address.getAddressLine(0) : "", "");

                                    if (place_type != null && place_type.equalsIgnoreCase("current")) {

                                        CustomerSharedPreferenceConstant.setSharedPreferenceCurrentAddress(MainApplication.getContext(), address != null ? address.getAddressLine(0) : "", postal_code, thoroughfare, state, thoroughfare, sub_thoroughfare, locality, countryName, countryCode, city_id, city_name, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                                        finish();
                                    } else if (place_type != null && place_type.equalsIgnoreCase("home")) {
                                        CustomerSharedPreferenceConstant.setSharedPreferenceHomeAddress(MainApplication.getContext(), address != null ? address.getAddressLine(0) : "", postal_code, thoroughfare, state, thoroughfare, sub_thoroughfare, locality, countryName, countryCode, city_id, city_name, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                                        finish();
                                    } else if (place_type != null && place_type.equalsIgnoreCase("work")) {
                                        CustomerSharedPreferenceConstant.setSharedPreferenceWorkAddress(MainApplication.getContext(), address != null ? address.getAddressLine(0) : "", postal_code, thoroughfare, state, thoroughfare, sub_thoroughfare, locality, countryName, countryCode, city_id, city_name, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                                        finish();
                                    } else {
                                        finish();
                                    }
                                }
                            } else {
                                // With no server response at all, the same missing-address dialog
                                // is shown and nothing is written to history or the booking.
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                CustomerMissingAddressForNewBookingDialog.getInstance(latLng.latitude, latLng.longitude, new OnSaveMissingAddress() {
                                                    @Override
                                                    public void onSave(String first_name, int otpOption, String phone_number, BookingAddress bookingAddress) {
                                                        finish();
                                                    }
                                                }, isAddEdit, null, 0, 0, 0, place_type).show(MainApplication.sLastActivity.getSupportFragmentManager(), "CustomerMissingAddressForNewBookingDialog");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            // Runs on every path through the try, and the catch dismisses too, so
                            // the confirm button is re-enabled even after a failure.
                            dismissProgress();
                        } catch (Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        }
    }

    private void getCityIdAuto(final String mPlace_type, final LatLng latLng) {
        // The whole method runs on a new thread, including the connectivity check. Progress is
        // shown and dismissed only on the connected path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MainApplication.isConnected) {
                    showProgress();
                    CustomerCityResponse customerCityResponse = RequestWrapper.getAddressFromCoordinate(latLng);


                    Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                    if (customerCityResponse != null) {
                        String sub_thoroughfare = "";
                        String thoroughfare = "";
                        String locality = "";
                        String state = "";
                        String postal_code = "";
                        String countryName = "";
                        String countryCode = "";
                        int city_id = 0;
                        String city_name = "";

                        //Get city ID data from request
                        if (customerCityResponse.getCities() != null) {
                            city_id = customerCityResponse.getCities().getCity_id();
                            state = customerCityResponse.getCities().getState();
                            city_name = customerCityResponse.getCities().getCity_name();
                        }

                        //Get other address data response
                        if (address != null) {
                            sub_thoroughfare = address.getSubThoroughfare(); // street number
                            thoroughfare = address.getThoroughfare(); // street name
                            locality = address.getLocality(); // sub urb
                            postal_code = address.getPostalCode();
                            // Unlike the default branch of confirmSelectedAddress, the city name
                            // also falls back to the geocoder locality here, and the search-result
                            // values are not consulted.
                            if (state == null || state.isEmpty()) {
                                state = address.getAdminArea();
                            }
                            if (city_name == null || city_name.isEmpty()) {
                                city_name = address.getLocality();
                            }

                            countryName = address.getCountryName();
                            countryCode = address.getCountryCode();
                        }

                        // Incomplete data opens the missing-address dialog on this activity. Its
                        // onSave returns the dialog's BookingAddress along with the coordinates,
                        // using result code 55.
                        if (state == null || state.trim().isEmpty() || city_id == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        CustomerMissingAddressForNewBookingDialog.getInstance(latLng.latitude, latLng.longitude, new OnSaveMissingAddress() {
                                            @Override
                                            public void onSave(String first_name, int otpOption, String phone_number, BookingAddress bookingAddress) {
                                                Intent intent = new Intent();
                                                intent.putExtra("latitude", latLng.latitude);
                                                intent.putExtra("longitude", latLng.longitude);
                                                intent.putExtra("bookingAddress", bookingAddress);
                                                setResult(55, intent);
                                                finish();
                                            }
                                        }, isAddEdit, null, 0, 0, 0, place_type).show(getSupportFragmentManager(), "CustomerMissingAddressForNewBookingDialog");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // A complete address is returned as a BookingAddress whose id marks
                            // the booking slot, 2 or 3, with an empty unit or lot number.
                            BookingAddress bookingAddress = new BookingAddress();
                            if (mPlace_type.equalsIgnoreCase("make_booking_location_page_second_address")) {
                                bookingAddress.setId(2);
                            } else if (place_type.equalsIgnoreCase("make_booking_location_page_third_address")) {
                                bookingAddress.setId(3);
                            }
                            bookingAddress.setUnit_lot_number("");
                            bookingAddress.setStreet_number(sub_thoroughfare);
                            bookingAddress.setStreet_address(thoroughfare);
                            bookingAddress.setSuburb(locality);
                            bookingAddress.setPostcode(postal_code);
                            bookingAddress.setState(state);
                            bookingAddress.setCity_id(city_id);
                            bookingAddress.setCity_name(city_name);
                            bookingAddress.setCountry_code(countryCode);
                            bookingAddress.setLat(latLng.latitude);
                            bookingAddress.setLon(latLng.longitude);
                            Intent intent = new Intent();
                            intent.putExtra("latitude", latLng.latitude);
                            intent.putExtra("longitude", latLng.longitude);
                            intent.putExtra("bookingAddress", bookingAddress);
                            setResult(55, intent);
                            finish();
                        }
                    } else {
                        // A null server response opens the same dialog as the incomplete case, so
                        // the user can still supply the address by hand.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CustomerMissingAddressForNewBookingDialog.getInstance(latLng.latitude, latLng.longitude, new OnSaveMissingAddress() {
                                        @Override
                                        public void onSave(String first_name, int otpOption, String phone_number, BookingAddress bookingAddress) {
                                            Intent intent = new Intent();
                                            intent.putExtra("latitude", latLng.latitude);
                                            intent.putExtra("longitude", latLng.longitude);
                                            intent.putExtra("bookingAddress", bookingAddress);
                                            setResult(55, intent);
                                            finish();
                                        }
                                    }, isAddEdit, null, 0, 0, 0, place_type).show(getSupportFragmentManager(), "CustomerMissingAddressForNewBookingDialog");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dismissProgress();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread so worker threads can call it. The confirm area stays disabled until
     * dismissProgress.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_confirm_address.setVisibility(View.VISIBLE);
                tv_confirm_address.setVisibility(View.GONE);
                rl_confirm_address.setEnabled(false);
            }
        });
    }

    /**
     * Also posts to the UI thread, restoring the label and re-enabling the confirm area.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_confirm_address.setVisibility(View.VISIBLE);
                pb_confirm_address.setVisibility(View.GONE);
                rl_confirm_address.setEnabled(true);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onMapReady can run more than once because getMapAsync is called again after GPS is
        // enabled, so the previous circle is cleared first.
        googleMap.clear();
        this.googleMap = googleMap;

        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        // Without GPS the map is frozen: no zoom, scroll or tilt, so the camera cannot move and
        // the pin keeps its first position.
        if (isGpsEnable) {
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            googleMap.getUiSettings().setTiltGesturesEnabled(true);
        } else {
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
        }

        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);

        // Both fine and coarse permission must be granted to take this branch, while
        // getLocationPermission asks only for fine.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
            googleMap.setMyLocationEnabled(true);
            updateLocationUI();
            // Search coordinates already set the pin through updateLocationUI, so no device fix is
            // requested for them.
            if (!isFromSearch) {
                getDeviceLocation();
            }
        } else {
            getLocationPermission();
        }

        // A tap only records selectedLocation and refreshes the label. The label and the confirmed
        // point still come from the pin's screen position, because getSelectedPoint reads
        // selectedLocation only when no projection exists.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            /*
             * Update selected point on map click
             * @param latLng - clicked location
             */
            @Override
            public void onMapClick(LatLng latLng) {
                selectedLocation = latLng;
                getSelectedPoint();
            }
        });
    }

    /**
     * When fine location is already granted only the flag is set. Otherwise the system dialog
     * opens and the answer arrives in onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reset for every request code, so only a granted answer to this screen's own request
        // leaves the flag true afterwards.
        locationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // grantResults can be empty when the permission request is interrupted, hence the
                // length check before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                } else {
                    // If the user chose never to be asked again, a dialog directs them to the app
                    // settings instead.
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_location_access_click_on_setting));
                    }
                }
            default:

        }
        // Applies the new flag to the map: it either places the pin or hides the confirm controls
        // behind the GPS card.
        updateLocationUI();
    }

    /*
     * For select dynamic marker
     * */
    private void createSelectPoint() {
        // Removing before adding keeps a single pin and a single dot on the map view even when
        // this runs again after a new fix or permission result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mapView.removeView(dropPinView);
                    dropPinView = new ImageView(SearchAddressOnMapActivity.this);
                    dropPinView.setImageResource(R.drawable.ic_location_point);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    // Converts 12 dp to pixels, for example 36 px at density 3.0. With centre
                    // gravity in a FrameLayout, a bottom margin moves the pin up by that amount
                    // from dead centre.
                    params.bottomMargin = (int) (12 * getResources().getDisplayMetrics().density);
                    dropPinView.setLayoutParams(params);
                    mapView.addView(dropPinView);

                    // The dot is centred with no margin. It is shown while the camera moves and
                    // hidden again on idle.
                    mapView.removeView(dotPin);
                    dotPin = new ImageView(SearchAddressOnMapActivity.this);
                    dotPin.setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    FrameLayout.LayoutParams paramsDot = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    dotPin.setLayoutParams(paramsDot);
                    mapView.addView(dotPin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateLocationUI() {
        // Returns early before the map exists; onMapReady calls this method again once it does.
        if (googleMap == null) {
            return;
        }
        try {
            if (locationPermissionGranted) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                // With a known location the pin is placed and the camera moved there at once.
                // Otherwise a device fix is fetched, which places the pin when it arrives.
                if (mLastKnownLocation != null) {
                    selectedLocation = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                    createSelectPoint();
                    drawMarker(selectedLocation);
                    getSelectedPoint();
                } else {
                    getDeviceLocation();
                }
            } else {
                // Clearing mLastKnownLocation also drops any coordinates that came from search,
                // and the confirm controls are replaced by the GPS card.
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
                cv_check_gps.setVisibility(View.VISIBLE);
                rl_confirm_address.setVisibility(View.GONE);
                cv_my_location.setVisibility(View.GONE);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void getDeviceLocation() {
        try {
            if (locationPermissionGranted) {
                // Returns the provider's cached fix, which can be null. The listener is tied to
                // this activity, so it is removed if the activity stops before the task completes.
                final Task locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            try {
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The worker thread waits 1500 ms before reading the
                                            // task result and building the pin.
                                            sleep(1500);

                                            mLastKnownLocation = (Location) task.getResult();

                                            //Check location failure
                                            if (mLastKnownLocation == null) {
                                                GPSTracker mGPSTracker = new GPSTracker(SearchAddressOnMapActivity.this);
                                                if (mGPSTracker.getLocation() != null) {
                                                    mLastKnownLocation = new Location(mGPSTracker.getLocation());
                                                }
                                            }

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mLastKnownLocation != null) {
                                                        selectedLocation = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                                        createSelectPoint();
                                                        drawMarker(selectedLocation);
                                                    }
                                                    // Called even when no location was found, so the
                                                    // label still reflects wherever the pin currently
                                                    // points.
                                                    getSelectedPoint();

                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failed task removes the map's own My Location button.
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /*
     * Draw circle at selected location and move camera to it
     * @param location - location to move camera to
     */
    private void drawMarker(final LatLng location) {
        // Both callers pass selectedLocation, so the circle centre and the camera target coincide.
        // The circle radius is in metres.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (googleMap != null) {
                        // Clearing removes the previous circle, so at most one circle shows at a
                        // time.
                        googleMap.clear();
                        CircleOptions circleOptions = new CircleOptions();
                        circleOptions.center(selectedLocation);
                        circleOptions.strokeColor(Color.CYAN);
                        circleOptions.fillColor(0x300000ff);
                        circleOptions.radius(5);
                        circleOptions.strokeWidth(4);
                        // Moving the camera also fires onCameraMove and onCameraIdle, which
                        // re-show the pin and refresh the label.
                        cameraUpdate(location);
                        googleMap.addCircle(circleOptions);
                        Log.i(TAG, "drawMarker: " + location.latitude + "*****" + location.longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     *Move camera to position and zoom in
     * @param latLng - selected location
     */
    private void cameraUpdate(final LatLng latLng) {
        // A null target is ignored. Calls made before the map is ready fail on the null map and
        // are caught below.
        if (latLng != null) {
            try {
                CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude, latLng.longitude));
                CameraUpdate update2 = CameraUpdateFactory.zoomTo(zoomLevel);
                // The position change is instant; only the zoom to zoomLevel is animated.
                googleMap.moveCamera(update);
                googleMap.animateCamera(update2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     *get selected point of static marker
     * @return PPoint_start_latlon - selected point location
     */
    private LatLng getSelectedPoint() {

        // The projection converts the pin's bottom-centre pixel into map coordinates. For example,
        // left 500, width 60 and bottom 900 give the screen point (530, 900). The pin is a child
        // of the map view, so its bounds are in the same pixel space the projection uses.
        if (googleMap != null && googleMap.getProjection() != null) {
            // Screen point at the tip of the drop pin
            Point PPoint_start = new Point(dropPinView.getLeft() + ((dropPinView.getWidth() / 2)), dropPinView.getBottom());

            // drop pin will show where the actual lat long using projection.
            LatLng PPoint_start_latlon = googleMap.getProjection().fromScreenLocation(PPoint_start);

            Log.i(TAG, "onCreate: " + PPoint_start_latlon.latitude + "*****" + PPoint_start_latlon.longitude);

            // Each call starts a reverse geocode that rewrites the address label and the
            // confirm-button state.
            setAddressFromLatLng(PPoint_start_latlon.latitude, PPoint_start_latlon.longitude);
            return PPoint_start_latlon;
        } else {
            // May be null before any fix, tap or search result exists.
            return selectedLocation;
        }
    }

    //property animation to bounce pin after google map idle
    public ObjectAnimator popup(final View view, long duration, final AnimatorListenerAdapter listener) {
        // Always makes dropPinView visible, whichever view is animated. The returned animator is
        // not started here; the caller must start it.
        dropPinView.setVisibility(View.VISIBLE);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator popupAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleX, scaleY);
        popupAnimator.setDuration(duration);
        popupAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The caller's listener, if any, runs after the built-in end handling.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        // The overshoot makes the pin grow slightly past full size before settling, which gives
        // the bounce.
        popupAnimator.setInterpolator(new OvershootInterpolator());
        return popupAnimator;
    }

    //animation to pop out pin
    public ObjectAnimator popout(final View view, long duration, final AnimatorListenerAdapter listener) {
        // Reverse of popup: fades and shrinks the view from full size to zero.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        ObjectAnimator popupAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleX, scaleY);
        popupAnimator.setDuration(duration);
        popupAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE rather than GONE keeps the view's layout, so its bounds stay valid for
                // getSelectedPoint.
                view.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        popupAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        return popupAnimator;
    }

    //message for not operate on this location
    private void showNotOperateView() {
        try {
            // Shown once until the flag is reset by camera movement or a matching country. The
            // tooltip is anchored to the pin and placed inside rlroot.
            if (!isShowNotOperateTip) {
                mToolTipsManager = new ToolTipsManager();
                builder = new ToolTip.Builder(
                        SearchAddressOnMapActivity.this, dropPinView, rlroot, getString(R.string.app_name) + " " + getString(R.string.does_not_operate_in_this_area), 0
                );
                builder.setAlign(0);
                builder.setBackgroundColor(getResources().getColor(R.color.white));
                builder.setGravity(0);
                builder.setTextAppearance(R.style.TooltipTextAppearance);
                ToolTip toolTip = builder.build();
                mToolTipsManager.show(toolTip);
                isShowNotOperateTip = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Set address from latlng points
    private void setAddressFromLatLng(double lat, double lon) {
        // The geocode runs on a worker thread, so the callback moves back to the UI thread before
        // touching any view.
        getAddress(lat, lon, new OnChangeAddress() {
            @Override
            public void onChangeAddress(final Address address) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (address != null) {
                                String strAddress = address.getAddressLine(0);
                                tv_main_location.setText(strAddress);

                                String countryCode = address.getCountryCode();
                                // A country code that differs from Constants.COUNTRY_NAME_CODE,
                                // ignoring case, disables confirming and shows the tooltip. A null
                                // country code takes the enabling branch.
                                if (countryCode != null && !countryCode.equalsIgnoreCase(Constants.COUNTRY_NAME_CODE)) {
                                    rl_confirm_address.setEnabled(false);
                                    showNotOperateView();
                                } else {
                                    // Clears the flag and dismisses any open tooltip, so a later
                                    // mismatch can show it again.
                                    isShowNotOperateTip = false;
                                    if (mToolTipsManager != null) {
                                        mToolTipsManager.findAndDismiss(dropPinView);
                                    }
                                    rl_confirm_address.setEnabled(true);
                                }
                            } else {
                                // No address at all is treated like an unsupported area, and the
                                // label shows the prompt text instead.
                                rl_confirm_address.setEnabled(false);
                                showNotOperateView();
                                tv_main_location.setText(getString(R.string.enter_your_pickup_location));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //get addressline from latlng points
    private void getAddress(final double latitude, final double longitude, final OnChangeAddress onChangeAddress) {
        // A new thread per call. Exceptions from the geocode or the callback are only printed,
        // leaving the label unchanged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latitude, longitude);
                    // The callback is invoked on this worker thread, so it has to post any view
                    // changes itself, as setAddressFromLatLng does.
                    if (onChangeAddress != null) {
                        onChangeAddress.onChangeAddress(address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every touch in the window, not only touches on the map. Only the first-pointer down
        // and up change the flag.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                break;

            case MotionEvent.ACTION_UP:
                mMapIsTouched = false;
                break;
        }
        // Always forwards to super, so normal touch delivery is not affected.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default handling of a marker click.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_SEARCH_ADDRESS:
                switch (resultCode) {
                    // Result code 66 carries the chosen point. isFromSearch defaults to true when
                    // the extra is missing, and the city id, state and city name are kept as
                    // fallbacks for confirmSelectedAddress.
                    case 66: {
                        if (data != null) {
                            double lat = data.getDoubleExtra("latitude", 0.0);
                            double lng = data.getDoubleExtra("longitude", 0.0);
                            isFromSearch = data.getBooleanExtra("isFromSearch", true);

                            mCity_id = data.getIntExtra("city_id", 0);
                            mState = data.getStringExtra("state");
                            mCity_name = data.getStringExtra("city_name");

                            if (isFromSearch) {
                                //use location returned from search
                                mLastKnownLocation = new Location("");
                                mLastKnownLocation.setLatitude(lat);
                                mLastKnownLocation.setLongitude(lng);
                                locationPermissionGranted = true;

                                // Moving the camera makes the map go idle at the new point, and
                                // onCameraIdle then recomputes the label from the pin tip.
                                cameraUpdate(new LatLng(lat, lng));
                                setAddressFromLatLng(lat, lng);
                            }
                        }
                        break;
                    }
                    // A cancelled search with no data closes this picker as well; a cancel that
                    // carries data is ignored.
                    case Activity.RESULT_CANCELED: {
                        if (data == null) {
                            finish();
                        }
                        break;
                    }
                }
                break;
            case 199:
                switch (resultCode) {
                    // Same steps as the active-GPS tap: show the confirm controls and rerun
                    // onMapReady so gestures are enabled.
                    case Activity.RESULT_OK: {
                        try {
                            cv_check_gps.setVisibility(View.GONE);
                            rl_confirm_address.setVisibility(View.VISIBLE);
                            cv_my_location.setVisibility(View.VISIBLE);
                            isGpsEnable = true;
                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                            mapView.getMapAsync(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case Activity.RESULT_CANCELED:
                        // Leaves the GPS card visible and the map frozen on the next onMapReady.
                        isGpsEnable = false;
                        break;
                    default:
                        break;
                }
                break;
        }
        // Every result is also passed on to the base class after it is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView requires its host to forward lifecycle calls. Resume goes to the map after the
        // activity has resumed.
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) mapView.onStop();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity, the reverse order of resume.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity, releasing its resources first.
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onCameraIdle() {
        // On idle the small dot is hidden and the pin pops back in with an 800 ms animation, then
        // the point under its tip is looked up.
        if (dotPin != null) {
            dotPin.setVisibility(View.INVISIBLE);
        }

        if (dropPinView != null) {
            popup(dropPinView, 800, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            }).start();
            getSelectedPoint();
        }
    }

    @Override
    public void onCameraMove() {
        // Fires repeatedly while the camera moves, so only cheap visibility changes happen here.
        Log.i("sssss", "onCameraMove: ");
        if (dotPin != null) {
            dotPin.setVisibility(View.VISIBLE);
        }

        if (dropPinView != null) {
            dropPinView.setVisibility(View.INVISIBLE);
        }

        // Any open tooltip is dismissed and the flag reset, so the next idle can show it again if
        // the new point is also unsupported.
        if (mToolTipsManager != null) {
            isShowNotOperateTip = false;
            if (dropPinView != null) {
                mToolTipsManager.findAndDismiss(dropPinView);
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
