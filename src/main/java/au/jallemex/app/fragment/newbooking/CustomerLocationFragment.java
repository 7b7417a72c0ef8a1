/*
 * Runs the location step of the booking flow. It fills the first booking address, the billing
 * address, up to two extra address panels and an optional property-type spinner from the shared
 * Utils.newBooking object, and writes edits back when the host activity's Next or Prev is pressed.
 * setData looks up every view and attaches every listener each time it runs. onNextClick and
 * onPrevClick copy field values and cached street values into Utils.newBooking, then
 * saveAdditionalAddress rebuilds its address list. A map with gestures turned off marks the
 * booking coordinates; tapping it or a pick-by-map link opens SearchAddressOnMapActivity, and
 * onActivityResult fills the panel the picked address belongs to.
 */
package au.jallemex.app.fragment.newbooking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.app.adapter.WindowInfoMarkerAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllPropertyType;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.fragment.WorkAroundMapView;
import au.jallemex.app.interfaces.IOnNextClickListener;
import au.jallemex.app.interfaces.IOnPrevClickListener;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with MakeBookingActivity as both the Next and Prev listener, so the step's save logic
 * runs when the user leaves it in either direction; it also serves as the map-ready callback and
 * the marker click handler.
 */
public class CustomerLocationFragment extends Fragment implements IOnNextClickListener,
        IOnPrevClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private ProgressBar pb_spinner;
    private View view;
    private TextView tv_address;

    private EditText etBillingUnitNo, etBillingStrNo, etBillingStrName, etBillingSuburb, etBillingPostcode;
    private EditText etBookingStrNo, etBookingStrName, etBookingSuburb, etBookingPostcode, ed_booking_unit_no;

    private TextView tv_booking_state, tv_booking_city;
    private TextView tv_booking_state2, tv_booking_city2;
    private TextView tv_booking_state3, tv_booking_city3;

    private TextInputLayout tilBillingStrName, tilBillingStrNo, tilBillingPostcode;
    private TextInputLayout tilBookingStrName, tilBookingStrNo;

    /**
     * Receives its create and resume calls from this fragment in setData and setMapView rather
     * than on its own, and hands the map to onMapReady through getMapAsync.
     */
    private WorkAroundMapView mMapView;
    /**
     * Null until onMapReady runs; addMarker does nothing while it is null, so markers requested
     * before the map is ready are skipped.
     */
    private GoogleMap mGoogleMap;

    private CheckBox cbSameAsBooking;
    private Spinner spPropertyType;

    /**
     * Id of the chosen property type, with -1 meaning nothing chosen; the hint row built in
     * preparePropertyTypes also carries id -1, so picking the hint counts the same as no choice
     * when Next or Prev stores it.
     */
    private int selectedPropertyID = -1;
    private int selectedIndustryID = -1;
    private String selectedIndustryText = "";


    private ScrollView svContainer;

    private ViewGroup rlBillingAddress;
    private ViewGroup rlBookingAddress;

    //for second and third address
    ViewGroup secondLlAddress,thirdLlAddress;
    private TextView tv_delete_2address,tv_delete_3address;
    EditText etSecondStrNo,etThirdStrNo,etSecondMarker_label;
    EditText etThirdMarker_label,etSecondSuburb,etThirdSuburb;
    EditText etSecondPostCode,etThirdPostCode,etSecondStrName;
    EditText etThirdStrName,etSecondUnitNo,etThirdUnitNo;
    private TextView tv_pick_by_2map;
    private TextView tv_pick_by_3map;
    ViewGroup ll_add_more_address;
    ViewGroup rl_property_type;
    /**
     * Read from the logged-in user in setData; they decide whether the add-more control is shown
     * and which panel a click on it may open.
     */
    boolean isEnable_second_address,isEnable_third_address;
    private String second_address_label,third_address_label;
    EditText ed2_lat,ed2_lon;
    EditText ed3_lat,ed3_lon;
    /**
     * City id and state of the extra addresses have no editable field, so they are kept here from
     * loaded or picked data and reset to 0 and the empty string whenever their panel is cleared or
     * deleted.
     */
    private int second_city_id=0;
    private int third_city_id=0;
    private String second_state="";
    private String third_state="";

    /**
     * One watcher per booking-address field; each keeps the matching cached value below up to
     * date. Kept as fields so a watcher can detach and reattach the other three by reference.
     */
    private GenericTextWatcher strNameWatcher, strNoWatcher, suburbWatcher, postcodeWatcher;

    /**
     * Cached copies of the first booking address. They are read from Utils.newBooking at the start
     * of setData, then updated by the text watchers, and the Next and Prev handlers compare them
     * against Utils.newBooking.
     */
    private String streetName = "", streetNo = "", suburb = "", state = "", postCode = "";
    private int cityId = 0;
    /**
     * Markers added by addMarker, keyed by their position; addMarker walks this map to remove
     * earlier markers before it adds a new one.
     */
    private Map<LatLng, Marker> map = new HashMap<>();
    /**
     * One request code serves all three map pickers; onActivityResult tells the first, second and
     * third address apart by the id of the returned BookingAddress rather than by this code.
     */
    public int REQUEST_PICK_ADDRESS_BY_MAP = 555;


    //property type
    boolean isShow_property_type;

    /**
     * Inflates the layout and keeps its root in the view field, because setData looks up every
     * child through that field rather than through a parameter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.customer_fragment_location, container, false);

        return view;
    }

    /**
     * Runs the first fill with isRefresh false, so if the shared property-type array is missing or
     * empty no download is started here and the spinner gets no adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setData(false);
    }

    /**
     * Reads the cached street values, binds all views, then fills and wires them in a fixed order.
     * Everything sits in one try block, so an exception at any step skips every later step and is
     * only logged and reported to Crashlytics. The isRefresh flag matters only when the
     * property-type array is missing or empty, where true starts preparePropertyTypes.
     */
    private void setData(boolean isRefresh) {
        try {

            // Seeds the caches from the booking before any watcher exists, so the Same as booking
            // copy and the Next and Prev comparisons start from the stored address.
            streetName = Utils.newBooking.getBookingStreetName();
            streetNo = Utils.newBooking.getBookingStreetNumber();
            state = Utils.newBooking.getBookingState();
            suburb = Utils.newBooking.getBookingSubUrb();
            postCode = Utils.newBooking.getBookingPostCode();
            cityId = Utils.newBooking.getBookingCityId();

            pb_spinner = view.findViewById(R.id.pb_spinner);
            etBillingPostcode = view.findViewById(R.id.customer_location_tab_etBillingPostCode);
            etBillingStrName = view.findViewById(R.id.customer_location_tab_etBillingStrName);
            etBillingStrNo = view.findViewById(R.id.customer_location_tab_etBillingStrNo);
            etBillingSuburb = view.findViewById(R.id.customer_location_tab_etBillingSuburb);
            etBillingUnitNo = view.findViewById(R.id.customer_location_tab_etBillingUnitNo);

            ed_booking_unit_no = view.findViewById(R.id.ed_booking_unit_no);
            etBookingPostcode = view.findViewById(R.id.customer_booking_location_etBookingPostCode);
            etBookingStrName = view.findViewById(R.id.customer_booking_location_etBookingStrName);
            etBookingStrNo = view.findViewById(R.id.customer_booking_location_etBookingStrNo);
            etBookingSuburb = view.findViewById(R.id.customer_fragment_location_etBookingSuburb);
            tv_booking_state = view.findViewById(R.id.tv_booking_state);
            tv_booking_city = view.findViewById(R.id.tv_booking_city);

            tilBillingPostcode = view.findViewById(R.id.customer_location_tab_tilBillingPostcode);
            tilBillingStrName = view.findViewById(R.id.customer_location_tab_tilBillingStrName);
            tilBillingStrNo = view.findViewById(R.id.customer_location_tab_tilBillingStrNo);
            tilBookingStrName = view.findViewById(R.id.customer_booking_location_tilBookingStrName);
            tilBookingStrNo = view.findViewById(R.id.customer_booking_location_tilBookingStrNo);

            rlBillingAddress = view.findViewById(R.id.customer_location_tab_rlBillingAddress);
            rlBookingAddress = view.findViewById(R.id.customer_fragment_location_rlBookingAddress);
            cbSameAsBooking = view.findViewById(R.id.customer_location_tab_cbSameAsBooking);
            svContainer = view.findViewById(R.id.customer_fragment_location_svContainer);
            spPropertyType = view.findViewById(R.id.customer_location_tab_spPropertyType);

            rl_property_type=(ViewGroup)view.findViewById(R.id.rl_property_type);
            //for second address
            secondLlAddress =(ViewGroup)view.findViewById(R.id.customer_location_tab_2Address);
            etSecondMarker_label=(EditText)view.findViewById(R.id.customer_location_tab_et_2marker_label);
            etSecondUnitNo=(EditText)view.findViewById(R.id.customer_location_tab_et2UnitNo);
            etSecondStrNo=(EditText)view.findViewById(R.id.customer_location_tab_et2StrNo);
            etSecondStrName=(EditText)view.findViewById(R.id.customer_location_tab_et2StrName);
            etSecondSuburb=(EditText)view.findViewById(R.id.customer_location_tab_et2Suburb);
            etSecondPostCode=(EditText)view.findViewById(R.id.customer_location_tab_et2PostCode);
            tv_booking_state2=(TextView)view.findViewById(R.id.tv_booking_state2);
            tv_booking_city2=(TextView)view.findViewById(R.id.tv_booking_city2);

            //for third address
            thirdLlAddress =(ViewGroup)view.findViewById(R.id.customer_location_tab_3Address);
            etThirdMarker_label=(EditText)view.findViewById(R.id.customer_location_tab_et_3marker_label);
            etThirdUnitNo=(EditText)view.findViewById(R.id.customer_location_tab_et3UnitNo);
            etThirdStrNo=(EditText)view.findViewById(R.id.customer_location_tab_et3StrNo);
            etThirdStrName=(EditText)view.findViewById(R.id.customer_location_tab_et3StrName);
            etThirdSuburb=(EditText)view.findViewById(R.id.customer_location_tab_et3Suburb);
            etThirdPostCode=(EditText)view.findViewById(R.id.customer_location_tab_et3PostCode);
            tv_booking_state3=(TextView)view.findViewById(R.id.tv_booking_state3);
            tv_booking_city3=(TextView)view.findViewById(R.id.tv_booking_city3);

            ed2_lat=(EditText)view.findViewById(R.id.ed2_lat);
            ed2_lon=(EditText)view.findViewById(R.id.ed2_lon);
            ed3_lat=(EditText)view.findViewById(R.id.ed3_lat);
            ed3_lon=(EditText)view.findViewById(R.id.ed3_lon);

            tv_delete_2address=(TextView) view.findViewById(R.id.tv_delete_2address);
            tv_delete_3address=(TextView) view.findViewById(R.id.tv_delete_3address);
            ll_add_more_address=(ViewGroup) view.findViewById(R.id.ll_add_more_address);
            tv_pick_by_2map=(TextView)view.findViewById(R.id.tv_pick_by_2map);
            tv_pick_by_3map=(TextView)view.findViewById(R.id.tv_pick_by_3map);



            //for google map
            mMapView =(WorkAroundMapView) view.findViewById(R.id.mapView);
            tv_address=(TextView)view.findViewById(R.id.customer_location_tab_tv_address);

            // Mode 0 opens the preferences file as private to the app; with no stored value the
            // property-type section stays hidden.
            isShow_property_type=MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING",0).getBoolean("show_property_type",false);
            // Without a logged-in user the extra-address flags keep their default false and the
            // labels stay null, and the add-more control keeps whatever visibility the layout
            // gives it.
            if (MainApplication.getLoginUser()!=null){
                second_address_label=MainApplication.getLoginUser().getSecond_address_label();
                isEnable_second_address=MainApplication.getLoginUser().isEnable_second_address();
                third_address_label=MainApplication.getLoginUser().getThird_address_label();
                isEnable_third_address=MainApplication.getLoginUser().isEnable_third_address();
                // The control shows exactly when the second address is enabled. Example: second
                // true and third false shows it; second false and third true hides it, because the
                // click handler only opens the third panel once the second panel is showing.
                if ((!isEnable_third_address && !isEnable_second_address)
                        || (!isEnable_second_address && isEnable_third_address)){
                    ll_add_more_address.setVisibility(View.GONE);
                }else {
                    ll_add_more_address.setVisibility(View.VISIBLE);
                }

            }

            //تحميل الخريطة في النموذج 
            try{
                // Passing null gives the map no saved state to restore. Any failure here is caught
                // locally, so the rest of setData still runs without a map.
                mMapView.onCreate(null);
                setMapView();
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            // Closes the soft keyboard when the spinner is touched; returning false leaves the
            // touch unconsumed so the spinner still opens its list.
            spPropertyType.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideMyKeyboard(v);
                    return false;
                }
            });

            // Fills the booking fields before the watchers are attached further down, so these
            // setText calls do not change the caches.
            setFirstBookingAddress();

            // Billing fields are filled only where the booking holds a value, and each value is
            // passed through Utils.decodeRequestObjects before display.
            if (Utils.newBooking.getStreetNumber() != null)
                etBillingStrNo.setText(Utils.decodeRequestObjects(Utils.newBooking.getStreetNumber()));

            if (Utils.newBooking.getStreetName() != null)
                etBillingStrName.setText(Utils.decodeRequestObjects(Utils.newBooking.getStreetName()));

            if (Utils.newBooking.getSubUrb() != null)
                etBillingSuburb.setText(Utils.decodeRequestObjects(Utils.newBooking.getSubUrb()));

            if (Utils.newBooking.getUnitNumber() != null)
                etBillingUnitNo.setText(Utils.decodeRequestObjects(Utils.newBooking.getUnitNumber()));

            etBillingPostcode.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingPostCode()));

            //يقوم بتحميل العنوان الاضافي
            setAdditionalAddress();

            // When the section is shown, the spinner gets its adapter straight away if
            // MakeBookingActivity already holds the property types, and otherwise only a refresh
            // fetches them.
            if (isShow_property_type){
                rl_property_type.setVisibility(View.VISIBLE);


                // The static array is shared with the activity; index 0 is expected to be the hint
                // row, which the adapter below greys out and disables.
                if (MakeBookingActivity.propertyValues != null && MakeBookingActivity.propertyValues.length > 0) {
                    ArrayAdapter<AllPropertyType> propertyTypeAdapter = new ArrayAdapter<AllPropertyType>(MainApplication.sLastActivity, R.layout.spinner_item, MakeBookingActivity.propertyValues) {
                        @Override
                        public View getDropDownView(int position, View convertView,
                                                    ViewGroup parent) {
                            // Each dropdown row is recoloured every time it is drawn, because
                            // recycled row views may still carry the colour of another position.
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            //set default select state to grey
                            if (position == 0){
                                tv.setTextColor(Color.parseColor("#999999"));
                            } else {
                                //set others to black
                                tv.setTextColor(Color.parseColor("#333333"));
                            }
                            return view;
                        }
                        // Returning false for position 0 makes the hint row unselectable in the
                        // open dropdown, so it can only be shown as the initial value.
                        @Override
                        public boolean isEnabled(int position){
                            if(position == 0){
                                // Disable the first item from Spinner
                                // First item will be use for hint
                                return false;
                            }
                            else{
                                return true;
                            }
                        }
                    };
                    propertyTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
                    spPropertyType.setAdapter(propertyTypeAdapter);
                    // Stores the id of the picked row and colours the closed spinner text: black
                    // for a real type, light grey while the hint is showing. The view can be null,
                    // hence the check before the cast.
                    spPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedPropertyID = MakeBookingActivity.propertyValues[position].getId();
                            if(view != null) {
                                if (position != 0){
                                    ((TextView) view).setTextColor(Color.BLACK);
                                } else {
                                    ((TextView) view).setTextColor(Color.parseColor("#cccccc"));
                                }
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else if (isRefresh) {
                    // Only reached on a refresh with no cached property types; the download runs
                    // on its own thread and installs its own adapter and listener.
                    preparePropertyTypes();
                }
            }else {
                rl_property_type.setVisibility(View.GONE);
            }


            TextView tvTapToEdit = view.findViewById(R.id.customer_location_tab_tvTapToEdit);

            // Each watcher is given the field it is attached to and uses that field's id to choose
            // which cached value to update.
            strNameWatcher = new GenericTextWatcher(etBookingStrName);
            strNoWatcher = new GenericTextWatcher(etBookingStrNo);
            suburbWatcher = new GenericTextWatcher(etBookingSuburb);
            postcodeWatcher = new GenericTextWatcher(etBookingPostcode);

            etBookingStrName.addTextChangedListener(strNameWatcher);
            etBookingStrNo.addTextChangedListener(strNoWatcher);
            etBookingSuburb.addTextChangedListener(suburbWatcher);
            etBookingPostcode.addTextChangedListener(postcodeWatcher);

            // Checked copies the cached booking values into the billing fields, clears the billing
            // error states and locks the fields; unchecked only unlocks them and keeps the copied
            // text.
            cbSameAsBooking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tilBillingStrNo.setErrorEnabled(false);
                        tilBillingStrName.setErrorEnabled(false);
                        tilBillingPostcode.setErrorEnabled(false);

                        etBillingStrName.setText(Utils.decodeRequestObjects(streetName));
                        etBillingStrNo.setText(Utils.decodeRequestObjects(streetNo));
                        etBillingSuburb.setText(Utils.decodeRequestObjects(suburb));
                        etBillingPostcode.setText(Utils.decodeRequestObjects(postCode));
                        // The billing unit number is overwritten only when the booking unit field
                        // has text; with an empty booking unit the earlier billing unit text stays
                        // and is then locked.
                        if (ed_booking_unit_no.getText()!=null && ed_booking_unit_no.getText().length()>0){
                            etBillingUnitNo.setText(Utils.decodeRequestObjects(ed_booking_unit_no.getText().toString()));
                        }

                        etBillingStrName.setEnabled(false);
                        etBillingStrNo.setEnabled(false);
                        etBillingPostcode.setEnabled(false);
                        etBillingUnitNo.setEnabled(false);


                        etBillingSuburb.setEnabled(false);
                    } else {
                        etBillingStrName.setEnabled(true);
                        etBillingStrNo.setEnabled(true);
                        etBillingUnitNo.setEnabled(true);
                        etBillingPostcode.setEnabled(true);

                        etBillingSuburb.setEnabled(true);
                    }
                }
            });

            // The listener is attached first so that a stored true runs the copy-and-lock step; a
            // stored false changes nothing, since the box starts unchecked and no change event
            // fires.
            cbSameAsBooking.setChecked(Utils.newBooking.isAs_booking_address());

            // Opens the booking-address panel so the user can edit the street, number, suburb and
            // postcode fields.
            tvTapToEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlBookingAddress.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after the layout pass that gives the newly
                    // shown panel its height; scrolling straight away would stop short of it.
                    svContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            svContainer.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });

            // The listeners are registered only when the current activity is MakeBookingActivity;
            // otherwise Next and Prev never reach this fragment.
            if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
            }

            if (isShow_property_type){
                // Restores the saved property type by id. The loop does not stop at a match, so
                // the last matching row wins, and a saved id that is not a number throws and ends
                // setData through the outer catch.
                if (Utils.newBooking.getBookingPropertyTypeId() != null && Utils.newBooking.getBookingPropertyTypeId().length() > 0) {
                    for (int i = 0; i < MakeBookingActivity.propertyValues.length; i++) {
                        if (Integer.parseInt(Utils.newBooking.getBookingPropertyTypeId()) == MakeBookingActivity.propertyValues[i].getId()) {
                            spPropertyType.setSelection(i);
                        }
                    }
                }
                // Falls back to matching the saved property-type name, ignoring case, while no id
                // has been chosen yet.
                if (selectedPropertyID == -1 && Utils.newBooking.getBookingPropertyType() != null && Utils.newBooking.getBookingPropertyType().length() > 0) {
                    for (int i = 0; i < MakeBookingActivity.propertyValues.length; i++) {
                        if (Utils.newBooking.getBookingPropertyType().equalsIgnoreCase(MakeBookingActivity.propertyValues[i].getPropertyType())) {
                            spPropertyType.setSelection(i);
                        }
                    }
                }

            }

            // Values stored as the literal text null are turned into empty strings here, after the
            // booking fields and the Same as booking copy have already used them.
            if (streetName == null || streetName.equalsIgnoreCase("null"))
                streetName = "";

            if (streetNo == null || streetNo.equalsIgnoreCase("null"))
                streetNo = "";

            if (suburb == null || suburb.equalsIgnoreCase("null"))
                suburb = "";

            if (state == null || state.equalsIgnoreCase("null"))
                state = "";


            //click listener of add more address
            ll_add_more_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second panel is always offered first. If it is hidden but disabled the
                    // click does nothing at all, even when the third address is enabled.
                    if (secondLlAddress.getVisibility()==View.GONE){
                        // Opening a panel clears every field and its hidden city id and state, so
                        // an earlier deleted entry never reappears.
                        if (isEnable_second_address){
                            secondLlAddress.setVisibility(View.VISIBLE);
                            //clear all entered fields
                            etSecondMarker_label.setText("");
                            etSecondUnitNo.setText("");
                            etSecondStrNo.setText("");
                            etSecondStrName.setText("");
                            etSecondSuburb.setText("");
                            etSecondPostCode.setText("");
                            tv_booking_city2.setText("");
                            tv_booking_state2.setText("");
                            ed2_lat.setText("");
                            ed2_lon.setText("");
                            second_city_id=0;
                            second_state="";
                            //set address label
                            if (second_address_label!=null && !second_address_label.equalsIgnoreCase("")){
                                // The label configured on the logged-in user replaces the cleared
                                // label when it is non-empty.
                                etSecondMarker_label.setText(second_address_label);
                            }

                        }


                    }else if (thirdLlAddress.getVisibility()==View.GONE){
                        // Reached only while the second panel is showing; the third panel opens
                        // only if the user has it enabled.
                        if (isEnable_third_address){
                            thirdLlAddress.setVisibility(View.VISIBLE);
                            //clear all entered fields
                            etThirdMarker_label.setText("");
                            etThirdUnitNo.setText("");
                            etThirdStrNo.setText("");
                            etThirdStrName.setText("");
                            etThirdSuburb.setText("");
                            etThirdPostCode.setText("");
                            tv_booking_city3.setText("");
                            tv_booking_state3.setText("");
                            ed3_lat.setText("");
                            ed3_lon.setText("");
                            third_city_id=0;
                            third_state="";
                            //set address label
                            if (third_address_label!=null && !third_address_label.equalsIgnoreCase("")){
                                etThirdMarker_label.setText(third_address_label);
                            }
                        }
                    }
                }
            });
            // Hiding the panel is what drops the second address from the booking, because
            // saveAdditionalAddress only reads panels that are visible; the fields are cleared as
            // well.
            tv_delete_2address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondLlAddress.setVisibility(View.GONE);
                    etSecondMarker_label.setText("");
                    etSecondUnitNo.setText("");
                    etSecondStrNo.setText("");
                    etSecondStrName.setText("");
                    etSecondSuburb.setText("");
                    etSecondPostCode.setText("");
                    tv_booking_city2.setText("");
                    tv_booking_state2.setText("");
                    ed2_lat.setText("");
                    ed2_lon.setText("");
                    second_city_id=0;
                    second_state="";

                }
            });
            // Same as the second-address delete: the panel is hidden so it is left out on save,
            // and all its values are reset.
            tv_delete_3address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thirdLlAddress.setVisibility(View.GONE);
                    etThirdMarker_label.setText("");
                    etThirdUnitNo.setText("");
                    etThirdStrNo.setText("");
                    etThirdStrName.setText("");
                    etThirdSuburb.setText("");
                    etThirdPostCode.setText("");
                    tv_booking_city3.setText("");
                    tv_booking_state3.setText("");
                    ed3_lat.setText("");
                    ed3_lon.setText("");
                    third_city_id=0;
                    third_state="";
                }
            });

            tv_pick_by_2map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker in search mode; the place_type extra differs between the
                    // second and third links.
                    Intent intent=new Intent(getActivity(), SearchAddressOnMapActivity.class);
                    intent.putExtra("isFromSearch",true);
                    intent.putExtra("place_type", "fieldworker_make_booking_location_page_second_address");
                    startActivityForResult(intent, REQUEST_PICK_ADDRESS_BY_MAP);
                }
            });

            tv_pick_by_3map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), SearchAddressOnMapActivity.class);
                    intent.putExtra("isFromSearch",true);
                    intent.putExtra("place_type", "fieldworker_make_booking_location_page_third_address");
                    startActivityForResult(intent, REQUEST_PICK_ADDRESS_BY_MAP);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //عند الضغط على اختيار المكان من الخريطة
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 55 with this request code is handled; anything else, including a
        // cancelled picker, just passes to the superclass.
        if (requestCode == REQUEST_PICK_ADDRESS_BY_MAP && resultCode == 55 ) {
            if (data !=null ){
                // A returned BookingAddress means an extra address was picked; when there is none
                // the result is taken to concern the first booking address.
                BookingAddress existingObject  = (BookingAddress) data.getSerializableExtra("bookingAddress");
                if (existingObject!=null ){
                    // The picked address is used only if its id names a panel that is still
                    // showing. Example: id 2 after the second panel was deleted is ignored.
                    if (existingObject.getId().intValue()==2 && secondLlAddress.getVisibility()==View.VISIBLE){
                        secondLlAddress.setVisibility(View.VISIBLE);
                        etSecondMarker_label.setText(existingObject.getMarker_label()!=null?existingObject.getMarker_label():"");
                        etSecondUnitNo.setText(existingObject.getUnit_lot_number()!=null?existingObject.getUnit_lot_number():"");
                        etSecondStrNo.setText(existingObject.getStreet_number()!=null?existingObject.getStreet_number():"");
                        etSecondStrName.setText(existingObject.getStreet_address()!=null?existingObject.getStreet_address():"");
                        etSecondSuburb.setText(existingObject.getSuburb()!=null?existingObject.getSuburb():"");
                        etSecondPostCode.setText(existingObject.getPostcode()!=null?existingObject.getPostcode():"");
                        tv_booking_city2.setText(existingObject.getCity_name()!=null?existingObject.getCity_name():"");
                        tv_booking_state2.setText(existingObject.getState()!=null?existingObject.getState():"");

                        // As elsewhere, the user's configured label wins over the label that came
                        // back with the picked address.
                        if (second_address_label!=null && !second_address_label.equalsIgnoreCase("")){
                            etSecondMarker_label.setText(second_address_label);
                        }

                        // Coordinates are kept as text in hidden fields; saveAdditionalAddress
                        // turns them back into numbers with Utils.ParseDouble. Example: latitude
                        // -33.86 is stored as "-33.86".
                        ed2_lat.setText(""+existingObject.getLat());
                        ed2_lon.setText(""+existingObject.getLon());
                        second_city_id=existingObject.getCity_id();
                        second_state=existingObject.getState();
                    }else if (existingObject.getId().intValue()==3 && thirdLlAddress.getVisibility()==View.VISIBLE){
                        etThirdMarker_label.setText(existingObject.getMarker_label()!=null?existingObject.getMarker_label():"");
                        etThirdUnitNo.setText(existingObject.getUnit_lot_number()!=null?existingObject.getUnit_lot_number():"");
                        etThirdStrNo.setText(existingObject.getStreet_number()!=null?existingObject.getStreet_number():"");
                        etThirdStrName.setText(existingObject.getStreet_address()!=null?existingObject.getStreet_address():"");
                        etThirdSuburb.setText(existingObject.getSuburb()!=null?existingObject.getSuburb():"");
                        etThirdPostCode.setText(existingObject.getPostcode()!=null?existingObject.getPostcode():"");
                        tv_booking_city3.setText(existingObject.getCity_name()!=null?existingObject.getCity_name():"");
                        tv_booking_state3.setText(existingObject.getState()!=null?existingObject.getState():"");

                        if (third_address_label!=null && !third_address_label.equalsIgnoreCase("")){
                            etThirdMarker_label.setText(third_address_label);
                        }

                        ed3_lat.setText(""+existingObject.getLat());
                        ed3_lon.setText(""+existingObject.getLon());
                        third_city_id=existingObject.getCity_id();
                        third_state=existingObject.getState();

                    }
                }else {
                    // Opens the booking panel, reloads the first address from Utils.newBooking and
                    // moves the marker to the booking coordinates.
                    rlBookingAddress.setVisibility(View.VISIBLE);
                    setFirstBookingAddress();
                    //render google map
                    addMarker(mGoogleMap, Utils.newBooking.getBookingLatitude(), Utils.newBooking.getBookingLongitude());
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the first booking address from Utils.newBooking into the booking fields, decoding
     * each value, and refreshes the one-line address text. A null value leaves its field
     * untouched; the unit number also needs to be non-empty.
     */
    private void setFirstBookingAddress() {
        if (Utils.newBooking.getBookingUnitNumber() != null && Utils.newBooking.getBookingUnitNumber().length() > 0){
            ed_booking_unit_no.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingUnitNumber()));
        }
        if (Utils.newBooking.getBookingStreetNumber() != null)
            etBookingStrNo.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingStreetNumber()));

        if (Utils.newBooking.getBookingStreetName() != null)
            etBookingStrName.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingStreetName()));

        if (Utils.newBooking.getBookingSubUrb() != null)
            etBookingSuburb.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingSubUrb()));

        if (Utils.newBooking.getBookingPostCode() != null)
            etBookingPostcode.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingPostCode()));

        if (Utils.newBooking.getBookingState() != null)
            tv_booking_state.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingState()));

        if (Utils.newBooking.getBookingCity() != null)
            tv_booking_city.setText(Utils.decodeRequestObjects(Utils.newBooking.getBookingCity()));

        // The summary line is built from the stored booking values, not from the fields just
        // filled.
        tv_address.setText(setAddressBar());
    }

    /**
     * Loads stored extra addresses into the panels by list position: index 0 is skipped, index 1
     * goes to the second panel and index 2 to the third, and any later entries are ignored. This
     * matches the order saveAdditionalAddress writes, where index 0 is the primary booking
     * address.
     */
    private void setAdditionalAddress() {
        List<BookingAddress> bookingAddresses=Utils.newBooking.getBookingAddresses();

        if (bookingAddresses!=null && !bookingAddresses.isEmpty()){
            // Counts list positions; it always equals i, so position 0, the primary address,
            // matches neither branch.
            int addressNumber=0;
            for (int i=0;i<bookingAddresses.size();i++){
                if (addressNumber==1){
                    secondLlAddress.setVisibility(View.VISIBLE);
                    etSecondMarker_label.setText(bookingAddresses.get(i).getMarker_label()!=null?bookingAddresses.get(i).getMarker_label():"");
                    etSecondUnitNo.setText(bookingAddresses.get(i).getUnit_lot_number()!=null?bookingAddresses.get(i).getUnit_lot_number():"");
                    etSecondStrNo.setText(bookingAddresses.get(i).getStreet_number()!=null?bookingAddresses.get(i).getStreet_number():"");
                    etSecondStrName.setText(bookingAddresses.get(i).getStreet_address()!=null?bookingAddresses.get(i).getStreet_address():"");
                    etSecondSuburb.setText(bookingAddresses.get(i).getSuburb()!=null?bookingAddresses.get(i).getSuburb():"");
                    etSecondPostCode.setText(bookingAddresses.get(i).getPostcode()!=null?bookingAddresses.get(i).getPostcode():"");
                    tv_booking_city2.setText(bookingAddresses.get(i).getCity_name()!=null?bookingAddresses.get(i).getCity_name():"");
                    tv_booking_state2.setText(bookingAddresses.get(i).getState()!=null?bookingAddresses.get(i).getState():"");

                    // The user's configured label replaces the stored label when it is non-empty,
                    // the same rule used when a panel is opened or picked.
                    if (second_address_label!=null && !second_address_label.equalsIgnoreCase("")){
                        etSecondMarker_label.setText(second_address_label);
                    }

                    ed2_lat.setText(""+bookingAddresses.get(i).getLat());
                    ed2_lon.setText(""+bookingAddresses.get(i).getLon());
                    second_city_id=bookingAddresses.get(i).getCity_id();
                    second_state=bookingAddresses.get(i).getState();
                }
                if (addressNumber==2){
                    thirdLlAddress.setVisibility(View.VISIBLE);
                    etThirdMarker_label.setText(bookingAddresses.get(i).getMarker_label()!=null?bookingAddresses.get(i).getMarker_label():"");
                    etThirdUnitNo.setText(bookingAddresses.get(i).getUnit_lot_number()!=null?bookingAddresses.get(i).getUnit_lot_number():"");
                    etThirdStrNo.setText(bookingAddresses.get(i).getStreet_number()!=null?bookingAddresses.get(i).getStreet_number():"");
                    etThirdStrName.setText(bookingAddresses.get(i).getStreet_address()!=null?bookingAddresses.get(i).getStreet_address():"");
                    etThirdSuburb.setText(bookingAddresses.get(i).getSuburb()!=null?bookingAddresses.get(i).getSuburb():"");
                    etThirdPostCode.setText(bookingAddresses.get(i).getPostcode()!=null?bookingAddresses.get(i).getPostcode():"");
                    tv_booking_city3.setText(bookingAddresses.get(i).getCity_name()!=null?bookingAddresses.get(i).getCity_name():"");
                    tv_booking_state3.setText(bookingAddresses.get(i).getState()!=null?bookingAddresses.get(i).getState():"");

                    if (third_address_label!=null && !third_address_label.equalsIgnoreCase("")){
                        etThirdMarker_label.setText(third_address_label);
                    }
                    ed3_lat.setText(""+bookingAddresses.get(i).getLat());
                    ed3_lon.setText(""+bookingAddresses.get(i).getLon());
                    third_city_id=bookingAddresses.get(i).getCity_id();
                    third_state=bookingAddresses.get(i).getState();
                }
                // A list of one entry, the primary address only, leaves both extra panels as the
                // layout sets them.
                addressNumber++;
            }
        }
    }

    /**
     * Downloads the property types on a new thread, then on the UI thread puts a hint row with id
     * -1 in front of them, stores the array in MakeBookingActivity.propertyValues and installs a
     * fresh adapter and selection listener.
     */
    private void preparePropertyTypes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a connection the progress ring is not shown, and a no-connection
                    // message is shown instead.
                    if(MainApplication.isConnected) {
                        MsgWrapper.showRingProgress(pb_spinner,spPropertyType);

                        // The request runs on this worker thread, so the spinner and adapter are
                        // only touched inside runOnUiThread below.
                        final GetAllPropertyTypeResponse response = RequestWrapper.getAllPropertyType();

                        // If the activity is gone or the request returns nothing, the progress
                        // ring is dismissed and the spinner keeps its current adapter.
                        if( (MainApplication.sLastActivity!= null) && (response != null) ) {
                            final ArrayList<AllPropertyType> allPropertyTypes = response.getAllPropertyTypes();

                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //prepare property types
                                    AllPropertyType hintPropertyType=new AllPropertyType();
                                    // The hint carries id -1, which the save handlers treat as no
                                    // property type chosen.
                                    hintPropertyType.setId(-1);
                                    hintPropertyType.setPropertyType(MainApplication.sLastActivity.getString(R.string.select_booking_type));
                                    if (allPropertyTypes != null) {
                                        allPropertyTypes.add(0,hintPropertyType);
                                    }

                                    // A null list still yields a one-row array holding just the
                                    // hint, so index 0 always exists for the line below.
                                    MakeBookingActivity.propertyValues = allPropertyTypes != null ? allPropertyTypes.toArray(new AllPropertyType[0]) : new AllPropertyType[] {hintPropertyType};
                                    //set the Default prompt value
                                    selectedPropertyID=MakeBookingActivity.propertyValues[0].getId();

                                    ArrayAdapter<AllPropertyType> propertyTypeAdapter = new ArrayAdapter<AllPropertyType>(MainApplication.sLastActivity, R.layout.spinner_item, MakeBookingActivity.propertyValues) {
                                        @Override
                                        public View getDropDownView(int position, View convertView,
                                                                    ViewGroup parent) {
                                            View view = super.getDropDownView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            //set default select state to grey
                                            if (position == 0){
                                                tv.setTextColor(Color.parseColor("#999999"));
                                            } else {
                                                //set others to black
                                                tv.setTextColor(Color.parseColor("#333333"));
                                            }
                                            return view;
                                        }
                                        @Override
                                        public boolean isEnabled(int position){
                                            if(position == 0){
                                                // Disable the first item from Spinner
                                                // First item will be use for hint
                                                return false;
                                            }
                                            else{
                                                return true;
                                            }
                                        }
                                    };

                                    if (MakeBookingActivity.propertyValues.length > 0) {
                                        selectedPropertyID = MakeBookingActivity.propertyValues[0].getId();
                                    }
                                    propertyTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
                                    // Replacing the adapter makes the spinner start again at
                                    // position 0, the hint.
                                    spPropertyType.setAdapter(propertyTypeAdapter);
                                    spPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            selectedPropertyID = MakeBookingActivity.propertyValues[position].getId();
                                            if(view != null) {
                                                if (position != 0){
                                                    ((TextView) view).setTextColor(Color.BLACK);
                                                } else {
                                                    ((TextView) view).setTextColor(Color.parseColor("#cccccc"));
                                                }
                                            }

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });

                                    // The ring is dismissed only after the new adapter is in
                                    // place.
                                    MsgWrapper.dismissRingProgress(pb_spinner,spPropertyType);
                                }
                            });
                        } else {
                            MsgWrapper.dismissRingProgress(pb_spinner,spPropertyType);
                        }
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }

                } catch (Exception ex) {
                    // Any failure in the download or setup is logged, reported to Crashlytics, and
                    // the progress ring is dismissed so the spinner is usable again.
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    MsgWrapper.dismissRingProgress(pb_spinner,spPropertyType);
                }
            }
        }).start();
    }

    /**
     * Rebuilds the booking's address list from scratch: index 0 is the primary booking address
     * taken from Utils.newBooking, followed by the second and third panels if they are visible.
     * Example: with only the second panel showing the list has two entries; if the second panel
     * was deleted while the third stays, the third address lands at index 1, and
     * setAdditionalAddress will later load it into the second panel.
     */
    private void saveAdditionalAddress() {
        // The list is emptied before the new one is built, so if anything below throws, the
        // booking is left with no extra addresses rather than stale ones.
        Utils.newBooking.setBookingAddresses(new ArrayList<>());
        ArrayList<BookingAddress> bookingAddresses=new ArrayList<>();
        BookingAddress bookingAddressPrimary=new BookingAddress();
        // The primary entry takes its label from a string resource, not from the user's configured
        // labels.
        bookingAddressPrimary.setMarker_label(getString(R.string.customerLocationFragment_booking_address));
        bookingAddressPrimary.setCity_id(Utils.newBooking.getBookingCityId());
        bookingAddressPrimary.setCity_name(Utils.newBooking.getBookingCity());
        bookingAddressPrimary.setState(Utils.newBooking.getBookingState());
        bookingAddressPrimary.setUnit_lot_number(Utils.newBooking.getBookingUnitNumber());
        bookingAddressPrimary.setStreet_number(Utils.newBooking.getBookingStreetNumber());
        bookingAddressPrimary.setStreet_address(Utils.newBooking.getBookingStreetName());
        bookingAddressPrimary.setSuburb(Utils.newBooking.getBookingSubUrb());
        bookingAddressPrimary.setPostcode(Utils.newBooking.getBookingPostCode());
        bookingAddressPrimary.setLat(Utils.newBooking.getBookingLatitude());
        bookingAddressPrimary.setLon(Utils.newBooking.getBookingLongitude());
        // An empty or missing property-type id becomes 0; a non-numeric one throws from parseInt.
        bookingAddressPrimary.setProperty_type_id(Utils.newBooking.getBookingPropertyTypeId()!=null && !Utils.newBooking.getBookingPropertyTypeId().isEmpty()?Integer.parseInt(Utils.newBooking.getBookingPropertyTypeId()):0);
        bookingAddresses.add(bookingAddressPrimary);

        // Extra addresses are taken from the fields as typed; the city id and state come from the
        // hidden values held in the fields above.
        if (secondLlAddress.getVisibility()==View.VISIBLE){
            String markerLabel2=etSecondMarker_label.getText().toString();
            String unitNumber2=etSecondUnitNo.getText().toString();
            String streetNumber2=etSecondStrNo.getText().toString();
            String streetAddress2=etSecondStrName.getText().toString();
            String suburb2=etSecondSuburb.getText().toString();
            String postCode2=etSecondPostCode.getText().toString();
            String city_name2=tv_booking_city2.getText().toString();
            String second_address_latitude=ed2_lat.getText().toString();
            String second_address_longitude=ed2_lon.getText().toString();

            BookingAddress bookingAddressSecond=new BookingAddress();
            bookingAddressSecond.setCity_id(second_city_id);
            bookingAddressSecond.setCity_name(city_name2);
            bookingAddressSecond.setState(second_state);
            bookingAddressSecond.setMarker_label(markerLabel2);
            bookingAddressSecond.setUnit_lot_number(unitNumber2);
            bookingAddressSecond.setStreet_number(streetNumber2);
            bookingAddressSecond.setStreet_address(streetAddress2);
            bookingAddressSecond.setSuburb(suburb2);
            bookingAddressSecond.setPostcode(postCode2);
            // Coordinates go back from text through Utils.ParseDouble; an empty field, as left by
            // clearing a panel, is passed on as the empty string.
            bookingAddressSecond.setLat(Utils.ParseDouble(second_address_latitude));
            bookingAddressSecond.setLon(Utils.ParseDouble(second_address_longitude));
            bookingAddresses.add(bookingAddressSecond);
        }
        if (thirdLlAddress.getVisibility()==View.VISIBLE){
            String markerLabel2=etThirdMarker_label.getText().toString();
            String unitNumber2=etThirdUnitNo.getText().toString();
            String streetNumber2=etThirdStrNo.getText().toString();
            String streetAddress2=etThirdStrName.getText().toString();
            String suburb2=etThirdSuburb.getText().toString();
            String postCode2=etThirdPostCode.getText().toString();
            String city_name2=tv_booking_city3.getText().toString();
            String third_address_latitude=ed3_lat.getText().toString();
            String third_address_longitude=ed3_lon.getText().toString();

            BookingAddress bookingAddressThird=new BookingAddress();
            bookingAddressThird.setCity_id(third_city_id);
            bookingAddressThird.setCity_name(city_name2);
            bookingAddressThird.setState(third_state);
            bookingAddressThird.setMarker_label(markerLabel2);
            bookingAddressThird.setUnit_lot_number(unitNumber2);
            bookingAddressThird.setStreet_number(streetNumber2);
            bookingAddressThird.setStreet_address(streetAddress2);
            bookingAddressThird.setSuburb(suburb2);
            bookingAddressThird.setPostcode(postCode2);
            bookingAddressThird.setLat(Utils.ParseDouble(third_address_latitude));
            bookingAddressThird.setLon(Utils.ParseDouble(third_address_longitude));
            bookingAddresses.add(bookingAddressThird);

        }

        // Run last from both onNextClick and onPrevClick, after the primary fields in
        // Utils.newBooking have been updated, so the primary entry reflects this step's edits.
        Utils.newBooking.setBookingAddresses(bookingAddresses);
    }

    /**********************************************
     * Called when the Next button is clicked
     */
    @Override
    public boolean onNextClick() {


        // Keeps the property-type id as text, with the empty string when nothing is chosen.
        if(selectedPropertyID != -1) {
            Utils.newBooking.setBookingPropertyTypeId(String.valueOf(selectedPropertyID));
        } else {
            Utils.newBooking.setBookingPropertyTypeId("");
        }

        //save the street number/name and postcode if changed
        streetName = Utils.newBooking.getBookingStreetName();
        // The street caches are reset from Utils.newBooking here, discarding watcher updates; the
        // postcode cache is not reset, so an edited postcode is still written below.
        streetNo = Utils.newBooking.getBookingStreetNumber();
        suburb = Utils.newBooking.getBookingSubUrb();

        Utils.newBooking.setPropertyTypeID("");
        // Matching ignores case, so changing only the case is not saved. Example: stored "3a" with
        // "3A" in the field stays "3a".
        String unitNumber=ed_booking_unit_no.getText().toString().length()>0?ed_booking_unit_no.getText().toString():"";
        if((Utils.newBooking.getBookingUnitNumber() == null) || (!Utils.newBooking.getBookingUnitNumber().equalsIgnoreCase(unitNumber))) {
            Utils.newBooking.setBookingUnitNumber(ed_booking_unit_no.getText().toString().length()>0?ed_booking_unit_no.getText().toString():"");
        }

        // With the booking panel open the field text is written directly whenever it differs,
        // ignoring case, from the stored value or the stored value is null.
        if (rlBookingAddress.getVisibility() == View.VISIBLE) {
            if((Utils.newBooking.getBookingStreetName() == null) || (!Utils.newBooking.getBookingStreetName().equalsIgnoreCase(etBookingStrName.getText().toString())))
                Utils.newBooking.setBookingStreetName(etBookingStrName.getText().toString());

            if((Utils.newBooking.getBookingStreetNumber() == null) || (!Utils.newBooking.getBookingStreetNumber().equalsIgnoreCase(etBookingStrNo.getText().toString())))
                Utils.newBooking.setBookingStreetNumber(etBookingStrNo.getText().toString());

            if((Utils.newBooking.getBookingSubUrb() == null) || (!Utils.newBooking.getBookingSubUrb().equalsIgnoreCase(etBookingSuburb.getText().toString())))
                Utils.newBooking.setBookingSubUrb(etBookingSuburb.getText().toString());

        } else {
            if((Utils.newBooking.getBookingStreetName() != null) && (!Utils.newBooking.getBookingStreetName().equalsIgnoreCase(streetName)))
                Utils.newBooking.setBookingStreetName(streetName);

            if((Utils.newBooking.getBookingStreetNumber() != null) && (!Utils.newBooking.getBookingStreetNumber().equalsIgnoreCase(streetNo)))
                Utils.newBooking.setBookingStreetNumber(streetNo);

            if((Utils.newBooking.getBookingSubUrb() != null) && (!Utils.newBooking.getBookingSubUrb().equalsIgnoreCase(suburb)))
                Utils.newBooking.setBookingSubUrb(suburb);

        }
        // state and city will not change

        if((Utils.newBooking.getBookingPostCode() != null) && (!Utils.newBooking.getBookingPostCode().equalsIgnoreCase(postCode)))
            Utils.newBooking.setBookingPostCode(postCode);

        //يحفظ العنوان الاضافي المدخل
        saveAdditionalAddress();

        // Always returns true, so this step never blocks moving forward; no billing or address
        // check runs here.
        return true;

    }

    /**
     * Runs setData again with isRefresh true, which looks up all views and attaches all listeners
     * again; the only extra effect is that a missing property-type list starts
     * preparePropertyTypes.
     */
    public void refresh() {
        setData(true);
    }

    /**
     * The activity-taking form of the callback is empty here; the boolean onNextClick carries all
     * the save logic.
     */
    @Override
    public void onNextClick(MakeBookingActivity makeBookingActivity) {

    }

    /**********************************************
     * Called when the Prev button is clicked
     */
    @Override
    public boolean onPrevClick() {
        // Stores the property type the same way as onNextClick, but the street caches are not
        // reset first, so the values kept by the watchers are the ones compared below.
        Utils.newBooking.setBookingPropertyTypeId(selectedPropertyID != -1 ? String.valueOf(selectedPropertyID) : "");

        Utils.newBooking.setPropertyTypeID("");
        String unitNumber=ed_booking_unit_no.getText().toString().length()>0?ed_booking_unit_no.getText().toString():"";
        if((Utils.newBooking.getBookingUnitNumber() == null) || (!Utils.newBooking.getBookingUnitNumber().equalsIgnoreCase(unitNumber))) {
            Utils.newBooking.setBookingUnitNumber(ed_booking_unit_no.getText().toString().length()>0?ed_booking_unit_no.getText().toString():"");
        }

        // Fields are written only where the stored value is non-null and differs from the cache; a
        // field that is blank after trimming falls back to the cached value.
        if (rlBookingAddress.getVisibility() == View.VISIBLE) {
            // Example: stored "King St", field typed to "High St" so the watcher cache is "High
            // St"; they differ, the field is not blank, and "High St" is stored.
            if((Utils.newBooking.getBookingStreetName() != null) && (!Utils.newBooking.getBookingStreetName().equalsIgnoreCase(streetName)))
                Utils.newBooking.setBookingStreetName(etBookingStrName.getText().toString().trim().length() > 0 ? etBookingStrName.getText().toString() : streetName);

            if((Utils.newBooking.getBookingStreetNumber() != null) && (!Utils.newBooking.getBookingStreetNumber().equalsIgnoreCase(streetNo)))
                Utils.newBooking.setBookingStreetNumber(etBookingStrNo.getText().toString().trim().length() > 0 ? etBookingStrNo.getText().toString() : streetNo);

            if((Utils.newBooking.getBookingSubUrb() != null) && (!Utils.newBooking.getBookingSubUrb().equalsIgnoreCase(suburb)))
                Utils.newBooking.setBookingSubUrb(etBookingSuburb.getText().toString().trim().length() > 0 ? etBookingSuburb.getText().toString() : suburb);

        } else {
            // With the panel closed the watcher caches themselves are written back wherever they
            // differ from the stored values.
            if((Utils.newBooking.getBookingStreetName() != null) && (!Utils.newBooking.getBookingStreetName().equalsIgnoreCase(streetName)))
                Utils.newBooking.setBookingStreetName(streetName);

            if((Utils.newBooking.getBookingStreetNumber() != null) && (!Utils.newBooking.getBookingStreetNumber().equalsIgnoreCase(streetNo)))
                Utils.newBooking.setBookingStreetNumber(streetNo);

            if((Utils.newBooking.getBookingSubUrb() != null) && (!Utils.newBooking.getBookingSubUrb().equalsIgnoreCase(suburb)))
                Utils.newBooking.setBookingSubUrb(suburb);
        }
        // state and city will not change
        if((Utils.newBooking.getBookingPostCode() != null) && (!Utils.newBooking.getBookingPostCode().equalsIgnoreCase(postCode)))
            Utils.newBooking.setBookingPostCode(postCode);

        //يحفظ العنوان الاضافي المدخل
        saveAdditionalAddress();

        // Always returns true, so going back is never blocked.
        return  true;
    }

    /**
     * Empty activity-taking form of the Prev callback; the boolean onPrevClick does the work.
     */
    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {

    }

    /**
     * A single watcher class serving the four booking fields; the field id passed to the
     * constructor decides which cached value is updated after each edit.
     */
    private class GenericTextWatcher implements TextWatcher {

        /**
         * The field this watcher was created for; its id is matched against the layout ids in
         * afterTextChanged.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Copies the changed field's text into its cached value. The other three watchers are
         * detached for the duration of the copy and reattached at once, so none of them runs while
         * this one updates.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.customer_booking_location_etBookingPostCode:
                    etBookingStrNo.removeTextChangedListener(strNoWatcher);
                    etBookingSuburb.removeTextChangedListener(suburbWatcher);
                    etBookingStrName.removeTextChangedListener(strNameWatcher);

                    // The postcode cache becomes the full field text; the literal text null is
                    // turned into an empty string.
                    postCode = etBookingPostcode.getText().toString();
                    if(postCode.equalsIgnoreCase("null"))
                        postCode = "";

                    etBookingStrNo.addTextChangedListener(strNoWatcher);
                    etBookingStrName.addTextChangedListener(strNameWatcher);
                    etBookingSuburb.addTextChangedListener(suburbWatcher);



                     break;
                case R.id.customer_booking_location_etBookingStrName:
                    etBookingStrNo.removeTextChangedListener(strNoWatcher);
                    etBookingSuburb.removeTextChangedListener(suburbWatcher);
                    etBookingPostcode.removeTextChangedListener(postcodeWatcher);

                    // The street-name cache takes the text as typed, with no null-text mapping.
                    streetName = etBookingStrName.getText().toString();

                    etBookingStrNo.addTextChangedListener(strNoWatcher);
                    etBookingSuburb.addTextChangedListener(suburbWatcher);
                    etBookingPostcode.addTextChangedListener(postcodeWatcher);

                    break;
                case R.id.customer_booking_location_etBookingStrNo:
                    etBookingStrName.removeTextChangedListener(strNameWatcher);
                    etBookingSuburb.removeTextChangedListener(suburbWatcher);
                    etBookingPostcode.removeTextChangedListener(postcodeWatcher);

                    streetNo = etBookingStrNo.getText().toString();

                    etBookingStrName.addTextChangedListener(strNameWatcher);
                    etBookingSuburb.addTextChangedListener(suburbWatcher);
                    etBookingPostcode.addTextChangedListener(postcodeWatcher);

                    break;

                case R.id.customer_fragment_location_etBookingSuburb:
                    etBookingStrNo.removeTextChangedListener(strNoWatcher);
                    etBookingStrName.removeTextChangedListener(strNameWatcher);
                    etBookingPostcode.removeTextChangedListener(postcodeWatcher);

                    // Like the postcode branch, the literal text null becomes an empty string.
                    suburb = etBookingSuburb.getText().toString();
                    if(suburb.equalsIgnoreCase("null"))
                        suburb = "";

                    etBookingStrNo.addTextChangedListener(strNoWatcher);
                    etBookingStrName.addTextChangedListener(strNameWatcher);
                    etBookingPostcode.addTextChangedListener(postcodeWatcher);

                    break;
            }
        }

        /**
         * Not needed: only the finished text is read, in afterTextChanged.
         */
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    /**
     * Clears the error state on the three required billing fields and always reports the billing
     * address as valid.
     */
    private boolean validateBillingAddress() {
        tilBillingStrNo.setErrorEnabled(false);

        tilBillingStrName.setErrorEnabled(false);

        tilBillingPostcode.setErrorEnabled(false);

        return true;
    }

    /**
     * Builds the one-line summary from stored booking values in the order unit, number, street
     * name, state, postcode, skipping parts that are null or blank; suburb and city are left out.
     * Example: unit "5", number "12", street "King St", state "NSW", postcode "2000" gives "5, 12
     * King St NSW 2000 " with a trailing space. Any exception yields an empty string.
     */
    public String setAddressBar() {
        try {
            StringBuilder sb = new StringBuilder();
            // Blank tests trim first, so a value of only spaces is skipped along with empty ones.
            if (Utils.newBooking.getBookingUnitNumber() != null && !Utils.newBooking.getBookingUnitNumber().trim().equalsIgnoreCase("")) {
                sb.append(Utils.newBooking.getBookingUnitNumber()).append(", ");
            }
            if (Utils.newBooking.getBookingStreetNumber() != null && !Utils.newBooking.getBookingStreetNumber().trim().equalsIgnoreCase("")) {
                sb.append(Utils.newBooking.getBookingStreetNumber()).append(" ");
            }
            if (Utils.newBooking.getBookingStreetName() != null && !Utils.newBooking.getBookingStreetName().trim().equalsIgnoreCase("")) {
                sb.append(Utils.newBooking.getBookingStreetName()).append(" ");
            }
            if (Utils.newBooking.getBookingState() != null && !Utils.newBooking.getBookingState().trim().equalsIgnoreCase("")) {
                sb.append(Utils.newBooking.getBookingState()).append(" ");
            }
            if (Utils.newBooking.getBookingPostCode() != null && !Utils.newBooking.getBookingPostCode().trim().equalsIgnoreCase("")) {
                sb.append(Utils.newBooking.getBookingPostCode()).append(" ");
            }
            return sb.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    //region maps
    private void setMapView() {
        // Resumes the map view and initialises the maps library with the application context;
        // failures are reported but do not stop the async map request below.
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }

            MapsInitializer.initialize(MainApplication.sLastActivity.getApplicationContext());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The callback arrives later in onMapReady, which is where mGoogleMap is first set and the
        // first marker drawn.
        if (mMapView != null) {
            mMapView.getMapAsync(this);
        }
    }

    /**
     * Replaces whatever marker is showing with one at the given coordinates, titled with the
     * address summary and drawn in the primary colour, then animates the camera there. A null map
     * makes it a no-op, and any exception is only logged.
     */
    private void addMarker(GoogleMap googleMap, double latitude, double longitude) {
        if (googleMap!=null) {
            try {
                LatLng latLng = new LatLng(latitude, longitude);
                // create marker
                MarkerOptions markerOptions = new MarkerOptions();
                // The title is what WindowInfoMarkerAdapter shows when the marker is tapped.
                markerOptions.title(setAddressBar());
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(ContextCompat.getColor(MainApplication.sLastActivity,R.color.colorPrimary))));
                // remove previously added markers
                try {
                    // Removes every marker recorded so far so that only the new marker stays on
                    // the map; a failure here is logged and the new marker is still added.
                    if (map!=null && !map.isEmpty()){
                        for (Map.Entry<LatLng, Marker> mapElement : map.entrySet()) {
                            Marker marker = map.get(mapElement.getKey());
                            if (marker != null) {
                                marker.remove();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Marker taps come back to onMarkerClick in this fragment.
                googleMap.setOnMarkerClickListener(this);
                Marker marker = googleMap.addMarker(markerOptions);
                map.put(latLng, marker);

                googleMap.setInfoWindowAdapter(new WindowInfoMarkerAdapter());
                // Zoom level 15 is applied on every call, so each new marker is framed at the same
                // scale.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude)).zoom(15).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the info window on each tap. Returning true consumes the tap, so the map's default
     * marker handling does not also run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        } else {
            marker.showInfoWindow();
            return true;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Clears anything drawn before this callback, then configures the map as a fixed preview.
        googleMap.clear();
        mGoogleMap=googleMap;
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        // Scroll and zoom gestures are off, so the map cannot be moved by hand; it only follows
        // the camera moves made in addMarker, and a tap serves to open the picker.
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
        // A tap anywhere opens the picker at the current booking coordinates for the first
        // address; the result returns to onActivityResult under the shared request code.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent=new Intent(getActivity(), SearchAddressOnMapActivity.class);
                intent.putExtra("latitude",Utils.newBooking.getBookingLatitude());
                intent.putExtra("longitude",Utils.newBooking.getBookingLongitude());
                intent.putExtra("isFromSearch",true);
                intent.putExtra("place_type", "fieldworker_make_booking_location_page_first_address");
                startActivityForResult(intent, REQUEST_PICK_ADDRESS_BY_MAP);

            }
        });
        //google map render
        addMarker(mGoogleMap,Utils.newBooking.getBookingLatitude(), Utils.newBooking.getBookingLongitude());
    }
    //endregion
}
