/*
 * Shows the signed-in contractor's profile: account and tax details, contact details, bank
 * details, bio, custom fields, and one combined list of insurance, licence, owner, employee and
 * agreement rows. The data comes from the profile response held by ProfileSignelton, and a group
 * of set* methods copy it into the views. Swipe-to-refresh fetches a fresh response on a worker
 * thread, stores it in the singleton and redraws on the UI thread through
 * MainApplication.sLastActivity. Edit screens are started for result from sLastActivity using the
 * REQUEST_ codes. onActivityResult patches both the fragment's local lists and the lists inside
 * the response, then rebuilds the flat row list and notifies the adapter. When the host implements
 * CallbackRefreshProfile, it is told about new avatar and profile-completeness values.
 */
package au.jallemex.app.fragment.profilefragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.activity.profile.UpdateAccountActivity;
import au.jallemex.app.activity.profile.UpdateBankActivity;
import au.jallemex.app.activity.profile.UpdateContactActivity;
import au.jallemex.app.activity.profile.UpdateCustomFieldActivity;
import au.jallemex.app.adapter.customercustomattribute.ProfileCustomerCustomFieldAdapter;
import au.jallemex.app.adapter.profileAdapters.MyAccountTabRecyclerViewAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.ContractorAgreements;
import au.jallemex.app.api.respone.profile.ContractorEmployeeResponse;
import au.jallemex.app.api.respone.profile.ContractorInsuranceResponse;
import au.jallemex.app.api.respone.profile.ContractorLicenceResponse;
import au.jallemex.app.api.respone.profile.ContractorOwnerResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.db.table.User;
import au.jallemex.app.fontawesome.Roboto;
import au.jallemex.app.interfaces.CallbackRefreshProfile;
import au.jallemex.app.singleton.ProfileSignelton;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements View.OnClickListener so that the account, contact, bank and bio cards share one
 * handler, onClick, which branches on the clicked view's id.
 */
public class MainProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in the switch in
     * onActivityResult. Each value must differ from the others so that a result reaches the right
     * section.
     */
    public static final int REQUEST_UPDATE_ACCOUNT = 1010;
    public static final int REQUEST_UPDATE_CONTACT = 1011;
    public static final int REQUEST_UPDATE_OWNER = 1012;
    public static final int REQUEST_UPDATE_BANK = 1013;
    public static final int REQUEST_UPDATE_INSURANCE = 1014;
    /**
     * Compared with resultCode, not requestCode. Inside the REQUEST_UPDATE_INSURANCE case of
     * onActivityResult, this value selects the edit path, which replaces an insurance entry with
     * the returned object.
     */
    public static final int REQUEST_EDIT_INSURANCE = 1018;
    /**
     * Also compared with resultCode inside the REQUEST_UPDATE_INSURANCE case. It selects the
     * delete path, which removes the entry whose id comes back in the insurance_id extra.
     */
    public static final int REQUEST_DELETE_INSURANCE = 1017;
    public static final int REQUEST_UPDATE_LICENCE = 1015;
    public static final int REQUEST_UPDATE_EMPLOYEE = 1016;
    /**
     * Started from the empty-custom-field text in setCustomerCustomField. A result of 1 re-runs
     * setCustomerCustomField against the current profileResponse.
     */
    public static final int REQUEST_EDIT_CUSTOM_FIELD = 1019;


    /**
     * Filled by setAccountInfo and setContactInfo each time the profile is redrawn. They are bound
     * once in onCreateView.
     */
    private TextView tvUsername, tvBusinessName, tvABN, tvACN, tvGST, tvGSTDate, tvAddress, tvTimezone, tvEmail, tvMobile;
    /**
     * Typed as Roboto because setBankInfo restyles it for the no-account state, changing its text,
     * colour, typeface and size.
     */
    private Roboto tvBankName;
    private TextView tvBSB;
    private TextView tvAccountNumber;
    /**
     * The fragment's current profile, reassigned from ProfileSignelton in onCreateView, onResume,
     * updatedData and several onActivityResult branches. The add, edit and delete helpers change
     * the lists inside this object as well as the local lists below.
     */
    private ProfileResponse profileResponse;
    private SwipeRefreshLayout srl_main_profile;
    private TextView tv_bio, tv_vat, tv_vat_register,labelABN,labelACN;
    private RecyclerView rvAccountDetails;
    /**
     * Recreated on every call to setInsuranceLicenceOwnerEmployee. It is built over alltools and
     * types, so rebuilding those lists and calling notifyDataSetChanged is enough to redraw it.
     */
    public MyAccountTabRecyclerViewAdapter adapter;
    /**
     * Set to this in onCreate.
     */
    public MainProfileFragment mainProfileFragment;
    /**
     * Local copies of the section lists. setInsuranceLicenceOwnerEmployee fills them from the
     * response, and addAllItemsToList flattens them into alltools. The add, edit and delete
     * helpers keep them in step with the matching lists inside profileResponse.
     */
    private ArrayList<ContractorOwnerResponse> ownersDataList = new ArrayList<>();
    private ArrayList<ContractorEmployeeResponse> employeeDataList = new ArrayList<>();
    private ArrayList<ContractorInsuranceResponse> insuranceDataList = new ArrayList<>();
    private ArrayList<ContractorAgreements> contractorAgreementsList = new ArrayList<>();
    private ArrayList<ContractorLicenceResponse> licenceDataList = new ArrayList<>();
    /**
     * alltools and types are filled in parallel by addAllItemsToList and are always the same
     * length, so position i in one pairs with position i in the other. Each section adds a title
     * with code 0, each item with code 1 (or one empty-message string with code 2), and the footer
     * marker with code 3.
     */
    private List<Serializable> alltools = new ArrayList<>();
    private List<Integer> types = new ArrayList<>();
    /**
     * Assigned in onAttach only when the host implements CallbackRefreshProfile. updatedData and
     * onActivityResult call it to report a new avatar or completeness value.
     */
    private CallbackRefreshProfile refresh;

    /**
     * Holds the company custom fields merged with the user's values; setCustomerCustomField sets
     * its adapter.
     */
    private RecyclerView rvFieldworkerCustomField;

    /**
     * The label, the card and the empty-state text are shown or hidden together by
     * setCustomerCustomField, depending on the response's hasCustomFields flag.
     */
    private TextView customFieldLabel;
    private CardView cv_custom_field, cv_bio;
    private TextView textNoCustomField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference to this instance in the public mainProfileFragment field.
        mainProfileFragment = this;
    }

    /**
     * Binds every view, wires the scroll, touch, refresh and click listeners, and draws the
     * profile once from whichever response is available.
     */
    @SuppressWarnings("ConstantConditions")
    @Deprecated
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container argument plays no part in the layout.
        View view = View.inflate(getActivity(), R.layout.mian_profile_fragment, null);

        NestedScrollView scrollview = view.findViewById(R.id.scrollView);

        srl_main_profile = view.findViewById(R.id.srl_main_profile);
        // The refresh spinner colour is resolved through MainApplication.sLastActivity rather than
        // through the fragment's own context.
        srl_main_profile.setColorSchemeColors(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));

        tvUsername = view.findViewById(R.id.tv_username);
        tvBusinessName = view.findViewById(R.id.tv_business_name);
        tvABN = view.findViewById(R.id.tv_ABN);
        tvACN = view.findViewById(R.id.tv_ACN);
        tvGST = view.findViewById(R.id.tv_GST);
        labelABN = view.findViewById(R.id.labelABN);
        labelACN = view.findViewById(R.id.labelACN);
        tv_vat = view.findViewById(R.id.tv_vat);
        tvGSTDate = view.findViewById(R.id.tv_GST_date);
        tv_vat_register = view.findViewById(R.id.tv_vat_register);

        tvAddress = view.findViewById(R.id.tv_address);
        tvTimezone = view.findViewById(R.id.tv_timezone);
        tvEmail = view.findViewById(R.id.tv_email);
        tvMobile = view.findViewById(R.id.tv_mobile);

        tvBankName = view.findViewById(R.id.tv_bank_name);
        tvBSB = view.findViewById(R.id.tv_BSB);
        tvAccountNumber = view.findViewById(R.id.tv_account_number);

        cv_bio = view.findViewById(R.id.cv_bio);
        customFieldLabel = view.findViewById(R.id.customFieldLabel);
        cv_custom_field = view.findViewById(R.id.cv_custom_field);
        textNoCustomField = view.findViewById(R.id.textNoCustomField);
        tv_bio = view.findViewById(R.id.tv_bio);
        rvAccountDetails = view.findViewById(R.id.main_profile_fragment_rvAccountDetails);
        rvFieldworkerCustomField = view.findViewById(R.id.rv_fieldworker_custom_field);

        TextView tv_app_version = view.findViewById(R.id.app_version);
        // The version text is built and set once, when the view is created.
        setAppVersion(tv_app_version);

        // Both lists use WrapContentLinearLayoutManager. A layout pass that throws
        // IndexOutOfBoundsException is then printed instead of propagating, which matters because
        // adapters and their data lists are replaced while the screen is live.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        rvAccountDetails.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerCustomField = new WrapContentLinearLayoutManager(getActivity());
        rvFieldworkerCustomField.setLayoutManager(layoutManagerCustomField);

        // With nested scrolling turned off, both RecyclerViews lay out at full height inside the
        // NestedScrollView, and only the outer view scrolls.
        rvAccountDetails.setNestedScrollingEnabled(false);
        rvFieldworkerCustomField.setNestedScrollingEnabled(false);

        // These labels are set again in setAccountInfo. Here any exception, for example from the
        // login user lookup, is printed and ignored so that view creation carries on.
        try {
            labelABN.setText(MainApplication.getLoginUser().getAbn_abbreviation());
            labelACN.setText(MainApplication.getLoginUser().getAcn_abbreviation());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // While ProfileActivity.shouldScroll is false, every scroll change is undone by jumping
        // back to the top. This lets the host activity lock this page in place.
        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!ProfileActivity.shouldScroll) {
                    v.scrollTo(0, 0);
                }
            }
        });

        // Only below API 21 (Lollipop): touching either list stops the scroll view from
        // intercepting the gesture and hides the keyboard. Returning false leaves the touch for
        // the list to handle as usual.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rvAccountDetails.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //Disallow the touch request for parent scroll on touch of child view
                    scrollview.requestDisallowInterceptTouchEvent(true);
                    Utils.hideMyKeyboard(v);
                    return false;
                }
            });
            rvFieldworkerCustomField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //Disallow the touch request for parent scroll on touch of child view
                    scrollview.requestDisallowInterceptTouchEvent(true);
                    Utils.hideMyKeyboard(v);
                    return false;
                }
            });
        }
        // A pull gesture goes through refresh() to updatedData. The spinner is stopped either by
        // onLoadComplete after the redraw or straight away in the offline branch.
        srl_main_profile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        // Both branches call the same six setters. The else branch first replaces a missing
        // response, or one without contractor info, with the singleton's response. Each setter
        // checks for null itself, so a still-null response leaves the layout's defaults in place.
        if (profileResponse != null && profileResponse.getContractorInfo() != null) {
            setBio();
            setAccountInfo();
            setContactInfo();
            setBankInfo();
            setInsuranceLicenceOwnerEmployee();
            setCustomerCustomField();
        } else {
            this.profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
            setBio();
            setAccountInfo();
            setContactInfo();
            setBankInfo();
            setInsuranceLicenceOwnerEmployee();
            setCustomerCustomField();
        }


        // These four cards route to onClick. The bio card opens an in-place dialog; the other
        // three start edit activities.
        view.findViewById(R.id.cv_account).setOnClickListener(this);
        view.findViewById(R.id.cv_contacts).setOnClickListener(this);
        view.findViewById(R.id.cv_bank).setOnClickListener(this);
        view.findViewById(R.id.cv_bio).setOnClickListener(this);
        // Keeps the soft keyboard hidden when the page opens; onResume repeats this.
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    /**
     * Delegates to updatedData, the single entry point for a network reload.
     */
    private void refresh() {
        updatedData();
    }

    /**
     * Stops the swipe-refresh spinner. It runs at the end of the UI-thread block in updatedData,
     * after the views have been redrawn.
     */
    private void onLoadComplete() {
        srl_main_profile.setRefreshing(false);
    }

    /**
     * The text is built as app name, " v", version name, then version code in brackets. For
     * example, name App, version 2.1 and code 45 give "App v2.1(45)". On failure the exception is
     * printed and the view keeps its layout text.
     */
    private void setAppVersion(TextView tv_app_version) {
        try {
            tv_app_version.setText(
                    getString(R.string.app_name)
                            + " v"
                            + Utils.getAppVersionName()
                            + "("
                            + Utils.getAppVersion()
                            + ")");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offline, only the spinner is stopped. Online, a worker thread fetches the profile and stores
     * it in the singleton, then posts the redraw to the UI thread. If the fetch fails, the
     * exception is recorded and the redraw uses whatever response the singleton already holds.
     */
    public void updatedData() {
        if (MainApplication.isConnected) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A blocking call, which is why it runs off the UI thread. Its result
                            // replaces the shared profile that other screens read through
                            // ProfileSignelton.
                            ProfileSignelton.INSTANCE.setProfileResponse(Utils.getProfileResponse());
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            ex.printStackTrace();
                        }


                        // UI work is posted through the last recorded activity rather than
                        // getActivity(). When that reference is null, nothing is redrawn from this
                        // fetch.
                        if (MainApplication.sLastActivity != null)
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Reads the response back from the singleton, so the views
                                    // show exactly what was stored. It then redraws the text cards
                                    // in order: bio, account, contact, bank, custom fields.
                                    profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                                    setBio();
                                    setAccountInfo();
                                    setContactInfo();
                                    setBankInfo();
                                    setCustomerCustomField();
                                    // When the host is ProfileActivity, the new completeness value
                                    // is pushed to it directly so the activity can update its own
                                    // display.
                                    if (getActivity() != null && getActivity() instanceof ProfileActivity
                                            && profileResponse != null && profileResponse.getUserProfileObject() != null) {
                                        ((ProfileActivity) getActivity()).RefreshCompleteness(profileResponse.getUserProfileObject().getProfileCompleteness());
                                    }

                                    // The avatar callback, the list sections and the local user
                                    // record are updated only when the user profile object is
                                    // present.
                                    if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
                                        refresh.RefreshProfile(profileResponse.getUserProfileObject().getAvatar());
                                        setInsuranceLicenceOwnerEmployee();

                                        // Copies display name, avatar, rate and coordinates onto
                                        // the login user and saves them with User.UpdateProfile on
                                        // a separate thread, which keeps the database write off
                                        // the UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainApplication.getLoginUser().setUsername(profileResponse.getUserProfileObject().getDisplay_name());
                                                MainApplication.getLoginUser().setAvatar(profileResponse.getUserProfileObject().getAvatar());
                                                MainApplication.getLoginUser().setContractorRate(profileResponse.getUserProfileObject().getContractorRate());
                                                MainApplication.getLoginUser().setLat(profileResponse.getUserProfileObject().getLat());
                                                MainApplication.getLoginUser().setLon(profileResponse.getUserProfileObject().getLon());
                                                // The status comes from contractor info when that
                                                // exists; otherwise it is the localized online
                                                // string taken from the last activity.
                                                if (profileResponse.getContractorInfo() != null)
                                                    MainApplication.getLoginUser().setStatus(profileResponse.getContractorInfo().getStatus());
                                                else
                                                    MainApplication.getLoginUser().setStatus(MainApplication.sLastActivity.getString(R.string.online));

                                                User.UpdateProfile(MainApplication.getLoginUser());
                                            }
                                        }).start();
                                    }


                                    // Runs even when the response has no user profile object, so
                                    // the spinner always stops once the UI block executes.
                                    onLoadComplete();
                                }
                            });
                    }
                }).start();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        } else {
            srl_main_profile.setRefreshing(false);
        }
    }

    /**
     * Fills the contact card from the user profile object: a two-line address, the timezone, and
     * newline-joined lists of emails and mobiles. Any exception is recorded and leaves the card
     * partly filled.
     */
    private void setContactInfo() {
        try {
            if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
                ProfileResponse.UserProfileObject object = profileResponse.getUserProfileObject();

                String address;

                // A unit or lot number that is null or blank after trimming is left out. With unit
                // 5, number 12, street King St, suburb Newtown, state NSW and postcode 2042, the
                // result is "5 12 King St" then a newline then "Newtown NSW 2042".
                if (object.getUnit_lot_number() != null && !object.getUnit_lot_number().trim().equalsIgnoreCase("")) {
                    address = object.getUnit_lot_number() + " " + object.getStreet_number() + " " + object.getStreet_address() + "\n"
                            + object.getSuburb() + " " + object.getState() + " " + object.getPostcode();
                } else {
                    address = object.getStreet_number() + " " + object.getStreet_address() + "\n"
                            + object.getSuburb() + " " + object.getState() + " " + object.getPostcode();
                }

                tvAddress.setText(address);
                // The timezone comes from the logged-in user record, not from the profile
                // response.
                tvTimezone.setText(MainApplication.getLoginUser().getUser_time_zone());
                tvEmail.setText(getAllEmails(object));
                tvMobile.setText(getAllMobiles(object));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    private void setBankInfo() {
        try {
            // Bank details are shown only when account name, BSB and account number are all
            // non-null. Otherwise the placeholder branch below runs.
            if (profileResponse != null && profileResponse.getContractorInfo() != null
                    && profileResponse.getContractorInfo().getAcount_name() != null
                    && profileResponse.getContractorInfo().getBsb() != null
                    && profileResponse.getContractorInfo().getAccount_number() != null) {
                tvBSB.setVisibility(View.VISIBLE);
                tvAccountNumber.setVisibility(View.VISIBLE);
                tvBankName.setText(profileResponse.getContractorInfo().getAcount_name());
                // Dark grey marks real data. The else branch uses light grey for the placeholder.
                tvBankName.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_333));

                tvBSB.setText(profileResponse.getContractorInfo().getBsb());
                tvAccountNumber.setText(profileResponse.getContractorInfo().getAccount_number());
            }else {
                tvBankName.setText(getResources().getString(R.string.no_bank_account));
                tvBankName.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_ccc));
                // The placeholder uses the Roboto Regular asset font at 16.
                // TextView.setTextSize(float) takes scaled pixels. The BSB and account number
                // views are hidden so that only the placeholder line shows.
                Typeface tf = Typeface.createFromAsset(MainApplication.sLastActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                tvBankName.setTypeface(tf);
                tvBankName.setTextSize(16);
                tvBSB.setVisibility(View.GONE);
                tvAccountNumber.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * A non-blank bio is rendered from HTML through Utils.fromHtml. For a null or blank bio only
     * the colour changes to light grey, so the view keeps whatever text it already had.
     */
    private void setBio() {
        if (profileResponse != null && profileResponse.getContractorInfo() != null && profileResponse.getContractorInfo().getAdditional_info() != null && !profileResponse.getContractorInfo().getAdditional_info().trim().equalsIgnoreCase("")) {
            tv_bio.setText(Utils.fromHtml(profileResponse.getContractorInfo().getAdditional_info()));
        } else {
            tv_bio.setTextColor(Color.parseColor("#cccccc"));
        }
    }

    /**
     * Sets the tax labels from the login user, then fills business details from the response. Any
     * exception is recorded to Crashlytics and stops the method, so fields after the failing one
     * keep their previous text.
     */
    private void setAccountInfo() {
        try {

            // The ABN and ACN labels come from the login user, so they can differ from the
            // abbreviations baked into the layout.
            labelABN.setText(MainApplication.getLoginUser().getAbn_abbreviation());
            labelACN.setText(MainApplication.getLoginUser().getAcn_abbreviation());

            // GST names get the fixed GST labels, other tax names are shown as they are
            if (MainApplication.getLoginUser().getVatName().toLowerCase().startsWith("gst")) {
                tv_vat.setText(getString(R.string.gst_goods_and_services_tax));
                tv_vat_register.setText( getString(R.string.gst_date_registered));
            } else {
                tv_vat.setText(MainApplication.getLoginUser().getVatName());
                String vatRegisteredLabel = MainApplication.getLoginUser().getVatName()
                        + " " + getString(R.string.date_registered);
                tv_vat_register.setText(vatRegisteredLabel);
            }

            // The guard checks only the user profile object before the contractor info fields are
            // read; an exception there is caught by the catch at the end of the method.
            if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
                tvUsername.setText(profileResponse.getUserProfileObject().getUsername());
                tvBusinessName.setText(profileResponse.getContractorInfo().getBusinessName());
                tvABN.setText(profileResponse.getContractorInfo().getAbn());
                tvACN.setText(profileResponse.getContractorInfo().getAcn());
                // The boolean GST flag is shown as the localized yes or no string.
                tvGST.setText(profileResponse.getContractorInfo().getGst() ? MainApplication.sLastActivity.getString(R.string.yes) : MainApplication.sLastActivity.getString(R.string.no));

                // The registration date goes through a Calendar in the default time zone and is
                // formatted by Utils.formatOrdinalIndicator. Any date whose year is 1970 is shown
                // as empty text, the same as a null date.
                if (profileResponse.getContractorInfo().getGst_data_regestered() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(profileResponse.getContractorInfo().getGst_data_regestered());
                    String date = Utils.formatOrdinalIndicator(cal);
                    if (cal.get(Calendar.YEAR) == 1970) {
                        date = "";
                    }
                    tvGSTDate.setText(date);

                } else {
                    tvGSTDate.setText("");
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * A LinearLayoutManager that catches IndexOutOfBoundsException thrown during layout. It is a
     * non-static inner class, so each instance holds a reference to the fragment.
     */
    private class WrapContentLinearLayoutManager extends LinearLayoutManager {
        private WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // Only IndexOutOfBoundsException is caught; any other exception from the layout
                // pass still propagates. After a caught failure, that pass may leave children only
                // partly laid out.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the local section lists from the response, then creates a new adapter over
     * alltools and types, rebuilds those lists and attaches the adapter. Any exception is
     * recorded.
     */
    private void setInsuranceLicenceOwnerEmployee() {
        try {
            // Each list is cleared and refilled, so its contents are replaced rather than merged.
            // When the response's list is null, the local list is left as it was.
            if (profileResponse != null && profileResponse.getContractorOwner() != null) {
                ownersDataList.clear();
                ownersDataList.addAll(profileResponse.getContractorOwner());
            }

            // Employees are copied only when the response's show-employee flag is true, the same
            // flag addAllItemsToList checks before adding the employee section.
            if (profileResponse != null && profileResponse.getShow_employee_section_in_app() && profileResponse.getContractorEmployee() != null) {
                employeeDataList.clear();
                employeeDataList.addAll(profileResponse.getContractorEmployee());
            }

            if (profileResponse != null && profileResponse.getContractorInsurance() != null) {
                insuranceDataList.clear();
                insuranceDataList.addAll(profileResponse.getContractorInsurance());
            }

            if (profileResponse != null && profileResponse.getContractorLicence() != null) {
                licenceDataList.clear();
                licenceDataList.addAll(profileResponse.getContractorLicence());
            }

            if (profileResponse != null && profileResponse.getContractorAgreements() != null) {
                contractorAgreementsList.clear();
                contractorAgreementsList.addAll(profileResponse.getContractorAgreements());
            }

            // The adapter must exist before addAllItemsToList runs, because that method ends by
            // calling adapter.notifyDataSetChanged().
            adapter = new MyAccountTabRecyclerViewAdapter(alltools, types);
            addAllItemsToList();
            rvAccountDetails.setAdapter(adapter);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Shows a dialog for editing the bio, pre-filled from the current HTML bio. Saving sends the
     * text on a worker thread and updates the cached response and tv_bio on success.
     */
    private void changeBioDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View view = View.inflate(getActivity(), R.layout.dialog_change_bio, null);
            final EditText ed_bio = view.findViewById(R.id.ed_bio);
            final TextView tv_save = view.findViewById(R.id.tv_save);
            final TextView tv_cancel = view.findViewById(R.id.tv_cancel);
            final ProgressBar pb_loading = view.findViewById(R.id.pb_loading);
            final AlertDialog dialog = builder.create();
            dialog.setView(view);

            // The edit box is filled only for a non-blank bio, and it receives the HTML-rendered
            // text, not the raw markup.
            if (profileResponse != null && profileResponse.getContractorInfo() != null && profileResponse.getContractorInfo().getAdditional_info() != null && !profileResponse.getContractorInfo().getAdditional_info().trim().equalsIgnoreCase("")) {
                ed_bio.setText(Utils.fromHtml(profileResponse.getContractorInfo().getAdditional_info()));
            }

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideMyKeyboard(view);
                    dialog.dismiss();
                }
            });

            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The save button is disabled and greyed before the request so that repeated
                    // taps do not send the bio twice. It is re-enabled on an error reply or a null
                    // response.
                    tv_save.setEnabled(false);
                    tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
                    // The text is read on the UI thread before the worker starts, because the
                    // worker must not touch the EditText.
                    final String bio = ed_bio.getText().toString();
                    if (MainApplication.isConnected) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The progress ring is shown before the blocking
                                    // RequestWrapper.editBio call.
                                    MsgWrapper.showRingProgress(pb_loading, tv_save);
                                    final MsgTypeResponse msgTypeResponse = RequestWrapper.editBio(bio);
                                    // A null response means no usable reply. The button is
                                    // re-enabled, the progress is dismissed and a generic server
                                    // message is shown, while the dialog stays open for another
                                    // try.
                                    if (msgTypeResponse != null) {
                                        // Only the success and error types are handled. Both show
                                        // the returned message and close the dialog.
                                        switch (msgTypeResponse.getType()) {
                                            case success:
                                                if (profileResponse != null && profileResponse.getContractorInfo() != null) {
                                                    // On success the cached response's bio is set to the
                                                    // result of Utils.decodeRequestObjects applied to
                                                    // the typed text. Later calls to setBio and
                                                    // changeBioDialog then use the new value without a
                                                    // reload.
                                                    profileResponse.getContractorInfo().setAdditional_info(Utils.decodeRequestObjects(bio));
                                                }
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MsgWrapper.showSnackBar(v, msgTypeResponse.getMsg());
                                                        // The view gets the raw typed text in #666666, not
                                                        // the HTML rendering that setBio would produce.
                                                        tv_bio.setText(bio);
                                                        tv_bio.setTextColor(Color.parseColor("#666666"));
                                                        dialog.dismiss();
                                                    }
                                                });

                                                break;
                                            case error:
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv_save.setEnabled(true);
                                                        tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                                        MsgWrapper.showSnackBar(v, msgTypeResponse.getMsg());
                                                        dialog.dismiss();
                                                    }
                                                });

                                                break;
                                        }
                                    } else {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_save.setEnabled(true);
                                                tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                            }
                                        });
                                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                                        MsgWrapper.MsgWrongFromServer();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }).start();
                    } else {
                        // Offline, a no-connection message is shown and no request is sent.
                        MsgWrapper.MsgNoInternetConnection();
                    }

                    // The keyboard is hidden after every save tap, whether or not a request was
                    // sent.
                    Utils.hideMyKeyboard(v);
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Edit screens are started from MainApplication.sLastActivity, so Android delivers their
     * results to that activity's onActivityResult. The bio card instead opens changeBioDialog in
     * place.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_account:
                MainApplication.sLastActivity.startActivityForResult(new Intent(getActivity(), UpdateAccountActivity.class), REQUEST_UPDATE_ACCOUNT);
                break;

            case R.id.cv_contacts:
                MainApplication.sLastActivity.startActivityForResult(new Intent(getActivity(), UpdateContactActivity.class), REQUEST_UPDATE_CONTACT);
                break;

            case R.id.cv_bank:
                MainApplication.sLastActivity.startActivityForResult(new Intent(getActivity(), UpdateBankActivity.class), REQUEST_UPDATE_BANK);
                break;

            case R.id.cv_bio:
                changeBioDialog();
                break;

        }
    }

    /**
     * Handles results per request code. Account, contact, bank and custom-field screens return 1
     * on success. Owner, employee and licence screens return 1, 2 or 3 for add, edit or delete,
     * with the object in an extra. Insurance uses RESULT_OK, REQUEST_EDIT_INSURANCE or
     * REQUEST_DELETE_INSURANCE. Every call then refreshes completeness and rebuilds the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_UPDATE_ACCOUNT:
                // The msg extra is optional. When it is present, a short Snackbar anchored on the
                // details list shows it.
                if (resultCode == 1) {
                    String snackBarMessage;
                    snackBarMessage = data.getStringExtra("msg");
                    if (snackBarMessage != null) {
                        Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                    }

                    // Account and contact results reload the response from the singleton before
                    // redrawing. The bank and custom-field branches redraw from the fragment's
                    // current profileResponse.
                    profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                    if (profileResponse.getContractorInfo() != null) {
                        setAccountInfo();
                    }

                }
                break;

            case REQUEST_UPDATE_CONTACT:
                if (resultCode == 1) {
                    String snackBarMessage;
                    snackBarMessage = data.getStringExtra("msg");
                    if (snackBarMessage != null) {
                        Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                    }

                    this.profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                    if (profileResponse.getUserProfileObject() != null) {
                        setContactInfo();
                    }

                }
                break;

            case REQUEST_EDIT_CUSTOM_FIELD:
                if (resultCode == 1) {
                    String snackBarMessage;
                    snackBarMessage = data.getStringExtra("msg");
                    if (snackBarMessage != null) {
                        Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                    }

                    if (profileResponse.getCustom_fields() != null) {
                        setCustomerCustomField();
                    }

                }
                break;
            case REQUEST_UPDATE_OWNER:
                switch (resultCode) {
                    case 1:
                        String snackBarMessage;
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        // The returned owner goes through addOwner, editOwner or deleteOwner
                        // according to the result code. Each helper changes both the local list
                        // and the response's list.
                        addOwner((ContractorOwnerResponse) data.getSerializableExtra("owner"));
                        break;
                    case 2:
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        editOwner((ContractorOwnerResponse) data.getSerializableExtra("owner"));
                        break;
                    case 3:
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        deleteOwner((ContractorOwnerResponse) data.getSerializableExtra("owner"));
                        break;
                }

                break;
            case REQUEST_UPDATE_EMPLOYEE:
                switch (resultCode) {
                    case 1:
                        String snackBarMessage;
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        // Employee results follow the same 1, 2, 3 scheme as owners, using the
                        // employee extra.
                        addEmployee((ContractorEmployeeResponse) data.getSerializableExtra("employee"));
                        break;
                    case 2:
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        editEmployee((ContractorEmployeeResponse) data.getSerializableExtra("employee"));
                        break;
                    case 3:
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        deleteEmployee((ContractorEmployeeResponse) data.getSerializableExtra("employee"));
                        break;
                }

                break;
            case REQUEST_UPDATE_BANK:
                if (resultCode == 1) {
                    String snackBarMessage = data.getStringExtra("msg");
                    if (snackBarMessage != null) {
                        Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                    }

                    if (profileResponse.getContractorInfo() != null) {
                        setBankInfo();
                    }
                }
                break;
            case REQUEST_UPDATE_INSURANCE:
                // RESULT_OK adds the returned insurance at the top of both lists.
                if (resultCode == Activity.RESULT_OK) {
                    String snackBarMessage = data.getStringExtra("msg");
                    if (snackBarMessage != null) {
                        Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                    }
                    addIncurance((ContractorInsuranceResponse) data.getSerializableExtra("insurance"));
                } else if (resultCode == REQUEST_EDIT_INSURANCE) {
                    String snackBarMessage = data.getStringExtra("msg");
                    if (snackBarMessage != null) {
                        Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                    }
                    // The edit is applied only when an insurance_id extra is present; -1 is the
                    // default that marks it as absent.
                    if (data.getIntExtra("insurance_id", -1) != -1) {
                        editInsurance((ContractorInsuranceResponse) data.getSerializableExtra("insurance"));
                    }
                } else if (resultCode == REQUEST_DELETE_INSURANCE) {
                    String snackBarMessage = data.getStringExtra("msg");
                    if (snackBarMessage != null) {
                        Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                    }
                    // A delete needs only the id. Entries are matched by getId() against that
                    // number.
                    int id = data.getIntExtra("insurance_id", -1);
                    if (id != -1) {
                        deleteIncurance(id);
                    }
                }
                break;
            case REQUEST_UPDATE_LICENCE:
                switch (resultCode) {
                    case 1:
                        String snackBarMessage;
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        // Licence results use the licenceObject extra with the same 1, 2, 3
                        // scheme.
                        addLicence((ContractorLicenceResponse) data.getSerializableExtra("licenceObject"));
                        break;
                    case 2:
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        editLicence((ContractorLicenceResponse) data.getSerializableExtra("licenceObject"));
                        break;
                    case 3:
                        snackBarMessage = data.getStringExtra("msg");
                        if (snackBarMessage != null) {
                            Snackbar.make(rvAccountDetails, snackBarMessage, Snackbar.LENGTH_SHORT).show();
                        }
                        deleteLicence((ContractorLicenceResponse) data.getSerializableExtra("licenceObject"));
                        break;
                }
                break;


        }
        // After any result, including unmatched codes, completeness is reported through the
        // refresh callback when a user profile object exists.
        if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
            refresh.RefreshCompleteness(profileResponse.getUserProfileObject().getProfileCompleteness());
        }
        // The flat row list is rebuilt and the adapter notified so that section changes made above
        // appear on screen.
        addAllItemsToList();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the insurance entries whose getId() equals id, first from the local list and then
     * from the response's list.
     */
    private void deleteIncurance(int id) {
        for (int i = 0; i < insuranceDataList.size(); i++) {
            if (insuranceDataList.get(i).getId() == id) {
                insuranceDataList.remove(i);
            }
        }
        if (profileResponse != null) {
            for (int i = 0; i < profileResponse.getContractorInsurance().size(); i++) {
                if (profileResponse.getContractorInsurance().get(i).getId() == id) {
                    profileResponse.getContractorInsurance().remove(i);
                }
            }
        }
    }

    /**
     * When the response has no insurance list, a new local list holding only this object is
     * installed into the response, so both fields then point to one list. Otherwise the object is
     * inserted at index 0 of both lists, putting the newest first.
     */
    private void addIncurance(ContractorInsuranceResponse object) {
        if (profileResponse.getContractorInsurance() == null) {
            insuranceDataList = new ArrayList<>();
            insuranceDataList.add(object);
            profileResponse.setContractorInsurance(insuranceDataList);
        } else {
            insuranceDataList.add(0, object);
            profileResponse.getContractorInsurance().add(0, object);
        }
    }

    /**
     * Joins the non-empty email fields with newline separators. Values A, null and C give "A\nC".
     */
    private String getAllEmails(ProfileResponse.UserProfileObject userProfileObject) {
        StringBuilder sb = new StringBuilder();
        if (userProfileObject.getEmail1() != null && !userProfileObject.getEmail1().isEmpty()) {
            sb.append(userProfileObject.getEmail1());
        }

        if (userProfileObject.getEmail2() != null && !userProfileObject.getEmail2().equals("")) {
            sb.append("\n");
            sb.append(userProfileObject.getEmail2());
        }

        if (userProfileObject.getEmail3() != null && !userProfileObject.getEmail3().equals("")) {
            sb.append("\n");
            sb.append(userProfileObject.getEmail3());
        }
        return sb.toString();
    }

    /**
     * Works like getAllEmails, but each number is formatted by
     * Utils.fixViewMobilePhoneNumberString before it is appended.
     */
    private String getAllMobiles(ProfileResponse.UserProfileObject userProfileObject) {
        StringBuilder sb = new StringBuilder();
        if (userProfileObject.getMobile1() != null && !userProfileObject.getMobile1().isEmpty()) {
            sb.append(Utils.fixViewMobilePhoneNumberString(userProfileObject.getMobile1()));
        }

        if (userProfileObject.getMobile2() != null && !userProfileObject.getMobile2().equals("")) {
            sb.append("\n");
            sb.append(Utils.fixViewMobilePhoneNumberString(userProfileObject.getMobile2()));
        }

        if (userProfileObject.getMobile3() != null && !userProfileObject.getMobile3().equals("")) {
            sb.append("\n");
            sb.append(Utils.fixViewMobilePhoneNumberString(userProfileObject.getMobile3()));
        }
        return sb.toString();
    }

    /**
     * Works like addIncurance: a null response list is replaced by the local list holding only
     * this owner; otherwise the owner goes to index 0 of both lists.
     */
    private void addOwner(ContractorOwnerResponse object) {
        if (profileResponse.getContractorOwner() == null) {
            ownersDataList = new ArrayList<>();
            ownersDataList.add(object);
            profileResponse.setContractorOwner(ownersDataList);
        } else {
            ownersDataList.add(0, object);
            profileResponse.getContractorOwner().add(0, object);
        }
    }

    /**
     * Finds the owner by contractor owner id separately in the local list and in the response's
     * list, then replaces the entry at each found position. The entry keeps its place in both
     * lists.
     */
    private void editOwner(ContractorOwnerResponse object) {
        int index = 0;
        for (int i = 0; i < ownersDataList.size(); i++) {
            if (ownersDataList.get(i).getContractor_owner_id() == object.getContractor_owner_id()) {
                index = i;
                break;
            }
        }

        if (profileResponse != null) {
            int index2 = 0;
            for (int i2 = 0; i2 < profileResponse.getContractorOwner().size(); i2++) {
                if (profileResponse.getContractorOwner().get(i2).getContractor_owner_id() == object.getContractor_owner_id()) {
                    index2 = i2;
                    break;
                }
            }
            profileResponse.getContractorOwner().remove(index2);
            profileResponse.getContractorOwner().add(index2, object);

            ownersDataList.remove(index);
            ownersDataList.add(index, object);
        }
    }

    /**
     * Uses the same two id lookups as editOwner but removes the entries instead of replacing them.
     * It is public, unlike most of the list helpers.
     */
    public void deleteOwner(ContractorOwnerResponse object) {
        int index = 0;
        for (int i = 0; i < ownersDataList.size(); i++) {
            if (ownersDataList.get(i).getContractor_owner_id() == object.getContractor_owner_id()) {
                index = i;
                break;
            }
        }
        if (profileResponse != null) {
            int index2 = 0;
            for (int i2 = 0; i2 < profileResponse.getContractorOwner().size(); i2++) {
                if (profileResponse.getContractorOwner().get(i2).getContractor_owner_id() == object.getContractor_owner_id()) {
                    index2 = i2;
                    break;
                }
            }
            profileResponse.getContractorOwner().remove(index2);

            ownersDataList.remove(index);
        }
    }

    /**
     * Finds the employee by employee id in the local list and in the response's list, then removes
     * it from both.
     */
    public void deleteEmployee(ContractorEmployeeResponse object) {
        int index = 0;
        for (int i = 0; i < employeeDataList.size(); i++) {
            if (employeeDataList.get(i).getEmployeeId() == object.getEmployeeId()) {
                index = i;
                break;
            }
        }

        if (profileResponse != null) {
            int index2 = 0;
            for (int i2 = 0; i2 < profileResponse.getContractorEmployee().size(); i2++) {
                if (profileResponse.getContractorEmployee().get(i2).getEmployeeId() == object.getEmployeeId()) {
                    index2 = i2;
                    break;
                }
            }
            profileResponse.getContractorEmployee().remove(index2);

            employeeDataList.remove(index);
        }
    }

    /**
     * Matches the licence by getId() in each list separately and removes it from both.
     */
    private void deleteLicence(ContractorLicenceResponse object) {
        int index = 0;
        for (int i = 0; i < licenceDataList.size(); i++) {
            if (licenceDataList.get(i).getId() == object.getId()) {
                index = i;
                break;
            }
        }
        if (profileResponse != null) {
            int index2 = 0;
            for (int i2 = 0; i2 < profileResponse.getContractorLicence().size(); i2++) {
                if (profileResponse.getContractorLicence().get(i2).getId() == object.getId()) {
                    index2 = i2;
                    break;
                }
            }
            profileResponse.getContractorLicence().remove(index2);

            licenceDataList.remove(index);
        }
    }

    /**
     * Works like addOwner for licences: new list on null, otherwise insertion at index 0 of both
     * lists.
     */
    private void addLicence(ContractorLicenceResponse object) {
        if (profileResponse.getContractorLicence() == null) {
            licenceDataList = new ArrayList<>();
            licenceDataList.add(object);
            profileResponse.setContractorLicence(licenceDataList);
        } else {
            licenceDataList.add(0, object);
            profileResponse.getContractorLicence().add(0, object);
        }
    }

    /**
     * Replaces the licence with the same getId() in both lists, keeping its position in each.
     */
    private void editLicence(ContractorLicenceResponse object) {
        int index = 0;
        for (int i = 0; i < licenceDataList.size(); i++) {
            if (licenceDataList.get(i).getId() == object.getId()) {
                index = i;
                break;
            }
        }

        if (profileResponse != null) {
            int index2 = 0;
            for (int i2 = 0; i2 < profileResponse.getContractorLicence().size(); i2++) {
                if (profileResponse.getContractorLicence().get(i2).getId() == object.getId()) {
                    index2 = i2;
                    break;
                }
            }
            profileResponse.getContractorLicence().remove(index2);
            profileResponse.getContractorLicence().add(index2, object);

            licenceDataList.remove(index);
            licenceDataList.add(index, object);
        }
    }

    /**
     * The only add helper that checks profileResponse for null; when it is null, nothing is
     * changed.
     */
    private void addEmployee(ContractorEmployeeResponse object) {
        if (profileResponse != null) {
            if (profileResponse.getContractorEmployee() == null) {
                employeeDataList = new ArrayList<>();
                employeeDataList.add(object);
                profileResponse.setContractorEmployee(employeeDataList);
            } else {
                employeeDataList.add(0, object);
                profileResponse.getContractorEmployee().add(0, object);
            }
        }
    }

    /**
     * Replaces the employee with the same employee id in both lists, keeping its position in each.
     */
    private void editEmployee(ContractorEmployeeResponse object) {
        int index = 0;
        for (int i = 0; i < employeeDataList.size(); i++) {
            if (employeeDataList.get(i).getEmployeeId() == object.getEmployeeId()) {
                index = i;
                break;
            }
        }

        if (profileResponse != null) {
            int index2 = 0;
            for (int i2 = 0; i2 < profileResponse.getContractorEmployee().size(); i2++) {
                if (profileResponse.getContractorEmployee().get(i2).getEmployeeId() == object.getEmployeeId()) {
                    index2 = i2;
                    break;
                }
            }
            profileResponse.getContractorEmployee().remove(index2);
            profileResponse.getContractorEmployee().add(index2, object);

            employeeDataList.remove(index);
            employeeDataList.add(index, object);
        }
    }

    /**
     * Replaces the insurance entry with the same getId() in both lists, keeping its position in
     * each.
     */
    private void editInsurance(ContractorInsuranceResponse object) {
        int index = 0;
        for (int i = 0; i < insuranceDataList.size(); i++) {
            if (insuranceDataList.get(i).getId() == object.getId()) {
                index = i;
                break;
            }
        }

        if (profileResponse != null) {
            int index2 = 0;
            for (int i2 = 0; i2 < profileResponse.getContractorInsurance().size(); i2++) {
                if (profileResponse.getContractorInsurance().get(i2).getId() == object.getId()) {
                    index2 = i2;
                    break;
                }
            }
            profileResponse.getContractorInsurance().remove(index2);
            profileResponse.getContractorInsurance().add(index2, object);

            insuranceDataList.remove(index);
            insuranceDataList.add(index, object);
        }
    }

    /**
     * Rebuilds alltools and types from scratch in this order: insurance, licence, owner, employee
     * (only when the show flag is set) and agreements. For example, two insurances give alltools
     * entries title, item, item, footer with types 0, 1, 1, 3. An empty section gives title,
     * message, footer with 0, 2, 3.
     */
    private void addAllItemsToList() {
        try {
            alltools.clear();
            types.clear();

            // getString needs the fragment to be attached. When it is not, the exception is
            // recorded by the catch at the end, and the lists stay partly rebuilt.
            alltools.add(getString(R.string.insurance));
            types.add(0);

            if (insuranceDataList.size() > 0) {
                for (int i = 0; i < insuranceDataList.size(); i++) {
                    alltools.add(insuranceDataList.get(i));
                    types.add(1);
                }
                // The footer's type code is added here, and its "footer" entry in alltools is
                // added after the if/else. Together they keep both lists the same length in each
                // branch.
                types.add(3);
            } else {
                alltools.add(getString(R.string.no_Insurance));
                types.add(2);
                types.add(3);
            }

            alltools.add("footer");

            alltools.add(getString(R.string.licence_registration));
            types.add(0);

            if (licenceDataList.size() > 0) {
                for (int i = 0; i < licenceDataList.size(); i++) {
                    alltools.add(licenceDataList.get(i));
                    types.add(1);
                }
                types.add(3);
            } else {
                alltools.add(getString(R.string.no_licence));
                types.add(2);
                types.add(3);
            }

            alltools.add("footer");

            alltools.add(getString(R.string.owner));
            types.add(0);

            if (ownersDataList.size() > 0) {
                for (int i = 0; i < ownersDataList.size(); i++) {
                    alltools.add(ownersDataList.get(i));
                    types.add(1);
                }
                types.add(3);
            } else {
                alltools.add(getString(R.string.no_Owners));
                types.add(2);
                types.add(3);
            }

            alltools.add("footer");

            // Shown only when profileResponse is present and allows the employee section.
            // Otherwise this section adds no rows to either list.
            if (profileResponse != null && profileResponse.getShow_employee_section_in_app()) {
                alltools.add(getString(R.string.employee));
                types.add(0);

                if (employeeDataList.size() > 0) {
                    for (int i = 0; i < employeeDataList.size(); i++) {
                        alltools.add(employeeDataList.get(i));
                        types.add(1);
                    }
                    types.add(3);
                } else {
                    alltools.add(getString(R.string.no_Employees));
                    types.add(2);
                    types.add(3);
                }

                alltools.add("footer");
            }

            alltools.add(getString(R.string.agreements));
            types.add(0);

            if (contractorAgreementsList.size() > 0) {
                for (int i = 0; i < contractorAgreementsList.size(); i++) {
                    alltools.add(contractorAgreementsList.get(i));
                    types.add(1);
                }
                types.add(3);
            } else {
                alltools.add(getString(R.string.no_agreements));
                types.add(2);
                types.add(3);
            }

            alltools.add("footer");

            // The adapter built in setInsuranceLicenceOwnerEmployee must already exist; the catch
            // records the failure otherwise.
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }


    /**
     * The older overload. In androidx, Fragment.onAttach(Context) also calls it when an activity
     * hosts the fragment, so both overloads assign the same callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null)
            try {
                if (activity instanceof CallbackRefreshProfile) {
                    refresh = (CallbackRefreshProfile) activity;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
    }

    /**
     * Stores the host as the refresh callback when it implements CallbackRefreshProfile; otherwise
     * refresh keeps its previous value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null)
            try {
                if (context instanceof CallbackRefreshProfile) {
                    refresh = (CallbackRefreshProfile) context;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
    }

    /**
     * On every resume, the soft keyboard is hidden again and the list sections are rebuilt from
     * the singleton's response. This shows changes stored by other screens. The text cards are not
     * redrawn here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        setInsuranceLicenceOwnerEmployee();
    }

    /**
     * When the response's hasCustomFields is true, merges the user's custom field values into the
     * company's field definitions and lists them. Otherwise the custom-field label and card are
     * hidden.
     */
    private void setCustomerCustomField() {
        try {
            if (profileResponse != null && profileResponse.getHasCustomFields() != null && profileResponse.getHasCustomFields()) {
                customFieldLabel.setVisibility(View.VISIBLE);
                cv_custom_field.setVisibility(View.VISIBLE);

                try {
                    ArrayList<CustomerCustomField> companyCustomFieldList = new ArrayList<>();
                    // The list is a new ArrayList, but it holds the same field objects as the
                    // response. setCustomerCustomFieldValues below therefore changes the objects
                    // inside profileResponse.
                    companyCustomFieldList.addAll(profileResponse.getCompany_custom_fields());
                    for (int j = 0; j < companyCustomFieldList.size(); j++) {
                        // Null user fields count as an empty list. For company fields with
                        // attribute ids 7 and 9 and one user field with id 9, only field 9
                        // receives values; field 7 keeps its existing values.
                        ArrayList<CustomerCustomField> customFieldList = profileResponse.getCustom_fields() == null
                                ? new ArrayList<CustomerCustomField>() : new ArrayList<>(profileResponse.getCustom_fields());
                        for (int i = 0; i < customFieldList.size(); i++) {
                            if (companyCustomFieldList.get(j).getAttribute_id() == customFieldList.get(i).getAttribute_id()) {
                                companyCustomFieldList.get(j).setCustomerCustomFieldValues(customFieldList.get(i).getCustomerCustomFieldValues());
                                break;
                            }
                        }
                    }

                    // An empty company list hides the RecyclerView and shows the no-custom-field
                    // text. A non-empty list gets a new ProfileCustomerCustomFieldAdapter.
                    if (!companyCustomFieldList.isEmpty()) {
                        rvFieldworkerCustomField.setVisibility(View.VISIBLE);
                        textNoCustomField.setVisibility(View.GONE);
                        ProfileCustomerCustomFieldAdapter profileCustomerCustomFieldAdapter = new ProfileCustomerCustomFieldAdapter(companyCustomFieldList, getActivity(), true);
                        rvFieldworkerCustomField.setAdapter(profileCustomerCustomFieldAdapter);
                    } else {
                        rvFieldworkerCustomField.setVisibility(View.GONE);
                        textNoCustomField.setVisibility(View.VISIBLE);
                    }

                    // The listener is set in both branches but only matters while the text is
                    // visible. It opens UpdateCustomFieldActivity from sLastActivity with
                    // REQUEST_EDIT_CUSTOM_FIELD.
                    textNoCustomField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), UpdateCustomFieldActivity.class);
                            MainApplication.sLastActivity.startActivityForResult(intent, REQUEST_EDIT_CUSTOM_FIELD);
                        }
                    });
                } catch (Exception e) {
                    // A failure inside, such as addAll throwing on a null company list, is printed
                    // only. The label and card stay visible with whatever they showed before.
                    e.printStackTrace();
                }

            } else {
                // Runs when the response is null or hasCustomFields is null or false.
                customFieldLabel.setVisibility(View.GONE);
                cv_custom_field.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
