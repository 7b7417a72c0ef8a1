/*
 * Shows a customer's bookings in three swipeable tabs and runs a search over them through a
 * floating search view that lives in the host activity. Once the view exists, setViewWithData
 * binds views, adjusts the host toolbar, wires search and the make-booking button, and builds the
 * tab adapter. As the user types, suggestions come from the per-tab booking lists that
 * setBookingList supplies. Submitting a query saves it to a history of up to five entries and
 * filters the current tab with it. Most tab actions cast the current page according to
 * selectedPosition, which onPageSelected keeps in step with the pager.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.adapter.ChipsGridViewAdapter;
import au.jallemex.customer.adapter.TabPagerFragmentMyBookingAdapter;
import au.jallemex.customer.dialog.UnfinishedQuoteDialog;
import au.jallemex.customer.entities.StringSuggestion;
import au.jallemex.customer.fragment.mybooking.InProgressFragment;
import au.jallemex.customer.fragment.mybooking.PastFragment;
import au.jallemex.customer.fragment.mybooking.UpcomingFragment;
import au.jallemex.customer.interfaces.IOnBackPressedWithBooleanListener;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also answers back presses for the host by handing them to a listener set through
 * setOnBackPressedFragment.
 */
public class MyBookingFragment extends Fragment implements IOnBackPressedWithBooleanListener {

    RelativeLayout makeBookingLayout;
    public FloatingSearchView floatingSearchView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public View viewLayout;
    /**
     * The order of these titles fixes the position numbers used everywhere below: 0 is cast to
     * UpcomingFragment, 1 to InProgressFragment and 2 to PastFragment.
     */
    private CharSequence tabsTitle[] = {"NEW", "IN PROGRESS", "PAST"};
    /**
     * Adapter for the horizontal chip row, built over the chipsFilter list object that exists when
     * setUpSearch runs.
     */
    ChipsGridViewAdapter searchRecyclerViewAdapter;
    /**
     * Saved search history, oldest first. saveSuggestion caps it at five entries, and search()
     * reverses a copy only for display.
     */
    private List<StringSuggestion> newSuggestion = new ArrayList<>();
    private List<StringSuggestion> newSuggestionUpcoming = new ArrayList<>();
    private List<StringSuggestion> newSuggestionInProgress = new ArrayList<>();
    private List<StringSuggestion> newSuggestionPast = new ArrayList<>();
    /**
     * Active filter terms passed to the current tab's filter. An empty list means no filter, and
     * searchAction leaves exactly one term in it.
     */
    private List<String> chipsFilter = new ArrayList<>();
    RecyclerView rvChipSearch;

    /**
     * Delegate for back presses. While it is null, onBackPressedWithBoolean reports the press as
     * not handled.
     */
    IOnBackPressedWithBooleanListener onBackPressedFragment;


    Booking booking;
    /**
     * Index of the current tab. It starts at 0 and only onPageSelected updates it; the switch
     * statements use it to pick the fragment class to cast to.
     */
    private int selectedPosition;
    public TabPagerFragmentMyBookingAdapter tabPagerFragmentMyBookingAdapter;
    TextView tvMakeBooking;
    ViewPager.OnPageChangeListener pageChangeListener;
    private AppBarLayout appBarLayout;

    MenuItemsActivity menuItemsActivity = null;
    ViewGroup progressBar;
    ArrayList<Serializable> mDataset = new ArrayList<>();
    /**
     * Booking lists that typed suggestions are built from. Each stays empty until setBookingList
     * supplies it for its tab index.
     */
    private List<Booking> bookingListUpcoming = new ArrayList<>();
    private List<Booking> bookingListInprogress = new ArrayList<>();
    private List<Booking> bookingListPast = new ArrayList<>();

    public MyBookingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewLayout = inflater.inflate(R.layout.customer_fragment_my_booking, container, false);
        return viewLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as the activity's back-press handler so onBackPressedWithBoolean
        // is consulted. This is only done when the host is a MenuItemsActivity.
        if (getActivity() != null && getActivity() instanceof MenuItemsActivity) {
            ((MenuItemsActivity) getActivity()).setOnBackPressedFragment(MyBookingFragment.this);
        }

        // setViewWithData reads everything from viewLayout, so it can only run after onCreateView
        // has stored the inflated view.
        setViewWithData();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MenuItemsActivity; any other context throws ClassCastException here.
        menuItemsActivity = ((MenuItemsActivity) context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Binds the views and sets up the host toolbar for this screen, then wires the search, the
     * make-booking button and tab changes. fillAdapterList runs last, after the page listener has
     * been registered.
     */
    private void setViewWithData() {
        viewPager = viewLayout.findViewById(R.id.pager);
        tabLayout = viewLayout.findViewById((R.id.tabs));
        makeBookingLayout = viewLayout.findViewById(R.id.layout_make_booking);
        tvMakeBooking = viewLayout.findViewById(R.id.tv_make_booking);
        rvChipSearch = viewLayout.findViewById(R.id.rv_chips_search);
        // The search view is looked up in the activity's layout, not in viewLayout, and stays null
        // when the fragment has no activity.
        if (getActivity() != null)
            floatingSearchView = getActivity().findViewById(R.id.floating_search_view);
        progressBar = viewLayout.findViewById(R.id.progressbar);
        tvMakeBooking.setVisibility(View.VISIBLE);
        appBarLayout = viewLayout.findViewById(R.id.booking_detailes_app_bar);
        // Shows the host's search icon, sets the title and hides the chat icon. hideMenuFlag is
        // set to false before invalidateOptionsMenu so the options menu is rebuilt with that flag.
        if (menuItemsActivity != null) {
            menuItemsActivity.findViewById(R.id.rl_search).setVisibility(View.VISIBLE);
            ((TextView) menuItemsActivity.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.my_bookings));
            menuItemsActivity.findViewById(R.id.rl_add_chat).setVisibility(View.GONE);
            menuItemsActivity.hideMenuFlag = false;
            menuItemsActivity.invalidateOptionsMenu();
        }
        // Search starts hidden; the rl_search click handler below reveals it.
        floatingSearchView.setVisibility(View.GONE);
        makeBookingLayout.setVisibility(View.VISIBLE);
        setUpSearch();
        CustomerUtils.setHardwareAcceleratedON(getActivity().getWindow());
        // Enters search mode: shows the search view in place of the toolbar, reloads the history
        // suggestions, drops any filter on the current tab, and empties the chip list and the
        // query text.
        getActivity().findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    floatingSearchView.setVisibility(View.VISIBLE);
                    // The toolbar is hidden through MainApplication.sLastActivity rather than
                    // getActivity(), so it acts on whichever activity that field holds.
                    MainApplication.sLastActivity.findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
                    floatingSearchView.clearSuggestions();
                    search();

                    if (tabPagerFragmentMyBookingAdapter != null) {
                        // The class to cast to is chosen by selectedPosition, but the fragment is
                        // fetched at viewPager.getCurrentItem(). Both must point at the same page;
                        // otherwise the cast throws and the catch below records it.
                        switch (selectedPosition) {

                            case 0:
                                UpcomingFragment upcomingFragment = ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
                                upcomingFragment.filter(new ArrayList<String>());
                                break;
                            case 1:
                                InProgressFragment inProgressFragment = ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
                                inProgressFragment.filter(new ArrayList<String>());
                                break;
                            case 2:

                                PastFragment pastFragment = ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
                                pastFragment.filter(new ArrayList<String>());

                                break;
                        }
                    }
                    // Cleared after the tab's filter is reset, and the adapter is then told to
                    // redraw so the chip row shows empty.
                    chipsFilter.clear();
                    searchRecyclerViewAdapter.notifyDataSetChanged();
                    floatingSearchView.setSearchText("");
                    floatingSearchView.clearQuery();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Opens the booking flow. The button is disabled while the handler runs and enabled again
        // at its end.
        tvMakeBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tvMakeBooking.setEnabled(false);
                    if (getActivity() instanceof MenuItemsActivity) {
                        boolean isLogin = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext());
                        ArrayList<NewBookingServices> tempService = CustomerSharedPreferenceConstant.getTempService(getContext());
                        // A logged-in account with unfinished temporary services first sees
                        // UnfinishedQuoteDialog. Only its onSuccess(int) goes on to MakeBooking;
                        // onSuccess() and onFailed() do nothing.
                        if (isLogin && tempService != null && !tempService.isEmpty()) {
                            try {
                                UnfinishedQuoteDialog.newInstance(0, new GeneralCallback() {
                                    @Override
                                    public void onSuccess(int id) {
                                        (((MenuItemsActivity) getActivity())).MakeBooking();
                                    }

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                }).show(getActivity().getSupportFragmentManager(), "UnfinishedQuoteDialog");

                            } catch (Exception e) {
                                (((MenuItemsActivity) getActivity())).MakeBooking();
                                // When showing the dialog throws, the line above calls MakeBooking
                                // directly so the booking flow still opens.
                                e.printStackTrace();
                            }
                        } else {
                            (((MenuItemsActivity) getActivity())).MakeBooking();
                        }
                    }

                    // Runs as soon as show() returns, because showing a DialogFragment does not
                    // wait for it to close.
                    tvMakeBooking.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Recorded first so that later search and chip actions cast to the class of
                    // the page now shown.
                    selectedPosition = position;
                    // The class is checked with instanceof here instead of being assumed from the
                    // position, so a page of an unexpected class only skips the refresh.
                    if ((tabPagerFragmentMyBookingAdapter.getFragment(position)) instanceof UpcomingFragment) {
                        UpcomingFragment upcomingFragment = ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.getFragment(position));
                        upcomingFragment.refresh();
                    } else if ((tabPagerFragmentMyBookingAdapter.getFragment(position)) instanceof InProgressFragment) {
                        InProgressFragment inProgressFragment = ((InProgressFragment) tabPagerFragmentMyBookingAdapter.getFragment(position));
                        inProgressFragment.refresh();
                    } else if ((tabPagerFragmentMyBookingAdapter.getFragment(position)) instanceof PastFragment) {
                        PastFragment pastFragment = ((PastFragment) tabPagerFragmentMyBookingAdapter.getFragment(position));
                        pastFragment.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // The listener is added before fillAdapterList attaches the adapter.
        viewPager.addOnPageChangeListener(pageChangeListener);
        fillAdapterList();
    }

    /**
     * Loads the saved history and binds the chip row to chipsFilter as a horizontal list. It then
     * styles the search view and registers its home, focus and suggestion-binding callbacks. It
     * runs from setViewWithData; search() adds the search and query listeners later.
     */
    public void setUpSearch() {
        try {
            // Read before any search starts, so search() finds the history already loaded unless
            // nothing has been saved.
            newSuggestion = CustomerSharedPreferenceConstant.getSharedPreferenceMyBookingHistorySearch(MainApplication.getContext());
            searchRecyclerViewAdapter = new ChipsGridViewAdapter(chipsFilter, getActivity());
            rvChipSearch.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rvChipSearch.setAdapter(searchRecyclerViewAdapter);

            floatingSearchView.setViewTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_333));
            floatingSearchView.setHintTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_ccc));
            floatingSearchView.setDividerColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_white));

            // The home action leaves search mode. It restores the toolbar, the make-booking bar
            // and the tabs, hides the chip row, and returns the current tab to its unfiltered
            // state with the sort view shown and isSearch false.
            floatingSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
                @Override
                public void onHomeClicked() {
                    try {

                        if (getActivity() != null) {
                            getActivity().findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
                        }
                        floatingSearchView.setVisibility(View.GONE);
                        makeBookingLayout.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        rvChipSearch.setVisibility(View.GONE);
                        // Without an adapter no tab is touched, but the chip list is still cleared
                        // below.
                        if (tabPagerFragmentMyBookingAdapter != null) {
                            switch (selectedPosition) {
                                case 0:
                                    ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                                    ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).showHideSortView(true);
                                    ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).isSearch = false;
                                    break;
                                case 1:
                                    ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                                    ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).showHideSortView(true);
                                    ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).isSearch = false;
                                    break;
                                case 2:
                                    ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                                    ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).showHideSortView(true);
                                    ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).isSearch = false;

                                    break;
                            }
                        }
                        chipsFilter.clear();
                        searchRecyclerViewAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

            // Hides the soft keyboard whenever the search view loses focus; gaining focus needs no
            // action.
            floatingSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {

                @Override
                public void onFocusCleared() {
                    CustomerUtils.hideMyKeyboard(floatingSearchView);
                }

                @Override
                public void onFocus() {
                }
            });
            // Styles each suggestion row. History rows get a clock icon and darker text; match
            // rows get no icon and lighter text; both kinds highlight the query. The divider color
            // is reset on every row to suit the kind of row being bound.
            floatingSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
                @Override
                public void onBindSuggestion(View suggestionView, ImageView imgLeftIcon,
                                             TextView text, SearchSuggestion item, int itemPosition) {
                    try {
                        // Both history entries and typed matches are StringSuggestion objects. Any
                        // other type would throw here and be recorded by the catch.
                        StringSuggestion suggestion = (StringSuggestion) item;
                        // Match rows built in onSearchTextChanged are created with false and take
                        // the else branch.
                        if (suggestion.getIsHistory()) {
                            imgLeftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_access_time_24dp, null));
                            int color = ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_333);
                            // Restores full opacity, because the other branch sets this same image
                            // view to 0.
                            imgLeftIcon.setAlpha(1.0f);
                            text.setTextColor(color);
                            // replaceFirst matches the query as literal text, case-sensitively.
                            // Only the first match is wrapped in a font tag. Any other failure is
                            // recorded by the catch below.
                            text.setText(CustomerUtils.fromHtml(suggestion.getBody()
                                    .replaceFirst(Pattern.quote(floatingSearchView.getQuery()),
                                            Matcher.quoteReplacement("<font color=\"#333\">" + floatingSearchView.getQuery() + "</font>"))));
                            floatingSearchView.setDividerColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_white));

                        } else {
                            int color = ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666);
                            // The icon is hidden both ways, fully transparent and with no
                            // drawable, so no clock shows on a match row.
                            imgLeftIcon.setAlpha(0.0f);
                            imgLeftIcon.setImageDrawable(null);
                            text.setTextColor(color);
                            text.setText(CustomerUtils.fromHtml(suggestion.getBody()
                                    .replaceFirst(Pattern.quote(floatingSearchView.getQuery()),
                                            Matcher.quoteReplacement("<font color=\"#333\">" + floatingSearchView.getQuery() + "</font>"))));
                            floatingSearchView.setDividerColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_f1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the history, newest first, and sets the search and query listeners. It is called when
     * search opens and again whenever the query is emptied, so the listeners are set afresh on
     * each call.
     */
    public void search() {
        try {
            // History is reloaded from preferences, with sLastActivity as the context, only when
            // the in-memory list is empty. Otherwise the list kept by saveSuggestion is used as it
            // is.
            if (newSuggestion.isEmpty()) {
                newSuggestion = CustomerSharedPreferenceConstant.getSharedPreferenceMyBookingHistorySearch(MainApplication.sLastActivity);
            }

            floatingSearchView.setSearchFocused(true);
            // Reverses a copy of the list, so the most recently saved entry is listed first.
            List<StringSuggestion> reversedSuggestion = new ArrayList<>(newSuggestion);
            Collections.reverse(reversedSuggestion);
            floatingSearchView.swapSuggestions(reversedSuggestion);

            // Clicking a suggestion submits its text just as a typed query would, then drops focus
            // so onFocusCleared hides the keyboard.
            floatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
                @Override
                public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                    try {
                        searchAction(searchSuggestion.getBody());
                        floatingSearchView.clearSearchFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onSearchAction(String currentQuery) {
                    try {
                        searchAction(currentQuery);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
            // Rebuilds the suggestions on every text change from the booking list of the current
            // tab.
            floatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
                @Override
                public void onSearchTextChanged(String oldQuery, final String newQuery) {
                    try {
                        // Clearing a non-empty query brings back the history list and removes any
                        // filter and chips. An empty query whose old value was also empty goes to
                        // the else branch instead, where every booking number contains the empty
                        // string and so is listed.
                        if (!oldQuery.equals("") && newQuery.equals("")) {
                            floatingSearchView.clearSuggestions();
                            search();
                            if (tabPagerFragmentMyBookingAdapter != null) {
                                switch (selectedPosition) {

                                    case 0:
                                        ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                                        break;
                                    case 1:
                                        ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                                        break;
                                    case 2:
                                        ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());

                                        break;
                                }
                            }
                            chipsFilter.clear();
                            searchRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            List<SearchSuggestion> simpleSuggestions = new ArrayList<>();
                            // The list is picked by selectedPosition; an index outside 0 to 2
                            // leaves the suggestions empty.
                            switch (selectedPosition) {

                                case 0:
                                    // Matching is a case-insensitive substring test. A booking
                                    // whose number matches is added once. Otherwise it is added
                                    // once per matching service name, so with query "clean" and
                                    // services "Carpet Clean" and "Window Cleaning", booking B12
                                    // appears twice.
                                    for (Booking booking : bookingListUpcoming) {
                                        if (booking.getBooking_num().toLowerCase().contains(newQuery.toLowerCase())) {
                                            simpleSuggestions.add(new StringSuggestion(booking.getBooking_num(), false));
                                        } else {
                                            if (booking.getBookingService() != null) {
                                                for (BookingService bookingService: booking.getBookingService()) {
                                                    if (bookingService.getService_name().toLowerCase().contains(newQuery.toLowerCase()))
                                                        simpleSuggestions.add(new StringSuggestion(booking.getBooking_num(), false));
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                    for (Booking booking : bookingListInprogress) {
                                        if (booking.getBooking_num().toLowerCase().contains(newQuery.toLowerCase())) {
                                            simpleSuggestions.add(new StringSuggestion(booking.getBooking_num(), false));
                                        }  else {
                                            if (booking.getBookingService() != null) {
                                                for (BookingService bookingService: booking.getBookingService()) {
                                                    if (bookingService.getService_name().toLowerCase().contains(newQuery.toLowerCase()))
                                                        simpleSuggestions.add(new StringSuggestion(booking.getBooking_num(), false));
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    for (Booking booking : bookingListPast) {
                                        if (booking.getBooking_num().toLowerCase().contains(newQuery.toLowerCase())) {
                                            simpleSuggestions.add(new StringSuggestion(booking.getBooking_num(), false));
                                        } else {
                                            if (booking.getBookingService() != null) {
                                                for (BookingService bookingService: booking.getBookingService()) {
                                                    if (bookingService.getService_name().toLowerCase().contains(newQuery.toLowerCase())) {
                                                        simpleSuggestions.add(new StringSuggestion(booking.getBooking_num(), false));
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    break;
                            }
                            // Replaces the suggestions shown, with an empty list when nothing
                            // matched.
                            floatingSearchView.swapSuggestions(simpleSuggestions);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A non-empty query becomes the single filter term. Results show in the tabs, with the
     * make-booking bar and chip row hidden; the query is saved to the history; and the current tab
     * is filtered by it with isSearch true. An empty query removes the filter and the chips
     * instead.
     */
    private void searchAction(String currentQuery) {
        try {
            // Only the empty string takes the else branch; a query made of spaces is treated as a
            // search term.
            if (!currentQuery.equalsIgnoreCase("")) {
                makeBookingLayout.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                rvChipSearch.setVisibility(View.GONE);
                MainApplication.sLastActivity.findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
                floatingSearchView.setVisibility(View.VISIBLE);
                // setChips runs before the tab filter so the fragment receives the new one-term
                // list rather than the previous one.
                setChips(currentQuery);
                saveSuggestion(currentQuery);

                // Without an adapter the query is still set as the chip and saved, but no tab is
                // filtered.
                if (tabPagerFragmentMyBookingAdapter != null) {
                    switch (selectedPosition) {

                        case 0:
                            ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(chipsFilter);
                            ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).isSearch = true;
                            break;
                        case 1:
                            ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(chipsFilter);
                            ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).isSearch = true;
                            break;
                        case 2:
                            ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(chipsFilter);
                            ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).isSearch = true;


                            break;
                    }
                }

            } else {

                if (tabPagerFragmentMyBookingAdapter != null) {
                    switch (selectedPosition) {

                        case 0:
                            ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                            break;
                        case 1:
                            ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                            break;
                        case 2:
                            ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());

                            break;
                    }
                }
                chipsFilter.clear();

                searchRecyclerViewAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Replaces chipsFilter with a new list holding only s, so earlier terms are dropped. After
     * searching "A" and then "B", the filter is just ["B"].
     */
    private void setChips(String s) {
        try {
            chipsFilter = new ArrayList<>();
            chipsFilter.add(s);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds a query to the history unless an entry already equals it ignoring case, then persists
     * the whole list. With [a, b, c, d, e], saving "f" removes a and gives [b, c, d, e, f]; saving
     * "C" changes nothing.
     */
    private void saveSuggestion(String currentQuery) {
        try {
            boolean flag = false;
            for (StringSuggestion object : newSuggestion) {
                if (object.getBody().equalsIgnoreCase(currentQuery)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // At exactly five entries the oldest, at index 0, is removed before the new one is
                // appended, so the list stays at five.
                if (newSuggestion.size() == 5) {
                    newSuggestion.remove(0);
                    newSuggestion.add(new StringSuggestion(currentQuery));
                    CustomerSharedPreferenceConstant.setSharedPreferenceMyBookingHistorySearch(MainApplication.sLastActivity, newSuggestion);
                } else {
                    newSuggestion.add(new StringSuggestion(currentQuery));
                    CustomerSharedPreferenceConstant.setSharedPreferenceMyBookingHistorySearch(MainApplication.sLastActivity, newSuggestion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Re-applies chipsFilter to the current tab. When the list is empty, search mode ends as it
     * does for the home action, except that isSearch is left as it is. Otherwise the tab is
     * filtered by the remaining terms.
     */
    public void removeChips() {
        try {
            if (chipsFilter.isEmpty()) {
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
                }
                tabLayout.setVisibility(View.VISIBLE);
                floatingSearchView.setVisibility(View.GONE);
                makeBookingLayout.setVisibility(View.VISIBLE);
                rvChipSearch.setVisibility(View.GONE);
                if (tabPagerFragmentMyBookingAdapter != null) {
                    // In this path the sort view is shown before the filter is cleared.
                    switch (selectedPosition) {
                        case 0:
                            ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).showHideSortView(true);
                            ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                            break;
                        case 1:
                            ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).showHideSortView(true);
                            ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());
                            break;
                        case 2:
                            ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).showHideSortView(true);
                            ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(new ArrayList<String>());

                            break;
                    }
                }
            } else {
                if (tabPagerFragmentMyBookingAdapter != null) {
                    switch (selectedPosition) {

                        case 0:
                            ((UpcomingFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(chipsFilter);
                            break;
                        case 1:
                            ((InProgressFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(chipsFilter);
                            break;
                        case 2:
                            ((PastFragment) tabPagerFragmentMyBookingAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).filter(chipsFilter);

                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setBooking(Booking item) {
        this.booking = item;
    }

    /**
     * Creates a fresh tab adapter on the child fragment manager, so the tab fragments belong to
     * this fragment, and links the tab strip to the pager. setupWithViewPager takes the tab titles
     * from the adapter. Each call replaces tabPagerFragmentMyBookingAdapter, which the search code
     * reads.
     */
    public void fillAdapterList() {
        try {
            mDataset.clear();
            tabPagerFragmentMyBookingAdapter = new TabPagerFragmentMyBookingAdapter(getChildFragmentManager(), tabsTitle);
            viewPager.setAdapter(tabPagerFragmentMyBookingAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setCurrentItem(int pos) {
        // Moving to a different page fires onPageSelected, which updates selectedPosition and
        // refreshes that tab.
        viewPager.setCurrentItem(pos);
    }

    /**
     * Raises the tab strip and the app bar by 6 dp when isShow is true and flattens both
     * otherwise. Below Lollipop nothing changes, since view elevation starts at API 21.
     */
    public void setTabShadow(boolean isShow) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isShow) {
                    tabLayout.setElevation(Utils.dpToPx(6));
                    ViewCompat.setElevation(appBarLayout, Utils.dpToPx(6));
                } else {
                    tabLayout.setElevation(0);
                    ViewCompat.setElevation(appBarLayout, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setOnBackPressedFragment(IOnBackPressedWithBooleanListener onBackPressedFragment) {
        this.onBackPressedFragment = onBackPressedFragment;
    }

    @Override
    public boolean onBackPressedWithBoolean() {
        // Returns false when no delegate is set, leaving the back press to the host; otherwise the
        // delegate's answer is returned.
        return onBackPressedFragment != null && onBackPressedFragment.onBackPressedWithBoolean();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the list for the tab given by the parameter, which shadows the selectedPosition field
     * and leaves it unchanged. Each booking number is also appended to that tab's suggestion list.
     * The list is kept by reference, so later changes by the caller reach typed suggestions. Each
     * call appends again: two calls with two bookings leave four entries. An index outside 0 to 2
     * is ignored.
     */
    public void setBookingList(List<Booking> bookingList, int selectedPosition) {
        switch (selectedPosition) {

            case 0:
                try {
                    this.bookingListUpcoming = bookingList;
                    for (int i = 0; i < bookingList.size(); i++) {
                        StringSuggestion suggestion = new StringSuggestion(bookingList.get(i).getBooking_num());
                        newSuggestionUpcoming.add(suggestion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            case 1:
                try {
                    this.bookingListInprogress = bookingList;
                    for (int i = 0; i < bookingList.size(); i++) {
                        StringSuggestion suggestion = new StringSuggestion(bookingList.get(i).getBooking_num());
                        newSuggestionInProgress.add(suggestion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            case 2:
                try {
                    this.bookingListPast = bookingList;
                    for (int i = 0; i < bookingList.size(); i++) {
                        StringSuggestion suggestion = new StringSuggestion(bookingList.get(i).getBooking_num());
                        newSuggestionPast.add(suggestion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
        }
    }
}
