/*
 * Lets a customer pick a service address in three ways: typing into a live place search, tapping a
 * saved current, home or work place, or choosing from recent history. Typed text drives a
 * PlaceAutocompleteAdapter that shares one Places client and one session token with onPlaceClick.
 * onPlaceClick fetches the tapped prediction's coordinates on a worker thread and returns them to
 * the caller as result code 66. The saved places are read from three SharedPreferences files into
 * fields during onCreate. Their row TextViews then act as the state that decides whether a tap
 * opens the map screen or fills CustomerUtils.newBooking. A long press on a saved row offers to
 * delete it, which clears both the stored file and the cached fields.
 */
package au.jallemex.customer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.customer.adapter.NewServiceAddressAdapter;
import au.jallemex.customer.adapter.PlaceAutocompleteAdapter;
import au.jallemex.customer.db.CustomerPlaceHistory;
import au.jallemex.customer.dialog.CustomerMissingAddressForNewBookingDialog;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own click and long-click listener for the three saved-place rows, dispatching on
 * view id. It is also passed as `this` to the prediction adapter, as the
 * PlaceAutoCompleteInterface implementation that receives onPlaceClick.
 */
public class SearchAddressActivity extends CustomerBaseActivity implements PlaceAutocompleteAdapter.PlaceAutoCompleteInterface, View.OnLongClickListener, View.OnClickListener {

    /**
     * Read from the launching intent's "isAddEdit" extra, and 0 when that extra is absent. It is
     * never interpreted here, only forwarded to the search result intent, the map screen, the
     * history adapter and the missing-address dialog.
     */
    private int isAddEdit;

    private RecyclerView list_search;
    private FrameLayout fl_back;
    private EditText ed_Search;
    private FrameLayout fl_clear;
    /**
     * These three cards are switched by the text watcher and the clear button. While non-blank
     * text is entered only cr_search shows; otherwise cv_user_place shows, and cv_recent shows
     * only when history was found at creation.
     */
    private CardView cv_recent, cv_user_place, cr_search;

    /**
     * Place prediction adapter, filtered by the text watcher and attached to list_search. A local
     * variable of the same name inside onCreate's history block holds a different adapter and does
     * not replace this field.
     */
    private PlaceAutocompleteAdapter mAdapter;

    /**
     * Created once in onCreate and handed to the prediction adapter, then reused in the
     * FetchPlaceRequest, so predictions and the detail fetch share one autocomplete session.
     */
    AutocompleteSessionToken token;
    PlacesClient placesClient;

    private ViewGroup rl_home, rl_work, rl_current_location, ll_user_places;
    /**
     * Each row shows either its saved address or the enter_location placeholder. The open and
     * long-click handlers compare this text against the placeholder, so the text itself records
     * whether a place is saved.
     */
    private TextView tv_current_address, tv_home_location, tv_work_location;

    /**
     * Cached copies of the three saved places. The set*Location methods fill them from their
     * preference files, the delete dialogs blank them, and the open* methods pass them to
     * CustomerUtils.setNewBookingAddress.
     */
    private String current_place, home_place, work_place;
    private String home_place_post_code, work_place_post_code, current_place_post_code;

    private String currentPlaceState, currentPlaceStreet, currentPlaceStreetNo, currentPlaceStreetName, currentPlaceSuburb, currentPlaceCountryName, currentPlaceCountryCode, currentCityName;
    private String workPlaceState, workPlaceStreet, workPlaceStreetNo, workPlaceStreetName, workPlaceSuburb, workPlaceCountryName, workPlaceCountryCode, workCityName;
    private String homePlaceState, homePlaceStreet, homePlaceStreetNo, homePlaceStreetName, homePlaceSuburb, homePlaceCountryName, homePlaceCountryCode, homeCityName;

    /**
     * Coordinates stay as the strings stored in preferences. They are turned into doubles by
     * CustomerUtils.ParseDouble only when an address is applied or the missing-address dialog is
     * opened.
     */
    private String currentLat, currentLon;
    private String homePlaceLat, homePlaceLon;
    private String workPlaceLat, workPlaceLon;

    /**
     * City ids default to 0 when nothing is stored. The open methods treat a booking city id of 0
     * as incomplete and show the missing-address dialog instead of finishing.
     */
    private int homePlaceCityID, workPlaceCityID, currentPlaceCityID;
    /**
     * Caller-supplied context string, null when the extra is absent. It decides whether
     * ll_user_places is hidden and is echoed back unchanged in the search result intent.
     */
    String place_type;


    /**
     * Backing list for the recent-history adapter. It mixes CustomerPlaceHistory rows with one
     * trailing String label, which is why the element type is Serializable.
     */
    private List<Serializable> mDataset = new ArrayList();
    /**
     * Holds the single "more" label that is appended after the history rows.
     */
    private List<String> more = new ArrayList<>();
    String state="";

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_new_service_address);
        Utils.setHardwareAcceleratedON(getWindow());

        // Extras are read before any view is bound. A missing extra leaves isAddEdit at 0 and
        // place_type null.
        if (getIntent() != null) {
            isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
            place_type = getIntent().getStringExtra("place_type");

            // When requested, sends the FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION broadcast, naming
            // this class in the className extra, before this screen builds its own views.
            boolean isFinishAll = getIntent().getBooleanExtra("isFinishAll", false);
            if (isFinishAll) {
                Intent intent = new Intent("FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
                intent.putExtra("className", SearchAddressActivity.class.getName());
                sendBroadcast(intent);
            }
        }

        // All view setup runs inside one try. An exception part-way through leaves later views
        // without listeners; it is only printed and reported to Crashlytics, and the screen stays
        // open.
        try {

            // Setting the status bar colour needs API 21. Older devices keep their default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = SearchAddressActivity.this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_grey_36));
            }

            RecyclerView list_new_address = findViewById(R.id.rv_new_service_address);
            list_search = findViewById(R.id.list_search);
            fl_back = findViewById(R.id.fl_back);
            ed_Search = findViewById(R.id.ed_Search);
            fl_clear = findViewById(R.id.fl_clear);
            cv_recent = findViewById(R.id.cv_recent);
            cv_user_place = findViewById(R.id.cv_user_place);
            cr_search = findViewById(R.id.cr_search);
            tv_current_address = findViewById(R.id.tv_current_address);
            rl_current_location = findViewById(R.id.rl_current_location);
            rl_home = findViewById(R.id.rl_home);
            rl_work = findViewById(R.id.rl_work);
            tv_work_location = findViewById(R.id.tv_work_location);
            tv_home_location = findViewById(R.id.tv_home_location);
            ll_user_places = findViewById(R.id.ll_user_places);

            // For these five caller contexts, compared ignoring case, the ll_user_places group is
            // hidden, leaving search and recent history. A null or different place_type keeps the
            // group shown.
            if (place_type != null && ((place_type.equalsIgnoreCase("fieldworker_create_customer")) ||
                    (place_type.equalsIgnoreCase("add_edit_address_booking_details")) ||
                    (place_type.equalsIgnoreCase("address_property")) ||
                    (place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_second_address")) ||
                    (place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_third_address")))){
                ll_user_places.setVisibility(View.GONE);
            }

            // The same listener object serves both long and short clicks for all three rows. Its
            // onLongClick and onClick switch on the view id.
            rl_current_location.setOnLongClickListener(this);
            rl_home.setOnLongClickListener(this);
            rl_work.setOnLongClickListener(this);

            rl_current_location.setOnClickListener(this);
            rl_home.setOnClickListener(this);
            rl_work.setOnClickListener(this);

            list_search.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            list_search.setLayoutManager(llm);

            // The Places SDK keeps one process-wide setup, so initialize runs only the first time,
            // using the app's Maps API key. The client and token are still created anew each time
            // the screen is created.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), MainApplication.getGoogleMapsAPIKey());
            }
            placesClient = Places.createClient(SearchAddressActivity.this);
            token = AutocompleteSessionToken.newInstance();

            // The adapter receives the same client and token that onPlaceClick later uses for
            // fetchPlace; the last constructor argument is passed as null.
            mAdapter = new PlaceAutocompleteAdapter(this, R.layout.item_auto_complete_place, placesClient, token, null);
            list_search.setAdapter(mAdapter);

            // The saved places must be loaded before any row can be tapped, because the open and
            // long-click methods read the fields and TextViews these calls set.
            setCurrentLocation();
            setHomeLocation();
            setWorkLocation();

            LinearLayoutManager mLayoutManagerAddress = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

            list_new_address.setHasFixedSize(true);
            list_new_address.setLayoutManager(mLayoutManagerAddress);

            // History rows come from the local CustomerPlaceHistory table through its limited
            // query. A null or empty result hides the recent card, and no adapter is attached to
            // list_new_address.
            List<CustomerPlaceHistory> placeHistoryList = CustomerPlaceHistory.getCustomerPlaceHistoryByLimit();

            if (placeHistoryList != null && !placeHistoryList.isEmpty()) {

                cv_recent.setVisibility(View.VISIBLE);
                // Example: three history rows give mDataset four entries, the three rows followed
                // by the "more" label string.
                mDataset.addAll(placeHistoryList);
                more.add(getString(R.string.newerviceAddressActivity_more));
                mDataset.addAll(more);

                // This local mAdapter shadows the field only inside this block. The text watcher
                // below still refers to the place prediction adapter.
                NewServiceAddressAdapter mAdapter = new NewServiceAddressAdapter(mDataset, null, this, isAddEdit, place_type, null);
                list_new_address.setAdapter(mAdapter);
            } else
                cv_recent.setVisibility(View.GONE);

            fl_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the screen without setting a result, so the caller sees whatever
                    // result code was last set, or the default.
                    finish();
                }
            });

            fl_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting empty text also fires afterTextChanged, whose empty branch applies
                    // the same visibility. The calls that follow set that end state directly.
                    try {
                        ed_Search.setText("");
                        fl_clear.setVisibility(View.GONE);
                        cr_search.setVisibility(View.GONE);
                        // placeHistoryList is the effectively final local captured from onCreate.
                        // The recent card therefore reappears only if history existed when the
                        // screen was created, regardless of later changes.
                        if (placeHistoryList != null && !placeHistoryList.isEmpty()) {
                            cv_recent.setVisibility(View.VISIBLE);
                        } else
                            cv_recent.setVisibility(View.GONE);
                        cv_user_place.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

            ed_Search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // This test trims the text, so text made only of spaces counts as empty
                        // when switching cards.
                        if (!editable.toString().trim().equalsIgnoreCase("")) {
                            fl_back.setVisibility(View.VISIBLE);

                            cv_recent.setVisibility(View.GONE);
                            cv_user_place.setVisibility(View.GONE);
                            cr_search.setVisibility(View.VISIBLE);
                            fl_clear.setVisibility(View.VISIBLE);
                            if (mAdapter != null) {
                                // Reattaches the prediction adapter to list_search on every
                                // non-blank change.
                                list_search.setAdapter(mAdapter);
                            }

                        } else {
                            fl_clear.setVisibility(View.GONE);
                            cr_search.setVisibility(View.GONE);
                            if (placeHistoryList != null && !placeHistoryList.isEmpty()) {
                                cv_recent.setVisibility(View.VISIBLE);
                            } else
                                cv_recent.setVisibility(View.GONE);
                            cv_user_place.setVisibility(View.VISIBLE);
                        }

                        // This check does not trim. Example: for "  " the cards switch back to
                        // recent and saved places, yet the adapter's filter is still called with "
                        // ".
                        if (!editable.toString().equals("")) {
                            mAdapter.getFilter().filter(editable.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Runs only when the list is non-null and MainApplication.isConnected is true; otherwise the
     * tap does nothing and no message is shown. A success returns the prediction's coordinates to
     * the caller and closes this screen.
     */
    @Override
    public void onPlaceClick(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> mResultList, final int position, final ProgressBar progressBar) {
        try {
            if (mResultList != null) {
                if (MainApplication.isConnected) {
                    // Tasks.await blocks and throws when called on the main thread, so the fetch
                    // runs on a new worker thread.
                    final Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                // position indexes the list exactly as it was passed. An
                                // out-of-range index throws here and is recorded to Crashlytics,
                                // leaving the screen open.
                                final String placeId = String.valueOf(mResultList.get(position).placeId);
                                // Specify the fields to return.
                                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                                // Construct a request object, passing the place ID and fields array.
                                FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(token).build();

                                // The request asks for ID, name, location and address. The result
                                // below is built from the location alone.
                                Task<FetchPlaceResponse> task1 = placesClient.fetchPlace(request);
                                // Any failure of the fetch surfaces here as an exception from
                                // await and falls into the catch below.
                                FetchPlaceResponse response = Tasks.await(task1);
                                Place p = response.getPlace();
                                LatLng latLng = p.getLatLng();
                                // With no coordinates the screen stays open and no result is set.
                                if (latLng != null) {
                                    Log.i("addresssss", "onPlaceClick: " + latLng.latitude + "***" + latLng.longitude);
                                    // The caller receives result code 66 with latitude and
                                    // longitude as doubles and isFromSearch set to true. isAddEdit
                                    // and place_type are echoed from the launching intent.
                                    Intent intent = new Intent();
                                    intent.putExtra("isAddEdit", isAddEdit);
                                    intent.putExtra("latitude", latLng.latitude);
                                    intent.putExtra("longitude", latLng.longitude);
                                    intent.putExtra("isFromSearch", true);
                                    intent.putExtra("place_type", place_type);
                                    setResult(66, intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts the visibility change to the UI thread so it can be called from a worker thread. A
     * failure is only printed.
     */
    private void showProgress(final ProgressBar progressBar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Counterpart of showProgress that hides the bar, also posted to the UI thread.
     */
    private void dissmisProgress(final ProgressBar progressBar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable apology dialog, closed only by its dismiss button, on whatever
     * activity MainApplication.sLastActivity holds at call time. When that is null, no dialog
     * appears.
     */
    private void showNoServicesAvailableInPlaceDialog() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                        builder.setTitle(MainApplication.sLastActivity.getString(R.string.apologies));
                        builder.setMessage(MainApplication.sLastActivity.getString(R.string.apologies_msg));
                        builder.setPositiveButton(MainApplication.sLastActivity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Returns true, consuming the long press, only when the pressed row shows a saved address and
     * its delete dialog was requested. For placeholder text, or any other view id, it returns
     * false and shows nothing.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.rl_current_location:
                if (!tv_current_address.getText().toString().equalsIgnoreCase(getString(R.string.enter_location))) {
                    changeCurrentLocationDialog();
                    return true;
                }
                break;

            case R.id.rl_work:
                if (!tv_work_location.getText().toString().equalsIgnoreCase(getString(R.string.enter_location))) {
                    changeWorkLocationDialog();
                    return true;
                }
                break;

            case R.id.rl_home:
                if (!tv_home_location.getText().toString().equalsIgnoreCase(getString(R.string.enter_location))) {
                    changeHomeLocationDialog();
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Disables the tapped row before opening it, to block repeat taps. Each open method re-enables
     * the row on its offline and null-pointer paths, and otherwise hands it to
     * CustomerUtils.enableClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_current_location:
                rl_current_location.setEnabled(false);
                openCurrentLocation();
                break;

            case R.id.rl_work:
                rl_work.setEnabled(false);
                openWorkLocation();
                break;

            case R.id.rl_home:
                rl_home.setEnabled(false);
                openHomeLocation();
                break;
        }
    }

    /**
     * Loads the saved current place from the CURRENT_PLACE preferences, defaulting each string to
     * "" and the city id to 0, then shows either the address or the placeholder. Example: an empty
     * file leaves current_place as "", so the row reads enter_location and a tap opens the map
     * screen.
     */
    private void setCurrentLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences("CURRENT_PLACE", MODE_PRIVATE);
        this.current_place = sharedPreferences.getString("current_address", "");
        this.currentPlaceState = sharedPreferences.getString("current_address_state", "");
        this.currentPlaceStreet = sharedPreferences.getString("current_address_street", "");
        this.currentPlaceStreetName = sharedPreferences.getString("current_address_street_name", "");
        this.currentPlaceStreetNo = sharedPreferences.getString("current_address_street_no", "");
        this.currentPlaceSuburb = sharedPreferences.getString("current_address_suburb", "");
        this.currentPlaceCountryName = sharedPreferences.getString("current_address_country_name", "");
        this.currentPlaceCountryCode = sharedPreferences.getString("current_address_country_code", "");
        this.currentPlaceCityID = sharedPreferences.getInt("current_address_city_id", 0);
        this.currentCityName = sharedPreferences.getString("current_address_city_name", "");
        this.currentLat = sharedPreferences.getString("current_address_lat", "");
        this.currentLon = sharedPreferences.getString("current_address_lon", "");

        // The post code key is the unprefixed "post_code". Each place has its own preference file,
        // so the three keys do not collide.
        this.current_place_post_code = sharedPreferences.getString("post_code", "");

        if (this.current_place.equalsIgnoreCase(""))
            tv_current_address.setText(getString(R.string.enter_location));
        else
            tv_current_address.setText(this.current_place);
    }

    /**
     * Same scheme as setCurrentLocation, over the HOME_PLACE file and the home_address_* keys.
     */
    private void setHomeLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences("HOME_PLACE", MODE_PRIVATE);
        this.home_place = sharedPreferences.getString("home_address", "");
        this.home_place_post_code = sharedPreferences.getString("post_code", "");
        this.homePlaceState = sharedPreferences.getString("home_address_state", "");
        this.homePlaceStreet = sharedPreferences.getString("home_address_street", "");
        this.homePlaceStreetName = sharedPreferences.getString("home_address_street_name", "");
        this.homePlaceStreetNo = sharedPreferences.getString("home_address_street_no", "");
        this.homePlaceSuburb = sharedPreferences.getString("home_address_suburb", "");
        this.homePlaceCountryName = sharedPreferences.getString("home_address_country_name", "");
        this.homePlaceCountryCode = sharedPreferences.getString("home_address_country_code", "");
        this.homePlaceCityID = sharedPreferences.getInt("home_address_city_id", 0);
        this.homeCityName = sharedPreferences.getString("home_address_city_name", "");
        this.homePlaceLat = sharedPreferences.getString("home_address_lat", "");
        this.homePlaceLon = sharedPreferences.getString("home_address_lon", "");

        if (this.home_place.equalsIgnoreCase(""))
            tv_home_location.setText(getString(R.string.enter_location));
        else
            tv_home_location.setText(this.home_place);
    }

    /**
     * Same scheme as setCurrentLocation, over the WORK_PLACE file and the work_address_* keys.
     */
    private void setWorkLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences("WORK_PLACE", MODE_PRIVATE);
        this.work_place = sharedPreferences.getString("work_address", "");
        this.work_place_post_code = sharedPreferences.getString("post_code", "");
        this.workPlaceState = sharedPreferences.getString("work_address_state", "");
        this.workPlaceStreet = sharedPreferences.getString("work_address_street", "");
        this.workPlaceStreetNo = sharedPreferences.getString("work_address_street_no", "");
        this.workPlaceStreetName = sharedPreferences.getString("work_address_street_name", "");
        this.workPlaceSuburb = sharedPreferences.getString("work_address_suburb", "");
        this.workPlaceCountryName = sharedPreferences.getString("work_address_country_name", "");
        this.workPlaceCountryCode = sharedPreferences.getString("work_address_country_code", "");
        this.workPlaceCityID = sharedPreferences.getInt("work_address_city_id", 0);
        this.workCityName = sharedPreferences.getString("work_address_city_name", "");
        this.workPlaceLat = sharedPreferences.getString("work_address_lat", "");
        this.workPlaceLon = sharedPreferences.getString("work_address_lon", "");

        if (this.work_place.equalsIgnoreCase(""))
            tv_work_location.setText(getString(R.string.enter_location));
        else
            tv_work_location.setText(this.work_place);
    }

    /**
     * Offline, it re-enables the row and shows the no-connection message. Online with no saved
     * address, detected by placeholder or blank row text, it opens the map screen. Otherwise it
     * applies the saved place to CustomerUtils.newBooking and either finishes or asks for the
     * missing state and city.
     */
    private void openCurrentLocation() {
        if (MainApplication.isConnected) {
            if (tv_current_address.getText().toString().equalsIgnoreCase(getString(R.string.enter_location)) || tv_current_address.getText().toString().trim().equalsIgnoreCase("")) {
                // The map screen receives place_type "current" rather than this screen's own
                // place_type. This screen finishes, so it is removed from the back stack.
                Intent intent = new Intent(SearchAddressActivity.this, SearchAddressOnMapActivity.class);
                intent.putExtra("isAddEdit", isAddEdit);
                intent.putExtra("place_type", "current");
                startActivity(intent);
                finish();
            } else {
                try {

                    // Copies the cached fields into the shared booking. The check below reads the
                    // booking back rather than these fields.
                    CustomerUtils.setNewBookingAddress(
                            currentPlaceStreet,
                            currentPlaceState,
                            current_place_post_code,
                            currentPlaceStreetName,
                            currentPlaceStreetNo,
                            currentPlaceSuburb,
                            currentPlaceCountryName,
                            currentPlaceCountryCode,
                            currentPlaceCityID,
                            currentCityName,
                            CustomerUtils.ParseDouble(currentLat),
                            CustomerUtils.ParseDouble(currentLon)
                    );

                    // Example: a booking with state "VIC" and city id 0 fails because of the id
                    // and goes to the dialog. State "  " fails because it is blank after trimming.
                    if (CustomerUtils.newBooking.getBookingState() != null && !CustomerUtils.newBooking.getBookingState().trim().isEmpty() && CustomerUtils.newBooking.getBookingCityId() != 0) {
                        CustomerUtils.newBooking.setAddressSelected(true);
                        finish();
                    } else {
                        // The dialog is seeded with the saved coordinates, zeros for the three
                        // integer arguments, and the "current" tag. Its save callback only
                        // finishes this screen, without setting a result.
                        CustomerMissingAddressForNewBookingDialog.getInstance(
                                CustomerUtils.ParseDouble(currentLat),
                                CustomerUtils.ParseDouble(currentLon),
                                new OnSaveMissingAddress() {
                                    @Override
                                    public void onSave(String state, int cityId, String cityName, BookingAddress bookingAddress) {
                                        finish();
                                    }
                                },
                                isAddEdit,
                                null,
                                0,0,0,
                                "current").show(getSupportFragmentManager(), "MissingAddressForNewBookingDialog");
                    }
                } catch (NullPointerException npe) {
                    // A null pointer inside the copy or the check lands here. The row is
                    // re-enabled, and neither finish nor the dialog happens.
                    rl_current_location.setEnabled(true);
                    npe.printStackTrace();
                }
            }
            // Reached on every online path, after navigating, finishing or showing the dialog.
            CustomerUtils.enableClick(rl_current_location);
        } else {
            rl_current_location.setEnabled(true);
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Same flow as openCurrentLocation, using the home fields, the rl_home row and the "home" tag
     * for both the map screen and the dialog.
     */
    private void openHomeLocation() {
        if (MainApplication.isConnected) {
            if (tv_home_location.getText().toString().equalsIgnoreCase(getString(R.string.enter_location)) || tv_home_location.getText().toString().trim().equalsIgnoreCase("")) {
                Intent intent = new Intent(SearchAddressActivity.this, SearchAddressOnMapActivity.class);
                intent.putExtra("isAddEdit", isAddEdit);
                intent.putExtra("place_type", "home");
                startActivity(intent);
                finish();
            } else {
                try {
                    CustomerUtils.setNewBookingAddress(
                            homePlaceStreet,
                            homePlaceState,
                            home_place_post_code,
                            homePlaceStreetName,
                            homePlaceStreetNo,
                            homePlaceSuburb,
                            homePlaceCountryName,
                            homePlaceCountryCode,
                            homePlaceCityID,
                            homeCityName,
                            CustomerUtils.ParseDouble(homePlaceLat),
                            CustomerUtils.ParseDouble(homePlaceLon)
                    );

                    // Same completeness test as for the current place: a non-blank state and a
                    // non-zero city id on the booking after the copy.
                    if (CustomerUtils.newBooking.getBookingState() != null && !CustomerUtils.newBooking.getBookingState().trim().isEmpty() && CustomerUtils.newBooking.getBookingCityId() != 0) {
                        CustomerUtils.newBooking.setAddressSelected(true);
                        finish();
                    } else {
                        CustomerMissingAddressForNewBookingDialog.getInstance(
                                CustomerUtils.ParseDouble(homePlaceLat),
                                CustomerUtils.ParseDouble(homePlaceLon),
                                new OnSaveMissingAddress() {
                                    @Override
                                    public void onSave(String state, int cityId, String cityName, BookingAddress bookingAddress) {
                                        finish();
                                    }
                                },
                                isAddEdit,
                                null,
                                0,0,0,
                                "home").show(getSupportFragmentManager(), "MissingAddressForNewBookingDialog");
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    rl_home.setEnabled(true);
                }
            }
            CustomerUtils.enableClick(rl_home);
        } else {
            rl_home.setEnabled(true);
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Same flow as openCurrentLocation, using the work fields, the rl_work row and the "work" tag
     * for both the map screen and the dialog.
     */
    private void openWorkLocation() {
        if (MainApplication.isConnected) {
            if (tv_work_location.getText().toString().equalsIgnoreCase(getString(R.string.enter_location)) || tv_work_location.getText().toString().trim().equalsIgnoreCase("")) {
                Intent intent = new Intent(SearchAddressActivity.this, SearchAddressOnMapActivity.class);
                intent.putExtra("isAddEdit", isAddEdit);
                intent.putExtra("place_type", "work");
                startActivity(intent);
                finish();
            } else {
                try {
                    CustomerUtils.setNewBookingAddress(
                            workPlaceStreet,
                            workPlaceState,
                            work_place_post_code,
                            workPlaceStreetName,
                            workPlaceStreetNo,
                            workPlaceSuburb,
                            workPlaceCountryName,
                            workPlaceCountryCode,
                            workPlaceCityID,
                            workCityName,
                            CustomerUtils.ParseDouble(workPlaceLat),
                            CustomerUtils.ParseDouble(workPlaceLon)
                    );

                    if (CustomerUtils.newBooking.getBookingState() != null && !CustomerUtils.newBooking.getBookingState().trim().isEmpty() && CustomerUtils.newBooking.getBookingCityId() != 0) {
                        CustomerUtils.newBooking.setAddressSelected(true);
                        finish();
                    } else {
                        CustomerMissingAddressForNewBookingDialog.getInstance(
                                CustomerUtils.ParseDouble(workPlaceLat),
                                CustomerUtils.ParseDouble(workPlaceLon),
                                new OnSaveMissingAddress() {
                                    @Override
                                    public void onSave(String state, int cityId, String cityName, BookingAddress bookingAddress) {
                                        finish();
                                    }
                                },
                                isAddEdit,
                                null,
                                0,0,0,
                                "work").show(getSupportFragmentManager(), "MissingAddressForNewBookingDialog");
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    rl_work.setEnabled(true);
                }
            }
            CustomerUtils.enableClick(rl_work);
        } else {
            rl_work.setEnabled(true);
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Builds a delete confirmation on MainApplication.sLastActivity's UI thread; nothing is shown
     * when that is null. Confirming clears the stored file through
     * CustomerSharedPreferenceConstant, restores the placeholder and blanks the cached fields.
     * After that, the next tap opens the map screen and the next long press is ignored.
     */
    private void changeCurrentLocationDialog() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog alertDialog1 = new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.delete_c))
                                .setMessage(getString(R.string.delete_current_location))
                                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CustomerSharedPreferenceConstant.clearSharedPreferenceCurrentAddress(SearchAddressActivity.this);
                                        // Resetting the text to the placeholder is what the open
                                        // and long-click handlers test, so it must accompany the
                                        // preference clear.
                                        tv_current_address.setText(getString(R.string.enter_location));
                                        // Cached coordinates are not reset here. With the
                                        // placeholder shown, openCurrentLocation takes the map
                                        // branch and does not read them.
                                        current_place = "";
                                        current_place_post_code = "";
                                        currentPlaceState = "";
                                        currentPlaceStreet = "";
                                        currentPlaceStreetNo = "";
                                        currentPlaceStreetName = "";
                                        currentPlaceSuburb = "";
                                        currentPlaceCountryName = "";
                                        currentPlaceCountryCode = "";
                                        currentCityName = "";
                                        currentPlaceCityID = 0;
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        // Dialog buttons exist only once the dialog is shown, so their colours are
                        // applied in onShow rather than right after create().
                        alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                                alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                            }
                        });
                        alertDialog1.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Same confirmation as changeCurrentLocationDialog, but confirming clears the home
     * preferences, the home row text and the cached home fields.
     */
    private void changeHomeLocationDialog() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog alertDialog1 = new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.delete_c))
                                .setMessage(getString(R.string.delete_current_location))
                                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CustomerSharedPreferenceConstant.clearSharedPreferenceHomeAddress(SearchAddressActivity.this);
                                        tv_home_location.setText(getString(R.string.enter_location));
                                        home_place = "";
                                        home_place_post_code = "";
                                        homePlaceState = "";
                                        homePlaceStreet = "";
                                        homePlaceStreetNo = "";
                                        homePlaceStreetName = "";
                                        homePlaceSuburb = "";
                                        homePlaceCountryName = "";
                                        homePlaceCountryCode = "";
                                        homeCityName = "";
                                        homePlaceCityID = 0;
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                                alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                            }
                        });
                        alertDialog1.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Same confirmation as changeCurrentLocationDialog, but confirming clears the work
     * preferences, the work row text and the cached work fields.
     */
    private void changeWorkLocationDialog() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog alertDialog1 = new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.delete_c))
                                .setMessage(getString(R.string.delete_current_location))
                                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CustomerSharedPreferenceConstant.clearSharedPreferenceWorkAddress(SearchAddressActivity.this);
                                        tv_work_location.setText(getString(R.string.enter_location));
                                        work_place = "";
                                        work_place_post_code = "";
                                        workPlaceState = "";
                                        workPlaceStreet = "";
                                        workPlaceStreetName = "";
                                        workPlaceStreetNo = "";
                                        workPlaceSuburb = "";
                                        workPlaceCountryName = "";
                                        workPlaceCountryCode = "";
                                        workCityName = "";
                                        workPlaceCityID = 0;

                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                                alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                            }
                        });
                        alertDialog1.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

}
