/*
 * Lists the services of one category for the booking flow, moves services that already have
 * pending bookings to the top, and narrows the list by search chips. The host activity's
 * per-category cache is used when present; otherwise the services are fetched on a worker thread
 * and every view change is posted back to the UI thread. ServiceList is the shared list that the
 * adapter is built on, and refresh, filter and filterUnfinishedQuotes edit it in place before
 * notifying. setData, called through the six-argument newInstance, must run before the view is
 * created, because onViewCreated and setViewData read the display type, activity and category_id.
 */
package au.jallemex.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.api.respone.ServicesByCategoryIDResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.activity.AllServicesActivity;
import au.jallemex.customer.activity.CustomerPersonalBusinessProfileActivity;
import au.jallemex.customer.activity.ServiceDetailsActivity;
import au.jallemex.customer.activity.ViewAreasAndRequestActivity;
import au.jallemex.customer.adapter.AllServicesAdapter;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * Shows the services of category_id and keeps loading, apology, no-services and no-search-result
 * panels toggled to match the outcome. It also reads and mutates the static booking state held in
 * CustomerUtils.
 */
public class AllServiceFragment extends Fragment {

    /**
     * Host callback captured in onAttach when the context implements it. The edit-profile click in
     * apologiesDialog calls okLister on it.
     */
    DialogAction dialogAction;
    /**
     * Host activity supplied through setData, whose categoriesServicesHaspMap caches each
     * category's services. It stays null with the no-argument newInstance, and setViewData then
     * shows nothing.
     */
    AllServicesActivity activity;

    /**
     * Picks between the lvServicesNew and lvServices lists and the adapter's layout mode. When
     * true, the list also gets a bottom padding.
     */
    boolean newServiceViewDisplayType;

    RecyclerView lvServices;
    RelativeLayout rl_proceed;
    TextView tv_leave_request;
    public LinearLayout ll_loading;
    public LinearLayout ll_apologies;
    TextView tv_address;
    TextView tv_address_bar;
    public LinearLayout ll_no_services_on_category;
    public LinearLayout ll_no_search_result;
    ShimmerFrameLayout shimmer_loading_booking;
    TextView tv_apologies_msg;
    AllServicesAdapter adapter;
    public int isAddEdit;
    /**
     * Backing list of the adapter. Every path edits this list in place and then calls
     * notifyDataSetChanged or builds a new adapter on it.
     */
    List<ServiceCategoryObject> ServiceList = new ArrayList<>();
    /**
     * Copy of ServiceList, taken again after each load or reorder.
     */
    List<ServiceCategoryObject> tempServiceList = new ArrayList<>();
    /**
     * Request code passed to the host activity's startActivityForResult when the profile editor is
     * opened, so the result reaches that activity.
     */
    public static int REQUEST_CUSTOMER_PERSONAL_PROFILE_ACTIVITY = 3000;

    /**
     * Stores the host references and category before any lifecycle callback needs them. The
     * toolbar argument is accepted but not kept.
     */
    public void setData(AllServicesActivity activity, RelativeLayout rl_proceed, Toolbar toolbar, TextView tv_address_bar, int category_id, boolean newServiceViewDisplayType) {
        this.rl_proceed = rl_proceed;
        this.activity = activity;
        this.tv_address_bar = tv_address_bar;
        this.category_id = category_id;
        this.newServiceViewDisplayType = newServiceViewDisplayType;
    }

    /**
     * Leaves activity, tv_address_bar and category_id unset (category 0), so no services are
     * loaded for this instance.
     */
    public static AllServiceFragment newInstance() {
        AllServiceFragment fragment = new AllServiceFragment();

        return fragment;
    }

    /**
     * Preferred factory: it wires the host, views and category in through setData before the
     * fragment is attached.
     */
    public static AllServiceFragment newInstance(AllServicesActivity activity, RelativeLayout rl_proceed, Toolbar toolbar, TextView tv_address_bar, int category_id, boolean newServiceViewDisplayType) {
        AllServiceFragment fragment = new AllServiceFragment();
        fragment.setData(activity, rl_proceed, toolbar, tv_address_bar, category_id, newServiceViewDisplayType);

        return fragment;
    }

    TextView tv_view_area;
    int category_id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_fragment_all_services, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout holds two lists, and only the one matching the display type is used.
        if (newServiceViewDisplayType) {
            lvServices = view.findViewById(R.id.lvServicesNew);
        } else {
            lvServices = view.findViewById(R.id.lvServices);
        }
        ll_loading = view.findViewById(R.id.ll_loading);
        ll_apologies = view.findViewById(R.id.ll_apologies);
        tv_address = view.findViewById(R.id.tv_address);
        tv_apologies_msg = view.findViewById(R.id.tv_apologies_msg);
        tv_view_area = view.findViewById(R.id.tv_view_area);
        tv_leave_request = view.findViewById(R.id.tv_leave_request);
        tv_leave_request.setVisibility(View.GONE);
        shimmer_loading_booking = view.findViewById(R.id.shimmer_view_container);
        // A LinearLayoutManager gives the single vertical column of service rows.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lvServices.setLayoutManager(layoutManager);
        ll_no_services_on_category = view.findViewById(R.id.ll_no_services_on_category);
        ll_no_search_result = view.findViewById(R.id.ll_no_search_result);
        // Copies the add/edit mode from the host only when the fragment sits in an
        // AllServicesActivity.
        if (getActivity() != null && getActivity() instanceof AllServicesActivity)
            isAddEdit = ((AllServicesActivity) getActivity()).isAddEdit;

        if (newServiceViewDisplayType) {
            // setPadding takes pixels, so this is 96 px of bottom space rather than 96 dp.
            lvServices.setPadding(0, 0, 0, 96);
        }
        // The address is filled first, then setViewData either shows cached services or starts the
        // network fetch.
        setAddress();
        setViewData();
    }

    /**
     * Both onAttach overloads may run, and each stores the same host as the DialogAction.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DialogAction) {
            dialogAction = (DialogAction) context;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogAction) {
            dialogAction = (DialogAction) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called from onResume. It reorders ServiceList so that services with entries in
     * CustomerUtils.newBookingServicesList move to the top, walking the bookings from last to
     * first. If UnfinishedQuote maps a service to the booking's own index, that service goes to
     * the next slot of the front block, counted by position. Otherwise it goes to slot 0. Example:
     * with [A,B,C], bookings [B, C] and UnfinishedQuote {C→1}, i=1 moves C to slot 0 giving
     * [C,A,B], then i=0 moves B to slot 0 giving [B,C,A].
     */
    public void refresh() {
        try {
            if (adapter != null) {
                int position = 0;
                for (int i = CustomerUtils.newBookingServicesList.size() - 1; i >= 0; i--) {
                    NewBookingServices booking = CustomerUtils.newBookingServicesList.get(i);
                    boolean isCategory;
                    // A booking with category 0 matches any category and is then stamped with this
                    // fragment's category_id, which mutates the shared booking.
                    if (booking.getCategoryID() == 0) {
                        isCategory = true;
                    } else isCategory = category_id == booking.getCategoryID();
                    for (int li = 0; li < ServiceList.size(); li++) {
                        ServiceCategoryObject serviceItem = ServiceList.get(li);
                        if (serviceItem.getService_id() == (booking.getServiceID()) && isCategory) {
                            booking.setCategoryID(category_id);
                            Integer index = CustomerUtils.UnfinishedQuote.get(booking.getServiceID());
                            if (index != null && index == i) {
                                ServiceList.remove(li);
                                ServiceList.add(position, serviceItem);
                            } else {
                                ServiceList.remove(li);
                                ServiceList.add(0, serviceItem);
                            }
                            position++;
                            // Only the first matching service is moved per booking, which also
                            // stops the inner index from running past a list that was just
                            // reshuffled.
                            break;
                        }
                    }
                }
                tempServiceList.clear();
                tempServiceList.addAll(ServiceList);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds ServiceList from the cached category list. With no chips, every service is kept.
     * Otherwise a service is kept if its name contains any chip, compared in lower case under the
     * default locale. Example: chips ["Clean","roof"] keep both "Roof cleaning" and "Gutter
     * clean".
     */
    public void filter(List<String> chipsFilter) {
        try {
            if (ServiceList != null) {
                ServiceList.clear();
                if (chipsFilter.size() == 0) {
                    if (activity.categoriesServicesHaspMap.get(category_id) != null)
                        ServiceList.addAll(activity.categoriesServicesHaspMap.get(category_id));
                } else if (activity.categoriesServicesHaspMap.get(category_id) != null) {
                    for (ServiceCategoryObject item : activity.categoriesServicesHaspMap.get(category_id)) {
                        for (String s : chipsFilter) {
                            s = s.toLowerCase(Locale.getDefault());
                            if (item.getContractor_service_name().toLowerCase(Locale.getDefault()).contains(s)) {
                                // Without this check, a service matching several chips would be
                                // added once per chip.
                                if (!ServiceList.contains(item)) {
                                    ServiceList.add(item);
                                }
                            }
                        }
                    }
                }
                if (ServiceList.isEmpty()) {
                    lvServices.setVisibility(View.GONE);
                    // An empty result over an empty or absent cache means the category itself has
                    // nothing, so the search-miss panel stays hidden. The no-services panel
                    // appears only once the category has been cached, even if empty.
                    if (activity.categoriesServicesHaspMap.get(category_id) == null || activity.categoriesServicesHaspMap.get(category_id).isEmpty()) {
                        ll_no_search_result.setVisibility(View.GONE);
                        if (activity.categoriesServicesHaspMap.containsKey(category_id))
                            ll_no_services_on_category.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_search_result.setVisibility(View.VISIBLE);
                        ll_no_services_on_category.setVisibility(View.GONE);
                    }
                } else {
                    lvServices.setVisibility(View.VISIBLE);
                    ll_no_services_on_category.setVisibility(View.GONE);
                    ll_no_search_result.setVisibility(View.GONE);
                    // The first filter before any adapter exists creates one on ServiceList. Later
                    // calls only reorder the list and notify.
                    if (adapter != null) {
                        filterUnfinishedQuotes(ServiceList, category_id);
                        adapter.notifyDataSetChanged();
                    } else {
                        filterUnfinishedQuotes(ServiceList, category_id);
                        adapter = new AllServicesAdapter(ServiceList, MainApplication.sLastActivity, category_id, newServiceViewDisplayType);
                        lvServices.setAdapter(adapter);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Opens the detail screen for one service and carries the current category along with it, so
     * that screen knows which category it was picked from.
     */
    public void goToService(ServiceCategoryObject item) {
        Intent intent = new Intent(activity, ServiceDetailsActivity.class);
        intent.putExtra("service", item);
        intent.putExtra("category_id", category_id);
        activity.startActivity(intent);
    }

    /**
     * Joins the non-blank parts of the pending booking address in the order unit, street number,
     * street name, state and postcode. Example: unit "2", number "10", street "King St", postcode
     * "2000" gives "2, 10 King St 2000 ".
     */
    private void setAddress() {

        if (CustomerUtils.newBooking != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (CustomerUtils.newBooking.getBookingUnitNumber() != null && !CustomerUtils.newBooking.getBookingUnitNumber().trim().equalsIgnoreCase("")) {
                stringBuilder.append(CustomerUtils.newBooking.getBookingUnitNumber());
                stringBuilder.append(", ");
            }
            if (CustomerUtils.newBooking.getBookingStreetNumber() != null && !CustomerUtils.newBooking.getBookingStreetNumber().trim().equalsIgnoreCase("")) {
                stringBuilder.append(CustomerUtils.newBooking.getBookingStreetNumber());
                stringBuilder.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingStreetName() != null && !CustomerUtils.newBooking.getBookingStreetName().trim().equalsIgnoreCase("")) {
                stringBuilder.append(CustomerUtils.newBooking.getBookingStreetName());
                stringBuilder.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingState() != null && !CustomerUtils.newBooking.getBookingState().trim().equalsIgnoreCase("")) {
                stringBuilder.append(CustomerUtils.newBooking.getBookingState());
                stringBuilder.append(" ");
            }
            if (CustomerUtils.newBooking.getBookingPostCode() != null && !CustomerUtils.newBooking.getBookingPostCode().trim().equalsIgnoreCase("")) {
                stringBuilder.append(CustomerUtils.newBooking.getBookingPostCode());
                stringBuilder.append(" ");
            }
            // An empty result clears tv_address, while a non-empty one is decoded and written to
            // tv_address_bar instead.
            if (stringBuilder.toString().trim().isEmpty() || stringBuilder.toString().trim().equalsIgnoreCase("")) {
                tv_address.setText("");
            } else {
                tv_address_bar.setText(CustomerUtils.decodeRequestObjects(stringBuilder.toString()));
            }

        }
    }

    /**
     * Replaces the list with the apology panel on the UI thread, then picks the message and the
     * action of tv_view_area. If a profile is selected or the user is not logged in as a customer
     * account, the link opens the operational-areas page. Otherwise, a saved current postcode
     * switches the link to editing the profile, and without one the operational-areas page is used
     * again.
     */
    private void apologiesDialog() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ll_loading.setVisibility(View.GONE);
                        lvServices.setVisibility(View.GONE);
                        rl_proceed.setVisibility(View.GONE);
                        ll_apologies.setVisibility(View.VISIBLE);
                        shimmer_loading_booking.useDefaults();
                        CustomerUtils.selectedProfile.setNotAvailable(true);
                        // The login mode is read from shared preferences on every call rather than
                        // cached.
                        boolean isCustomerAccount = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext());
                        if ((CustomerUtils.selectedProfile != null && CustomerUtils.selectedProfile.getProfileId() != null && CustomerUtils.selectedProfile.getProfileId().length() > 0) || !isCustomerAccount) {
                            if (activity != null && activity.isBrowseService)
                                tv_apologies_msg.setText(R.string.apologies_msg_you_location);
                            else
                                tv_apologies_msg.setText(R.string.apologies_msg);
                            tv_view_area.setText(R.string.view_area_small);
                            tv_view_area.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (MainApplication.isConnected) {
                                        Intent intent = new Intent(getActivity(), ViewAreasAndRequestActivity.class);
                                        // The page address is built from RequestWrapper.FULL_PATH
                                        // plus the company id query parameter.
                                        intent.putExtra("url", RequestWrapper.FULL_PATH + "settings/operational-areas?company_id=" + Constants.COMPANY_ID);
                                        intent.putExtra("fromContractor", false);
                                        // The pending booking is reset before the areas page
                                        // opens, so the booking flow restarts afterwards.
                                        CustomerUtils.resetBooking();
                                        startActivity(intent);
                                    } else
                                        MsgWrapper.MsgNoInternetConnection();
                                }
                            });
                        } else {
                            // The "CUSTOMER_ADDRESS" preferences file is read with an empty-string
                            // default, so a missing postcode counts the same as a blank one.
                            SharedPreferences sharedPreferencesCallback = MainApplication.getContext().getSharedPreferences("CUSTOMER_ADDRESS", Context.MODE_PRIVATE);
                            String address_postcode = sharedPreferencesCallback.getString("current_address_postcode", "");
                            if (address_postcode.trim().length() > 0) {
                                tv_apologies_msg.setText(R.string.apologies_msg_personal);
                                tv_view_area.setText(R.string.apologies_edit_profile_small);
                                tv_view_area.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        if (MainApplication.isConnected) {
                                            Intent intent = new Intent(activity, CustomerPersonalBusinessProfileActivity.class);
                                            // The request goes through the host activity, so the
                                            // result arrives in that activity's onActivityResult
                                            // and not in this fragment's.
                                            activity.startActivityForResult(intent, REQUEST_CUSTOMER_PERSONAL_PROFILE_ACTIVITY);
                                        } else
                                            MsgWrapper.MsgNoInternetConnection();
                                        // okLister runs whether or not the device was online.
                                        dialogAction.okLister();
                                    }
                                });
                            } else {
                                if (activity != null && activity.isBrowseService)
                                    tv_apologies_msg.setText(R.string.apologies_msg_you_location);
                                else
                                    tv_apologies_msg.setText(R.string.apologies_msg);
                                tv_view_area.setText(R.string.view_area_small);
                                tv_view_area.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        if (MainApplication.isConnected) {
                                            Intent intent = new Intent(getActivity(), ViewAreasAndRequestActivity.class);
                                            intent.putExtra("url", RequestWrapper.FULL_PATH + "settings/operational-areas?company_id=" + Constants.COMPANY_ID);
                                            intent.putExtra("fromContractor", false);
                                            CustomerUtils.resetBooking();
                                            startActivity(intent);
                                        } else
                                            MsgWrapper.MsgNoInternetConnection();
                                    }
                                });
                            }
                        }
                        tv_leave_request.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                if (MainApplication.isConnected) {
                                    // Unlike the view-area link, this intent carries no url or
                                    // fromContractor extras.
                                    Intent intent = new Intent(getActivity(), ViewAreasAndRequestActivity.class);
                                    CustomerUtils.resetBooking();
                                    startActivity(intent);
                                } else
                                    MsgWrapper.MsgNoInternetConnection();
                            }
                        });
                        setAddressBar();

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }


    /**
     * Prefers the booking's full street string and falls back to street number plus name. Example:
     * number "10" with a null name concatenates to "10 null", and removing "null" leaves "10 ".
     */
    public void setAddressBar() {
        try {
            String address = CustomerUtils.newBooking.getBookingStreetNumber() + " " + CustomerUtils.newBooking.getBookingStreetName();
            if (CustomerUtils.newBooking.getBookingStreet() != null && !CustomerUtils.newBooking.getBookingStreet().equalsIgnoreCase(""))
                address = CustomerUtils.newBooking.getBookingStreet();
            address = address.replace("null", "");
            // With a host activity, a blank address shows the current-location label instead of an
            // empty bar.
            if (address == null || address.trim().equalsIgnoreCase(""))
                if (activity != null)
                    tv_address_bar.setText(R.string.current_location);
                else
                    tv_address_bar.setText("");
            else
                tv_address_bar.setText(CustomerUtils.decodeRequestObjects(address));

            // Clears the browse flag so that setAddressBarLoad shows the real address afterwards.
            if (activity != null) activity.isBrowseService = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While browsing services, the bar shows the current-location label. Otherwise it shows the
     * booking address.
     */
    public void setAddressBarLoad() {
        try {
            if (activity != null && activity.isBrowseService) {
                tv_address_bar.setText(R.string.current_location);
            } else
                setAddressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the host's cached list for category_id when one exists, even an empty one. Only a
     * missing entry triggers getServiceByCategoryID. The cached services are copied into
     * ServiceList, services with bookings in this category are lifted to the top, and a fresh
     * adapter is built. The active chips, if any, are then applied.
     */
    public void setViewData() {
        if (activity != null) {
            if (activity.categoriesServicesHaspMap.get(category_id) != null) {
                activity.setServicesList(ServiceList, category_id);
                if (activity.categoriesServicesHaspMap.get(category_id) != null) {
                    ServiceList.clear();
                    ServiceList.addAll(activity.categoriesServicesHaspMap.get(category_id));
                } else ServiceList = new ArrayList<>();
                tempServiceList.clear();
                tempServiceList.addAll(ServiceList);
                filterUnfinishedQuotes(ServiceList, category_id);
                adapter = new AllServicesAdapter(ServiceList, MainApplication.sLastActivity, category_id, newServiceViewDisplayType);
                lvServices.setAdapter(adapter);
                lvServices.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                ll_apologies.setVisibility(View.GONE);
                if (ServiceList.isEmpty()) {
                    lvServices.setVisibility(View.GONE);
                    ll_no_services_on_category.setVisibility(View.VISIBLE);
                } else {
                    lvServices.setVisibility(View.VISIBLE);
                    ll_no_services_on_category.setVisibility(View.GONE);
                    ll_no_search_result.setVisibility(View.GONE);
                    if (activity != null && activity.chipsFilter != null)
                        filter(activity.chipsFilter);
                }
                // Stops the loading shimmer once the cached list is shown.
                shimmer_loading_booking.useDefaults();
            } else getServiceByCategoryID();
        }
    }

    /**
     * Shows the loading shimmer, then posts company_id, category_id and os to the services
     * endpoint from a new thread. RequestWrapper.getServicesByCategoryID runs on that thread. An
     * "error" response caches an empty list for the category, so later setViewData calls use the
     * cache and do not refetch. A null response or an empty services list only shows the
     * no-services panel and caches nothing, so the next setViewData fetches again.
     */
    public void getServiceByCategoryID() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (MainApplication.sLastActivity != null) {
                            // The view changes are posted to the UI thread, because this code runs
                            // on the worker thread.
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        lvServices.setVisibility(View.GONE);
                                        ll_loading.setVisibility(View.VISIBLE);
                                        ll_apologies.setVisibility(View.GONE);
                                        shimmer_loading_booking.startShimmerAnimation();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        shimmer_loading_booking.useDefaults();
                                    }
                                }
                            });
                        }
                        FormBody.Builder body = new FormBody.Builder();
                        body.add("company_id", Constants.COMPANY_ID);
                        body.add("category_id", "" + category_id);
                        body.add("os", "android");
                        // Blocking request made off the UI thread. Each result branch below posts
                        // its view changes back to the UI thread.
                        final ServicesByCategoryIDResponse servicesByCategoryIDResponse = RequestWrapper.getServicesByCategoryID(body, false);
                        if (servicesByCategoryIDResponse != null) {
                            if (servicesByCategoryIDResponse.getType() != null && servicesByCategoryIDResponse.getType().equalsIgnoreCase("error")) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ServiceList.clear();
                                            if (activity != null) {
                                                activity.setServicesList(ServiceList, category_id);
                                                // Stores the cleared list in the cache, marking the
                                                // category as known and empty.
                                                activity.categoriesServicesHaspMap.put(category_id, ServiceList);
                                            }
                                            tempServiceList.clear();
                                            tempServiceList.addAll(ServiceList);
                                            filterUnfinishedQuotes(ServiceList, category_id);
                                            adapter = new AllServicesAdapter(ServiceList, MainApplication.sLastActivity, category_id, newServiceViewDisplayType);
                                            lvServices.setAdapter(adapter);
                                            ll_loading.setVisibility(View.GONE);
                                            ll_apologies.setVisibility(View.GONE);
                                            lvServices.setVisibility(View.VISIBLE);
                                            shimmer_loading_booking.useDefaults();
                                            if (ServiceList.isEmpty()) {
                                                lvServices.setVisibility(View.GONE);
                                                ll_no_services_on_category.setVisibility(View.VISIBLE);
                                            } else {
                                                lvServices.setVisibility(View.VISIBLE);
                                                ll_no_services_on_category.setVisibility(View.GONE);
                                                ll_no_search_result.setVisibility(View.GONE);
                                                // Here the filter runs only for a non-empty chip
                                                // list, while the success branch below also runs it
                                                // for an empty one.
                                                if (activity != null && activity.chipsFilter != null && !activity.chipsFilter.isEmpty())
                                                    filter(activity.chipsFilter);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                            } else {
                                if (servicesByCategoryIDResponse.getServices() != null && !servicesByCategoryIDResponse.getServices().isEmpty()) {
                                    // ServiceList is appended to on the UI thread inside the
                                    // posted update.
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ServiceList.addAll(servicesByCategoryIDResponse.getServices());
                                                if (activity != null) {
                                                    activity.setServicesList(ServiceList, category_id);
                                                    // The cache holds the response list itself, while
                                                    // the adapter works on ServiceList. Reordering
                                                    // ServiceList therefore leaves the cached order
                                                    // unchanged.
                                                    activity.categoriesServicesHaspMap.put(category_id, servicesByCategoryIDResponse.getServices());
                                                }
                                                tempServiceList.clear();
                                                tempServiceList.addAll(ServiceList);
                                                filterUnfinishedQuotes(ServiceList, category_id);
                                                adapter = new AllServicesAdapter(ServiceList, MainApplication.sLastActivity, category_id, newServiceViewDisplayType);
                                                lvServices.setAdapter(adapter);
                                                ll_loading.setVisibility(View.GONE);
                                                ll_apologies.setVisibility(View.GONE);
                                                lvServices.setVisibility(View.VISIBLE);
                                                shimmer_loading_booking.useDefaults();
                                                if (ServiceList.isEmpty()) {
                                                    lvServices.setVisibility(View.GONE);
                                                    ll_no_services_on_category.setVisibility(View.VISIBLE);
                                                } else {
                                                    lvServices.setVisibility(View.VISIBLE);
                                                    ll_no_services_on_category.setVisibility(View.GONE);
                                                    ll_no_search_result.setVisibility(View.GONE);
                                                    if (activity != null && activity.chipsFilter != null)
                                                        filter(activity.chipsFilter);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                } else {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                lvServices.setVisibility(View.GONE);
                                                ll_loading.setVisibility(View.GONE);
                                                ll_no_services_on_category.setVisibility(View.VISIBLE);
                                                shimmer_loading_booking.useDefaults();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                            }
                        } else {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        lvServices.setVisibility(View.GONE);
                                        ll_loading.setVisibility(View.GONE);
                                        ll_no_services_on_category.setVisibility(View.VISIBLE);
                                        shimmer_loading_booking.useDefaults();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }).start();
        } else
            MsgWrapper.MsgNoInternetConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the reorder each time the fragment comes back, so services with bookings made on
        // other screens move to the top.
        refresh();
    }

    /**
     * Moves to the front every service that has a booking with the same service ID and exactly
     * this category. Unlike refresh, category 0 does not count as a match here. Matches are moved
     * in list order, so the last one ends up first. Example: [A,B,C] with bookings for A and C
     * collects [A,C], giving [A,B,C] and then [C,A,B].
     */
    private void filterUnfinishedQuotes(List<ServiceCategoryObject> quoteItems, int category_id) {
        ArrayList<ServiceCategoryObject> unfinishedItem = new ArrayList<>();
        for (ServiceCategoryObject q : quoteItems) {
            for (NewBookingServices booking : CustomerUtils.newBookingServicesList) {
                if (booking.getServiceID() == q.getService_id() && booking.getCategoryID() == category_id) {
                    unfinishedItem.add(q);
                }

            }
        }
        // Moving is done after the scan, because changing quoteItems inside the first loop would
        // throw a ConcurrentModificationException.
        for (ServiceCategoryObject q : unfinishedItem) {
            quoteItems.remove(q);
            quoteItems.add(0, q);
        }

    }
}
