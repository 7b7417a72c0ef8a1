/*
 * Lists a customer's bookable services in tabs, one per contractor service category passed in the
 * launching intent, with an address bar, a navigation drawer, an optional search bar and a proceed
 * bar that totals the quoted services. onCreate reads the extras, binds views and listeners, then
 * prepareCategoriesData builds the tab adapter and selects the starting tab; onResume refreshes
 * the current tab, the address text and the proceed totals from static booking state held in
 * CustomerUtils. serviceList and newSuggestionSerives mirror the selected category through
 * setServicesList, and chipsFilter carries the active query into the current AllServiceFragment's
 * filter. Many dialogs and intents take MainApplication.sLastActivity as their context, and
 * onResume points it at this activity. Proceeding goes through openMakeBooking, which drops
 * unfinished-quote entries before starting MakeBookingActivity.
 */
package au.jallemex.customer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorServicesCategories;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.adapter.ChipsGridViewAdapter;
import au.jallemex.customer.adapter.TabPagerFragmentAdapterAllService;
import au.jallemex.customer.dialog.ReturningOrNewCustomerDialog;
import au.jallemex.customer.entities.StringSuggestion;
import au.jallemex.customer.fragment.AllServiceFragment;
import au.jallemex.customer.response.CompanyBusinessAddress;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * okLister from DialogAction closes the screen; drawer menu taps reach onNavigationItemSelected,
 * which returns false, so no item is marked selected.
 */
public class AllServicesActivity extends CustomerBaseActivity implements DialogAction, NavigationView.OnNavigationItemSelectedListener {
    public static int REQUEST_CUSTOMER_PERSONAL_PROFILE_ACTIVITY = 3000;
    /**
     * Static, so every instance shares it; onCreate resets it to false. The proceed action reads
     * it: when true, openMakeBooking runs at once instead of showing ReturningOrNewCustomerDialog.
     */
    public static boolean isShownReturningOrNewCustomerDialog = false;
    public TabLayout tabLayout;
    /**
     * Holds a single all-services title from onCreate until prepareCategoriesData replaces it with
     * the category names.
     */
    public CharSequence[] tabsTitle;
    public ViewPager viewPager;
    /**
     * Read from the "isAddEdit" extra, default 0. The value 2 disables the address bar and lets
     * proceed skip the returning-or-new-customer dialog; the value is also forwarded to the
     * address, estimate and booking screens.
     */
    public int isAddEdit = 0;
    /**
     * When true, setAddressBarLoad shows the current-location text instead of the built address.
     * setAddressBar resets it to false, and prepareCategoriesData calls setAddressBar during
     * onCreate, so the intent value reaches onResume only if prepareCategoriesData stops before
     * that call.
     */
    public boolean isBrowseService = false;
    ShimmerFrameLayout shimmer_loading_booking, shimmer_view_tabs;
    LinearLayout ll_loading;
    LinearLayout ll_apologies;
    TextView tv_apologies_msg, tv_view_area, tv_leave_request;
    Toolbar toolbar;
    /**
     * Index of the visible tab; starts from the "selectedPosition" extra, is updated in
     * onPageSelected, and picks which fragment the adapter's getItem returns for the refresh,
     * filter and goToService calls.
     */
    public int selectedPosition;
    public TabPagerFragmentAdapterAllService tabPagerFragmentAdapterAllService;
    private RecyclerView gv_chips_search;
    /**
     * The same list object is handed to ChipsGridViewAdapter, so each clear or add must be
     * followed by notifyDataSetChanged for the chip row to match; setChips keeps it at one entry
     * at most.
     */
    public List<String> chipsFilter = new ArrayList<>();
    private ChipsGridViewAdapter chipsGridViewAdapter;
    private FloatingSearchView floating_search_view;
    /**
     * Search history read from shared preferences in insertion order, oldest first; saveSuggestion
     * appends to it and drops the oldest entry when it holds five.
     */
    private List<StringSuggestion> newSuggestion = new ArrayList<>();
    /**
     * Service names of the selected category, rebuilt by setServicesList; typed text is matched
     * against these to build suggestions.
     */
    private List<StringSuggestion> newSuggestionSerives = new ArrayList<>();
    private ViewGroup ll_address_toolbar;
    private ViewGroup ll_address;
    public TextView tv_address_bar;
    private RelativeLayout rl_proceed;
    private TextView tv_proceed;
    private TextView tv_total_quote;
    private TextView tv_quote_number;
    private RelativeLayout rl_proceed_action;
    private ProgressBar pb_proceed;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    /**
     * Services of the selected category; onSuggestionClicked looks up a clicked name here.
     * prepareCategoriesData assigns the category's own services list to it rather than a copy.
     */
    List<ServiceCategoryObject> serviceList = new ArrayList<>();
    /**
     * Receives a copy of serviceList's entries in prepareCategoriesData.
     */
    List<Serializable> tempServiceList = new ArrayList<>();
    /**
     * Request code for CreateAccountActivity; onActivityResult acts on it only together with
     * result code 1.
     */
    private final int REQUEST_CREATE_ACCOUNT = 200;
    /**
     * From the "categoryList" extra. Tab titles are built from it in the same order, so
     * onPageSelected uses the tab position as an index into it; if the extra is absent it stays
     * empty and no category names are collected.
     */
    public List<ContractorServicesCategories> contractorServicesCategoriesList = new ArrayList<>();
    /**
     * Category whose services feed search; setServicesList ignores lists tagged with any other ID.
     */
    public int selectedCategoryID;
    public ContractorServicesCategories selectedContractorCategory = new ContractorServicesCategories();
    List<String> servicesCategoriesNames = new ArrayList<>();
    /**
     * Category ID to a copy of that category's services. In this class only the category selected
     * at start is stored, in prepareCategoriesData; for an ID not stored, get returns null and
     * setServicesList then empties serviceList and the name suggestions.
     */
    public HashMap<Integer, List<ServiceCategoryObject>> categoriesServicesHaspMap = new HashMap<>();
    private ProgressBar pb_progress;
    ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Binds the views, reads the intent extras, sets up the drawer, header buttons, address bar
     * handlers and search bar, then calls prepareCategoriesData last so every view and the chip
     * adapter exist before tabs are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.customer_activity_all_services);
        // The static value may remain from an earlier instance, so each new screen starts with the
        // customer dialog counted as not shown.
        isShownReturningOrNewCustomerDialog = false;
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // A blank title keeps the action bar from drawing text of its own over the toolbar
            // layout.
            getSupportActionBar().setTitle("");
        }
        floating_search_view = findViewById(R.id.floating_search_view);
        ll_address_toolbar = findViewById(R.id.ll_address_toolbar);
        ll_address = findViewById(R.id.ll_address);
        rl_proceed = findViewById(R.id.rl_proceed);
        gv_chips_search = findViewById(R.id.gv_chips_search);
        viewPager = findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        ImageView tv_search = findViewById(R.id.tv_search);
        tv_address_bar = findViewById(R.id.tv_address_bar);
        tv_quote_number = findViewById(R.id.tv_quote_number);
        tv_proceed = findViewById(R.id.tv_proceed);
        rl_proceed_action = findViewById(R.id.rl_proceed_action);
        pb_proceed = findViewById(R.id.pb_proceed);
        tv_total_quote = findViewById(R.id.tv_total_quote);
        ll_loading = findViewById(R.id.ll_loading);
        ll_apologies = findViewById(R.id.ll_apologies);
        tv_apologies_msg = findViewById(R.id.tv_apologies_msg);
        tv_view_area = findViewById(R.id.tv_view_area);
        tv_leave_request = findViewById(R.id.tv_leave_request);
        tv_leave_request.setVisibility(View.GONE);
        shimmer_loading_booking = findViewById(R.id.shimmer_view_container);
        shimmer_view_tabs = findViewById(R.id.shimmer_view_tabs);
        pb_progress = findViewById(R.id.pb_progress);
        CustomerUtils.setHardwareAcceleratedON(getWindow());
        // Placeholder title until prepareCategoriesData builds the real list.
        tabsTitle = new CharSequence[]{getString(R.string.allServicesActivity_all_service)};
        if (getIntent() != null) {
            isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
            isBrowseService = getIntent().getBooleanExtra("isBrowseService", false);
            // The extra is cast without a check, so it must be a serializable List of
            // ContractorServicesCategories; when absent the field keeps its empty list.
            if (getIntent().getSerializableExtra("categoryList") != null) {
                contractorServicesCategoriesList = (List<ContractorServicesCategories>) getIntent().getSerializableExtra("categoryList");
            }
            // Both default to 0, the first tab, when the extras are missing.
            selectedCategoryID = getIntent().getIntExtra("selectedCategoryID", 0);
            selectedPosition = getIntent().getIntExtra("selectedPosition", 0);
        }
        drawer = findViewById(R.id.drawer_layout);
        // Navigation View Header
        navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
        // The toggle draws the drawer indicator on the toolbar; onResume may switch it to a back
        // arrow.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open, R.string.close);

        // Used when the drawer indicator is off, as onResume does for account logins: tapping the
        // toolbar icon then runs onBackPressed instead of opening the drawer.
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
        // The header buttons live in the drawer's first header view.
        View headerview = navigationView.getHeaderView(0);
        TextView btn_fieldworkers = headerview.findViewById(R.id.btn_fieldworkers);
        btn_fieldworkers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllServicesActivity.this, FieldworkersListActivity.class);
                startActivity(intent);
            }
        });
        TextView btn_login = headerview.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before launching to block repeated taps while
                // LoginActivity starts, then handed to CustomerUtils.enableClick.
                btn_login.setEnabled(false);
                // The intent's context is MainApplication.sLastActivity, which is this activity
                // once onResume has run.
                Intent intent = new Intent(MainApplication.sLastActivity, LoginActivity.class);
                AllServicesActivity.this.startActivity(intent);
                CustomerUtils.enableClick(btn_login);
            }
        });
        TextView btn_create_account = headerview.findViewById(R.id.btn_create_account);
        btn_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_create_account.setEnabled(false);
                Intent intent = new Intent(AllServicesActivity.this, CreateAccountActivity.class);
                // Prefills the sign-up form from the static booking, with null fields sent as
                // empty strings; "SignUpLocation" tags where sign-up began.
                intent.putExtra("firstName", (CustomerUtils.newBooking.getFirstName() != null ? CustomerUtils.newBooking.getFirstName() : ""));
                intent.putExtra("lastName", (CustomerUtils.newBooking.getLastName() != null ? CustomerUtils.newBooking.getLastName() : ""));
                intent.putExtra("mobile", (CustomerUtils.newBooking.getMobile1() != null ? CustomerUtils.newBooking.getMobile1() : ""));
                intent.putExtra("email", (CustomerUtils.newBooking.getEmail1() != null ? CustomerUtils.newBooking.getEmail1() : ""));
                intent.putExtra("SignUpLocation", "AllServices");
                // The result returns to onActivityResult under REQUEST_CREATE_ACCOUNT.
                startActivityForResult(intent, REQUEST_CREATE_ACCOUNT);
                CustomerUtils.enableClick(btn_create_account);
            }
        });
        // Shows the address tooltip; returning false leaves the long press unconsumed.
        // prepareCategoriesData triggers this once through performLongClick on first run.
        tv_address_bar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toolTipAddress();
                return false;
            }
        });
        // Mode 2 keeps the address fixed, since a disabled view does not respond to taps.
        if (isAddEdit == 2) {
            tv_address_bar.setEnabled(false);
        } else {
            tv_address_bar.setEnabled(true);
        }

        // Changing the address resets the booking. While the apologies panel is hidden the user
        // confirms first; while it is shown the map search opens directly, provided
        // MainApplication reports a connection.
        tv_address_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ll_apologies.getVisibility() == View.GONE) {
                        // Disabled while the confirmation dialog is built so a quick second tap
                        // does not stack dialogs; re-enabled through CustomerUtils.enableClick
                        // after show.
                        AllServicesActivity.this.tv_address_bar.setEnabled(false);
                        final Dialog dialog = new Dialog(MainApplication.sLastActivity);
                        dialog.setCanceledOnTouchOutside(false);
                        if (dialog.getWindow() != null) {
                            // requestFeature has to be called before setContentView, which is why
                            // it precedes the layout call.
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        }
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.general_confirm_dialog);
                        TextView Title = dialog.findViewById(R.id.Title);
                        TextView Subtitle = dialog.findViewById(R.id.subTitle);
                        TextView Yes = dialog.findViewById(R.id.Yes);
                        TextView No = dialog.findViewById(R.id.No);

                        Subtitle.setText(getResources().getString(R.string.change_postcode));
                        Title.setVisibility(View.VISIBLE);

                        // Confirming fetches the business address on a new thread and updates the
                        // progress bar through runOnUiThread; the confirmation dialog is dismissed
                        // right after the thread starts, without waiting for the result.
                        Yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb_progress.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        // business_type chooses the flow, ignoring case: "mobile"
                                        // opens the map search for the customer's own address,
                                        // "fixed" opens business address selection, any other
                                        // value asks the user, and a null response or null type
                                        // falls back to the mobile flow. Each path that starts a
                                        // screen sets the booking's mobile-or-fixed flag and then
                                        // resets the booking first.
                                        CompanyBusinessAddress companyBusinessAddress = RequestWrapper.getCompanyBusinessAddressCustomerGuest();
                                        if (companyBusinessAddress != null && companyBusinessAddress.getBusiness_type() != null) {
                                            if (companyBusinessAddress.getBusiness_type().equalsIgnoreCase("mobile")) {
                                                //mobile
                                                CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                                Intent i = new Intent(AllServicesActivity.this, SearchAddressOnMapActivity.class);
                                                i.putExtra("isAddEdit", isAddEdit);
                                                CustomerUtils.resetBooking();
                                                startActivity(i);
                                            } else if (companyBusinessAddress.getBusiness_type().equalsIgnoreCase("fixed")) {
                                                //fixed
                                                CustomerUtils.newBooking.setMobileOrFixedSelected(false);
                                                Intent intent = new Intent(AllServicesActivity.this, CustomerSelectBusinessAddressActivity.class);
                                                CustomerUtils.resetBooking();
                                                startActivity(intent);
                                            } else {
                                                //both so ask or not required
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Posted to the UI thread because this branch runs
                                                        // on the worker thread and the dialog must be
                                                        // created and shown on the UI thread.
                                                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(AllServicesActivity.this);
                                                        @SuppressLint("InflateParams") View dialogLayout = View.inflate(AllServicesActivity.this, R.layout.dialog_with_never_ask_me_again_and_vertical_btns, null);
                                                        TextView tvTitle = dialogLayout.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvTitle);
                                                        TextView tvMsg = dialogLayout.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvMsg);
                                                        final TextView btnYes = dialogLayout.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnYes);
                                                        final TextView btnNo = dialogLayout.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnNo);
                                                        final TextView btnKeep = dialogLayout.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_keep);
                                                        final android.app.AlertDialog alertDialog1 = alertDialog.create();
                                                        alertDialog1.setView(dialogLayout);
                                                        alertDialog1.setCancelable(true);

                                                        tvTitle.setText(R.string.select_location_title);
                                                        tvMsg.setText(R.string.select_location_msg_customer);
                                                        btnYes.setText(R.string.work_location_customer);
                                                        btnNo.setText(R.string.my_location);
                                                        btnKeep.setText(getString(R.string.keep_current));
                                                        // Keep current is offered only when the booking
                                                        // already has a property address; it marks the
                                                        // booking as mobile and leaves it unreset.
                                                        if (CustomerUtils.newBooking.isSelectPropertyAddress()) {
                                                            btnKeep.setVisibility(View.VISIBLE);
                                                            btnKeep.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                                                    alertDialog1.dismiss();
                                                                }
                                                            });
                                                        }
                                                        // The work-location button takes the fixed path and
                                                        // the my-location button takes the mobile path,
                                                        // mirroring the two direct branches above.
                                                        btnYes.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                CustomerUtils.newBooking.setMobileOrFixedSelected(false);
                                                                Intent intent = new Intent(AllServicesActivity.this, CustomerSelectBusinessAddressActivity.class);
                                                                CustomerUtils.resetBooking();
                                                                startActivity(intent);
                                                                alertDialog1.dismiss();
                                                            }
                                                        });
                                                        btnNo.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                                                Intent i = new Intent(AllServicesActivity.this, SearchAddressOnMapActivity.class);
                                                                i.putExtra("isAddEdit", isAddEdit);
                                                                CustomerUtils.resetBooking();
                                                                startActivity(i);
                                                                alertDialog1.dismiss();
                                                            }
                                                        });
                                                        alertDialog1.show();
                                                    }
                                                });
                                            }
                                        } else {
                                            CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                            //mobile
                                            Intent i = new Intent(AllServicesActivity.this, SearchAddressOnMapActivity.class);
                                            i.putExtra("isAddEdit", isAddEdit);
                                            CustomerUtils.resetBooking();
                                            startActivity(i);
                                        }
                                        // Hidden once the branch finishes; startActivity returns
                                        // without waiting, so the bar disappears while the next
                                        // screen opens, and in the ask-the-user branch before the
                                        // user answers.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb_progress.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                                thread.start();

                                dialog.dismiss();
                            }
                        });

                        No.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // Avoids calling show on a dialog that is already visible.
                        if (!dialog.isShowing())
                            dialog.show();
                        CustomerUtils.enableClick(AllServicesActivity.this.tv_address_bar);
                    } else {
                        // No confirmation on this path; without a connection only the no-internet
                        // message appears and the booking is left as it is.
                        if (MainApplication.isConnected) {
                            Intent i = new Intent(AllServicesActivity.this, SearchAddressOnMapActivity.class);
                            i.putExtra("isAddEdit", isAddEdit);
                            CustomerUtils.resetBooking();
                            startActivity(i);
                        } else {
                            MsgWrapper.MsgNoInternetConnection();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts in address mode: the search view stays hidden until the search icon is tapped,
        // and setUpSearch only styles it and sets the home, focus and binding callbacks.
        ll_address_toolbar.setVisibility(View.VISIBLE);
        floating_search_view.setVisibility(View.GONE);
        setUpSearch();

        if (MainApplication.sLastActivity != null) {
            // The icon appears only when the CUSTOMER_SETTING preference
            // show_search_icon_in_service_list is true. sLastActivity here still points to
            // whichever activity last resumed, because this one assigns it in onResume; when it is
            // null the icon keeps its layout visibility and gets no listener.
            if (MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getBoolean("show_search_icon_in_service_list", false)) {
                tv_search.setVisibility(View.VISIBLE);

                tv_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Enters search mode: swaps the toolbar for the search view and freezes
                        // the collapsing toolbar, then search() shows history and attaches the
                        // query listeners before the text is cleared.
                        floating_search_view.setVisibility(View.VISIBLE);
                        ll_address_toolbar.setVisibility(View.GONE);
                        setEnableScrollingViewBehavior(false);
                        search();
                        floating_search_view.setSearchText("");
                        floating_search_view.clearQuery();
                    }
                });
            } else {
                tv_search.setVisibility(View.GONE);
            }
        }

        // Runs last because it reads the views and lists bound above and may post a long click on
        // the address bar.
        prepareCategoriesData();
    }

    /**
     * Closes this screen when a DialogAction caller reports OK.
     */
    @Override
    public void okLister() {
        finish();
    }

    /**
     * Re-points MainApplication.sLastActivity, redraws the address and drawer mode, refreshes the
     * visible tab and recomputes the proceed bar, because the static booking and its service list
     * can change while other screens are in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs, intents and the customer dialog below take their context or fragment manager
        // from this reference, so it has to point here while this screen is in front.
        MainApplication.sLastActivity = this;
        setAddressBarLoad();

        try {
            // Account logins lock the drawer shut and replace the drawer indicator with a back
            // arrow, whose tap the listener from onCreate turns into onBackPressed; other users
            // get the drawer unlocked and its indicator restored.
            if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(AllServicesActivity.this)) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                toggle.setDrawerIndicatorEnabled(false);
                // show back button
                toggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            } else {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                toggle.setDrawerIndicatorEnabled(true);
            }
            // syncState redraws the indicator to match the new settings.
            toggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The adapter is null until prepareCategoriesData succeeds; the item at
            // selectedPosition is cast to AllServiceFragment, so the adapter must return that
            // type.
            if (tabPagerFragmentAdapterAllService != null) {
                ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).refresh();
            }
            // UnfinishedQuote maps a service ID to an index in newBookingServicesList; a service
            // counts toward the bar unless the map holds exactly its own index.
            if (CustomerUtils.newBookingServicesList.isEmpty()) {
                rl_proceed.setVisibility(View.GONE);
            } else {
                rl_proceed.setVisibility(View.VISIBLE);
                double totalquote = 0;
                int numquote = 0;
                // Example: services A (ID 7, subtotal 50.0) and B (ID 9, subtotal 30.0) with
                // UnfinishedQuote {9 to 1}: A has no entry and counts, B's entry equals its index
                // 1 and is skipped, giving 1 quote and a total of 50.0. Had B's entry been 0, B
                // would count as well.
                for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
                    NewBookingServices newBookingServices = CustomerUtils.newBookingServicesList.get(i);
                    Integer finish = CustomerUtils.UnfinishedQuote.get(newBookingServices.getServiceID());
                    if (finish == null || finish != i) {
                        numquote++;
                        totalquote += newBookingServices.getSubTotal();
                    }
                }
                tv_quote_number.setText(String.valueOf(numquote));
                // The stored currency symbol goes through CustomerUtils.fromHtml and is prefixed
                // to the total formatted by CustomerUtils.precision.
                CharSequence currencysymbol = CustomerUtils.fromHtml(CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCurrencySymbol(AllServicesActivity.this));
                String tempstring = currencysymbol + CustomerUtils.precision.format(totalquote);
                tv_total_quote.setText(tempstring);
                // The bar hides when every listed service is an unfinished quote, even though the
                // list itself is not empty.
                if (numquote == 0) {
                    rl_proceed.setVisibility(View.GONE);
                } else {
                    rl_proceed.setVisibility(View.VISIBLE);
                }
                // Each resume replaces the handler, so it uses the isAddEdit and booking state
                // current at that resume.
                rl_proceed_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rl_proceed_action.setEnabled(false);
                        // A booking resumed from an unfinished quote is first saved as an estimate
                        // on a new thread, with the spinner replacing the proceed text while the
                        // request runs.
                        if (CustomerUtils.newBooking.isFrom_unfinished_quote()) {
                            final Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (MainApplication.isConnected) {
                                            showProgress(pb_proceed, tv_proceed);
                                            // GetQuoteActivity.saveEstimate builds the request for
                                            // the current isAddEdit and
                                            // RequestWrapper.createEstimateByCustomer sends it.
                                            NewBookingResponse newBookingResponse = RequestWrapper.createEstimateByCustomer(GetQuoteActivity.saveEstimate(isAddEdit));
                                            if (newBookingResponse != null && newBookingResponse.getType() != null) {
                                                switch (newBookingResponse.getType()) {
                                                    case success:
                                                        // On success the returned booking ID becomes the
                                                        // estimate ID; the access token and customer ID are
                                                        // copied into the booking only when a non-empty
                                                        // token came back, while the customer ID is written
                                                        // to preferences either way.
                                                        CustomerUtils.newBooking.setEstimate_id(newBookingResponse.getBooking_id());
                                                        if (newBookingResponse.getAccessToken() != null && !newBookingResponse.getAccessToken().equalsIgnoreCase("")) {
                                                            CustomerUtils.newBooking.setAccessToken(newBookingResponse.getAccessToken());
                                                            CustomerUtils.newBooking.setCustomer_id(newBookingResponse.getCustomer_id());
                                                        }
                                                        // Clearing the flag sends the next proceed tap down
                                                        // the direct path below.
                                                        CustomerUtils.newBooking.setFrom_unfinished_quote(false);
                                                        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerId(MainApplication.sLastActivity, newBookingResponse.getCustomer_id());
                                                        // Stored temporary services are cleared and booking
                                                        // is opened on sLastActivity's UI thread; nothing
                                                        // runs there if sLastActivity is null.
                                                        if (MainApplication.sLastActivity != null) MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                CustomerSharedPreferenceConstant.clearTempService(MainApplication.sLastActivity);
                                                                openMakeBooking();
                                                            }
                                                        });
                                                        break;
                                                    case error:
                                                        // The server message is shown as-is; the "" prefix
                                                        // turns a null message into the text "null".
                                                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), "" + newBookingResponse.getMessage());
                                                        dismissProgress(pb_proceed, tv_proceed);
                                                        break;
                                                }
                                            } else MsgWrapper.MsgWrongFromServer();
                                            dismissProgress(pb_proceed, tv_proceed);
                                        } else MsgWrapper.MsgNoInternetConnection();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            // Direct path: booking opens at once if the customer dialog was
                            // already shown, the user is logged in as an account, isAddEdit is 2
                            // or no sLastActivity exists to host the dialog; otherwise
                            // ReturningOrNewCustomerDialog is shown on sLastActivity's fragment
                            // manager with tag "ReturningOrNew".
                            if (isShownReturningOrNewCustomerDialog) {
                                openMakeBooking();
                            } else {
                                if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext()) || isAddEdit == 2 || MainApplication.sLastActivity == null)
                                    openMakeBooking();
                                else
                                    ReturningOrNewCustomerDialog.newInstance(isAddEdit, false).show(MainApplication.sLastActivity.getSupportFragmentManager(), "ReturningOrNew");
                            }
                        }

                        // Runs as soon as the handler returns, so on the estimate path the button
                        // is handed back before the request finishes.
                        CustomerUtils.enableClick(rl_proceed_action);
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Swaps a button's text for its spinner; posting through runOnUiThread lets worker threads
     * call it. dismissProgress performs the reverse swap.
     */
    private void showProgress(final ProgressBar progressBar, final TextView textView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dismissProgress(final ProgressBar progressBar, final TextView textView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a CreateAccountActivity result with code 1 is handled: the drawer closes and a welcome
     * dialog greets the user by the first name in the "customerSignUpResponse" extra. A missing
     * extra is ignored; a null intent or null result throws and is recorded to Crashlytics. super
     * runs afterwards for every request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_ACCOUNT && resultCode == 1) {
            try {
                CustomerSignUpResponse customerSignUpResponse = (CustomerSignUpResponse) data.getSerializableExtra("customerSignUpResponse");
                if (customerSignUpResponse != null) {
                    if (drawer != null) {
                        drawer.closeDrawers();
                    }
                    showSuccessMessage(customerSignUpResponse.getResult().getFirstName());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows the address tooltip as a focusable popup at the top of the window, aligned with
     * ll_address's left edge from Utils.locateView; when that returns null nothing is shown. The
     * touch interceptor dismisses the popup on the first press and consumes that press.
     */
    public void toolTipAddress() {
        try {
            // Uses sLastActivity's inflater, which is this activity once onResume has run.
            LayoutInflater layoutInflater = MainApplication.sLastActivity.getLayoutInflater();
            View popUpView = layoutInflater.inflate(R.layout.customer_tool_tip_popup_address, (ViewGroup) findViewById(R.id.rl_tool_tip_popup_address));
            TextView tv_ok = popUpView.findViewById(R.id.tv_ok);
            final PopupWindow popUp = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popUp.setContentView(popUpView);
            popUp.setFocusable(true);
            popUp.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        popUp.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            Rect result = Utils.locateView(ll_address);
            if (result != null) {
                popUp.showAtLocation(ll_address, Gravity.TOP | Gravity.START, result.left, 0);
            }
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popUp.dismiss();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored history, binds the chip row as a horizontal list over chipsFilter and sets
     * the search colours and callbacks; search() adds the search and query listeners later.
     */
    public void setUpSearch() {
        try {
            newSuggestion = CustomerSharedPreferenceConstant.getSharedPreferenceHistorySearch(this);
            chipsGridViewAdapter = new ChipsGridViewAdapter(chipsFilter, this);
            gv_chips_search.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            gv_chips_search.setAdapter(chipsGridViewAdapter);
            floating_search_view.setViewTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_333));
            floating_search_view.setHintTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_ccc));
            floating_search_view.setDividerColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_white));
            // Leaving search mode undoes its state: toolbar back, chips hidden, collapsing scroll
            // restored, the current tab's filter emptied and the chip list cleared.
            floating_search_view.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
                @Override
                public void onHomeClicked() {
                    try {
                        ll_address_toolbar.setVisibility(View.VISIBLE);
                        floating_search_view.setVisibility(View.GONE);
                        gv_chips_search.setVisibility(View.GONE);
                        setEnableScrollingViewBehavior(true);
                        if (tabPagerFragmentAdapterAllService != null) {
                            ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).filter(new ArrayList<String>());
                        }
                        chipsFilter.clear();
                        chipsGridViewAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

            floating_search_view.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
                @Override
                public void onFocusCleared() {
                    // The keyboard is hidden whenever the search box loses focus.
                    CustomerUtils.hideMyKeyboard(floating_search_view);
                }

                @Override
                public void onFocus() {

                }
            });

            // History items get a clock icon and darker text; service-name suggestions get no icon
            // and lighter text. The divider colour is set on every bind, so the last bound item
            // decides it.
            floating_search_view.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
                @Override
                public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                    StringSuggestion stringSuggestion = (StringSuggestion) item;
                    //set suggestion text color
                    try {
                        if (stringSuggestion.getIsHistory()) {
                            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_access_time_24dp, null);
                            leftIcon.setImageDrawable(drawable);
                            @ColorInt int color = ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_333);
                            leftIcon.setAlpha(1.0f);
                            textView.setTextColor(color);
                            // Wraps the first literal, case-sensitive occurrence of the query in a
                            // font tag before HTML rendering; Pattern.quote and
                            // Matcher.quoteReplacement stop characters such as '.', '$' or '\'
                            // acting as regex syntax. Example: body "Lawn mowing" with query "mow"
                            // becomes "Lawn <font color="#333">mow</font>ing"; with query "Mow"
                            // nothing matches and no tag is added.
                            String Text = stringSuggestion.getBody().replaceFirst(Pattern.quote(floating_search_view.getQuery()), Matcher.quoteReplacement("<font color=\"#333\">" + floating_search_view.getQuery() + "</font>"));
                            textView.setText(CustomerUtils.fromHtml(Text));
                            floating_search_view.setDividerColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_white));
                        } else {
                            @ColorInt int color = ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666);
                            leftIcon.setAlpha(0.0f);
                            leftIcon.setImageDrawable(null);
                            textView.setTextColor(color);
                            String Text = stringSuggestion.getBody().replaceFirst(Pattern.quote(floating_search_view.getQuery()), Matcher.quoteReplacement("<font color=\"#333\">" + floating_search_view.getQuery() + "</font>"));
                            textView.setText(CustomerUtils.fromHtml(Text));
                            floating_search_view.setDividerColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_f1));
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reloads history only when the in-memory list is empty, focuses the box, shows the history
     * newest first and replaces the search and query listeners on each call.
     */
    public void search() {
        try {
            if (newSuggestion.isEmpty()) {
                newSuggestion = CustomerSharedPreferenceConstant.getSharedPreferenceHistorySearch(this);
            }
            floating_search_view.setSearchFocused(true);
            // A reversed copy of the stored history list is displayed. saveSuggestion appends
            // new queries to the end of the stored list.
            List<StringSuggestion> reversedSuggestion = new ArrayList<>(newSuggestion);
            Collections.reverse(reversedSuggestion);
            floating_search_view.swapSuggestions(reversedSuggestion);
            floating_search_view.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
                @Override
                public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                    try {
                        String query = searchSuggestion.getBody();
                        ServiceCategoryObject found = new ServiceCategoryObject();
                        for (int i = 0; i < serviceList.size(); i++) {
                            if (query.equalsIgnoreCase(serviceList.get(i).getContractor_service_name())) {
                                found = serviceList.get(i);
                            }
                        }
                        // found starts as a fresh ServiceCategoryObject and is replaced only by an
                        // exact, case-insensitive name match, the last one winning; it counts as a
                        // match only with a service ID above zero. A match jumps to that service
                        // and clears the chip; anything else becomes the single chip, is saved to
                        // history and filters the current tab.
                        if (tabPagerFragmentAdapterAllService != null && found.getService_id() > 0) {
                            AllServicesActivity.this.floating_search_view.clearQuery();
                            AllServicesActivity.this.gv_chips_search.setVisibility(View.GONE);
                            AllServicesActivity.this.floating_search_view.clearSearchFocus();
                            ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).goToService(found);
                            chipsFilter.clear();
                            chipsGridViewAdapter.notifyDataSetChanged();
                        } else {
                            AllServicesActivity.this.gv_chips_search.setVisibility(View.GONE);
                            setChips(query);
                            saveSuggestion(query);
                            if (tabPagerFragmentAdapterAllService != null)
                                ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).filter(chipsFilter);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSearchAction(String query) {
                    try {
                        // A non-empty query is applied like an unmatched suggestion; an empty
                        // submit removes the filter and the chip.
                        if (!query.equalsIgnoreCase("")) {
                            AllServicesActivity.this.gv_chips_search.setVisibility(View.GONE);
                            setChips(query);
                            saveSuggestion(query);
                            if (tabPagerFragmentAdapterAllService != null)
                                ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).filter(chipsFilter);
                        } else {
                            if (tabPagerFragmentAdapterAllService != null)
                                ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).filter(new ArrayList<String>());
                            chipsFilter.clear();
                            chipsGridViewAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

            floating_search_view.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
                @Override
                public void onSearchTextChanged(String oldQuery, String newQuery) {
                    try {
                        // Clearing the text re-runs search(), which shows history again and
                        // re-registers the listeners, then drops the filter. Any other change
                        // lists service names containing the new text, ignoring case: "clean"
                        // against "Carpet Cleaning" and "Window Wash" keeps only the first. When
                        // both texts are empty the else branch runs and every name matches.
                        if (!oldQuery.equals("") && newQuery.equals("")) {
                            AllServicesActivity.this.floating_search_view.clearSuggestions();
                            AllServicesActivity.this.search();
                            if (tabPagerFragmentAdapterAllService != null)
                                ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).filter(new ArrayList<String>());
                            chipsFilter.clear();
                            chipsGridViewAdapter.notifyDataSetChanged();
                        } else {
                            List<StringSuggestion> temp = new ArrayList<>();
                            for (StringSuggestion stringSuggestion : newSuggestionSerives) {
                                if (stringSuggestion.getBody().toLowerCase().contains(newQuery.toLowerCase())) {
                                    temp.add(new StringSuggestion(stringSuggestion.getBody(), false));
                                }
                            }
                            floating_search_view.swapSuggestions(temp);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void setChips(String query) {
        try {
            // chipsFilter is emptied and then holds only this query, so only one chip exists at a
            // time.
            chipsFilter.clear();
            chipsFilter.add(query);
            chipsGridViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Matches case-insensitively, so "Lawn" and "lawn" share one entry and an existing entry keeps
     * its position. A new query is appended and the list written back to preferences; at exactly
     * five entries the oldest, index 0, is removed first. Example: [a, b, c, d, e] plus "f"
     * becomes [b, c, d, e, f], which search() shows as f, e, d, c, b.
     */
    private void saveSuggestion(String query) {
        try {
            boolean founded = false;
            for (StringSuggestion stringSuggestion : newSuggestion) {
                if (stringSuggestion.getBody().equalsIgnoreCase(query)) {
                    founded = true;
                    break;
                }
            }
            if (!founded) {
                if (newSuggestion.size() == 5) {
                    newSuggestion.remove(0);
                    newSuggestion.add(new StringSuggestion(query));
                    CustomerSharedPreferenceConstant.setSharedPreferenceHistorySearch(this, newSuggestion);
                } else {
                    newSuggestion.add(new StringSuggestion(query));
                    CustomerSharedPreferenceConstant.setSharedPreferenceHistorySearch(this, newSuggestion);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * With SCROLL, ENTER_ALWAYS and ENTER_ALWAYS_COLLAPSED the collapsing toolbar scrolls off with
     * the content and comes back collapsed when scrolling reverses; flags 0 keep it fixed for
     * search mode. setLayoutParams is needed for the changed flags to take effect.
     */
    private void setEnableScrollingViewBehavior(boolean isEnable) {

        CollapsingToolbarLayout collapsingToolBar = findViewById(R.id.collapsing_toolbar);
        AppBarLayout.LayoutParams mParam = (AppBarLayout.LayoutParams) collapsingToolBar.getLayoutParams();

        if (isEnable) {
            mParam.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
            collapsingToolBar.setLayoutParams(mParam);
        } else {
            mParam.setScrollFlags(0);
            collapsingToolBar.setLayoutParams(mParam);
        }
    }

    /**
     * With no chips left it leaves search mode and clears the current tab's filter; otherwise it
     * re-applies the remaining chips to that tab.
     */
    public void removeChips() {
        try {
            if (chipsFilter.isEmpty()) {
                ll_address_toolbar.setVisibility(View.VISIBLE);
                floating_search_view.setVisibility(View.GONE);
                gv_chips_search.setVisibility(View.GONE);
                if (tabPagerFragmentAdapterAllService != null)
                    ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).filter(new ArrayList<String>());
            } else {
                if (tabPagerFragmentAdapterAllService != null)
                    ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(selectedPosition)).filter(chipsFilter);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reuses general_confirm_dialog as a one-button notice: No is hidden, the buttons are centred,
     * and the title joins the greeting, fname and the success text with a space and a comma.
     */
    public void showSuccessMessage(String fname) {
        try {
            Dialog dialog = new Dialog(AllServicesActivity.this);
            if (dialog.getWindow() != null)
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.general_confirm_dialog);
            TextView Title = dialog.findViewById(R.id.Title);
            TextView Subtitle = dialog.findViewById(R.id.subTitle);
            TextView Yes = dialog.findViewById(R.id.Yes);
            TextView No = dialog.findViewById(R.id.No);
            LinearLayout buttonsLayout = dialog.findViewById(R.id.ll_buttons);
            No.setVisibility(View.GONE);


            buttonsLayout.setGravity(Gravity.CENTER);
            Yes.setText(getResources().getString(R.string.ok_got_it));
            Subtitle.setText(getResources().getString(R.string.to_make_your_first_booking));
            Title.setVisibility(View.VISIBLE);
            Title.setText(getResources().getString(R.string.hi) + " " + fname + "," + getResources().getString(R.string.your_account_was_created_successfully));

            Yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    /**
     * Only a list tagged with selectedCategoryID is taken. The copy is made before clear because
     * list may be serviceList itself, as in prepareCategoriesData, and clearing first would empty
     * the source. A null list leaves serviceList and the name suggestions empty.
     */
    public void setServicesList(List<ServiceCategoryObject> list, int id) {
        try {
            if (id == selectedCategoryID) {
                if (list != null) {
                    List<ServiceCategoryObject> copy = new ArrayList<>(list);
                    serviceList.clear();
                    serviceList.addAll(copy);
                } else {
                    serviceList = new ArrayList<>();
                }
                newSuggestionSerives.clear();
                if (list != null)
                    for (int i = 0; i < list.size(); i++) {
                        StringSuggestion stringSuggestion = new StringSuggestion(list.get(i).getContractor_service_name());
                        newSuggestionSerives.add(stringSuggestion);
                    }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        try {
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

    /**
     * Returning false leaves the tapped item unhighlighted, and no drawer item triggers an action
     * here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        return false;
    }

    /**
     * Each value in UnfinishedQuote is an index into newBookingServicesList; because the value is
     * unboxed to int, List.remove(int) removes by position, and out-of-range indexes are skipped.
     * Example: three services and {9 to 1} leave two. The map is then cleared and
     * MakeBookingActivity starts with isAddEdit.
     */
    private void openMakeBooking() {
        try {
            for (Map.Entry<Integer, Integer> entry : CustomerUtils.UnfinishedQuote.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                int ind = entry.getValue();
                if (ind < CustomerUtils.newBookingServicesList.size())
                    CustomerUtils.newBookingServicesList.remove(ind);
            }
            CustomerUtils.UnfinishedQuote.clear();
            Intent intent = new Intent(MainApplication.sLastActivity, MakeBookingActivity.class);
            intent.putExtra("isAddEdit", isAddEdit);
            startActivity(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the address tooltip on first run, picks the selected category and collects tab titles,
     * feeds search, builds the tab adapter, jumps to selectedPosition and reveals the pager in
     * place of the loading and apologies panels.
     */
    public void prepareCategoriesData() {
        if (!CustomerSharedPreferenceConstant.getSharedPreferenceTooltipAddress(MainApplication.getContext())) {
            // Posted so the long click runs after layout, when ll_address has a position for the
            // tooltip; the preference is set at once, so this happens on first run only.
            tv_address_bar.post(new Runnable() {
                @Override
                public void run() {
                    tv_address_bar.performLongClick();
                }
            });
            CustomerSharedPreferenceConstant.setSharedPreferenceTooltipAddress(MainApplication.getContext(), true);
        }
        if (contractorServicesCategoriesList != null && !contractorServicesCategoriesList.isEmpty()) {
            // Titles follow the list order, which onPageSelected relies on; with duplicate IDs the
            // last matching category is selected.
            for (ContractorServicesCategories contractorServicesCategories : contractorServicesCategoriesList) {
                if (contractorServicesCategories.getCategory_id() == selectedCategoryID) {
                    selectedContractorCategory = contractorServicesCategories;
                }
                servicesCategoriesNames.add(contractorServicesCategories.getCategory_name());
            }
            // serviceList now shares the category's own list, while the map gets a separate copy
            // for onPageSelected to read.
            if (selectedContractorCategory != null && selectedContractorCategory.getServices() != null) {
                serviceList = selectedContractorCategory.getServices();
                List<ServiceCategoryObject> temp = new ArrayList<>(serviceList);
                categoriesServicesHaspMap.put(selectedContractorCategory.getCategory_id(), temp);
            }
        }
        try {
            setServicesList(serviceList, selectedCategoryID);
            setAddressBar();
            tempServiceList.clear();
            tempServiceList.addAll(serviceList);
            tabLayout.setVisibility(View.VISIBLE);
            shimmer_view_tabs.useDefaults();
            shimmer_view_tabs.setVisibility(View.GONE);
            // The grid-or-list choice comes from CUSTOMER_SETTING's new_service_view_display_type
            // and is passed to the adapter.
            SharedPreferences sharedPreferencesCustomgPlugin = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            boolean isGridDisplay = sharedPreferencesCustomgPlugin.getBoolean("new_service_view_display_type", false);
            tabsTitle = servicesCategoriesNames.toArray(new CharSequence[servicesCategoriesNames.size()]);
            // The adapter also receives the proceed bar, toolbar and address bar views along with
            // the titles.
            tabPagerFragmentAdapterAllService = new TabPagerFragmentAdapterAllService(getSupportFragmentManager(), tabsTitle, AllServicesActivity.this, rl_proceed, toolbar, tv_address_bar, isGridDisplay);
            viewPager.setAdapter(tabPagerFragmentAdapterAllService);
            tabLayout.setupWithViewPager(viewPager);
            // The starting tab is set before the listener is added, so onPageSelected does not run
            // for it and the category state chosen above stays.
            viewPager.setCurrentItem(selectedPosition);

            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // The position indexes contractorServicesCategoriesList directly, which
                        // matches the tab because titles were built in list order; the new
                        // category's services come from categoriesServicesHaspMap.
                        selectedPosition = position;
                        selectedContractorCategory = contractorServicesCategoriesList.get(position);
                        selectedCategoryID = selectedContractorCategory.getCategory_id();
                        setServicesList(categoriesServicesHaspMap.get(selectedCategoryID), selectedCategoryID);
                        // chipsFilter is initialised at declaration, so the active chip is carried
                        // over to each newly shown tab.
                        if (chipsFilter != null) {
                            ((AllServiceFragment) tabPagerFragmentAdapterAllService.getItem(position)).filter(chipsFilter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
            viewPager.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.GONE);
            ll_apologies.setVisibility(View.GONE);
            // Shown for any non-empty list; onResume hides it again if every entry is an
            // unfinished quote.
            if (CustomerUtils.newBookingServicesList.isEmpty()) {
                rl_proceed.setVisibility(View.GONE);
            } else {
                rl_proceed.setVisibility(View.VISIBLE);
            }
            shimmer_loading_booking.useDefaults();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * Joins unit, street number, street name, state and postcode, skipping null or blank parts;
     * the unit is followed by ", " and each other part by a space. Example: unit "4", number "12",
     * name "X", no state, postcode "P" gives "4, 12 X P ". An empty result shows the
     * current-location text; otherwise the text goes through CustomerUtils.decodeRequestObjects.
     * Clears isBrowseService.
     */
    public void setAddressBar() {
        try {
            StringBuilder Address = new StringBuilder();
            if (CustomerUtils.newBooking.getBookingUnitNumber() != null && !CustomerUtils.newBooking.getBookingUnitNumber().trim().equalsIgnoreCase("")) {
                Address.append(CustomerUtils.newBooking.getBookingUnitNumber());
                Address.append(", ");
            }
            if (CustomerUtils.newBooking.getBookingStreetNumber() != null && !CustomerUtils.newBooking.getBookingStreetNumber().trim().equalsIgnoreCase("")) {
                Address.append(CustomerUtils.newBooking.getBookingStreetNumber());
                Address.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingStreetName() != null && !CustomerUtils.newBooking.getBookingStreetName().trim().equalsIgnoreCase("")) {
                Address.append(CustomerUtils.newBooking.getBookingStreetName());
                Address.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingState() != null && !CustomerUtils.newBooking.getBookingState().trim().equalsIgnoreCase("")) {
                Address.append(CustomerUtils.newBooking.getBookingState());
                Address.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingPostCode() != null && !CustomerUtils.newBooking.getBookingPostCode().trim().equalsIgnoreCase("")) {
                Address.append(CustomerUtils.newBooking.getBookingPostCode());
                Address.append(" ");
            }
            if (Address.toString().trim().isEmpty() || Address.toString().trim().equalsIgnoreCase(""))
                tv_address_bar.setText(R.string.current_location);
            else {
                tv_address_bar.setText(CustomerUtils.decodeRequestObjects(Address.toString()));
            }
            isBrowseService = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume: the browse flag shows the current-location text, otherwise the address
     * is rebuilt from the booking.
     */
    public void setAddressBarLoad() {
        try {
            if (isBrowseService) {
                tv_address_bar.setText(R.string.current_location);
            } else setAddressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
