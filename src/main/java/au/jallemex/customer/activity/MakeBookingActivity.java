/*
 * Runs a multi-step booking wizard. onCreate reads flags from the CUSTOMER_SETTING preferences and
 * builds an ordered list of step fragments, some of them only when a flag is set. It hands that
 * list to a pager whose page-change listener refreshes the arriving step and redraws the arrows,
 * progress bar and running total. The booking being built lives in the static
 * CustomerUtils.newBooking and newBookingServicesList, which this activity reads. The arrow
 * buttons consult the listeners last set through setOnNextClickListener and
 * setOnPrevClickListener; some steps move the pager themselves through onNextClick, onPrevClick or
 * onCompleteBooking. Payment methods are loaded on a background thread into
 * newBookingPaymentMethods, and onActivityResult updates that list or the forms step, or finishes
 * payment.
 */
package au.jallemex.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.AddEditNewCustomerResponse;
import au.jallemex.app.api.respone.customer.CustomerAddBillingInfoDataResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.customer.CustomerTypeArrayResponse;
import au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllPropertyType;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.adapter.CustomerMakeBookingViewPagerAdapter;
import au.jallemex.customer.customeviewpager.UltraViewPager;
import au.jallemex.customer.fragment.CompleteBookingFragment;
import au.jallemex.customer.fragment.ConfirmServicesFragment;
import au.jallemex.customer.fragment.CustomerAvailabilityFragment;
import au.jallemex.customer.fragment.CustomerBookingOverviewFragment;
import au.jallemex.customer.fragment.CustomerContactsFragment;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;
import au.jallemex.app.fragment.newbooking.CustomerLocationFragment;
import au.jallemex.customer.fragment.CustomerPaymentMethodsFragment;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.interfaces.IOnBackPressedFragment;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.interfaces.OpenAddPaymentMethods;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MakeBookingActivity extends CustomerBaseActivity implements OpenAddPaymentMethods {
    public static String booking_id = "";
    /**
     * Read in onBackPressed when a guest leaves the complete page, where it is sent as the bokNo
     * extra to LoginWithBookingNumber.
     */
    public static String bokNo = "";
    /**
     * Static so the static onCompleteBooking can click next. They refer to the last created
     * instance until it is destroyed.
     */
    public static FloatingActionButton fb_next, fb_prev;
    /**
     * Set from the login preference in onCreate; onBackPressed reads the preference again into a
     * local of the same name instead of using this field.
     */
    public static boolean isLogin;
    /**
     * Taken from the isAddEdit intent extra, with 0 when the extra is absent. The values 2 and 3
     * make the confirm button call prepareBookingObject; any other value calls
     * saveBookingDataByCustomer. onDestroy sets it back to 0.
     */
    public static int isAddEdit;
    /**
     * Copied from CustomerUtils.newBooking in onCreate, and again when request 100 returns
     * RESULT_OK, together with the address strings below.
     */
    public static int cityID;

    private Toolbar toolbar;
    public UltraViewPager view_pager;
    public TextView tv_confirm, tv_save_payment_method;
    public RelativeLayout rl_confirm;
    public TextView tv_total, tv_title;
    public ProgressBar pb_confirm;
    ProgressBar pb_save;
    private String currency_symbol, publicApiKey;
    private double discValue;
    /**
     * Index of the page the pager shows, written by onPageSelected. The arrow rules, both arrow
     * handlers, onBackPressed and onResume all decide by this value.
     */
    public int position = 0;
    public CustomerMakeBookingViewPagerAdapter adapter;
    /**
     * Ordered step pages. Pager indexes equal list indexes, and the size drives setProgressBar and
     * showHideArrows, so the last two entries must stay the overview and the complete page.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Entries are tested as either CustomerPaymentMethod or CustomerAddBillingInfoDataResponse and
     * matched by id. The list is filled by getPaymentMethod, grown by updatePaymentMethodList and
     * edited in onActivityResult.
     */
    public ArrayList<Serializable> newBookingPaymentMethods = new ArrayList<>();
    /**
     * Captured by isNextButtonVisible and used by onResume to restore the next arrow on the
     * availability page.
     */
    public boolean isNextAppearInCsutomerAvailabilityFragment = false;
    /**
     * From preferences, default 0. The value 0 makes Save show an error dialog, 7 and 10 leave out
     * the payment page, and 3, 5, 6 and 8 show the Save button in changeToolbarOnPayment.
     */
    int gateway_payment_id;
    private IOnNextClickListener onNextClickListener;
    private IOnPrevClickListener onPrevClickListener;
    private ProgressBar pg_bar_pages;
    private IOnBackPressedFragment onBackPressedFragment;//OnBackPressedInterface
    /**
     * Address parts copied from CustomerUtils.newBooking in onCreate and after request 100
     * succeeds.
     */
    public static String postCode, street, state, strName, strNo, suburb;
    boolean isShow_property_type;
    boolean is_show_customer_forms;
    /**
     * Starts empty. preparePropertyTypes replaces it with the fetched list, whose first entry is a
     * placeholder with id -1.
     */
    public static AllPropertyType[] propertyValues = {};
    public static CustomerTypeArrayResponse[] customerPropertyValues = {};
    /**
     * Only created when the customer-forms flag is set; onActivityResult forwards question results
     * to it.
     */
    FormsFragment formsFragment;
    /**
     * Kept as a field as well as in the page list, so the confirm button calls the same instance
     * the pager shows.
     */
    CustomerBookingOverviewFragment customerBookingOverviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_make_booking);
        CustomerUtils.setHardwareAcceleratedON(getWindow());

        // Read before anything else, because the token copy below and the payment fetch further
        // down both depend on it.
        isLogin = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this);
        if (getIntent() != null) {
            // An intent without the extra gives 0, which routes the confirm button to
            // saveBookingDataByCustomer.
            isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
        }

        // The address comes from the shared newBooking, so it must be filled in before this
        // activity starts.
        postCode = CustomerUtils.newBooking.getBookingPostCode();
        street = CustomerUtils.newBooking.getBookingStreet();
        state = CustomerUtils.newBooking.getBookingState();
        strName = CustomerUtils.newBooking.getBookingStreetName();
        strNo = CustomerUtils.newBooking.getBookingStreetNumber();
        suburb = CustomerUtils.newBooking.getBookingSubUrb();
        cityID = CustomerUtils.newBooking.getBookingCityId();

        SharedPreferences sharedPreferences = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        currency_symbol = sharedPreferences.getString("currency_symbol", "");
        // The stored float is widened to double; a missing key gives 0.
        discValue = sharedPreferences.getFloat("discValue", 0);
        publicApiKey = sharedPreferences.getString("publicAPIKey", "");
        isShow_property_type = sharedPreferences.getBoolean("show_property_type", false);
        gateway_payment_id = sharedPreferences.getInt("gateway_payment_id", 0);
        is_show_customer_forms = sharedPreferences.getBoolean("isShow_customer_forms", false);
        boolean is_show_customer_instructions = sharedPreferences.getBoolean("upload_image_forms", false);
        boolean is_view_payment_form = sharedPreferences.getBoolean("view_payment_form", false);
        // A signed-in customer books as himself: the estimate and the contacts step go with his
        // token, and the payment page shows his methods.
        if (isLogin) {
            CustomerUtils.newBooking.setAccessToken(sharedPreferences.getString("access_code", ""));
            CustomerUtils.newBooking.setCustomer_id(sharedPreferences.getInt("customer_id", 0));
        }
        
        ImageView iv_image = findViewById(R.id.iv_image);
        pb_confirm = findViewById(R.id.pb_confirm);
        pb_save = findViewById(R.id.pb_save);
        pg_bar_pages = findViewById(R.id.pg_bar_pages);
        fb_next = findViewById(R.id.fb_next);
        fb_prev = findViewById(R.id.fb_prev);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_total = findViewById(R.id.tv_total);
        tv_title = findViewById(R.id.tv_title);
        tv_save_payment_method = findViewById(R.id.tv_save_payment_method);
        rl_confirm = findViewById(R.id.rl_confirm);
        toolbar = findViewById(R.id.toolbar);
        ViewGroup rl_toolbar_details = findViewById(R.id.rl_toolbar_details);
        ImageView img_back = findViewById(R.id.img_back);
        // Starts a background fetch only when show_property_type is true; otherwise propertyValues
        // keeps its previous contents.
        preparePropertyTypes();
        // A guest has no token before the contacts step: the payment page fetches them then.
        if (isLogin) {
            getPaymentMethod(false);
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created before the list so that the field and the list entry are one object.
        customerBookingOverviewFragment = CustomerBookingOverviewFragment.newInstance(MakeBookingActivity.this);
        // Page order is fixed here. With every flag off and gateway 7 the pages are services,
        // availability, location, contacts, overview and complete, six in all. With every flag on
        // and the payment page included there are nine.
        fragments.add(ConfirmServicesFragment.newInstance(MakeBookingActivity.this));
        if (is_show_customer_forms) {
            formsFragment = new FormsFragment();
            fragments.add(formsFragment);
        }
        fragments.add(CustomerAvailabilityFragment.newInstance(MakeBookingActivity.this));
        fragments.add(new CustomerLocationFragment());
        fragments.add(new CustomerContactsFragment());
        if (is_show_customer_instructions) {
            fragments.add(new CustomerInstructionsFragment());
        }
        // The payment page is added only when view_payment_form is true and the gateway id is
        // neither 7 nor 10.
        if (gateway_payment_id != 7 && gateway_payment_id != 10 && is_view_payment_form) {
            fragments.add(CustomerPaymentMethodsFragment.newInstance(MakeBookingActivity.this));
        }
        // Overview and complete always come last, in this order; showHideArrows treats size-2 as
        // the confirm page and size-1 as the final page.
        fragments.add(customerBookingOverviewFragment);
        fragments.add(new CompleteBookingFragment());

        adapter = new CustomerMakeBookingViewPagerAdapter(getSupportFragmentManager(),
                fragments);

        view_pager = findViewById(R.id.view_pager);
        view_pager.setAdapter(adapter);
        // The progress drawable is tinted white, and the maximum is 100 so setProgressBar works in
        // percent.
        pg_bar_pages.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        pg_bar_pages.setMax(100);

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // Stored first, because showHideArrows and setProgressBar read the field
                    // rather than the argument.
                    MakeBookingActivity.this.position = position;
                    showHideArrows();
                    setProgressBar(position);
                    // Each arriving page is refreshed through its own type check, so a page type
                    // not named in this chain gets no refresh.
                    if (adapter.getFragment(position) instanceof ConfirmServicesFragment) {
                        ((ConfirmServicesFragment) adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof FormsFragment) {
                        ((FormsFragment) adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof CustomerAvailabilityFragment) {
                        // On the availability page the next arrow is hidden after showHideArrows
                        // showed it; showNextButton or showNextArrow can show it again.
                        hideNextArrow();
                        ((CustomerAvailabilityFragment) adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof CustomerLocationFragment) {
                        ((CustomerLocationFragment) adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof CustomerContactsFragment) {
                        ((CustomerContactsFragment) adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof CustomerInstructionsFragment) {
                        ((CustomerInstructionsFragment) adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof CustomerPaymentMethodsFragment) {
                        ((CustomerPaymentMethodsFragment) adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof CustomerBookingOverviewFragment) {
                        ((CustomerBookingOverviewFragment)adapter.getFragment(position)).refresh();
                    } else if (adapter.getFragment(position) instanceof CompleteBookingFragment) {
                        ((CompleteBookingFragment)adapter.getFragment(position)).refresh();
                        // The toolbar is hidden on the complete page, and nothing in this class
                        // shows it again.
                        toolbar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure in a refresh is recorded and swallowed, so page selection still
                    // completes.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionoffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        view_pager.setOnPageChangeListener(pageChangeListener);
        view_pager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        // Selecting the page the pager already shows raises no page-change callback. The listener
        // is therefore called once by hand after layout, so the first page gets its refresh and
        // arrow state.
        view_pager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pageChangeListener.onPageSelected(view_pager.getCurrentItem());
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        fb_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i("ssssss", "onClick: ");
                    // Instructions and forms pages get the activity-taking callback, and the pager
                    // is not moved here; any page change is left to the listener.
                    if (adapter.getFragment(position) instanceof CustomerInstructionsFragment) {
                        onNextClickListener.onNextClick(MakeBookingActivity.this);
                    } else if (adapter.getFragment(position) instanceof FormsFragment) {
                        onNextClickListener.onNextClick(MakeBookingActivity.this);
                    } else {
                        // Every other page returns whether its input is valid. The pager advances
                        // one page only if the result is true and the page is neither availability
                        // nor contacts; for those two, this handler never moves.
                        boolean isValid = onNextClickListener.onNextClick();
                        if (position < fragments.size() && (position != getFragmentPosition(CustomerAvailabilityFragment.class.getSimpleName())
                                && position != getFragmentPosition(CustomerContactsFragment.class.getSimpleName()) && isValid)) {
                            view_pager.setCurrentItem(position + 1);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        fb_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The instructions page again gets the activity-taking callback. Elsewhere the
                    // pager goes back one page only when the listener agrees, the page is not
                    // contacts, and it is not page 0.
                    if (adapter.getFragment(position) instanceof CustomerInstructionsFragment) {
                        onPrevClickListener.onPrevClick(MakeBookingActivity.this);
                    } else {
                        boolean isValid = onPrevClickListener.onPrevClick();
                        if (!(adapter.getFragment(position) instanceof CustomerContactsFragment) && position != 0 && isValid) {
                            view_pager.setCurrentItem(position - 1);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // Sets the arrows, progress, background and total for page 0 before the posted page
        // callback runs.
        showHideArrows();
        setProgressBar(position);
        setBackgroundImage(iv_image);
        tv_total.setText(getPrice());
        view_pager.setCurrentItem(0);

        tv_save_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gateway id of 0 means there is no payment gateway to save a card with, so an
                // error dialog is shown instead of onSaveClick.
                if (gateway_payment_id != 0) {
                    onSaveClick();
                } else {
                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.company_did_not_have_eway_account));
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a message is shown. Online, isAddEdit 2 or 3 takes
                // prepareBookingObject and any other value takes saveBookingDataByCustomer, both
                // given the progress bar and button to manage.
                if (MainApplication.isConnected) {
                    if (customerBookingOverviewFragment != null) {
                        if (isAddEdit == 2 || isAddEdit == 3) {
                            customerBookingOverviewFragment.prepareBookingObject(pb_confirm, tv_confirm);
                        } else {
                            customerBookingOverviewFragment.saveBookingDataByCustomer(pb_confirm, tv_confirm);
                        }
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // From Lollipop up the toolbar details get a 24dp top margin. At density 2.0 that is 48
        // px; the float from applyDimension is truncated by the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int topPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            CustomerUtils.setMarginTop((ViewGroup.MarginLayoutParams) rl_toolbar_details.getLayoutParams(), topPx);
        } else {
            CustomerUtils.setMarginTop((ViewGroup.MarginLayoutParams) rl_toolbar_details.getLayoutParams(), 0);
        }
    }

    /**
     * Sums the subtotals of the selected services, skipping a service when UnfinishedQuote maps
     * its service id to that same list index. For example, with subtotals 10, 20 and 30 and the
     * second service's id mapped to 1, the total is 40. If that id were mapped to 0, the second
     * service would still count, giving 60. An exception part-way returns whatever was summed so
     * far.
     */
    private String getPrice() {
        double total = 0.0;
        try {
            for (int j = 0; j < CustomerUtils.newBookingServicesList.size(); j++) {
                NewBookingServices bookingServicesObj = CustomerUtils.newBookingServicesList.get(j);
                Integer index = CustomerUtils.UnfinishedQuote.get(bookingServicesObj.getServiceID());
                // The null test comes first, so unboxing index for the comparison cannot throw.
                if (index == null || index != j) {
                    total += bookingServicesObj.getSubTotal();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The currency symbol passes through fromHtml and the number through
        // CustomerUtils.precision5.
        return CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision5.format(total);
    }

    /**
     * The header uses the image of the first service that has a non-empty image path, built from
     * RequestWrapper.PROTOCOL_PATH plus SITE plus the path. The gradient drawable is the
     * placeholder and the error image, and it is also loaded directly when no service has an
     * image.
     */
    private void setBackgroundImage(ImageView iv_image) {
        boolean isImage = false;
        try {
            for (int j = 0; j < CustomerUtils.newBookingServicesList.size(); j++) {
                NewBookingServices bookingServicesObj = CustomerUtils.newBookingServicesList.get(j);
                String image_arr = bookingServicesObj.getServiceImage();
                if (image_arr != null && !image_arr.equalsIgnoreCase("")) {
                    // Every whitespace character, tabs included, becomes %20, so paths with spaces
                    // form a loadable URL.
                    String serviceImage = (RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE + image_arr).replaceAll("\\s", "%20");
                    Picasso.get().load(serviceImage).placeholder(R.drawable.gradient_primary_color).error(R.drawable.gradient_primary_color).into(iv_image);
                    isImage = true;
                    break;
                }
            }

            if (!isImage) {
                Picasso.get().load(R.drawable.gradient_primary_color).placeholder(R.drawable.gradient_primary_color)
                        .error(R.drawable.gradient_primary_color).into(iv_image);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Scans the adapter's pages for the first whose simple class name matches, ignoring case. It
     * returns 0 when nothing matches, which is also the index of the services page, so callers
     * cannot tell a missing page from the first one.
     */
    public int getFragmentPosition(String classname) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getClass().getSimpleName().equalsIgnoreCase(classname)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows the next arrow only before the complete page; it never hides it.
     */
    public void showNextArrow() {
        try {
            if (position < getFragmentPosition(CompleteBookingFragment.class.getSimpleName())) {
                fb_next.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void hideNextArrow() {
        try {
            // INVISIBLE keeps the arrow's layout space, unlike hidePrevArrow, which uses GONE.
            fb_next.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the back arrow only on pages after the services page and before the complete page.
     */
    public void showPrevArrow() {
        try {
            if (position < getFragmentPosition(CompleteBookingFragment.class.getSimpleName()) &&
                    position != getFragmentPosition(ConfirmServicesFragment.class.getSimpleName())) {
                fb_prev.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void hidePrevArrow() {
        try {
            fb_prev.setVisibility(View.GONE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Example with six pages. Page 0 has only next. Pages 1 to 3 have next and back. Page 4, the
     * overview, shows the confirm bar with neither arrow. Page 5 shows nothing. These follow from
     * the size-2 and size-1 tests below.
     */
    private void showHideArrows() {

        try {
            if (position == getFragmentPosition(ConfirmServicesFragment.class.getSimpleName())) {
                fb_prev.setVisibility(View.GONE);
                fb_next.setVisibility(View.VISIBLE);
                rl_confirm.setVisibility(View.GONE);
            } else {
                // Every page before the overview gets next and no confirm bar; the overview and
                // complete pages swap them.
                if (position < fragments.size() - 2) {
                    fb_next.setVisibility(View.VISIBLE);
                    rl_confirm.setVisibility(View.GONE);
                } else {
                    fb_next.setVisibility(View.GONE);
                    rl_confirm.setVisibility(View.VISIBLE);
                }

                // The last page overrides the confirm bar set just above and hides the back arrow.
                if (position == (fragments.size() - 1)) {
                    fb_prev.setVisibility(View.GONE);
                    rl_confirm.setVisibility(View.GONE);
                } else {
                    fb_prev.setVisibility(View.VISIBLE);
                }

                // Applied after the back arrow was made visible, so the overview page ends with no
                // back arrow.
                if (position == (fragments.size() - 2)) {
                    fb_prev.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void setProgressBar(int position) {
        try {
            // Each step is 100 divided by one less than the page count, rounded, plus 1 whenever
            // that division is not whole. With six pages a step is 20, so page 4 reaches 100. With
            // eight pages, 14.29 rounds to 14 and becomes 15. Later pages can exceed 100, and the
            // bar stops at its maximum.
            float part = (float) 100 / (float) (fragments.size() - 1);
            int int_part = Math.round(part);
            float value = part - int_part;
            if (value != 0) {
                int_part = int_part + 1;
            }
            int progress = (position + 1) * int_part;
            pg_bar_pages.setProgress(progress);
            // The title is reset on every call, and refreshTotal hides the Save button. Together
            // these undo changeToolbarOnPayment each time a page is selected.
            tv_title.setText(getResources().getString(R.string.customerAvailability_title));
            refreshTotal();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void refreshTotal() {
        try {
            tv_total.setText(getPrice());
            // Save is hidden on every refresh; only changeToolbarOnPayment shows it.
            tv_save_payment_method.setVisibility(View.GONE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Steps register themselves here; the arrow handlers call whichever listener was set last.
     */
    public void setOnNextClickListener(IOnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    public void setOnPrevClickListener(IOnPrevClickListener onPrevClickListener) {
        this.onPrevClickListener = onPrevClickListener;
    }

    public void setOnBackPressedFragment(IOnBackPressedFragment onBackPressedFragment) {
        this.onBackPressedFragment = onBackPressedFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After request 100 succeeds, the address fields are read again from
        // CustomerUtils.newBooking.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            postCode = CustomerUtils.newBooking.getBookingPostCode();
            street = CustomerUtils.newBooking.getBookingStreet();
            state = CustomerUtils.newBooking.getBookingState();
            strName = CustomerUtils.newBooking.getBookingStreetName();
            strNo = CustomerUtils.newBooking.getBookingStreetNumber();
            suburb = CustomerUtils.newBooking.getBookingSubUrb();
            cityID = CustomerUtils.newBooking.getBookingCityId();
        }
        // Result code 2 carries a payment-method change whose type extra picks the action: 1
        // replaces an edited method, 2 removes one by id, and 3 asks the payment page to apply a
        // selection.
        if (resultCode == 2) {
            try {
                int type = data.getIntExtra("type", 0);
                if (type == 1) {
                    AddCustomerBillingResponse addCustomerBillingResponse = (AddCustomerBillingResponse) data.getSerializableExtra("billing_response");
                    if (addCustomerBillingResponse != null) {
                        String msg = addCustomerBillingResponse.getMsg();
                        Snackbar.make(toolbar, msg, Snackbar.LENGTH_SHORT).show();

                        boolean isUpdate = false;
                        // The first entry of either stored type whose id equals the result's id is
                        // replaced in place; later duplicates are left alone.
                        for (int i = 0; i < newBookingPaymentMethods.size(); i++) {
                            if (newBookingPaymentMethods.get(i) instanceof CustomerPaymentMethod) {
                                if (((CustomerPaymentMethod) newBookingPaymentMethods.get(i)).getId() == addCustomerBillingResponse.getResult().getId()) {
                                    newBookingPaymentMethods.set(i, addCustomerBillingResponse.getResult());
                                    isUpdate = true;
                                    break;
                                }
                            } else if (newBookingPaymentMethods.get(i) instanceof CustomerAddBillingInfoDataResponse) {
                                if (((CustomerAddBillingInfoDataResponse) newBookingPaymentMethods.get(i)).getId() == addCustomerBillingResponse.getResult().getId()) {
                                    newBookingPaymentMethods.set(i, addCustomerBillingResponse.getResult());
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }
                        // The payment page is told only when an entry was replaced. A result whose
                        // id matches nothing is shown as a message but not added.
                        if (isUpdate) {
                            ((CustomerPaymentMethodsFragment) adapter.getFragment(
                                    getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).updatePaymentMethodList();
                        }
                    }
                } else if (type == 2) {
                    int creditCardId = data.getIntExtra("id", 0);
                    // An id of 0 or less, including a missing extra, means nothing is removed. The
                    // message extra is optional.
                    if (creditCardId > 0) {
                        String msg = data.getStringExtra("msg");
                        if (msg != null) {
                            Snackbar.make(toolbar, msg, Snackbar.LENGTH_SHORT).show();
                        }

                        // Removes the first entry with that id. The payment page is then told to
                        // delete the id even if the list did not contain it.
                        for (int i = 0; i < newBookingPaymentMethods.size(); i++) {
                            if (newBookingPaymentMethods.get(i) instanceof CustomerPaymentMethod) {
                                if (((CustomerPaymentMethod) newBookingPaymentMethods.get(i)).getId() == creditCardId) {
                                    newBookingPaymentMethods.remove(i);
                                    break;
                                }
                            } else if (newBookingPaymentMethods.get(i) instanceof CustomerAddBillingInfoDataResponse) {
                                if (((CustomerAddBillingInfoDataResponse) newBookingPaymentMethods.get(i)).getId() == creditCardId) {
                                    newBookingPaymentMethods.remove(i);
                                    break;
                                }
                            }
                        }
                        ((CustomerPaymentMethodsFragment) adapter.getFragment(
                                getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).deletePaymentMethodList(creditCardId);
                    }
                } else if (type == 3) {
                    ((CustomerPaymentMethodsFragment) adapter.getFragment(
                            getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).selectedPaymentMethodList();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else if (resultCode == 999 || (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("fromMultiselect", false))) {
            // Question answers are forwarded to the forms page with request code 368 and
            // RESULT_OK, whatever code they came back with, but only when QuestionsId is not 0.
            if (data.getIntExtra("QuestionsId", 0) != 0) {
                formsFragment.onActivityResult(368, Activity.RESULT_OK, data);
            }
        } else if (requestCode == 200 && data != null && data.getIntExtra("QuestionsId", 0) != 0) {
            formsFragment.onActivityResult(368, Activity.RESULT_OK, data);
        }

        // This check runs whatever the chain above did. Request 2 ending with result 3 reloads the
        // methods and refreshes the payment page.
        if (requestCode == 2) {
            if (resultCode == 3) {
                getPaymentMethod(true);
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String transactionResponse = data.getStringExtra("transaction_response");
            // A missing or empty transaction_response is ignored. success and failed are compared
            // without case, and any other value does nothing.
            if (transactionResponse != null && !transactionResponse.equalsIgnoreCase("")) {
                // Set before onCompleteBooking, which posts its work through
                // MainApplication.sLastActivity.
                MainApplication.sLastActivity = this;
                if (transactionResponse.equalsIgnoreCase("success")){
                    onCompleteBooking();
                } else if (transactionResponse.equalsIgnoreCase("failed")){
                    MsgWrapper.showAlertDialog(getString(R.string.failed), getString(R.string.payment_failed_due_to_an_unexpected_error), this);
                }
            }
        }
        // The base class gets the result after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void preparePropertyTypes() {
        if (isShow_property_type) {
            // Network work runs off the main thread. A signed-in customer is queried with the
            // stored id (default -1) and true; a guest is queried with -1 and false.
            new Thread(() -> {
                try {
                    if (MainApplication.isConnected) {
                        GetAllPropertyTypeResponse response;
                        if (isLogin) {
                            SharedPreferences app_prefs = getSharedPreferences("CUSTOMER_SETTING",
                                    MODE_PRIVATE);
                            int customer_id = app_prefs.getInt("customer_id", -1);
                            response = RequestWrapper.getCustomerPropertyTypes(customer_id, true);
                        } else {
                            response = RequestWrapper.getCustomerPropertyTypes(-1, false);
                        }
                        // The result is posted through sLastActivity's UI thread, and is dropped
                        // if there is no such activity or the response is null.
                        if (MainApplication.sLastActivity != null) {
                            if (response != null) {
                                ArrayList<AllPropertyType> allPropertyTypes = response.getAllPropertyTypes();
                                MainApplication.sLastActivity.runOnUiThread(() -> {
                                    try {
                                        // A placeholder with id -1 and the select text is put at
                                        // index 0, so a picker bound to propertyValues starts on
                                        // it. The array is replaced only when the response had a
                                        // list.
                                        AllPropertyType obj = new AllPropertyType();
                                        obj.setId(-1);
                                        obj.setPropertyType(getString(R.string.select_property_type));
                                        if (allPropertyTypes != null) {
                                            allPropertyTypes.add(0, obj);
                                            propertyValues = allPropertyTypes.toArray(new AllPropertyType[0]);
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }).start();
        }
    }

    @Override
    public void openPaymentMethods(int selectedMethods) {
        try {
            ((CustomerPaymentMethodsFragment) adapter.getFragment(getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).openPaymentMethods(selectedMethods);
            changeToolbarOnPayment();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void onSaveClick() {
        try {
            CustomerUtils.hideMyKeyboard(tv_total);
            if (MainApplication.isConnected) {
                // Save is disabled before the check. Invalid card data enables it again at once;
                // valid data hands the progress bar and the button to addNewCreditCard. Offline,
                // the state is left unchanged.
                changeSubmitButtonState(false);

                if (((CustomerPaymentMethodsFragment) adapter.getFragment(
                        getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).checkNewCreditCardData()) {
                    ((CustomerPaymentMethodsFragment) adapter.getFragment(
                            getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).addNewCreditCard(pb_save, tv_save_payment_method);
                } else {
                    changeSubmitButtonState(true);
                }
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void updatePaymentMethodList(AddCustomerBillingResponse addCustomerBillingResponse) {
        if (addCustomerBillingResponse != null) {
            try {
                // The new method is appended, without checking whether its id is already listed.
                newBookingPaymentMethods.add(addCustomerBillingResponse.getResult());
                ((CustomerPaymentMethodsFragment) adapter.getFragment(
                        getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).updatePaymentMethodList();
                // The form closes and the toolbar is the page's again, without the Save button.
                ((CustomerPaymentMethodsFragment) adapter.getFragment(
                        getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).closeNewCreditCard();
                // Also resets the title and hides Save through refreshTotal.
                setProgressBar(position);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    public void changeToolbarOnPayment() {
        try {
            // Only gateway ids 3, 5, 6 and 8 get the Save button on the card form; all others keep
            // it hidden.
            if (gateway_payment_id == 3 || gateway_payment_id == 5
                    || gateway_payment_id == 6 || gateway_payment_id == 8) {
                tv_save_payment_method.setVisibility(View.VISIBLE);
            } else {
                tv_save_payment_method.setVisibility(View.GONE);
            }
            tv_title.setText(getResources().getString(R.string.add_credit_card));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        try {
            CustomerUtils.hideMyKeyboard(tv_title);
            // While the current page is saving, uploading or confirming, back only shows a
            // please-wait message and the activity stays open.
            if (adapter.getFragment(position) instanceof CustomerContactsFragment) {
                if (((CustomerContactsFragment) adapter.getFragment(position)).isSaving) {
                    Snackbar.make(tv_title, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            } else if (adapter.getFragment(position) instanceof CustomerInstructionsFragment) {
                if (((CustomerInstructionsFragment) adapter.getFragment(position)).isUploading) {
                    Snackbar.make(tv_confirm, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            } else if (adapter.getFragment(position) instanceof CustomerBookingOverviewFragment) {
                if (((CustomerBookingOverviewFragment) adapter.getFragment(position)).isConfirm) {
                    Snackbar.make(tv_confirm, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            } else if (adapter.getFragment(position) instanceof CustomerPaymentMethodsFragment) {
                // On the payment page, back is handed entirely to the registered page handler, and
                // the activity does not finish here.
                onBackPressedFragment.onBackPressedFragment();
                return;
            }
            // Read fresh from preferences, because the customer may have signed in during the
            // wizard.
            boolean isLogin = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext());
            // The complete page triggers the post-booking navigation. Any other page just finishes.
            if (isLogin && adapter.getFragment(position) instanceof CompleteBookingFragment) {
                // The signed-in path resets the booking and brings MenuItemsActivity forward with
                // CLEAR_TOP; this activity does not call finish itself.
                CustomerUtils.resetCompleteBookingWithCustomer();
                Intent intent = new Intent(this, MenuItemsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (!isLogin && adapter.getFragment(position) instanceof CompleteBookingFragment) {
                Intent intent = new Intent(this, LoginWithBookingNumber.class);
                // The booking number and email go into the intent before newBooking is replaced
                // below, so this order keeps the email.
                intent.putExtra("bokNo", bokNo);
                intent.putExtra("email", CustomerUtils.newBooking.getEmail1());
                // Above Marshmallow the new screen clears the task. On older versions
                // finishAffinity closes this task's activities instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
                // Every shared booking object is replaced, so the next booking starts from empty
                // state.
                CustomerUtils.booking = new Booking();
                CustomerUtils.newBooking = new NewBooking();
                CustomerUtils.newBookingServicesList = new ArrayList<>();
                CustomerUtils.unavailablesForDate = new GetUnavailablesForDate();
                CustomerUtils.selectedProfile = new CustomerSelectProfileResponse.SelectProfileObject();
                CustomerUtils.response = new AddEditNewCustomerResponse();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    finishAffinity();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables the Save button on the card form.
     */
    public void changeSubmitButtonState(boolean state) {
        try {
            tv_save_payment_method.setEnabled(state);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing offline. Otherwise it loads the customer's payment methods on a background
     * thread and swaps them into newBookingPaymentMethods on the UI thread.
     */
    public void getPaymentMethod(boolean isUpdate) {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences app_prefs = getSharedPreferences("CUSTOMER_SETTING",
                                MODE_PRIVATE);
                        int customer_id = app_prefs.getInt("customer_id", 0);
                        String access_token = app_prefs.getString("access_code", "");

                        // The stored token and id are used when present. An empty token or a
                        // customer id of 0 falls back to the values in CustomerUtils.newBooking,
                        // which a guest gets after the contacts step.
                        CustomerPaymentMethodsResponse customerPaymentMethodsResponse = RequestWrapper.getCustomerPaymentMethods(access_token == null || access_token.equalsIgnoreCase("") ? CustomerUtils.newBooking.getAccessToken()
                                : access_token, customer_id == 0 ? CustomerUtils.newBooking.getCustomer_id() : customer_id, 0);
                        // An unauthorized or null response leaves the list as it was.
                        if (customerPaymentMethodsResponse != null && customerPaymentMethodsResponse.isAuthorized()) {
                            if (customerPaymentMethodsResponse.getCustomer_payment_methods() != null) {
                                ArrayList<Serializable> loadedMethods = new ArrayList<>();
                                for (int i = 0; i < customerPaymentMethodsResponse.getCustomer_payment_methods().size(); i++) {
                                    // Deleted methods are skipped. The one whose id equals the
                                    // default id is flagged as default before being collected.
                                    if (!customerPaymentMethodsResponse.getCustomer_payment_methods().get(i).getIsDeleted()) {
                                        if (customerPaymentMethodsResponse.getCustomer_payment_methods().get(i).getId() ==
                                                customerPaymentMethodsResponse.getDefault_payment_method_id()) {
                                            customerPaymentMethodsResponse.getCustomer_payment_methods().get(i).setIs_default(true);
                                        }
                                        loadedMethods.add(customerPaymentMethodsResponse.getCustomer_payment_methods().get(i));
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The list is cleared and refilled only on the UI
                                            // thread, so the pages never read it half-built.
                                            newBookingPaymentMethods.clear();
                                            newBookingPaymentMethods.addAll(loadedMethods);
                                            // Having at least one method is enough to show the
                                            // next arrow, subject to showNextArrow's position
                                            // rule.
                                            if (newBookingPaymentMethods.size() > 0) {
                                                showNextArrow();
                                            }
                                            // Only a reload asked for by result code 3 refreshes
                                            // the payment page; the first load does not.
                                            if (isUpdate) {
                                                ((CustomerPaymentMethodsFragment) adapter.getFragment(
                                                        getFragmentPosition(CustomerPaymentMethodsFragment.class.getSimpleName()))).updatePaymentMethodList();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    @Override
    protected void onDestroy() {
        // The static buttons are cleared only if they still belong to this instance, so a newer
        // wizard's buttons are kept.
        if (fb_next == findViewById(R.id.fb_next)) {
            fb_next = null;
        }
        if (fb_prev == findViewById(R.id.fb_prev)) {
            fb_prev = null;
        }
        super.onDestroy();
        // Reset after super, so the next wizard starts with the default confirm route.
        isAddEdit = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Arrow state is redrawn on return from any child screen.
        showHideArrows();
        // On the availability page, that page is registered again as both arrow listeners, and the
        // next arrow is restored from the flag saved by isNextButtonVisible.
        if (checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment()) {
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener((CustomerAvailabilityFragment) adapter.getFragment(position));
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener((CustomerAvailabilityFragment) adapter.getFragment(position));
            if (isNextAppearInCsutomerAvailabilityFragment) {
                fb_next.setVisibility(View.VISIBLE);
            } else {
                fb_next.setVisibility(View.GONE);
            }

        }
    }

    public boolean checkIfCurrentFragmentInstanceOfCustomerPaymentMethodsFragment() {
        return adapter.getFragment(position) instanceof CustomerPaymentMethodsFragment;
    }

    public boolean checkIfCurrentFragmentInstanceOfCustomerAvailabilityFragment() {
        return adapter.getFragment(position) instanceof CustomerAvailabilityFragment;
    }

    public boolean checkIfCurrentFragmentInstanceOfConfirmServicesFragment() {
        return adapter.getFragment(position) instanceof ConfirmServicesFragment;
    }

    public void isNextButtonVisible() {
        // Saves whether next is showing so onResume can restore it.
        isNextAppearInCsutomerAvailabilityFragment = fb_next.getVisibility() == View.VISIBLE ? true : false;
    }

    public void showNextButton() {
        fb_next.setVisibility(View.VISIBLE);
    }

    /**
     * Lets a step move the pager forward one page from any thread, by posting to sLastActivity's
     * UI thread. A false argument does nothing.
     */
    public void onNextClick(boolean isNext) {
        try {
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (position < fragments.size() && isNext) {
                                view_pager.setCurrentItem(position + 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Moves back one page on the UI thread when isPrev is true; page 0 stays put.
     */
    public void onPrevClick(boolean isPrev) {
        try {
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (position != 0 && isPrev) {
                                view_pager.setCurrentItem(position - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be called without an instance. On the UI thread it deletes the images and
     * resets the booking, then clicks the next button of the last created wizard, which runs its
     * next handler with the current page's listener. A cleared button skips the click.
     */
    public static void onCompleteBooking() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomerUtils.deleteImages();
                    CustomerUtils.resetCompleteBooking();
                    if (fb_next != null) {
                        fb_next.performClick();
                    }
                }
            });
        }
    }
}
