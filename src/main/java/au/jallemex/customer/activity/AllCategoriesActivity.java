/*
 * Shows a customer the company's service categories and the current booking address, and lets them
 * change that address. onCreate wires the views, the drawer and its header buttons, then calls
 * getServicesCategories. That method posts the company id on a background thread, saves company
 * flags and settings to shared preferences, and then takes one of three paths. It shows the list,
 * skips straight to AllServicesActivity when there are two or fewer categories, or shows the
 * apologies panel through apologiesDialog. Background work reaches the UI through
 * MainApplication.sLastActivity, which onResume points at this activity. The shared
 * CustomerUtils.newBooking supplies the address text and the sign-up prefill.
 */
package au.jallemex.customer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CategoriesServicesResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorServicesCategories;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.adapter.CategoryListAdapter;
import au.jallemex.customer.response.CompanyBusinessAddress;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;

import okhttp3.FormBody;

import static au.jallemex.app.Utils.Utils.locateView;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsBooking;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.getSharedPreferenceTooltipAddress;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.setSharedPreferenceCompanyFlags;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.setSharedPreferenceCompanySetting;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.setSharedPreferenceTooltipAddress;

public class AllCategoriesActivity extends CustomerBaseActivity implements DialogAction, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code used when the apologies panel opens the personal profile screen; this class's
     * onActivityResult only passes that result on to super.
     */
    public static int REQUEST_CUSTOMER_PERSONAL_PROFILE_ACTIVITY = 3000;
    /**
     * Request code for CreateAccountActivity; onActivityResult shows the greeting only for this
     * code with result code 1.
     */
    private final int REQUEST_CREATE_ACCOUNT = 200;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    /**
     * Backing list shared with categoryListAdapter. After a successful fetch it holds every
     * category except the first, which is shown separately as the all-services entry.
     */
    public ArrayList<ContractorServicesCategories> categoriesList = new ArrayList<>();
    private RecyclerView rvCategoryList;
    private CategoryListAdapter categoryListAdapter;
    /**
     * Read from the launching intent. It chooses the apologies wording and whether the address bar
     * shows the current-location text. setAddressBar clears it, so it only affects the first
     * display.
     */
    public boolean isBrowseService;
    private TextView tv_address_bar, tv_apologies_msg, tv_view_area, tv_leave_request;
    private ActionBarDrawerToggle toggle;
    private ProgressBar pb_progress;
    private ViewGroup ll_address, ll_loading, ll_apologies;
    /**
     * Read from the intent, default 0, and forwarded to SearchAddressOnMapActivity and
     * AllServicesActivity; the value 2 disables the address bar in onCreate.
     */
    public int isAddEdit;
    private Toolbar toolbar;
    private ShimmerFrameLayout shimmer_view_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_categories);
        // Both extras fall back to their defaults (0 and false) when the launching intent lacks
        // them.
        CustomerUtils.setHardwareAcceleratedON(this.getWindow());
        if (getIntent() != null) {
            isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
            isBrowseService = getIntent().getBooleanExtra("isBrowseService", false);
        }
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        rvCategoryList = findViewById(R.id.rv_category_list);
        ll_loading = findViewById(R.id.ll_loading);
        ll_apologies = findViewById(R.id.ll_apologies);
        tv_apologies_msg = findViewById(R.id.tv_apologies_msg);
        tv_view_area = findViewById(R.id.tv_view_area);
        tv_leave_request = findViewById(R.id.tv_leave_request);
        // The leave-request link starts hidden; apologiesDialog gives it a click listener but does
        // not change its visibility.
        tv_leave_request.setVisibility(View.GONE);
        tv_address_bar = findViewById(R.id.tv_address_bar);
        shimmer_view_container = findViewById(R.id.shimmer_view_container);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ll_address = findViewById(R.id.ll_address);
        pb_progress = findViewById(R.id.pb_progress);
        // Empty placeholder so the adapter has a selected category before the fetch;
        // getServicesCategories later replaces this adapter with one built around the real first
        // category.
        ContractorServicesCategories selectedCategory = new ContractorServicesCategories();
        categoryListAdapter = new CategoryListAdapter(categoriesList, selectedCategory, this);
        rvCategoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvCategoryList.setAdapter(categoryListAdapter);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.open, R.string.close);
        // When the toggle shows the back arrow (logged-in state set in onResume), tapping it goes
        // through onBackPressed rather than opening the drawer.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (drawer != null) {
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            navigationView.setVisibility(View.VISIBLE);
        }
        View navHeaderView = navigationView.getHeaderView(0);
        final TextView btn_login = navHeaderView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before starting the screen to block a double tap;
                // CustomerUtils.enableClick is then called on the same button.
                btn_login.setEnabled(false);
                Intent intent = new Intent(MainApplication.sLastActivity, LoginActivity.class);
                AllCategoriesActivity.this.startActivity(intent);
                CustomerUtils.enableClick(btn_login);
            }
        });
        final TextView btn_create_account = navHeaderView.findViewById(R.id.btn_create_account);
        btn_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_create_account.setEnabled(false);
                Intent intent = new Intent(AllCategoriesActivity.this, CreateAccountActivity.class);
                // Prefills the sign-up form from the shared booking, passing an empty string for
                // any field that is null.
                intent.putExtra("firstName", CustomerUtils.newBooking.getFirstName() != null ? CustomerUtils.newBooking.getFirstName() : "");
                intent.putExtra("lastName", CustomerUtils.newBooking.getLastName() != null ? CustomerUtils.newBooking.getLastName() : "");
                intent.putExtra("mobile", CustomerUtils.newBooking.getMobile1() != null ? CustomerUtils.newBooking.getMobile1() : "");
                intent.putExtra("email", CustomerUtils.newBooking.getEmail1() != null ? CustomerUtils.newBooking.getEmail1() : "");
                intent.putExtra("SignUpLocation", "AllServices");
                // Started for result so onActivityResult can close the drawer and greet the new
                // customer.
                AllCategoriesActivity.this.startActivityForResult(intent, REQUEST_CREATE_ACCOUNT);
                CustomerUtils.enableClick(btn_create_account);
            }
        });
        TextView btn_fieldworkers = navHeaderView.findViewById(R.id.btn_fieldworkers);
        btn_fieldworkers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllCategoriesActivity.this, FieldworkersListActivity.class);
                AllCategoriesActivity.this.startActivity(intent);
            }
        });
        // Shows the address tooltip on a long press; getServicesCategories also fires this
        // listener once through performLongClick on first use.
        tv_address_bar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toolTipAddress();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // The address bar can't be used when isAddEdit is 2
        if (isAddEdit == 2)
            tv_address_bar.setEnabled(false);
        else
            tv_address_bar.setEnabled(true);
        tv_address_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Two behaviours: with the apologies panel hidden, the customer must confirm
                    // the postcode change first; with it visible, the code goes straight to the
                    // map search.
                    if (ll_apologies.getVisibility() == View.GONE) {
                        // Disabled while the confirm dialog is built; CustomerUtils.enableClick is
                        // called on it after the dialog is shown.
                        tv_address_bar.setEnabled(false);
                        final Dialog dialog = new Dialog(MainApplication.sLastActivity);
                        dialog.setCanceledOnTouchOutside(false);
                        if (dialog.getWindow() != null)
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.general_confirm_dialog);
                        TextView confirmTitle = dialog.findViewById(R.id.Title);
                        TextView confirmSubTitle = dialog.findViewById(R.id.subTitle);
                        TextView confirmYes = dialog.findViewById(R.id.Yes);
                        TextView confirmNo = dialog.findViewById(R.id.No);
                        confirmSubTitle.setText(AllCategoriesActivity.this.getResources().getString(R.string.change_postcode));
                        confirmTitle.setVisibility(View.VISIBLE);
                        confirmYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The business-address lookup is a network call, so it runs off
                                // the UI thread. Only the progress bar and the fallback dialog are
                                // posted back with runOnUiThread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb_progress.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        // A "mobile" business type goes to the map search and
                                        // "fixed" goes to the business-address picker. Any other
                                        // non-null type asks the customer to choose. A null
                                        // response or type falls back to the map search.
                                        CompanyBusinessAddress addressResponse = RequestWrapper.getCompanyBusinessAddressCustomerGuest();
                                        if (addressResponse != null && addressResponse.getBusiness_type() != null) {
                                            if (addressResponse.getBusiness_type().equalsIgnoreCase("mobile")) {
                                                CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                                Intent intent = new Intent(AllCategoriesActivity.this, SearchAddressOnMapActivity.class);
                                                intent.putExtra("isAddEdit", isAddEdit);
                                                // The mobile-or-fixed flag is set on newBooking just
                                                // before resetBooking is called; each branch keeps
                                                // this order.
                                                CustomerUtils.resetBooking();
                                                AllCategoriesActivity.this.startActivity(intent);
                                            } else if (addressResponse.getBusiness_type().equalsIgnoreCase("fixed")) {
                                                CustomerUtils.newBooking.setMobileOrFixedSelected(false);
                                                Intent intent = new Intent(AllCategoriesActivity.this, CustomerSelectBusinessAddressActivity.class);
                                                CustomerUtils.resetBooking();
                                                AllCategoriesActivity.this.startActivity(intent);
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(AllCategoriesActivity.this);
                                                        View dialogLayout_three = View.inflate(AllCategoriesActivity.this, R.layout.dialog_with_never_ask_me_again_and_vertical_btns, null);
                                                        TextView tvTitle_three = dialogLayout_three.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvTitle);
                                                        TextView tvMsg_three = dialogLayout_three.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvMsg);
                                                        TextView btnYes_three = dialogLayout_three.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnYes);
                                                        TextView btnNo_three = dialogLayout_three.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnNo);
                                                        TextView tv_keep = dialogLayout_three.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_keep);
                                                        final AlertDialog dialog = builder.create();
                                                        dialog.setView(dialogLayout_three);
                                                        dialog.setCancelable(true);
                                                        tvTitle_three.setText(R.string.select_location_title);
                                                        tvMsg_three.setText(R.string.select_location_msg_customer);
                                                        btnYes_three.setText(R.string.work_location_customer);
                                                        btnNo_three.setText(R.string.my_location);
                                                        tv_keep.setText(getString(R.string.keep_current));
                                                        // The keep-current option appears only when the
                                                        // booking already has a property address selected;
                                                        // choosing it marks the booking as mobile and closes
                                                        // the dialog without leaving this screen.
                                                        if (CustomerUtils.newBooking.isSelectPropertyAddress()) {
                                                            tv_keep.setVisibility(View.VISIBLE);
                                                            tv_keep.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                        // Work location behaves like the "fixed" branch
                                                        // above, and my location like the "mobile" branch.
                                                        btnYes_three.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                CustomerUtils.newBooking.setMobileOrFixedSelected(false);
                                                                Intent intent = new Intent(AllCategoriesActivity.this, CustomerSelectBusinessAddressActivity.class);
                                                                CustomerUtils.resetBooking();
                                                                AllCategoriesActivity.this.startActivity(intent);
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        btnNo_three.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                                                Intent intent = new Intent(AllCategoriesActivity.this, SearchAddressOnMapActivity.class);
                                                                intent.putExtra("isAddEdit", isAddEdit);
                                                                CustomerUtils.resetBooking();
                                                                AllCategoriesActivity.this.startActivity(intent);
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialog.show();
                                                    }
                                                });
                                            }
                                        } else {
                                            CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                            Intent intent = new Intent(AllCategoriesActivity.this, SearchAddressOnMapActivity.class);
                                            intent.putExtra("isAddEdit", isAddEdit);
                                            CustomerUtils.resetBooking();
                                            AllCategoriesActivity.this.startActivity(intent);
                                        }
                                        // Hides the progress bar once the lookup and any
                                        // navigation call return; the choice dialog may still be
                                        // open at that point.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb_progress.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }).start();
                                // The confirm dialog is dismissed as soon as the thread starts,
                                // without waiting for the lookup.
                                dialog.dismiss();
                            }
                        });
                        confirmNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        CustomerUtils.enableClick(AllCategoriesActivity.this.tv_address_bar);
                    } else {
                        // When the apologies panel is visible, the customer goes to the map search
                        // without confirming, and this activity finishes; offline, only a message
                        // is shown.
                        if (MainApplication.isConnected) {
                            Intent intent = new Intent(AllCategoriesActivity.this, SearchAddressOnMapActivity.class);
                            intent.putExtra("isAddEdit", isAddEdit);
                            CustomerUtils.resetBooking();
                            AllCategoriesActivity.this.startActivity(intent);
                            finish();
                        } else {
                            MsgWrapper.MsgNoInternetConnection();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building or showing the dialog is only printed, and the
                    // click does nothing further.
                    e.printStackTrace();
                }
            }
        });
        // The categories are fetched once, here; when offline only the message is shown and this
        // class makes no later retry.
        if (MainApplication.isConnected)
            getServicesCategories();
        else
            MsgWrapper.MsgNoInternetConnection();
    }

    public void getServicesCategories() {
        // First-run tooltip: the preference is set to true straight away, so the tooltip appears
        // on one launch only. The long click is posted to the view's queue rather than run inside
        // this call.
        if (!getSharedPreferenceTooltipAddress(MainApplication.getContext())) {
            tv_address_bar.post(new Runnable() {
                @Override
                public void run() {
                    tv_address_bar.performLongClick();
                }
            });
            setSharedPreferenceTooltipAddress(MainApplication.getContext(), true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loading state is drawn through sLastActivity; if it is null this step is
                    // skipped, and the request below still runs.
                    if (MainApplication.sLastActivity != null)
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ll_apologies.setVisibility(View.GONE);
                                    ll_loading.setVisibility(View.VISIBLE);
                                    rvCategoryList.setVisibility(View.GONE);
                                    // If starting the shimmer throws, the error is recorded and
                                    // the shimmer is reset with useDefaults.
                                    shimmer_view_container.startShimmerAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    shimmer_view_container.useDefaults();
                                }
                            }
                        });
                    // The form body carries the company id from Constants and the fixed platform
                    // name "android".
                    final FormBody.Builder requestBody = new FormBody.Builder();
                    requestBody.add("company_id", Constants.COMPANY_ID);
                    requestBody.add("os", "android");
                    final CategoriesServicesResponse categoriesResponse = RequestWrapper.getServicesCategories(requestBody, false);
                    // A response typed as an error shows the apologies panel and stores none of
                    // the company values below.
                    if (categoriesResponse != null && categoriesResponse.getType() != null &&
                            categoriesResponse.getType() == Utils.MessageType.error) {
                        apologiesDialog();
                    } else if (categoriesResponse != null) {
                        final String currencySign = categoriesResponse.getCurrency_symbol();
                        final String currencyAcronym = categoriesResponse.getCurrency().getCurrency_acronym();
                        final String vat = categoriesResponse.getVatName();
                        final double vatValue = categoriesResponse.getVatValue();
                        final String stripeKey = categoriesResponse.getPublicAPIKey();
                        final String googleMapKey = categoriesResponse.getGoogle_maps_api_key_for_mobile();
                        final String apiLoginId = categoriesResponse.getApiLoginId();
                        final String paymentGateway = categoriesResponse.getPayment_gateway();
                        final int gatewayID = categoriesResponse.getGateway_payment_id();
                        final String dateFormat = categoriesResponse.getDate_format().getDate_format();
                        final String timeFormat = categoriesResponse.getDate_format().getTime_format();
                        final String paymentMethodsMessage = categoriesResponse.getPaymentMethodsMessage();
                        final double offerPrice = categoriesResponse.getFirst_time_offer();
                        final boolean typeOfProperty = categoriesResponse.isShow_property_type();
                        final boolean uploadPhotoForm = categoriesResponse.isUpload_image_forms();
                        final boolean uploadImageMandatory = categoriesResponse.isUploadImageMandatory();
                        final boolean includeTaxInPrice = categoriesResponse.isInclude_tax();
                        final boolean viewPaymentForm = categoriesResponse.isView_payment_form();
                        final int isPromoCodeEnable = categoriesResponse.getIsPromoCodeEnable();
                        final int isFirstTimeOfferEnable = categoriesResponse.getIsFirstTimeOfferEnable();
                        final boolean newServiceViewDisplayType = categoriesResponse.isNewServiceViewDisplayType();
                        final boolean showSearchIconInServiceList = categoriesResponse.isShowSearchIconInServiceList();
                        final boolean show_free_parking = categoriesResponse.isShow_free_parking();
                        final String address_label = categoriesResponse.getAddress_label();
                        final String second_address_label = categoriesResponse.getSecond_address_label();
                        final boolean enable_second_address = categoriesResponse.isEnable_second_address();
                        final String third_address_label = categoriesResponse.getThird_address_label();
                        final boolean enable_third_address = categoriesResponse.isEnable_third_address();
                        final boolean multiple_bookings = categoriesResponse.isMultiple_bookings();
                        final boolean show_area_for_location_at_least_one_property_required = categoriesResponse.isAt_least_one_property_required();
                        final boolean show_customer_forms = categoriesResponse.isShow_customer_forms();
                        final String upload_text_note = categoriesResponse.getUpload_text_note();
                        // Company display flags are saved on every successful response, whatever
                        // the login state.
                        setSharedPreferenceCompanyFlags(MainApplication.sLastActivity, typeOfProperty,
                                uploadPhotoForm, uploadImageMandatory, newServiceViewDisplayType, showSearchIconInServiceList, includeTaxInPrice, viewPaymentForm,
                                show_free_parking, address_label, second_address_label, enable_second_address, third_address_label, enable_third_address, multiple_bookings, show_area_for_location_at_least_one_property_required, show_customer_forms, upload_text_note);
                        // Currency, tax, payment, date and time-zone settings are saved only when
                        // the customer is not logged in as a booking. An empty time zone leaves
                        // the app default unchanged but is still stored.
                        if (!getSharedPreferenceCustomerLoginAsBooking(MainApplication.sLastActivity)) {
                            String timeZone = categoriesResponse.getDate_format().getTime_zone();
                            if (!timeZone.equalsIgnoreCase("")) {
                                MainApplication.setDefaultTimeZoneFromUser(timeZone);
                            }
                            setSharedPreferenceCompanySetting(MainApplication.sLastActivity, currencySign, currencyAcronym,
                                    vat, (float) vatValue, (float) offerPrice, stripeKey, apiLoginId,
                                    paymentGateway, gatewayID, dateFormat, timeFormat, timeZone, paymentMethodsMessage, isPromoCodeEnable, isFirstTimeOfferEnable,
                                    googleMapKey);
                        }
                        // A missing or empty category list shows the apologies panel instead of
                        // the list.
                        if (categoriesResponse.getCategories() == null || categoriesResponse.getCategories().isEmpty()) {
                            apologiesDialog();
                        } else if (categoriesResponse.getCategories() != null && categoriesResponse.getCategories().size() <= 2) {
                            // Few categories: open the services list directly
                            ContractorServicesCategories tempCategory = categoriesResponse.getCategories().get(0);
                            // The first category is renamed to the all-services label and moved to
                            // the end. With [A, B] the list becomes [B, "All services"], and B's
                            // id is sent as the selected category. With just [A] it becomes ["All
                            // services"], and A's id is selected.
                            tempCategory.setCategory_name(getString(R.string.all_services));
                            categoriesResponse.getCategories().remove(0);
                            categoriesResponse.getCategories().add(tempCategory);
                            Intent intent = new Intent(AllCategoriesActivity.this, AllServicesActivity.class);
                            intent.putExtra("isBrowseService", isBrowseService);
                            intent.putExtra("isAddEdit", isAddEdit);
                            intent.putExtra("categoryList", categoriesResponse.getCategories());
                            intent.putExtra("selectedCategoryID", categoriesResponse.getCategories().get(0).getCategory_id());
                            intent.putExtra("selectedPosition", 0);
                            startActivity(intent);
                            // The custom slide animation replaces the default transition, and
                            // finish() removes this screen from the back stack.
                            AllCategoriesActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                            finish();
                        } else {
                            // With three or more categories the list is shown here. UI work must
                            // run on the main thread, so it is posted through sLastActivity.
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setAddressBar();
                                        rvCategoryList.setVisibility(View.VISIBLE);
                                        // The first category is renamed and given to the adapter
                                        // as its selected entry, and then removed from the list.
                                        // For example, [A, B, C] gives the rows [B, C] with A
                                        // shown as all services.
                                        ContractorServicesCategories tempCategory = categoriesResponse.getCategories().get(0);
                                        tempCategory.setCategory_name(getString(R.string.all_services));
                                        categoriesList.clear();
                                        categoriesList.addAll(categoriesResponse.getCategories());
                                        categoriesList.remove(0);
                                        // A new adapter is created because the selected category
                                        // is passed to its constructor; the one made in onCreate
                                        // held an empty placeholder.
                                        categoryListAdapter = new CategoryListAdapter(categoriesList, tempCategory, AllCategoriesActivity.this);
                                        rvCategoryList.setAdapter(categoryListAdapter);
                                        ll_loading.setVisibility(View.GONE);
                                        ll_apologies.setVisibility(View.GONE);
                                        shimmer_view_container.useDefaults();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                        }
                    } else if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    androidx.appcompat.app.AlertDialog.Builder mBuilder = new
                                            androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                                    mBuilder.setTitle(MainApplication.sLastActivity.getString(R.string.Error));
                                    mBuilder.setMessage(MainApplication.sLastActivity.getString(R.string.Server_error));
                                    mBuilder.setPositiveButton(MainApplication.sLastActivity.getResources().getString(R.string.dismiss)
                                            , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    okLister();
                                                }
                                            });
                                    // The dialog cannot be cancelled, so the only way out is its
                                    // dismiss button, which calls okLister and finishes this
                                    // activity.
                                    mBuilder.setCancelable(false);
                                    final androidx.appcompat.app.AlertDialog mAlertDialog = mBuilder.create();
                                    mAlertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions on the worker thread are recorded and swallowed, so the loading
                    // view can stay on screen with no error shown.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }).start();
    }

    /**
     * Replaces the loading view with the apologies panel and picks its message and link from the
     * login state, the selected profile and the saved postcode. Posted to the UI thread because it
     * is called from the fetch thread.
     */
    private void apologiesDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ll_apologies.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    rvCategoryList.setVisibility(View.GONE);
                    shimmer_view_container.useDefaults();
                    // Marks the shared selected profile as not available before the wording is
                    // chosen.
                    CustomerUtils.selectedProfile.setNotAvailable(true);
                    final boolean isLoggedIn = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext());
                    // A selected profile with a non-empty id, or a customer not logged in, gets
                    // the generic message and the view-areas link. isBrowseService is still the
                    // intent value here, because setAddressBar runs only at the end.
                    if ((CustomerUtils.selectedProfile != null && CustomerUtils.selectedProfile.getProfileId() != null &&
                            CustomerUtils.selectedProfile.getProfileId().length() > 0) || !isLoggedIn) {
                        if (isBrowseService) {
                            tv_apologies_msg.setText(R.string.apologies_msg_you_location);
                        } else {
                            tv_apologies_msg.setText(R.string.apologies_msg);
                        }
                        tv_view_area.setText(R.string.view_area_small);
                        tv_view_area.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (MainApplication.isConnected) {
                                    Intent intent = new Intent(AllCategoriesActivity.this, ViewAreasAndRequestActivity.class);
                                    // The operational-areas page address is built from
                                    // RequestWrapper.FULL_PATH and the company id.
                                    intent.putExtra("url", RequestWrapper.FULL_PATH + "settings/operational-areas?company_id=" + Constants.COMPANY_ID);
                                    intent.putExtra("fromContractor", false);
                                    CustomerUtils.resetBooking();
                                    AllCategoriesActivity.this.startActivity(intent);
                                } else {
                                    MsgWrapper.MsgNoInternetConnection();
                                }
                            }
                        });
                    } else {
                        // Mode 0 is MODE_PRIVATE. A missing postcode reads as an empty string, so
                        // only a saved, non-blank postcode leads to the edit-profile wording.
                        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences("CUSTOMER_ADDRESS", 0);
                        if (prefs.getString("current_address_postcode", "").trim().length() > 0) {
                            tv_apologies_msg.setText(R.string.apologies_msg_personal);
                            tv_view_area.setText(R.string.apologies_edit_profile_small);
                            tv_view_area.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (MainApplication.isConnected) {
                                        Intent intent = new Intent(AllCategoriesActivity.this, CustomerPersonalBusinessProfileActivity.class);
                                        // Started for result with
                                        // REQUEST_CUSTOMER_PERSONAL_PROFILE_ACTIVITY.
                                        AllCategoriesActivity.this.startActivityForResult(intent, REQUEST_CUSTOMER_PERSONAL_PROFILE_ACTIVITY);
                                    } else {
                                        MsgWrapper.MsgNoInternetConnection();
                                    }
                                    // okLister finishes this activity after the profile screen is
                                    // started, and also after the no-connection message when
                                    // offline.
                                    okLister();
                                }
                            });
                        } else {
                            if (isBrowseService) {
                                tv_apologies_msg.setText(R.string.apologies_msg_you_location);
                            } else {
                                tv_apologies_msg.setText(R.string.apologies_msg);
                            }
                            tv_view_area.setText(R.string.view_area_small);
                            tv_view_area.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (MainApplication.isConnected) {
                                        Intent intent = new Intent(AllCategoriesActivity.this, ViewAreasAndRequestActivity.class);
                                        intent.putExtra("url", RequestWrapper.FULL_PATH + "settings/operational-areas?company_id=" + Constants.COMPANY_ID);
                                        intent.putExtra("fromContractor", false);
                                        CustomerUtils.resetBooking();
                                        AllCategoriesActivity.this.startActivity(intent);
                                    } else {
                                        MsgWrapper.MsgNoInternetConnection();
                                    }
                                }
                            });
                        }
                    }
                    // The leave-request link opens ViewAreasAndRequestActivity without a url
                    // extra, unlike the view-areas link.
                    tv_leave_request.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MainApplication.isConnected) {
                                Intent intent = new Intent(AllCategoriesActivity.this, ViewAreasAndRequestActivity.class);
                                CustomerUtils.resetBooking();
                                AllCategoriesActivity.this.startActivity(intent);
                            } else {
                                MsgWrapper.MsgNoInternetConnection();
                            }
                        }
                    });
                    // The address bar is refreshed last, so it also clears isBrowseService after
                    // the message has been chosen.
                    setAddressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Builds the address text from the shared booking, skipping null or blank parts. Unit "3",
     * number "12", street "High St", state "NSW" and postcode "2000" give "3, 12 High St NSW 2000
     * ". The unit is followed by a comma and each other part by a space.
     */
    public void setAddressBar() {
        try {
            StringBuilder textToAddress = new StringBuilder();
            if (CustomerUtils.newBooking.getBookingUnitNumber() != null && !CustomerUtils.newBooking.getBookingUnitNumber().trim().equalsIgnoreCase("")) {
                textToAddress.append(CustomerUtils.newBooking.getBookingUnitNumber());
                textToAddress.append(", ");
            }
            if (CustomerUtils.newBooking.getBookingStreetNumber() != null && !CustomerUtils.newBooking.getBookingStreetNumber().trim().equalsIgnoreCase("")) {
                textToAddress.append(CustomerUtils.newBooking.getBookingStreetNumber());
                textToAddress.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingStreetName() != null && !CustomerUtils.newBooking.getBookingStreetName().trim().equalsIgnoreCase("")) {
                textToAddress.append(CustomerUtils.newBooking.getBookingStreetName());
                textToAddress.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingState() != null && !CustomerUtils.newBooking.getBookingState().trim().equalsIgnoreCase("")) {
                textToAddress.append(CustomerUtils.newBooking.getBookingState());
                textToAddress.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingPostCode() != null && !CustomerUtils.newBooking.getBookingPostCode().trim().equalsIgnoreCase("")) {
                textToAddress.append(CustomerUtils.newBooking.getBookingPostCode());
                textToAddress.append(" ");
            }
            // When every part was blank, the current-location label is shown instead of an empty
            // bar.
            if (textToAddress.toString().trim().isEmpty() || textToAddress.toString().trim().equalsIgnoreCase("")) {
                tv_address_bar.setText(R.string.current_location);
            } else {
                // The joined text goes through CustomerUtils.decodeRequestObjects before display.
                tv_address_bar.setText(CustomerUtils.decodeRequestObjects(textToAddress.toString()));
            }
            // Cleared after every build, including a failed one that reaches this line. Later
            // calls to setAddressBarLoad then show the booking address rather than the
            // current-location text.
            isBrowseService = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume. While isBrowseService is still set it shows only the current-location
     * label; otherwise it rebuilds the text through setAddressBar.
     */
    public void setAddressBarLoad() {
        try {
            if (isBrowseService) {
                tv_address_bar.setText(R.string.current_location);
            } else {
                setAddressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void okLister() {
        finish();
    }

    public void toolTipAddress() {
        try {
            // The inflater comes from sLastActivity, which onResume sets to this activity.
            LayoutInflater layoutInflater = (LayoutInflater) MainApplication.sLastActivity
                    .getLayoutInflater();
            View popupView = layoutInflater.inflate(R.layout.customer_tool_tip_popup_address, (ViewGroup) findViewById(R.id.rl_tool_tip_popup_address));
            TextView tv_ok = popupView.findViewById(R.id.tv_ok);
            final PopupWindow popUp = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popUp.setContentView(popupView);
            popUp.setFocusable(true);
            // Any touch-down anywhere closes the tooltip and is consumed, so that first touch does
            // not reach the screen below.
            popUp.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        popUp.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // The popup is anchored at the top of the window, at the left edge of the address row.
            // It is shown only if locateView returns a rectangle for ll_address.
            Rect locationOfViewClicked = locateView(ll_address);
            if (locationOfViewClicked != null) {
                popUp.showAtLocation(ll_address, Gravity.TOP | Gravity.START, locationOfViewClicked.left, 0);
            }
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUp.dismiss();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the create-account request with result code 1 is handled here. A null data intent
        // throws inside the try and the error is recorded, so no greeting is shown.
        if (requestCode == REQUEST_CREATE_ACCOUNT && resultCode == 1) {
            try {
                CustomerSignUpResponse customerSignUpResponse = (CustomerSignUpResponse) data.getSerializableExtra("customerSignUpResponse");
                if (customerSignUpResponse != null) {
                    if (drawer != null)
                        drawer.closeDrawers();
                    // The drawer is closed first so the greeting is not hidden behind it.
                    showSuccessMessage(customerSignUpResponse.getResult().getFirstName());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One-button dialog greeting the new customer. The title joins the "hi" string, a space, the
     * first name, a comma and the success string, which starts with the space after the comma.
     */
    public void showSuccessMessage(String firstName) {
        try {
            final Dialog dialog = new Dialog(this);
            if (dialog.getWindow() != null)
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.general_confirm_dialog);
            TextView confirmTitle = dialog.findViewById(R.id.Title);
            TextView confirmSubTitle = dialog.findViewById(R.id.subTitle);
            TextView confirmYes = dialog.findViewById(R.id.Yes);
            TextView confirmNo = dialog.findViewById(R.id.No);
            LinearLayout ll_buttons = dialog.findViewById(R.id.ll_buttons);
            // The shared confirm layout is reused with its No button hidden and the remaining
            // button centred.
            confirmNo.setVisibility(View.GONE);
            ll_buttons.setGravity(Gravity.CENTER);
            confirmYes.setText(this.getResources().getString(R.string.ok_got_it));
            confirmSubTitle.setText(this.getResources().getString(R.string.to_make_your_first_booking));
            confirmTitle.setVisibility(View.VISIBLE);
            confirmTitle.setText(this.getResources().getString(R.string.hi) + " " + firstName + "," + this.getResources().getString(R.string.your_account_was_created_successfully));
            confirmYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open drawer; only a second press leaves the screen.
            if (drawer.isDrawerOpen(navigationView)) {
                drawer.closeDrawers();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Background work in getServicesCategories and the login button use sLastActivity, so it
        // must point here whenever this screen is in front.
        MainApplication.sLastActivity = this;
        setAddressBarLoad();
        try {
            boolean isLoggedIn = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this);
            // A logged-in customer gets a locked drawer and a back arrow, whose click onCreate
            // routes to onBackPressed. Guests get an unlocked drawer with the usual drawer icon.
            if (isLoggedIn) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                toggle.setDrawerIndicatorEnabled(false);
                toggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                toggle.syncState();
            } else {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                toggle.setDrawerIndicatorEnabled(true);
                toggle.syncState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false means the tapped drawer item is not shown as selected; this method takes
        // no other action.
        return false;
    }

}
