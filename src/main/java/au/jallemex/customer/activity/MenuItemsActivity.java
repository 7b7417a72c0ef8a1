/*
 * Hosts the signed-in customer screen: a toolbar, a side drawer and one container, fl_container,
 * whose content is switched between bookings, notifications, promotions, chat, support and payment
 * screens. onCreate reads a starting screen code from the intent and passes it through
 * openFragment to one of the open methods. Each open method saves the old code in
 * prefFragmentIndex, stores its own in fragmentIndex, sets the title and toolbar widgets, and
 * hands the screen to replaceFragment, which keeps each screen class on the back stack at most
 * once. onResume starts a background fetch of the customer's details while the shared newBooking
 * flag asks for it; a successful fetch fills customer, clears that flag and refreshes the drawer
 * on the UI thread. Drawer callbacks lead to the same open methods or to booking, logout, invite
 * and profile actions, and onBackPressed uses fragmentIndex and the back stack size to choose
 * between popping and an exit prompt.
 */
package au.jallemex.customer.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerDetailsResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.dialog.CustomerSelectProfileDialog;
import au.jallemex.customer.dialog.UnfinishedQuoteDialog;
import au.jallemex.customer.fragment.menu.ChatFragment;
import au.jallemex.customer.fragment.menu.MyBookingFragment;
import au.jallemex.customer.fragment.menu.NotificationFragment;
import au.jallemex.customer.fragment.menu.PaymentFragment;
import au.jallemex.customer.fragment.menu.PromotionFragment;
import au.jallemex.customer.fragment.menu.SupportAndFeedbackFragment;
import au.jallemex.customer.fragment.mybooking.MyBookingDrawerFragment;
import au.jallemex.customer.interfaces.IOnBackPressedWithBooleanListener;
import au.jallemex.customer.interfaces.MenuDrawerListener;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;

public class MenuItemsActivity extends CustomerBaseActivity implements MenuDrawerListener {

    /**
     * These codes arrive as the "fragmentType" extra, and each open method assigns its own code
     * to fragmentIndex. onBackPressed compares fragmentIndex against MY_BOOKING_FRAGMENT.
     */
    private final int MY_BOOKING_FRAGMENT = 1;
    private final int PAYMENT_FRAGMENT = 2;
    private final int SUPPORT_AND_FEEDBACK_FRAGMENT = 3;
    private final int CHAT_FRAGMENT = 4;
    private final int NOTIFICATION_FRAGMENT = 5;
    private final int PROMOTION_FRAGMENT = 6;

    /**
     * Starting screen code, replaced by the "fragmentType" intent extra in onCreate. A value
     * outside 1 to 6 matches no case in openFragment, so no screen is opened.
     */
    public int fragmentType = MY_BOOKING_FRAGMENT;
    /**
     * Code of the screen now shown. It stays 0 until the first open method runs, and onBackPressed
     * reads it to pick its branch.
     */
    int fragmentIndex;
    /**
     * Receives the value fragmentIndex held just before each open method replaced it.
     */
    int prefFragmentIndex;
    /**
     * Set before every invalidateOptionsMenu call; the chat screen is the only one that sets it to
     * true.
     */
    public boolean hideMenuFlag;
    Toolbar toolbar;
    LinearLayout llToolBar;
    RelativeLayout rl_search;
    LinearLayout rl_add_chat;
    TextView tv_menu;
    TextView tvTitle;
    DrawerLayout drawer_layout;
    View drawer_fragment;
    /**
     * Assigned only inside replaceFragment; onBackPressed reads its back stack count, so it
     * depends on replaceFragment having run first.
     */
    FragmentManager manager;

    FloatingSearchView floatingSearchView;
    /**
     * Taken from the intent; when true, onCreate shows the account-created dialog after the first
     * screen is opened.
     */
    public boolean isLoggingUsingCreateAccount = false;

    /**
     * Kept for the activity's lifetime and reused on every switch to bookings, so the same
     * instance is the one replaceFragment finds by its class-name tag.
     */
    public MyBookingFragment myBookingFragment;
    public PaymentFragment paymentFragment;
    public ChatFragment chatFragment;
    public NotificationFragment notificationFragment;
    public PromotionFragment promotionFragment;
    /**
     * Null until updateCustomerObject gets an authorised response. It is written on the worker
     * thread and read on the UI thread by the drawer, invite, booking and profile-result code.
     */
    public Customer customer;
    boolean isSuccess;
    MyBookingDrawerFragment myBookingDrawerFragment;
    ViewGroup progressBar;
    /**
     * Registered through setOnBackPressedFragment. onBackPressed asks it first while bookings are
     * shown, and a true answer means the back press was handled there.
     */
    IOnBackPressedWithBooleanListener onBackPressedFragment;
    /**
     * Keeps MakeBooking from starting a second customer fetch. The worker sets it to true before
     * the request and back to false once the request returns, with a response or with null.
     */
    public boolean isGetCustomerRequestSent = false;
    public ArrayList<AllowedBookingStatus> allowedBookingStatus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_menu_items);

        llToolBar = findViewById(R.id.ll_toolbar);
        toolbar = findViewById(R.id.my_toolbar);
        rl_search = findViewById(R.id.rl_search);
        rl_add_chat = findViewById(R.id.rl_add_chat);
        tv_menu = findViewById(R.id.tv_menu);
        tvTitle = findViewById(R.id.tv_title);
        drawer_layout = findViewById(R.id.drawer_layout);
        drawer_fragment = findViewById(R.id.drawer_fragment);
        floatingSearchView = findViewById(R.id.floating_search_view);
        progressBar = findViewById(R.id.progressbar);

        // Both extras fall back to defaults, bookings and false, when they are absent.
        if (getIntent() != null) {
            try {
                fragmentType = getIntent().getIntExtra("fragmentType", MY_BOOKING_FRAGMENT);
                isLoggingUsingCreateAccount = getIntent().getBooleanExtra("isLoggingUsingCreateAccount", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The stored access code is copied into the static CustomerUtils.accessToken; an absent
        // value gives an empty string.
        SharedPreferences customer_settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        CustomerUtils.accessToken = customer_settings.getString("access_code", "");
        String timezone = customer_settings.getString("time_zone", "");
        // A time zone is applied only when one was saved; the empty default leaves the
        // application's zone as it is.
        if(!timezone.equalsIgnoreCase("")) {
            MainApplication.setDefaultTimeZoneFromUser(timezone);
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        CustomerUtils.setHardwareAcceleratedON(getWindow());

        // Starts each visit to this screen with a fresh selected-profile object, so a profile
        // picked earlier does not carry over.
        CustomerUtils.selectedProfile = new CustomerSelectProfileResponse.SelectProfileObject();
        // The signed-in home needs the customer's details: onResume fetches them.
        CustomerUtils.newBooking.setArriveContactFragment(true);
        // The built-in title is hidden because tvTitle shows the name of each screen instead.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        llToolBar.setVisibility(View.VISIBLE);
        // customer is still null at this point, so the drawer gets an empty name until the fetch
        // or a profile result fills it.
        setDrawerCustomerName();


        tv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleMenu();
            }
        });

        // After the activity is recreated, the FragmentManager has already rebuilt the bookings
        // fragment under its class-name tag. Reusing that instance keeps this field pointing at
        // the fragment on screen, not at a new one that replaceFragment would never add because
        // the tag is already taken.
        Fragment restoredBooking = getSupportFragmentManager().findFragmentByTag(MyBookingFragment.class.getName());
        myBookingFragment = restoredBooking instanceof MyBookingFragment ? (MyBookingFragment) restoredBooking : new MyBookingFragment();
        // Promotion and chat instances are made once here; notification and payment instances are
        // made again on every open.
        promotionFragment = new PromotionFragment();
        chatFragment = new ChatFragment();
        // Runs after the fragment fields are set, because the open methods hand those fields to
        // replaceFragment.
        openFragment();

        if (isLoggingUsingCreateAccount) {
            showSuccessMessage();
        }



    }

    /**
     * Shows the customer's name, or an empty string while customer is null, and asks the drawer to
     * reload its image. It does nothing when the drawer container holds no
     * MyBookingDrawerFragment. It is called from onCreate, after a successful fetch and after a
     * profile result.
     */
    public void setDrawerCustomerName() {
        try {
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
            if (fr != null && fr instanceof MyBookingDrawerFragment) {
                myBookingDrawerFragment = (MyBookingDrawerFragment) fr;
                if (customer != null) {
                    myBookingDrawerFragment.setUserName(customer.getName());
                    myBookingDrawerFragment.setUserImage();
                } else {
                    myBookingDrawerFragment.setUserName("");
                    myBookingDrawerFragment.setUserImage();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Picks the open method for fragmentType. A code with no matching case opens nothing and
     * leaves fragmentIndex at 0.
     */
    public void openFragment() {
        try {

            switch (fragmentType) {
                case MY_BOOKING_FRAGMENT:
                    openMyBookingFragment();
                    break;
                case NOTIFICATION_FRAGMENT:
                    openNotificationFragment();
                    break;
                case PROMOTION_FRAGMENT:
                    openPromotionFragment();
                    break;
                case CHAT_FRAGMENT:
                    openChatFragment();
                    break;
                case SUPPORT_AND_FEEDBACK_FRAGMENT:
                    openSupportAndFeedbackFragment();
                    break;
                case PAYMENT_FRAGMENT:
                    openPaymentFragment();
                    break;
            }
        }  catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openMyBookingFragment() {
        try {
            // This pair of assignments opens every open method, so prefFragmentIndex always holds
            // the screen that was shown before the switch.
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = MY_BOOKING_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.my_bookings));
            // The search bar is shown only on the bookings screen; every other open method hides
            // it.
            rl_search.setVisibility(View.VISIBLE);
            rl_add_chat.setVisibility(View.GONE);


            hideMenuFlag = false;
            // invalidateOptionsMenu rebuilds the toolbar menu, so hideMenuFlag is set first to be
            // seen by that rebuild.
            invalidateOptionsMenu();
            if (myBookingFragment != null) {
                replaceFragment(myBookingFragment);
            }

            // Each open method closes the drawer when it is open, because it may have been called
            // from a drawer item.
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openNotificationFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = NOTIFICATION_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.notifications));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();

            // A new instance is built on each open. If a NotificationFragment is already on the
            // back stack, replaceFragment returns to that entry and drops this new instance.
            notificationFragment = NotificationFragment.newInstance(this);
            if (notificationFragment != null) {
                replaceFragment(notificationFragment);
            }

            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    public void openPromotionFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = PROMOTION_FRAGMENT;

            tvTitle.setText(getResources().getString(R.string.promotions));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();

            if (promotionFragment != null) {
                replaceFragment(promotionFragment);
            }

            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openPaymentFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = PAYMENT_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.payment));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();
            // As with notifications, the new instance is used only when no PaymentFragment is on
            // the back stack yet.
            paymentFragment = PaymentFragment.newInstance(this);
            replaceFragment(paymentFragment);

            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openSupportAndFeedbackFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = SUPPORT_AND_FEEDBACK_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.my_booking_drawer_support_feedback));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();
            SharedPreferences customer_settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            // Defaults to -1 when no customer id has been saved.
            int customer_id = customer_settings.getInt("customer_id", -1);
            replaceFragment(SupportAndFeedbackFragment.newInstance(this, customer_id));
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    public void openChatFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = CHAT_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.my_booking_drawer_chat));
            rl_search.setVisibility(View.GONE);
            // The add-chat control is visible only on this screen, and it is the only one that
            // sets hideMenuFlag to true.
            rl_add_chat.setVisibility(View.VISIBLE);
            hideMenuFlag = true;
            invalidateOptionsMenu();

            SharedPreferences customer_settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            // A missing count reads as 0, so hasBooking is false. For example, a stored 2 makes it
            // true.
            int bookingCount = customer_settings.getInt("booking_count", 0);
            boolean hasBooking = bookingCount > 0;


            Bundle bundle = new Bundle();
            bundle.putBoolean("hasBooking", hasBooking);
            // The reused chat instance gets a new argument bundle on each open, so hasBooking
            // reflects the count read just now.
            chatFragment.setArguments(bundle);

            replaceFragment(chatFragment);

            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        }  catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Uses the fragment's class name as both its tag and its back stack name. For example, with
     * the stack [MyBooking, Notification, Promotion], opening bookings pops Promotion and
     * Notification and adds nothing. With [MyBooking, Payment], opening payment pops nothing
     * (false), but the tag is found, so again nothing is added. Only a class with no entry gets a
     * new transaction, which replaces the container and pushes a named entry.
     */
    public void replaceFragment(Fragment fragment) {
        try {
            String backStateName = fragment.getClass().getName();
            manager = getSupportFragmentManager();
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.fl_container, fragment, backStateName);
                ft.addToBackStack(backStateName);
                // Allows the commit even after the activity's state has been saved, for example
                // when a screen is opened late in the lifecycle, instead of throwing.
                ft.commitAllowingStateLoss();
            }
        }  catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the last one; the fetch thread uses it to write preferences and
        // to post back to the UI thread.
        MainApplication.sLastActivity = this;
        // onCreate sets this flag, so the first resume fetches the details. A successful
        // authorised response clears it, so later resumes skip the request.
        if (CustomerUtils.newBooking != null && CustomerUtils.newBooking.isArriveContactFragment()) {
            updateCustomerObject();
        }
        int company_id = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCompanyId(MainApplication.getContext());
        String company_name = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCompanyName(MainApplication.getContext());
        // The company values are copied into Constants only when a positive id and a non-empty
        // name are both stored.
        if(company_id>0 && !company_name.equalsIgnoreCase("")) {
            Constants.COMPANY_NAME = company_name;
            Constants.COMPANY_ID = company_id + "";
        }
    }


    private void updateCustomerObject() {
        // When offline it only shows the no-connection message, and the flag stays set so a later
        // resume or booking attempt tries again.
        if (MainApplication.isConnected) {
            // The details request runs on a new plain thread, so the UI thread is not blocked
            // while it waits.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isGetCustomerRequestSent = true;
                        SharedPreferences customer_settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                        // Missing values fall back to -1 for the id and an empty token, and the
                        // request is still sent with them.
                        int customer_id = customer_settings.getInt("customer_id", -1);
                        String accessToken = customer_settings.getString("access_code", "");
                        CustomerDetailsResponse customerResponse = RequestWrapper.getCustomerDetails(accessToken, String.valueOf(customer_id), "customer");
                        if (customerResponse != null) {
                            isGetCustomerRequestSent = false;
                            // Only an authorised response updates customer and clears the fetch
                            // flag. An unauthorised one leaves the flag set, so the next resume
                            // requests again.
                            if (customerResponse.getAuthrezed()) {
                                MenuItemsActivity.this.customer = customerResponse.getCustomerObject();
                                CustomerUtils.newBooking.setArriveContactFragment(false);
                                // Avatar, e-mail and first-time-offer values are saved to
                                // preferences through the last activity as the context.
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerAvatar(MainApplication.sLastActivity, MenuItemsActivity.this.customer.getCustomer_avatar());
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerEmail(MainApplication.sLastActivity, MenuItemsActivity.this.customer.getEmail1());
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerFirstTimeOffer(MainApplication.sLastActivity, MenuItemsActivity.this.customer.isFirst_time_offer());
                                // The drawer views can only be changed on the UI thread, so the
                                // name refresh is posted there.
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setDrawerCustomerName();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                            }
                        } else {
                            isGetCustomerRequestSent = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.printStackTrace();

                    }
                }
            });
            t.start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    public void ToggleMenu() {
        try {
            // Opens the drawer when it is closed and closes it when it is open; the toolbar menu
            // label calls this.
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            } else {
                drawer_layout.openDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer takes the back press first and is only closed; no screen is popped.
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
            else if (fragmentIndex == MY_BOOKING_FRAGMENT) {
                // On the bookings screen the registered fragment is asked first, and the activity
                // acts only when it answers false.
                if (!onBackPressedFragment.onBackPressedWithBoolean()) {
                    // A count of 1 means only the current screen is left. Popping it would empty
                    // the container, so an exit prompt is shown instead, and the click listener on
                    // it dismisses the dialog and finishes the activity.
                    if (manager.getBackStackEntryCount() == 1) {
                        View.OnClickListener customerBackClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MsgWrapper.dismissDialog();
                                finish();
                            }
                        };
                        MsgWrapper.showAlertDialog("", getString(R.string.logout_msg), getString(R.string.exit), getString(R.string.cancel), this).setOnClickListener(customerBackClick);
                    } else {
                        super.onBackPressed();
                    }
                }
            } else {
                if (manager.getBackStackEntryCount() == 1) {
                    View.OnClickListener customerBackClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MsgWrapper.dismissDialog();
                            finish();
                        }
                    };
                    MsgWrapper.showAlertDialog("", getString(R.string.logout_msg), getString(R.string.exit), getString(R.string.cancel), this).setOnClickListener(customerBackClick);
                } else {
                    // Pops the current screen. If bookings is now visible, openMyBookingFragment
                    // resets the title, search bar and fragmentIndex. Its replaceFragment call
                    // finds bookings on top and adds nothing; for example, [MyBooking, Payment]
                    // becomes [MyBooking] with the bookings title.
                    super.onBackPressed();
                    if (manager.findFragmentById(R.id.fl_container) instanceof MyBookingFragment) {
                        openMyBookingFragment();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onMakeBookingClick() {
        try {
            // An unfinished-quote prompt comes first only when the user is signed in as an account
            // and saved temporary services exist. Otherwise MakeBooking runs at once.
            boolean isCustomerLoginAsAccount = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext());
            ArrayList<NewBookingServices> list = CustomerSharedPreferenceConstant.getTempService(MenuItemsActivity.this);

            if (isCustomerLoginAsAccount && list != null && !list.isEmpty()) {
                try {
                    // Only the onSuccess(int) callback goes on to MakeBooking; the other two
                    // callbacks do nothing, so closing the dialog that way starts no booking.
                    UnfinishedQuoteDialog unfinishedQuoteDialog = UnfinishedQuoteDialog.newInstance(0, new GeneralCallback() {
                        @Override
                        public void onSuccess(int type) {
                            MakeBooking();
                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                    unfinishedQuoteDialog.show(getSupportFragmentManager(), "UnfinishedQuoteDialog");
                } catch (Exception e) {
                    // If the dialog cannot be built or shown, booking goes ahead without it. The
                    // outer catch does the same for a failed preference read.
                    MakeBooking();
                    e.printStackTrace();
                }
            } else {
                MakeBooking();
            }
        } catch (Exception e) {
            MakeBooking();
            e.printStackTrace();
        }
    }


    @Override
    public void onLogOutClick() {
        try {
            // Passes true here; the variant below passes false and then closes every activity in
            // this task with finishAffinity.
            CustomerUtils.checkLogout(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLogOutClickWithoutRestart() {
        try {
            CustomerUtils.checkLogout(false);
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onInviteFriendsClick() {
        try {
            Intent intent = new Intent(this, InviteFriendsActivity.class);
            // The invite screen gets an empty name while the customer details have not been
            // fetched yet.
            if (customer != null) {
                intent.putExtra("customer_name", customer.getName());
            } else {
                intent.putExtra("customer_name", "");
            }
            startActivity(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onMyBookingClick() {
        openMyBookingFragment();
    }

    @Override
    public void onNotificationClick() {
        openNotificationFragment();
    }

    @Override
    public void onPaymentClick() {
        openPaymentFragment();
    }

    /**
     * Reaches into the bookings fragment's inflated view. It has no effect before that view
     * exists, and a null argument fails on unboxing and is only logged.
     */
    public void setMakeBookingLayoutVisibility(Boolean enable) {
        try {
            if (myBookingFragment != null && myBookingFragment.viewLayout != null) {
                if (enable) {
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setVisibility(View.VISIBLE);
                } else {
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void setMakeBookingLayoutBackgroundColor(Boolean enable) {
        try {
            if (myBookingFragment != null && myBookingFragment.viewLayout != null) {
                if (enable) {
                    // A true argument paints the make-booking bar white; false makes it
                    // transparent.
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setBackgroundColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white));
                } else {
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onProfileClick() {
        try {
            Intent intent = new Intent(this, CustomerProfileActivity.class);
            // Opens the profile screen with request code 2000, so its result returns to
            // onActivityResult below.
            startActivityForResult(intent, REQUEST_CUSTOMER_PROFILE_ACTIVITY);
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Request code that onActivityResult matches to recognise results from the profile screen.
     */
    public int REQUEST_CUSTOMER_PROFILE_ACTIVITY = 2000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only profile results are handled, and only with result codes 44 and 33; any other
            // code falls through to super untouched.
            if (requestCode == REQUEST_CUSTOMER_PROFILE_ACTIVITY) {
                switch (resultCode) {
                    // address changed in the profile screen
                    case 44:
                        // Extras that are missing read as null for strings, 0 for city_id and 0.0
                        // for the coordinates. Those values are then copied onto customer as they
                        // are.
                        String unit_lot_no = data.getStringExtra("unit_lot_no");
                        String address = data.getStringExtra("street_name");
                        String street_number = data.getStringExtra("street_no");
                        String postcode = data.getStringExtra("postcode");
                        String suburb = data.getStringExtra("suburb");
                        String country = data.getStringExtra("country_name");
                        String state = data.getStringExtra("state");
                        String city = data.getStringExtra("city_name");
                        int city_id = data.getIntExtra("city_id", 0);
                        double lat = data.getDoubleExtra("lat", 0.0);
                        double lng = data.getDoubleExtra("lon", 0.0);
                        // These setters need customer to be non-null, so they assume the details
                        // fetch has already filled it.
                        customer.setUnit_lot_number(unit_lot_no);
                        customer.setStreet_address(address);
                        customer.setStreet_number(street_number);
                        customer.setPostcode(postcode);
                        customer.setSuburb(suburb);
                        customer.setCountry(country);
                        customer.setState(state);
                        customer.setCity(city);
                        customer.setCity_id(city_id);
                        customer.setLat(lat);
                        customer.setLon(lng);
                        break;
                    // name, phone numbers or e-mails changed in the profile screen
                    case 33:
                        if (data != null) {
                            String first_name1 = data.getStringExtra("first_name");
                            String last_name1 = data.getStringExtra("last_name");
                            customer.setFirst_name1(first_name1);
                            customer.setLast_name1(last_name1);
                            // The full name is built from the two parts with a single space. For
                            // example, "Ann" and "Lee" give "Ann Lee"; a missing part becomes the
                            // text "null" through string concatenation.
                            customer.setName(first_name1 + " " + last_name1);
                            customer.setPhone1(data.getStringExtra("phone1"));
                            customer.setPhone2(data.getStringExtra("phone2"));
                            customer.setPhone3(data.getStringExtra("phone3"));
                            customer.setMobile1(data.getStringExtra("mobile1"));
                            customer.setMobile2(data.getStringExtra("mobile2"));
                            customer.setMobile3(data.getStringExtra("mobile3"));
                            customer.setEmail1(data.getStringExtra("email1"));
                            customer.setEmail2(data.getStringExtra("email2"));
                            customer.setEmail3(data.getStringExtra("email3"));
                            // Refreshes the drawer so the new name shows at once.
                            setDrawerCustomerName();
                        }
                        break;
                }
            }

            // The base class still receives every result once the profile cases have been handled.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onSupportAndFeedbackClick() {
        openSupportAndFeedbackFragment();
    }

    @Override
    public void onChatClick() {
        openChatFragment();
    }

    @Override
    public void onPromotionClick() {
        openPromotionFragment();
    }


    public void MakeBooking() {
        try {
            if (MainApplication.isConnected) {
                // While the customer details are still unknown, no booking dialog opens. A fetch
                // starts unless one is already running, and a please-wait message asks the user to
                // try again once it finishes.
                if (CustomerUtils.newBooking != null && CustomerUtils.newBooking.isArriveContactFragment()) {
                    if (!isGetCustomerRequestSent) {
                        updateCustomerObject();
                    }
                    MsgWrapper.showSnackBar(toolbar, MainApplication.sLastActivity.getString(R.string.please_wait));
                } else {
                    // Resets the selected profile before the profile dialog opens, so the dialog
                    // starts with no previous choice; it gets the current customer.
                    CustomerUtils.selectedProfile = new CustomerSelectProfileResponse.SelectProfileObject();
                    try {
                        CustomerSelectProfileDialog fragment = CustomerSelectProfileDialog.newInstance(this, customer, false);
                        fragment.show(getSupportFragmentManager(), "CustomerSelectProfileDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                        drawer_layout.closeDrawer(drawer_fragment);
                    }
                }
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    public void showSuccessMessage() {
        try {
            final Dialog accountCreatedDialog = new Dialog(this);
            if (accountCreatedDialog.getWindow() != null) {
                // The title feature has to be requested before setContentView adds content to the
                // window, which is why this call comes first.
                accountCreatedDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            accountCreatedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            accountCreatedDialog.setContentView(R.layout.customer_dialog_account_created);
            // The transparent background lets the layout's own shape show, and top gravity places
            // the dialog near the top of the screen.
            accountCreatedDialog.getWindow().setGravity(Gravity.TOP);

            TextView Title = accountCreatedDialog.findViewById(R.id.Title);
            TextView subTitle = accountCreatedDialog.findViewById(R.id.subTitle);
            TextView tv_yes = accountCreatedDialog.findViewById(R.id.tv_yes);
            tv_yes.setText(getResources().getString(R.string.ok_got_it));
            subTitle.setText(getResources().getString(R.string.all_booking_appear_here));

            Title.setVisibility(View.VISIBLE);
            Title.setText(getResources().getString(R.string.your_account_was_created_successfully_));
            tv_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountCreatedDialog.dismiss();
                }
            });
            // The OK button dismisses the dialog; it is shown only when it is not showing already.
            if (!accountCreatedDialog.isShowing()) {
                accountCreatedDialog.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The listener set here is the one onBackPressed asks first while the bookings screen is
     * shown.
     */
    public void setOnBackPressedFragment(IOnBackPressedWithBooleanListener onBackPressedFragment) {
        this.onBackPressedFragment = onBackPressedFragment;
    }

    public IOnBackPressedWithBooleanListener getOnBackPressedFragment() {
        return onBackPressedFragment;
    }


}
