/*
 * Shows one booking's job details inside the booking details screen: the address map and text, a
 * collapsible description, services, contacts, customer properties, photos, complaints, a
 * discussion preview, rejection answers, update-form answers and an earnings card. onCreate takes
 * the booking from the host activity or from the local database, and onCreateView binds the views
 * and runs the set* methods that fill each section. Sections that need the server fetch on
 * background threads and post their results through MainApplication.sLastActivity.runOnUiThread.
 * The booking field is shared state that refreshBooking and the narrower refresh methods replace,
 * and click handlers read it when tapped. The map only works while this fragment forwards its
 * lifecycle calls to it.
 */
package au.jallemex.app.fragment.bookingdetials;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.R;
import au.jallemex.app.Utils.AcceptAndRejectHandler;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.BreakDownPaymentsActivity;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.DiscussionBookingActivity;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.NearestBookingActivity;
import au.jallemex.app.activity.bookingDetails.AddEditBookingAddressActivity;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.activity.bookingDetails.AssignInvoiceActivity;
import au.jallemex.app.adapter.BookingDiscussionViewPagerAdapter;
import au.jallemex.app.adapter.DiscussionImagesListAdapter;
import au.jallemex.app.adapter.ImageSliderAdapter;
import au.jallemex.app.adapter.bookingdetails.BookingAddressAdapter;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsComplaintListAdapter;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsContactListAdapter;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsServicesListAdapter;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsUpdateBookingAnswerAdapter;
import au.jallemex.app.adapter.bookingdetails.BookingPropertiesAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.BookingContractorPayment;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingSelectedProperties;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.Image;
import au.jallemex.app.db.table.RejectQuestions;
import au.jallemex.app.db.table.RejectedAnswers;
import au.jallemex.app.db.table.RejectedOptions;
import au.jallemex.app.db.table.RejectedQuestionsComments;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.dialog.DialogAccessRequestConfirm;
import au.jallemex.app.dialog.PaymentTermsDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddContactBookingDetailsDialog;
import au.jallemex.app.entities.MySpannable;
import au.jallemex.app.entities.WrappViewPager.WrapContentViewPager;
import au.jallemex.app.fragment.WorkAroundMapView;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.OnAcceptServices;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;
import au.jallemex.app.interfaces.UpdateAction;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the map in onMapReady after setMapView calls getMapAsync. It also handles marker taps
 * once addMarker registers this fragment as the marker click listener.
 */
public class JobFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * The booking that every section draws from. refreshBooking, refreshBookingServices,
     * refreshBookingAddress, refreshBookingCustomerContact, setProperties, getImages and the
     * accept-services callbacks all replace it. The listeners set in onCreateView read whichever
     * copy is current when they are tapped, not the one seen at creation.
     */
    private Booking booking;
    /**
     * onCreate casts getActivity() to this type, so a non-null host of any other type throws
     * there. setBookingDiscussion hands this host the fetched discussion and the chat badge count.
     */
    private BookingDetailesActivityNew bookingDetailesActivityNew;
    private TextView addService, tvViewDesc, tvJobAddressOnMap, tv_free_parking, syncTime;
    private ProgressBar pb_payment_terms, pb_properties;
    private ViewGroup llNoBookings, ll_free_parking, ll_update_booking_answer, ll_job_address, rl_booking_map;
    private SwipeRefreshLayout srl_booking_detailes_activity;
    private TextView add_contact;
    private TextView tv_discussion_count, txtOthersValue;
    private TextView tv_assign_invoice, tv_view_discussion;
    private ViewPager sliderPager;
    private RecyclerView rv_properties;
    private LinearLayout viewPhotos;
    private LinearLayout ll_replay_to_office, llAnswerQuestions, llAnswerQuestionsView, llAnswerQuestionsOthers;
    /**
     * The id given to newInstance. It is kept only in this field, not in the fragment arguments.
     * onCreate, onCreateView and onResume use it to load the booking from the database when the
     * host has none, and send the user to the dashboard when it is null.
     */
    private Integer booking_id;
    /**
     * Maps each distinct marker position to the titles of every address at that position, in the
     * order the addresses were added. addMarker rebuilds it and onMarkerClick reads it; it stays
     * null until addMarker has run once.
     */
    private HashMap<LatLng, ArrayList<String>> mMarkerDataHashMap;
    private BookingDiscussionViewPagerAdapter pagerAdapter;
    /**
     * First page of this booking's discussion. setBookingDiscussion writes it on a background
     * thread and reads it on the UI thread. Offline, it keeps whatever the previous fetch stored.
     * The discussion link passes it to DiscussionBookingActivity as the "Discussion" extra.
     */
    private BookingDiscussionResponse AllDiscussionBookingResponse;
    private ProgressBar pb_add_service;
    /**
     * Set only in onMapReady, and only for a non-virtual booking. Until then the location button's
     * animateCamera call fails inside its try block and is only recorded, and addMarker returns
     * without drawing.
     */
    private GoogleMap googleMap;
    private RecyclerView rl_update_booking_answer, rvParticipants;
    private WrapContentViewPager sliderPagerReplayToOffice;
    private ExpandableHeightListView lvBookingService, lvContactInfo;
    /**
     * The marker currently drawn in the highlight colour; onMarkerClick gives it markIcon back
     * before highlighting the next one. addMarker resets it, and points it at the single marker
     * when the booking has exactly one address.
     */
    private Marker lastMarker;
    /**
     * The normal marker icon in the booking status colour, built once in onCreateView. If the
     * status colour string cannot be parsed, the exception is caught and this stays null.
     */
    private BitmapDescriptor markIcon;
    private NestedScrollView nsv_main;
    /**
     * Request code for AddServiceActivity. A RESULT_OK for it, or for the edit code, reloads the
     * booking by id and refreshes only the service list.
     */
    private static final int ADD_SERVICE_REQUEST_CODE = 1001;
    // The service list starts EditServiceActivity through the host, which hands the result on.
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    /**
     * Request code for AddEditBookingAddressActivity, started from the add-address link. A
     * RESULT_OK for it redraws the address list and the text under the map, but not the markers.
     */
    private static final int ADD_ADDRESS_REQUEST_CODE = 1002;
    /**
     * Set in onAttach only when the host implements the interface. updatedData uses it to hand the
     * re-synced booking back to the host and skips that step when it is null.
     */
    private BookingDetailsAddEditActionsCallBack bookingDetailsCallBack;
    private WorkAroundMapView mMapView;//google map
    private BookingDetailsServicesListAdapter bookingDetailsServicesListAdapter;
    private CardView cv_my_earnings;
    private TextView tv_share_amount, tv_breakdown, tv_payment_terms, tv_share_status, tv_add_address;
    /**
     * The contractor share last shown or fetched. setContractorPayment and the online branch of
     * setContractorShareNew both write it. The breakdown link reads it when tapped, so
     * BreakDownPaymentsActivity gets the latest value.
     */
    private double share_amount;
    private RecyclerView rl_booking_address;
    public ImageSliderAdapter adapter;
    /**
     * Images shown in the photo slider. setImage clears and refills this same list and hands it to
     * a new ImageSliderAdapter each time.
     */
    public List<Image> images = new ArrayList<>();
    /**
     * Avatar strings of the discussion participants, cleared and refilled on every discussion load
     * before the avatar adapter is rebuilt.
     */
    private ArrayList<String> conversationList = new ArrayList<>();
    private DiscussionImagesListAdapter conversationAdapter;
    /**
     * Whether the description is shown in full. Because it lives on the fragment, setDescription
     * keeps the expanded or collapsed state across refreshBooking. The span click in setSpanClick
     * flips it.
     */
    private boolean isExpand = false;

    /**
     * Backing list of the service adapter. It is cleared and refilled in place, so
     * refreshBookingServices can call notifyDataSetChanged on the existing adapter instead of
     * building a new one.
     */
    private ArrayList<BookingService> bookingServiceList = new ArrayList<>();

    /**
     * Multiple-choice rejection answers grouped by question id, each entry holding every answer
     * given for that question. setAnswerRejectView fills and reads it, and clears it at the start
     * of each call.
     */
    private SparseArray<List<RejectedAnswers>> optionAnswer = new SparseArray<>();
    /**
     * The second and later answers of each multiple-choice question. They are removed from the
     * answer list so each question gets a single row, and that row then lists every answer from
     * optionAnswer.
     */
    private List<RejectedAnswers> indexList = new ArrayList<>();

    /**
     * Request code for the discussion screen. onActivityResult does not compare it; its last
     * branch reacts to any RESULT_OK result whose intent carries isDiscussionSend as true.
     */
    private int REQUEST_DISCUSSION = 222;
    /**
     * addMarker sets this to true once a marker position has gone into the bounds builder, and no
     * other shown code writes it. Together with more than one distinct position, it decides
     * whether the camera is fitted to all markers.
     */
    private boolean isIncludedPoint = false;

    /**
     * Stores the id that is used whenever the host activity has no booking object to share.
     */
    public void setData(Integer booking_id) {
        this.booking_id = booking_id;
    }

    /**
     * Sets the booking id before any lifecycle method runs, because onCreate is the first place
     * that reads it.
     */
    public static JobFragment newInstance(Integer bookingId) {
        JobFragment f = new JobFragment();
        f.setData(bookingId);
        return f;
    }

    /**
     * Keeps the host as the add/edit callback only if it implements
     * BookingDetailsAddEditActionsCallBack. Otherwise the field stays null, and pull-to-refresh
     * only re-syncs the data and stops the spinner.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookingDetailsAddEditActionsCallBack) {
            bookingDetailsCallBack = (BookingDetailsAddEditActionsCallBack) context;
        }
    }

    /**
     * Prefers the booking the host activity already holds. It reads the booking from the local
     * database by booking_id when the host holds none, and the else branch covers a null
     * getActivity().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookingDetailesActivityNew = (BookingDetailesActivityNew) getActivity();
        if (bookingDetailesActivityNew != null) {
            booking = bookingDetailesActivityNew.booking;
            if (booking == null) {
                booking = Booking.getByID(booking_id);
            }
        } else {
            booking = Booking.getByID(booking_id);
        }
    }

    /**
     * Binds every view, then fills the sections in this order: discussion, map, description,
     * contacts, properties, parking, address, photos, earnings, sync time, complaints, services
     * and answers. Sections that fetch from the server return before their data arrives, so the
     * view is returned with spinners or hidden parts that fill in later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_job, container, false);
        pb_add_service = (ProgressBar) v.findViewById(R.id.pb_add_service);
        mMapView = (WorkAroundMapView) v.findViewById(R.id.mapView);
        nsv_main = (NestedScrollView) v.findViewById(R.id.nsv_main);
        tvViewDesc = (TextView) v.findViewById(R.id.tv_view_desc);
        tvJobAddressOnMap = (TextView) v.findViewById(R.id.tv_booking_address_onMap);
        addService = (TextView) v.findViewById(R.id.add_service);
        lvBookingService = (ExpandableHeightListView) v.findViewById(R.id.rv_booking_service);
        lvContactInfo = (ExpandableHeightListView) v.findViewById(R.id.rv_contact_info);
        rvParticipants = (RecyclerView) v.findViewById(R.id.rvParticipants);
        viewPhotos = (LinearLayout) v.findViewById(R.id.viewPhotos);
        sliderPager = (ViewPager) v.findViewById(R.id.sliderPager);
        sliderPagerReplayToOffice = (WrapContentViewPager) v.findViewById(R.id.sliderPagerReplayToOffice);
        add_contact = (TextView) v.findViewById(R.id.add_contact);
        tv_free_parking = (TextView) v.findViewById(R.id.tv_free_parking);
        ll_free_parking = (ViewGroup) v.findViewById(R.id.ll_free_parking);
        syncTime = (TextView) v.findViewById(R.id.sync_time);
        LinearLayout nearestBookings = (LinearLayout) v.findViewById(R.id.nearest_bookings);
        LinearLayout locationBooking = (LinearLayout) v.findViewById(R.id.ll_location);
        LinearLayout route = (LinearLayout) v.findViewById(R.id.ll_route);
        ll_replay_to_office = (LinearLayout) v.findViewById(R.id.ll_replay_to_office);
        tv_view_discussion = v.findViewById(R.id.tv_view_discussion);
        tv_discussion_count = v.findViewById(R.id.tv_discussion_count);
        llAnswerQuestions = (LinearLayout) v.findViewById(R.id.ll_answer_questions);
        llAnswerQuestionsView = (LinearLayout) v.findViewById(R.id.ll_answer_questions_view);
        llAnswerQuestionsOthers = (LinearLayout) v.findViewById(R.id.ll_answer_questions_others);
        txtOthersValue = (TextView) v.findViewById(R.id.txt_others_value);
        LinearLayout rv_booking_complaints = (LinearLayout) v.findViewById(R.id.ll_complaints);
        ExpandableHeightListView rv_booking_complaint = (ExpandableHeightListView) v.findViewById(R.id.rv_booking_complaint);
        srl_booking_detailes_activity = v.findViewById(R.id.srl_booking_detailes_activity);
        // The pull-to-refresh spinner takes the booking's status colour.
        srl_booking_detailes_activity.setColorSchemeColors(Utils.getBookingColor(booking));
        ll_update_booking_answer = v.findViewById(R.id.ll_update_booking_answer);
        rl_update_booking_answer = v.findViewById(R.id.rl_update_booking_answer);
        cv_my_earnings = v.findViewById(R.id.cv_my_earnings);
        tv_share_amount = v.findViewById(R.id.tv_share_amount);
        tv_breakdown = v.findViewById(R.id.tv_breakdown);
        tv_payment_terms = v.findViewById(R.id.tv_payment_terms);
        tv_share_status = v.findViewById(R.id.tv_share_status);
        pb_payment_terms = v.findViewById(R.id.pb_payment_terms);
        tv_assign_invoice = v.findViewById(R.id.tv_assign_invoice);
        tv_add_address = v.findViewById(R.id.tv_add_address);
        rl_booking_address = v.findViewById(R.id.rl_booking_address);
        rv_properties = v.findViewById(R.id.rv_properties);
        pb_properties = v.findViewById(R.id.pb_properties);
        ll_job_address = v.findViewById(R.id.ll_job_address);
        llNoBookings = v.findViewById(R.id.llNoBookings);
        rl_booking_map = v.findViewById(R.id.rl_booking_map);

        // A booking still missing here is loaded by id. With no id at all, the user is sent to the
        // dashboard and the host is finished. The early return only happens when there is an
        // activity to finish.
        if (booking == null) {
            if (booking_id != null) {
                booking = Booking.getByID(booking_id);
            } else {
                startActivity(new Intent(getContext(), ContractorDashBoardNew.class));
                if (getActivity() != null) {
                    getActivity().finish();
                    return v;
                }
            }
        }

        // Posted so it runs after layout. The page then opens at the top, with the scroll view
        // holding focus.
        nsv_main.post(new Runnable() {
            @Override
            public void run() {
                nsv_main.smoothScrollTo(0, 0);
                nsv_main.requestFocus();
            }
        });

        // MapView needs onCreate before getMapAsync and its other lifecycle calls. A failure here
        // is recorded and setup carries on.
        try {
            mMapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        if (mMapView != null) {
            // While a finger moves on the map, the scroll view is told not to intercept the
            // touches, so dragging pans the map instead of scrolling the page. Returning false
            // leaves the event for the map to handle.
            mMapView.setOnMovedListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View p_v, MotionEvent p_event) {
                    if (nsv_main != null)
                        nsv_main.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });//View.OnTouchListener interface
        }

        try {
            // The marker colour follows the status colour from the allowed-status table, with
            // colorPrimary for an unknown status. If Color.parseColor cannot read the colour
            // string it throws, and markIcon is left unset.
            AllowedBookingStatus allowedBookingStatus = MainApplication.getAllowedBookingStatusByName(booking.getStatus());
            if (allowedBookingStatus != null) {
                markIcon = BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(Color.parseColor(allowedBookingStatus.getColor())));
            } else {
                markIcon = BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pull-to-refresh re-syncs all data and asks the host to redraw the booking; see
        // updatedData.
        srl_booking_detailes_activity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        setBookingColor();

        setBookingDiscussion();

        setMapView();

        setDescription(booking);
        setContacts();
        setProperties(booking);
        setFreeParking();
        setAddress(booking);

        getImages(booking);

        setContractorShareNew(booking);

        setSyncTime(booking.getId());

        // Complaints are read from the local database for the logged-in user and this booking. The
        // section shows only when at least one complaint exists.
        try {
            List<Complaint> complaints = Complaint.getAllBookingComplaints(MainApplication.getLoginUser(), booking.getId());
            if (complaints != null && !complaints.isEmpty()) {
                rv_booking_complaints.setVisibility(View.VISIBLE);
                rv_booking_complaint.setAdapter(new BookingDetailsComplaintListAdapter(complaints));
                rv_booking_complaint.setExpanded(true);
            } else {
                rv_booking_complaints.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The add-service link runs its checks in order. A booking service must be assigned to the
        // logged-in user, or a snackbar shows. The edit rules must pass, or an access-request
        // dialog opens (online) or an offline message shows. A booking awaiting update with no
        // dated action today gets the update-required dialog, which leads to the status change.
        // Otherwise AddServiceActivity opens, after first loading contractor services when none
        // are stored.
        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                        if (Utils.editRulesNew(booking)) {
                            // For example, an awaiting-update status with getTodayDatesWithAction
                            // returning an empty list blocks adding. The same status with one
                            // entry returned lets it through to the service screen.
                            if (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))
                                    && BookingMultipleDays.getTodayDatesWithAction(booking.getId()).isEmpty()) {
                                MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                    @Override
                                    public void onUpdate(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        try {
                                            // Opening the status change casts the foreground
                                            // activity to BookingDetailesActivityNew. If it is
                                            // another type the cast throws, and the catch below
                                            // closes the dialog and records the error.
                                            if (MainApplication.sLastActivity != null) {
                                                ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                                            }
                                        } catch (Exception e) {
                                            dialogInterface.dismiss();
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                            } else {
                                // When no contractor services are stored locally, they are fetched
                                // first on a background thread while a ring progress replaces the
                                // link.
                                if (ContractorServices.getContractorServicesCount(MainApplication.getLoginUser()) != 0) {
                                    try {
                                        Intent intent = new Intent(addService.getContext(), AddServiceActivity.class);
                                        intent.putExtra("bookingId", booking.getId());
                                        startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    if (MainApplication.isConnected) {
                                        MsgWrapper.showRingProgress(pb_add_service, addService);
                                        // After saveContractorServices returns, AddServiceActivity
                                        // is opened on the UI thread without checking what the
                                        // save produced. It is skipped only when there is no
                                        // foreground activity to post to.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HelloActivity.saveContractorServices();

                                                //done despite of work
                                                MsgWrapper.dismissRingProgress(pb_add_service, addService);

                                                if (MainApplication.sLastActivity != null) {
                                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                Intent intent = new Intent(addService.getContext(), AddServiceActivity.class);
                                                                intent.putExtra("bookingId", booking.getId());
                                                                startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    } else {
                                        MsgWrapper.MsgInternetIsOfflineBookingService();
                                    }
                                }
                            }
                        } else {
                            // The edit rules failed. Online, a confirmation dialog for requesting
                            // edit access opens, with booking_id in its arguments. Offline,
                            // MsgInternetIsOfflineRequestAccess is shown instead.
                            if (MainApplication.isConnected) {
                                try {
                                    DialogAccessRequestConfirm dialogAccessRequestConfirm = new DialogAccessRequestConfirm();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("booking_id", booking.getId());
                                    dialogAccessRequestConfirm.setArguments(bundle);
                                    dialogAccessRequestConfirm.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            } else {
                                MsgWrapper.MsgInternetIsOfflineRequestAccess();
                            }
                        }
                    } else {
                        // Reached when no booking service is assigned to the logged-in user; the
                        // snackbar uses the job-requests string.
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // Opens the full discussion only when online, passing the first page already fetched. A
        // message sent there comes back as isDiscussionSend, and onActivityResult then fetches the
        // discussion again.
        tv_view_discussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (MainApplication.isConnected) {
                        Intent intent = new Intent(getActivity(), DiscussionBookingActivity.class);
                        intent.putExtra("type", "booking");
                        intent.putExtra("type_id", booking.getId());
                        intent.putExtra("Discussion", AllDiscussionBookingResponse);
                        startActivityForResult(intent, REQUEST_DISCUSSION);
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Opens the nearest-bookings screen for this booking id, using the current foreground
        // activity as the context.
        nearestBookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(MainApplication.sLastActivity, NearestBookingActivity.class);
                    intent.putExtra("bookingID", booking.getId());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Centres the camera on the booking's own coordinates and keeps the current zoom.
        locationBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLng(new LatLng(booking.getLat(),
                                    booking.getLon()));

                    googleMap.animateCamera(center);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Driving directions start only when the address rules allow the full address; otherwise a
        // dialog says routing is not possible. The intent is limited to the maps app package. If
        // resolveActivity returns null, a not-supported message is shown instead of calling
        // startActivity, which would throw when no app can handle the intent.
        route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Utils.addressRules(booking)) {
                        // For example, lat -37.81 and lon 144.96 give
                        // "google.navigation:q=-37.81,144.96&mode=d".
                        Uri navigation = Uri.parse("google.navigation:q=" + booking.getLat() + "," + booking.getLon() + "&mode=d");//mode=d -> driving   mode=w -> walk
                        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                        navigationIntent.setPackage("com.google.android.apps.maps");
                        if (navigationIntent.resolveActivity(MainApplication.sLastActivity.getPackageManager()) != null) {
                            MainApplication.sLastActivity.startActivity(navigationIntent);
                        } else {
                            MsgWrapper.MsgGoogleMapNotSupported();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                        builder.setMessage(R.string.can_not_route);
                        builder.setPositiveButton(getString(R.string.ok).toUpperCase(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.create().show();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // The service adapter is built only when the booking has services. With none, the list
        // stays empty and bookingDetailsServicesListAdapter stays null, so a later
        // refreshBookingServices finds no adapter to notify.
        try {
            if (booking.getBookingService() != null && booking.getBookingService().size() > 0) {
                bookingServiceList.clear();
                bookingServiceList.addAll(booking.getBookingService());

                bookingDetailsServicesListAdapter = new BookingDetailsServicesListAdapter(JobFragment.this, getActivity(), bookingServiceList);
                lvBookingService.setAdapter(bookingDetailsServicesListAdapter);
                lvBookingService.setExpanded(true);
            }

            // The add-contact link uses the add-service checks plus one more: every service must
            // be accepted. When they are not, a snackbar offers an Accept action instead of
            // opening the contact dialog.
            add_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                            if (BookingService.canEditBookingIfServicesIsAccepted(booking.getId())) {
                                if (Utils.editRulesNew(booking)) {
                                    try {
                                        AddContactBookingDetailsDialog addContactBookingDetailsDialog = AddContactBookingDetailsDialog.getInstance(booking);
                                        addContactBookingDetailsDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "add_contact");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    if (MainApplication.isConnected) {
                                        try {
                                            DialogAccessRequestConfirm dialogAccessRequestConfirm = new DialogAccessRequestConfirm();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("booking_id", booking.getId());
                                            dialogAccessRequestConfirm.setArguments(bundle);
                                            dialogAccessRequestConfirm.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    } else {
                                        MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                    }
                                }
                            } else {
                                try {
                                    // The snackbar is created with length 0 and then given a 4000
                                    // ms duration. Its text view is allowed three lines. The
                                    // Accept action accepts the rejected services and, on success,
                                    // reloads the booking from the database and redraws everything
                                    // through refreshBooking.
                                    Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), 0).setDuration(4000);
                                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                    textView.setMaxLines(3);
                                    snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                AcceptAndRejectHandler acceptAndRejectHandler = new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity);
                                                acceptAndRejectHandler.acceptTheRejectedServices(new OnAcceptServices() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (MainApplication.sLastActivity != null) {
                                                            // The reload and redraw are posted to the UI thread
                                                            // because refreshBooking changes views.
                                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    booking = Booking.getByID(booking.getId());
                                                                    refreshBooking(booking);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                    snackbar.setActionTextColor(Utils.getBookingColor(booking));
                                    snackbar.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        } else {
                            MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

            // The add-address link checks the connection first, then the same assignment,
            // acceptance, edit-rule and awaiting-update checks as add-contact. Past those,
            // Utils.isAllowServices must pass, or the not-in-this-city denial shows, and the
            // address rules must pass. Only then does AddEditBookingAddressActivity open to add a
            // job address.
            tv_add_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (MainApplication.isConnected) {
                            if (BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(booking.getId())) {
                                if (BookingService.canEditBookingIfServicesIsAccepted(booking.getId())) {
                                    if (Utils.editRulesNew(booking)) {
                                        if (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))
                                                && BookingMultipleDays.getTodayDatesWithAction(booking.getId()).isEmpty()) {
                                            MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                                @Override
                                                public void onUpdate(DialogInterface dialogInterface) {
                                                    dialogInterface.dismiss();
                                                    try {
                                                        if (MainApplication.sLastActivity != null) {
                                                            ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                                                        }
                                                    } catch (Exception e) {
                                                        dialogInterface.dismiss();
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });
                                        } else {
                                            if (Utils.isAllowServices(booking)) {
                                                if (Utils.addressRules(booking)) {
                                                    try {
                                                        Intent intent = new Intent(MainApplication.sLastActivity, AddEditBookingAddressActivity.class);
                                                        intent.putExtra("booking_id", booking.getId());
                                                        intent.putExtra("isJobAddress", true);
                                                        intent.putExtra("isAdd", true);
                                                        // Sends position -1 together with isAdd true; the
                                                        // result comes back under ADD_ADDRESS_REQUEST_CODE.
                                                        intent.putExtra("position", -1);
                                                        startActivityForResult(intent, ADD_ADDRESS_REQUEST_CODE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                } else {
                                                    // The address rules refuse the change, so a dialog
                                                    // says the customer address cannot be edited.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                                                    builder.setMessage(R.string.customer_address_can_not_edited);
                                                    builder.setPositiveButton(getString(R.string.ok).toUpperCase(),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                    builder.create().show();
                                                }
                                            } else {
                                                MsgWrapper.showAlertDialog(getResources().getString(R.string.edit_denied),
                                                        getResources().getString(R.string.you_do_not_provide_this_service_in_this_city), getActivity());
                                            }
                                        }
                                    } else {
                                        if (MainApplication.isConnected) {
                                            try {
                                                DialogAccessRequestConfirm dialogAccessRequestConfirm = new DialogAccessRequestConfirm();
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("booking_id", booking.getId());
                                                dialogAccessRequestConfirm.setArguments(bundle);
                                                dialogAccessRequestConfirm.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        } else {
                                            MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                        }
                                    }
                                } else {
                                    try {
                                        Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), 0).setDuration(4000);
                                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                        textView.setMaxLines(3);
                                        snackbar.setAction(R.string.accept, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    AcceptAndRejectHandler acceptAndRejectHandler = new AcceptAndRejectHandler(booking.getId(), MainApplication.sLastActivity);
                                                    acceptAndRejectHandler.acceptTheRejectedServices(new OnAcceptServices() {
                                                        @Override
                                                        public void onSuccess() {
                                                            if (MainApplication.sLastActivity != null) {
                                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        booking = Booking.getByID(booking.getId());
                                                                        refreshBooking(booking);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        });
                                        snackbar.setActionTextColor(Utils.getBookingColor(booking));
                                        snackbar.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            } else {
                                MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                            }
                        } else {
                            MsgWrapper.MsgNoInternetConnection();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

            // The rejection-answers block shows when any service is rejected and not yet accepted.
            // For example, services (rejected, not accepted) and (not rejected) give true. A
            // (rejected, accepted) service alone gives false, though showAnswerRejectView still
            // shows the block for a job request.
            try {
                boolean showContractorQuestionsAnswer = false;
                if (booking.getBookingService() != null) {
                    for (BookingService bookingService : booking.getBookingService()) {
                        if (bookingService.getIs_rejected() && !bookingService.getIs_accepted()) {
                            showContractorQuestionsAnswer = true;
                            break;
                        }
                    }
                }
                showAnswerRejectView(showContractorQuestionsAnswer);

                setUpdateBookingAnswer(booking);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Shows the last-update label plus the booking's last update time, but only while the
     * foreground activity is the booking details screen. Any exception clears the text.
     */
    private void setSyncTime(int bookingID) {
        try {
            if (MainApplication.sLastActivity instanceof BookingDetailesActivityNew) {
                String lastUpdateTime = MainApplication.sLastActivity.getString(R.string.last_update) + Utils.getBookingLastUpdateTime(bookingID);
                syncTime.setText(lastUpdateTime);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            syncTime.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a service is added or changed the booking is read again by id. The service list
        // is then refreshed in place.
        if ((requestCode == ADD_SERVICE_REQUEST_CODE || requestCode == EDIT_SERVICE_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            booking = Booking.getByID(booking.getId());
            refreshBookingServices(booking);
        } else if (requestCode == ADD_ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshBookingAddress(Booking.getByID(booking.getId()));
        } else if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("isDiscussionSend", false)) {
            setBookingDiscussion();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resumes the map view, initialises the maps library and requests the map, which arrives in
     * onMapReady. It acts only while the booking details screen is in front. refreshBooking calls
     * it again, so each refresh redraws the markers.
     */
    private void setMapView() {
        if (MainApplication.sLastActivity instanceof BookingDetailesActivityNew) {
            try {
                if (mMapView != null) {
                    mMapView.onResume();
                }
                MapsInitializer.initialize(MainApplication.sLastActivity.getApplicationContext());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            if (mMapView != null) {
                mMapView.getMapAsync(this);
            }
        }
    }

    /**
     * Replaces the booking and redraws every section except complaints and the discussion. A null
     * booking is ignored. When lvBookingService is null, as before onCreateView has bound the
     * views, the booking is stored but nothing is drawn.
     */
    public void refreshBooking(Booking booking) {
        if (booking != null) {
            try {
                this.booking = booking;

                if (lvBookingService != null) {

                    setBookingColor();

                    setFreeParking();

                    setDescription(booking);

                    if (booking.getBookingService() != null && booking.getBookingService().size() > 0) {
                        bookingServiceList.clear();
                        bookingServiceList.addAll(booking.getBookingService());

                        bookingDetailsServicesListAdapter = new BookingDetailsServicesListAdapter(JobFragment.this, getActivity(), bookingServiceList);
                        lvBookingService.setAdapter(bookingDetailsServicesListAdapter);
                        lvBookingService.setExpanded(true);
                    }

                    setContacts();

                    setProperties(booking);

                    setAddress(booking);

                    setMapView();

                    getImages(booking);

                    boolean showContractorQuestionsAnswer = false;
                    if (booking.getBookingService() != null) {
                        for (BookingService bookingService : booking.getBookingService()) {
                            if (bookingService.getIs_rejected() && !bookingService.getIs_accepted()) {
                                showContractorQuestionsAnswer = true;
                                break;
                            }
                        }
                    }

                    showAnswerRejectView(showContractorQuestionsAnswer);

                    setUpdateBookingAnswer(booking);

                    setContractorShareNew(booking);

                    setSyncTime(booking.getId());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the description when it is null, empty or only the empty-paragraph markup. Otherwise
     * it strips empty div and paragraph breaks, converts the HTML to text, trims it and reduces
     * doubled newlines. One replaceAll pass turns each non-overlapping pair into one newline, so
     * three become two: "A\n\n\nB" gives "A\n\nB".
     */
    private void setDescription(Booking booking) {
        try {
            if (tvViewDesc != null) {
                if (booking.getDescription() == null || booking.getDescription().equalsIgnoreCase("") || booking.getDescription().equalsIgnoreCase("<p><br></p>")) { //<p><br></p> default html for empty description
                    tvViewDesc.setVisibility(View.GONE);
                } else {
                    String finalDescription = booking.getDescription().replace("<div><br></div>", "");
                    finalDescription = finalDescription.replace("<p><br></p>", "");
                    String text = "" + Utils.fromHtml(finalDescription);

                    text = text.trim();
                    text = text.replaceAll("\n\n", "\n");
                    tvViewDesc.setText(text);

                    // A one-element array lets the posted Runnable read the label, because a local
                    // captured by an inner class must be effectively final.
                    final String[] viewMoreText = {"View More"};

                    // Expanded: all lines show with no ellipsis, and " View Less" is appended and
                    // made clickable so a tap collapses the text.
                    if (isExpand) {//ViewMore
                        tvViewDesc.setMaxLines(Integer.MAX_VALUE);
                        tvViewDesc.setEllipsize(null);

                        viewMoreText[0] = "View Less";

                        text = tvViewDesc.getText() + " " + viewMoreText[0];
                        tvViewDesc.setText(text);
                        tvViewDesc.setMovementMethod(LinkMovementMethod.getInstance());
                        setSpanClick(tvViewDesc, viewMoreText[0]);

                    } else {//ViewLess
                        // Collapsed: at most three lines. After layout, text that needs more than
                        // three lines is cut so "... View More" ends where the third line ended.
                        // For example, getLineEnd(2) of 150 keeps characters 0 to 136 and appends
                        // the 13-character "... View More", 150 characters in total. With a line
                        // end of 13 or less, the text stays whole.
                        tvViewDesc.setMaxLines(3);

                        viewMoreText[0] = "View More";
                        tvViewDesc.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // getLayout is null until the view has been laid out, and
                                    // trimming is skipped in that case.
                                    if (tvViewDesc != null && tvViewDesc.getLayout() != null) {
                                        if (tvViewDesc.getLayout().getLineCount() > 3) {
                                            int lineEndIndex = tvViewDesc.getLayout().getLineEnd(2);
                                            String text;
                                            if (viewMoreText[0].length() + 4 >= lineEndIndex) {
                                                text = tvViewDesc.getText().toString();
                                            } else {
                                                text = tvViewDesc.getText().subSequence(0, lineEndIndex - (viewMoreText[0].length() + 4)) + "... " + viewMoreText[0];
                                            }
                                            tvViewDesc.setText(text);
                                            tvViewDesc.setMovementMethod(LinkMovementMethod.getInstance());
                                            setSpanClick(tvViewDesc, viewMoreText[0]);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, a background thread fetches the customer's properties in the contractor role and
     * builds a flat list. Each property is followed by those of its values whose
     * customer_property_id is among the booking's selected value ids. The spinner shows while
     * fetching and is hidden again on each response outcome. An exception thrown inside the thread
     * is only printed. Offline, the list and spinner are hidden.
     */
    public void setProperties(Booking booking) {
        this.booking = booking;
        if (MainApplication.isConnected) {
            Thread loadingData = new Thread(new Runnable() {
                public void run() {
                    try {
                        ArrayList<Object> propertiesWithValuesList = new ArrayList<>();
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pb_properties.setVisibility(View.VISIBLE);
                                rv_properties.setVisibility(View.GONE);
                            }
                        });

                        // Customer id 0 is sent when the booking has no customer.
                        int customerId = 0;
                        if (booking.getCustomer() != null) {
                            customerId = booking.getCustomer().getId();
                        }

                        String role = "contractor";
                        String token = MainApplication.getLoginUser().getAccess_token();

                        GetCustomerProperties getCustomerProperties = RequestWrapper.getCustomerProperties(role, token, customerId, booking.getId());
                        if (getCustomerProperties != null && getCustomerProperties.isSuccess() && getCustomerProperties.getCustomerProperities() != null) {
                            if (!getCustomerProperties.getCustomerProperities().isEmpty()) {
                                // Each selected property holds its value ids as a comma-separated
                                // string, and ids are compared as strings. For example, value_ids
                                // "12,15" and "7" give ["12","15","7"], so a value whose
                                // customer_property_id is 15 matches and is marked checked.
                                List<String> properities_ids = new ArrayList<>();
                                if (booking.getSelectedProperties() != null && !booking.getSelectedProperties().isEmpty()) {
                                    ArrayList<BookingSelectedProperties> bookingSelectedProperties = new ArrayList<>(booking.getSelectedProperties());
                                    for (int i = 0; i < bookingSelectedProperties.size(); i++) {
                                        String values = bookingSelectedProperties.get(i).getValue_ids();
                                        if (values != null && !values.equalsIgnoreCase("")) {
                                            properities_ids.addAll(new ArrayList<String>(Arrays.asList(values.trim().split(","))));
                                        }
                                    }
                                }
                                for (int i = 0; i < getCustomerProperties.getCustomerProperities().size(); i++) {
                                    propertiesWithValuesList.add(getCustomerProperties.getCustomerProperities().get(i));
                                    if (getCustomerProperties.getCustomerProperities().get(i).getValues() != null && !getCustomerProperties.getCustomerProperities().get(i).getValues().isEmpty()) {
                                        for (int j = 0; j < getCustomerProperties.getCustomerProperities().get(i).getValues().size(); j++) {
                                            if (properities_ids.contains(String.valueOf(getCustomerProperties.getCustomerProperities().get(i).getValues().get(j).getCustomer_property_id()).trim())) {
                                                getCustomerProperties.getCustomerProperities().get(i).getValues().get(j).setProperty_id(getCustomerProperties.getCustomerProperities().get(i).getProperty_id());
                                                getCustomerProperties.getCustomerProperities().get(i).getValues().get(j).setChecked(true);
                                                propertiesWithValuesList.add(getCustomerProperties.getCustomerProperities().get(i).getValues().get(j));
                                            }
                                        }
                                    }
                                }

                                if (!propertiesWithValuesList.isEmpty()) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Add and edit controls show only when the booking's
                                                // customer has the contractor user role. A save that
                                                // returns a booking runs setProperties again with
                                                // it, which fetches the list again.
                                                boolean showAddEdit = booking.getCustomer() != null && booking.getCustomer().getUser_role() != null && booking.getCustomer().getUser_role().equalsIgnoreCase("contractor");
                                                rv_properties.setLayoutManager(new LinearLayoutManager(MainApplication.sLastActivity));
                                                BookingPropertiesAdapter bookingPropertiesAdapter = new BookingPropertiesAdapter(getActivity(), propertiesWithValuesList, booking.getCustomer().getId(), booking_id, showAddEdit, booking.getStatus(), true, properities_ids, new OnSaveCustomerProperties() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onSuccessFromBooking(Booking booking) {
                                                        setProperties(booking);
                                                    }

                                                    @Override
                                                    public void onEditFromBookingDetails(int customerId, String customerName, int bookingId, int propertyId) {

                                                    }
                                                });
                                                rv_properties.setAdapter(bookingPropertiesAdapter);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // Posted after the adapter runnable, so the list becomes
                                    // visible only once it has its adapter; both run on the UI
                                    // thread in the order posted.
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pb_properties.setVisibility(View.GONE);
                                            rv_properties.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pb_properties.setVisibility(View.GONE);
                                            rv_properties.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pb_properties.setVisibility(View.GONE);
                                        rv_properties.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_properties.setVisibility(View.GONE);
                                    rv_properties.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loadingData.start();
        } else {
            // Offline, the runnable runs at once when the caller is already on the UI thread,
            // since runOnUiThread does not post in that case.
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb_properties.setVisibility(View.GONE);
                    rv_properties.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Puts the customer's own details first. A synthetic contact with id -1 and an empty title is
     * copied from the customer's name, phone, mobile and email fields and inserted at index 0,
     * ahead of the extra contacts. Those extra contacts are copied into a new list, so the
     * booking's collection is not changed by the insert. Without a customer, the list is left as
     * it was.
     */
    private void setContacts() {
        try {
            if (booking.getCustomer() != null) {
                ArrayList<CustomerContact> contactsList;
                if (booking.getCustomer().getCustomerContacts() != null) {
                    contactsList = new ArrayList<>(booking.getCustomer().getCustomerContacts());
                } else {
                    contactsList = new ArrayList<>();
                }
                CustomerContact customerContact = new CustomerContact();
                customerContact.setTitle("");
                customerContact.setUser_role(booking.getCustomer().getUser_role());
                customerContact.setFirst_name(booking.getCustomer().getFirst_name1());
                customerContact.setLast_name(booking.getCustomer().getLast_name1());
                customerContact.setPhone1(booking.getCustomer().getPhone1());
                customerContact.setPhone2(booking.getCustomer().getPhone2());
                customerContact.setPhone3(booking.getCustomer().getPhone3());
                customerContact.setMobile1(booking.getCustomer().getMobile1());
                customerContact.setMobile2(booking.getCustomer().getMobile2());
                customerContact.setMobile3(booking.getCustomer().getMobile3());
                customerContact.setEmail1(booking.getCustomer().getEmail1());
                customerContact.setEmail2(booking.getCustomer().getEmail2());
                customerContact.setEmail3(booking.getCustomer().getEmail3());
                customerContact.setCustomer(booking.getCustomer());
                customerContact.setId(-1);
                contactsList.add(0, customerContact);

                BookingDetailsContactListAdapter bookingDetailsContactListAdapter = new BookingDetailsContactListAdapter(getActivity(), booking, contactsList);
                lvContactInfo.setAdapter(bookingDetailsContactListAdapter);
                lvContactInfo.setExpanded(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parking row shows only when the logged-in user has the free-parking flag. A value of 1
     * reads yes, and any other value reads no.
     */
    private void setFreeParking() {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_free_parking()) {
                ll_free_parking.setVisibility(View.VISIBLE);
                if (tv_free_parking != null) {
                    if (booking.getFree_parking() == 1) {
                        tv_free_parking.setText(R.string.yes);
                    } else {
                        tv_free_parking.setText(R.string.no);
                    }
                }
            } else {
                ll_free_parking.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Virtual bookings hide the map and the address instead of drawing. Otherwise the map is
     * cleared, stored for the location button and addMarker, and configured. Zoom gestures are
     * allowed only when the address rules let the full address be shown.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (booking.getBusiness_type() != null && booking.getBusiness_type() == Booking.BusinessType.virtual) {
            setNoAddress();
        } else {
            googleMap.clear();
            this.googleMap = googleMap;

            // Enable / Disable compass
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Enable / Disable my location button
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Enable / Disable indoor mode
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            // Enable / Disable Map Toolbar
            googleMap.getUiSettings().setMapToolbarEnabled(true);
            // Enable / Disable scroll gestures
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            // Enable / Disable zoom gestures
            if (booking != null && Utils.addressRules(booking)) {
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
            } else {
                googleMap.getUiSettings().setZoomGesturesEnabled(false);
            }
            addMarker();
        }
    }

    /**
     * Puts the previously highlighted marker back to the status icon and paints the tapped one in
     * colorPrimary. It then finds the address at the tapped position and shows its text under the
     * map through setAddressWithRule.
     */
    @Override
    public boolean onMarkerClick(final Marker p_marker) {
        try {
            if (lastMarker != null) {
                lastMarker.setIcon(markIcon);
            }
            lastMarker = p_marker;
            p_marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary))));

            // Addresses that share a location share one key, so a key's position can differ from
            // its address's position in booking.getAddresses(). It is only the fallback index
            // when no address has the clicked marker's coordinates.
            List<LatLng> mMarkerDataKeyList = new ArrayList<LatLng>(mMarkerDataHashMap.keySet());
            for (Map.Entry<LatLng, ArrayList<String>> entry : mMarkerDataHashMap.entrySet()) {
                if (entry.getKey().equals(p_marker.getPosition())) {
                    int indexKey = mMarkerDataKeyList.indexOf(entry.getKey());
                    if (booking != null && booking.getAddresses() != null && !booking.getAddresses().isEmpty()) {
                        ArrayList<BookingAddress> bookingAddresses = new ArrayList<>(booking.getAddresses());
                        // indexKey is set to the first address whose coordinates match the
                        // clicked marker, so shared locations do not shift later positions.
                        for (int i = 0; i < bookingAddresses.size(); i++) {
                            if (new LatLng(bookingAddresses.get(i).getLat(), bookingAddresses.get(i).getLon()).equals(entry.getKey())) {
                                indexKey = i;
                                break;
                            }
                        }
                        // For example, addresses A and B at point P and C at point Q give keys [P,
                        // Q]. Tapping Q first finds key index 1, then the address loop finds C at
                        // index 2.
                        BookingAddress bookingAddress = bookingAddresses.get(indexKey);
                        setAddressWithRule(bookingAddress);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;// the click is consumed, so the default marker behaviour does not run
    }

    /**
     * Hides both the address block and the map, which is what virtual bookings show.
     */
    private void setNoAddress() {
        ll_job_address.setVisibility(View.GONE);
        rl_booking_map.setVisibility(View.GONE);
    }

    /**
     * Redraws every marker from the booking's addresses. The camera moves to each marker at zoom
     * 10 with a 1 ms animation, so it ends on the last address. When there is more than one
     * distinct position, an update that fits them all runs once the map has loaded. Does nothing
     * before onMapReady has stored the map.
     */
    private void addMarker() {
        try {
            if (googleMap == null) {
                return;
            }
            googleMap.clear();
            // keeps insertion order so key positions match the address list order
            mMarkerDataHashMap = new LinkedHashMap<>();
            lastMarker = null;

            CameraUpdate cu = null;
            LatLngBounds bounds;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The addresses are copied before looping. With a null booking no marker is drawn, but
            // the click listener is still registered.
            if (booking != null && !booking.getAddresses().isEmpty()) {
                ArrayList<BookingAddress> addresses = new ArrayList<>(booking.getAddresses());
                if (!addresses.isEmpty()) {
                    for (int j = 0; j < addresses.size(); j++) {
                        LatLng marker_location = new LatLng(addresses.get(j).getLat(), addresses.get(j).getLon());
                        MarkerOptions marker = new MarkerOptions();
                        marker.title(addresses.get(j).getBooking_address());
                        marker.snippet(getResources().getString(R.string.app_name));
                        marker.position(marker_location);
                        marker.icon(markIcon);
                        try {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker_location, 10f), 1, null);//null -> callback
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Marker m = googleMap.addMarker(marker);
                        builder.include(marker_location);
                        isIncludedPoint = true;
                        if (addresses.size() == 1) {
                            lastMarker = m;
                        }
                        try {
                            // Addresses with the same coordinates share one key, and their titles
                            // collect in that key's list. LatLng equality compares the exact
                            // latitude and longitude values.
                            if (!mMarkerDataHashMap.containsKey(marker_location)) {
                                ArrayList<String> markerTitles = new ArrayList<String>();
                                markerTitles.add(m.getTitle());
                                mMarkerDataHashMap.put(marker_location, markerTitles);
                            } else {
                                mMarkerDataHashMap.get(marker_location).add(m.getTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            try {
                // This fragment is registered for marker taps on every redraw.
                googleMap.setOnMarkerClickListener(this);
                // Fitting bounds needs at least two distinct positions; a single position keeps
                // the zoom-10 view from the loop. For example, a 1080-pixel-wide screen gives
                // padding (int)(1080 × 0.12) = 129 pixels, inside an area 1080 pixels wide and
                // 220dp high.
                if (isIncludedPoint && mMarkerDataHashMap.size() > 1) {
                    bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = Utils.dp2pxInt(220);
                    int padding = (int) (width * 0.12); // offset from edges of the map, 12% of screen width
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    final CameraUpdate finalCu = cu;
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                        @Override
                        public void onMapLoaded() {
                            try {
                                googleMap.animateCamera(finalCu);//if cameraUpdate is null app crash so we try catch
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the passed booking's images on a background thread when online, and hands the
     * response to setImage on the UI thread. Offline, or on an exception, the photo block is
     * hidden.
     */
    public void getImages(Booking booking) {
        this.booking = booking;
        Thread loadingData = new Thread(new Runnable() {
            public void run() {
                try {
                    if (MainApplication.isConnected) {
                        GetBookingImagesResponse getBookingImagesResponse = RequestWrapper.getBookingImages(booking.getId());
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setImage(getBookingImagesResponse);
                                }
                            });
                        }
                    } else {
                        hideViewPhotos();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    hideViewPhotos();
                }
            }
        });
        loadingData.start();
    }

    private void hideViewPhotos() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (viewPhotos != null) {
                            viewPhotos.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * A null or unauthorised response hides the photo block. Otherwise every returned image is
     * linked to the current booking, and the block shows only if at least one image is kept after
     * filtering. A new slider adapter is set on every call.
     */
    public void setImage(GetBookingImagesResponse getBookingImagesResponse) {
        try {
            if (getBookingImagesResponse == null || !getBookingImagesResponse.getAuthrezed()) {
                viewPhotos.setVisibility(View.GONE);
                return;
            }
            List<Image> imageList = getBookingImagesResponse.getResult();
            if (imageList != null && !imageList.isEmpty()) {
                images.clear();
                for (int pagerPosition = 0; pagerPosition < imageList.size(); pagerPosition++) {
                    Image image = imageList.get(pagerPosition);
                    image.setBooking(booking);

                    // images without a thumbnail are skipped
                    if (!image.getThumbnailPath().equals("0")) {
                        images.add(image);
                    }

                    if (images.size() > 0) {
                        viewPhotos.setVisibility(View.VISIBLE);
                    }
                }

                if (images.size() > 0) {
                    viewPhotos.setVisibility(View.VISIBLE);
                } else {
                    viewPhotos.setVisibility(View.GONE);
                }

                adapter = new ImageSliderAdapter(getContext(), images);
                sliderPager.setAdapter(adapter);
            } else {
                viewPhotos.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Updates the service list in place and notifies the existing adapter. A booking with no
     * services changes nothing, so the rows already shown stay.
     */
    public void refreshBookingServices(Booking booking) {
        try {
            this.booking = booking;
            if (booking != null && booking.getBookingService() != null && booking.getBookingService().size() > 0) {
                bookingServiceList.clear();
                bookingServiceList.addAll(booking.getBookingService());

                if (bookingDetailsServicesListAdapter != null) {
                    bookingDetailsServicesListAdapter.notifyDataSetChanged();
                }
                if (lvBookingService != null) {
                    lvBookingService.setExpanded(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used after an address is added. It stores the booking and redraws the address list and text,
     * but not the markers.
     */
    public void refreshBookingAddress(Booking booking) {
        try {
            this.booking = booking;
            setAddress(booking);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Virtual bookings hide the address and the map. Otherwise the address list gets a new adapter
     * over a copy of the addresses, and the add-address link is hidden once there are three or
     * more. The first address's text goes under the map. An empty address list leaves the section
     * as it was.
     */
    private void setAddress(Booking booking) {
        try {
            if (booking.getBusiness_type() != null && booking.getBusiness_type() == Booking.BusinessType.virtual) {
                setNoAddress();
            } else {
                ArrayList<BookingAddress> addressArrayList = new ArrayList<>(booking.getAddresses());
                if (!addressArrayList.isEmpty()) {
                    rl_booking_address.setLayoutManager(new LinearLayoutManager(MainApplication.sLastActivity));
                    BookingAddressAdapter bookingAddressAdapter = new BookingAddressAdapter(MainApplication.sLastActivity, addressArrayList);
                    rl_booking_address.setAdapter(bookingAddressAdapter);
                    if (addressArrayList.size() >= 3) {
                        tv_add_address.setVisibility(View.GONE);
                    }
                    setAddressWithRule(addressArrayList.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the one-line address shown under the map, skipping blank parts. When the address
     * rules pass, it includes unit, street number, street, suburb, postcode and state; otherwise
     * only suburb, postcode and state. For example, unit "4", number "12", street "Main St",
     * suburb "Springfield", postcode "3000" and state "VIC" give "4, 12 Main St Springfield 3000
     * VIC " with a trailing space, or "Springfield 3000 VIC " without the rules.
     */
    private void setAddressWithRule(BookingAddress bookingAddress) {
        StringBuilder address = new StringBuilder();
        if (Utils.addressRules(booking)) {
            if (bookingAddress.getUnit_lot_number() != null && !bookingAddress.getUnit_lot_number().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getUnit_lot_number());
                address.append(", ");
            }

            if (bookingAddress.getStreet_number() != null && !bookingAddress.getStreet_number().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getStreet_number());
                address.append(" ");
            }

            if (bookingAddress.getStreet_address() != null && !bookingAddress.getStreet_address().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getStreet_address());
                address.append(" ");
            }

            if (bookingAddress.getSuburb() != null && !bookingAddress.getSuburb().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getSuburb());
                address.append(" ");
            }

            if (bookingAddress.getPostcode() != null && !bookingAddress.getPostcode().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getPostcode());
                address.append(" ");
            }

            if (bookingAddress.getState() != null && !bookingAddress.getState().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getState());
                address.append(" ");
            }
        } else {
            if (bookingAddress.getSuburb() != null && !bookingAddress.getSuburb().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getSuburb());
                address.append(" ");
            }

            if (bookingAddress.getPostcode() != null && !bookingAddress.getPostcode().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getPostcode());
                address.append(" ");
            }

            if (bookingAddress.getState() != null && !bookingAddress.getState().trim().equalsIgnoreCase("")) {
                address.append(bookingAddress.getState());
                address.append(" ");
            }
        }

        tvJobAddressOnMap.setText(address.toString());
    }

    /**
     * Used after contact edits. It redraws the contacts and fetches the properties again for the
     * stored booking.
     */
    public void refreshBookingCustomerContact(Booking booking) {
        try {
            this.booking = booking;
            setContacts();
            setProperties(booking);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the rejection-answers block when asked to, or when the booking is a job request, and
     * then fills it. setAnswerRejectView can hide it again when there are no answers and no
     * comment. Nothing happens when the view is missing.
     */
    public void showAnswerRejectView(boolean isShowAnswer) {
        try {
            if (llAnswerQuestionsView != null) {
                if (isShowAnswer || booking.isJob_request()) {

                    llAnswerQuestionsView.setVisibility(View.VISIBLE);
                    setAnswerRejectView(booking);
                } else {
                    llAnswerQuestionsView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only when online and when the booking has update-form answers. It builds a mixed list
     * for the adapter, where a "Form" header string with its index precedes that form's answers.
     * For example, two form ids with two answers and one answer give ["Form0", a1, a2, "Form1",
     * b1]. Form ids and answers are looked up by the booking_id field, not by booking.getId().
     */
    private void setUpdateBookingAnswer(Booking booking) {
        try {
            if (MainApplication.isConnected) {
                ll_update_booking_answer.setVisibility(View.VISIBLE);
                ArrayList<UpdateBookingAnswer> updateBookingAnswers = new ArrayList<>(booking.getUpdateBookingAnswers());
                ArrayList<Object> updateBookingAnswerArrayList = new ArrayList<>();//share formId and answerList
                if (!updateBookingAnswers.isEmpty()) {
                    ll_update_booking_answer.setVisibility(View.VISIBLE);
                    List<Integer> updateFormIdList = UpdateBookingAnswer.getFormIdList(String.valueOf(booking_id));
                    if (updateFormIdList != null && !updateFormIdList.isEmpty()) {
                        for (int i = 0; i < updateFormIdList.size(); i++) {
                            updateBookingAnswerArrayList.add("Form" + i);//add form name
                            updateBookingAnswerArrayList.addAll(UpdateBookingAnswer.getAnswersByFormId(updateFormIdList.get(i), String.valueOf(booking_id)));
                        }
                    }
                    rl_update_booking_answer.setLayoutManager(new LinearLayoutManager(MainApplication.sLastActivity));
                    BookingDetailsUpdateBookingAnswerAdapter bookingAddressAdapter = new BookingDetailsUpdateBookingAnswerAdapter(this, updateBookingAnswerArrayList);
                    rl_update_booking_answer.setAdapter(bookingAddressAdapter);
                } else {
                    ll_update_booking_answer.setVisibility(View.GONE);
                }
            } else {
                ll_update_booking_answer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears earlier rows and groupings, then loads this booking's rejection answers from the
     * database. With none, only the free-text comment is considered and the method returns.
     * Otherwise multiple-choice answers are grouped by question id and their repeats removed. One
     * row is inflated for each remaining answer, followed by the comment.
     */
    private void setAnswerRejectView(Booking booking) {
        try {
            optionAnswer.clear();
            indexList.clear();

            if (llAnswerQuestions.getChildCount() != 0) {
                llAnswerQuestions.removeAllViews();
            }

            //get answers of each question
            List<RejectedAnswers> rejectedAnswers = RejectedAnswers.getAllRejectedAnswersByBookingID(booking.getId());

            if (rejectedAnswers != null && rejectedAnswers.size() != 0) {
                llAnswerQuestionsView.setVisibility(View.VISIBLE);
            } else {
                List<RejectedQuestionsComments> rejectedQuestionsComments = RejectedQuestionsComments.getRejectedCommentByBookingID(booking.getId());
                if (rejectedQuestionsComments != null && !rejectedQuestionsComments.isEmpty() && !rejectedQuestionsComments.get(0).getComment().trim().equalsIgnoreCase("")) {
                    //there is a Others question
                    txtOthersValue.setText(rejectedQuestionsComments.get(0).getComment());
                    llAnswerQuestionsOthers.setVisibility(View.VISIBLE);
                    llAnswerQuestionsView.setVisibility(View.VISIBLE);
                } else {
                    //there is no Others question
                    llAnswerQuestionsOthers.setVisibility(View.GONE);
                    llAnswerQuestionsView.setVisibility(View.GONE);
                }
                return;
            }

            for (int i = 0; i < rejectedAnswers.size(); i++) {
                RejectedAnswers answerObject = rejectedAnswers.get(i);

                RejectQuestions.RejectQuestionsType rejectQuestionsType = RejectQuestions.getRejectedQuestionsTypeByQuestionsID(answerObject.getQuestion_id());

                // For example, Q5 multiple-choice with options A and B, then Q7 text, give
                // optionAnswer {5: [A, B]} and indexList [B]. After removal, the rows are Q5
                // listing A and B, then Q7.
                if (rejectQuestionsType != null && rejectQuestionsType == RejectQuestions.RejectQuestionsType.multiple) {
                    List<RejectedAnswers> rejectedOptions = optionAnswer.get(answerObject.getQuestion_id());
                    if (rejectedOptions == null) {
                        rejectedOptions = new ArrayList<>();
                    } else {
                        indexList.add(answerObject);
                    }
                    rejectedOptions.add(answerObject);
                    optionAnswer.put(answerObject.getQuestion_id(), rejectedOptions);
                }
            }

            rejectedAnswers.removeAll(indexList);

            for (RejectedAnswers answerObject : rejectedAnswers) {
                View myView = View.inflate(MainApplication.sLastActivity, R.layout.row_answer_question, null);

                LinearLayout llAnswerAnswer = (LinearLayout) myView.findViewById(R.id.llAnswerAnswer);

                TextView txtRejectQuestion = (TextView) myView.findViewById(R.id.txtRejectQuestion);

                txtRejectQuestion.setText(RejectQuestions.getListRejectedQuestionsByQuestionsID(answerObject.getQuestion_id()));

                RejectQuestions.RejectQuestionsType rejectQuestionsType = RejectQuestions.getRejectedQuestionsTypeByQuestionsID(answerObject.getQuestion_id());

                // A question whose type cannot be found still gets a row with its question text,
                // but no answer lines.
                if (rejectQuestionsType != null) {
                    switch (rejectQuestionsType) {
                        case text:
                            try {
                                LayoutInflater inflater_ = (LayoutInflater) MainApplication.sLastActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);// inflate a new view and setContent
                                if (inflater_ != null) {
                                    final View myView_ = inflater_.inflate(R.layout.row_answer_answers, null);

                                    TextView txtAnsweAnswers = (TextView) myView_.findViewById(R.id.txtAnsweAnswers);

                                    LinearLayout ll_answer_questions_others = (LinearLayout) myView_.findViewById(R.id.ll_answer_questions_others);

                                    TextView txt_others_value = (TextView) myView_.findViewById(R.id.txt_others_value);

                                    // The answer text and any "others" text pass through
                                    // Utils.decodeRequestObjects before display; the others line
                                    // shows only when it is non-blank.
                                    txtAnsweAnswers.setText(Utils.decodeRequestObjects(answerObject.getAnswers()));

                                    llAnswerAnswer.addView(myView_);

                                    if (answerObject.getOthers() != null && !answerObject.getOthers().trim().equalsIgnoreCase("")) {
                                        ll_answer_questions_others.setVisibility(View.VISIBLE);
                                        txt_others_value.setText(Utils.decodeRequestObjects(answerObject.getOthers()));
                                    } else {
                                        ll_answer_questions_others.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                            break;
                        case multiple:
                            // Every answer in the group becomes one line. Each answer's value is
                            // an option id, which RejectedOptions turns into option text.
                            List<RejectedAnswers> answerObjectList = optionAnswer.get(answerObject.getQuestion_id());
                            for (RejectedAnswers obj : answerObjectList) {
                                try {
                                    LayoutInflater inflater_ = (LayoutInflater) MainApplication.sLastActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);// inflate a new view and setContent
                                    if (inflater_ != null) {
                                        final View myView_ = inflater_.inflate(R.layout.row_answer_answers, null);

                                        LinearLayout ll_answer_questions_others_ = (LinearLayout) myView_.findViewById(R.id.ll_answer_questions_others);

                                        TextView txt_others_value_ = (TextView) myView_.findViewById(R.id.txt_others_value);

                                        TextView txtAnsweAnswers = (TextView) myView_.findViewById(R.id.txtAnsweAnswers);

                                        String optionValue = RejectedOptions.getListRejectedOptionsByOptionsID(obj.getAnswers());

                                        if (optionValue != null && !optionValue.toLowerCase().trim().equalsIgnoreCase("other")) {
                                            txtAnsweAnswers.setText(optionValue);
                                            llAnswerAnswer.addView(myView_);
                                            if (obj.getOthers() != null && !obj.getOthers().trim().equalsIgnoreCase("")) {
                                                ll_answer_questions_others_.setVisibility(View.VISIBLE);
                                                txt_others_value_.setText(Utils.decodeRequestObjects(obj.getOthers()));
                                            } else {
                                                ll_answer_questions_others_.setVisibility(View.GONE);
                                            }
                                        } else {
                                            txtAnsweAnswers.setText(optionValue);
                                            llAnswerAnswer.addView(myView_);
                                            if (obj.getOthers() != null && !obj.getOthers().trim().equalsIgnoreCase("")) {
                                                ll_answer_questions_others_.setVisibility(View.VISIBLE);
                                                txt_others_value_.setText(Utils.decodeRequestObjects(obj.getOthers()));
                                            } else {
                                                ll_answer_questions_others_.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                }

                llAnswerQuestions.addView(myView);
            }

            // The comment row is hidden first, and shown again only when the first stored comment
            // is non-blank.
            llAnswerQuestionsOthers.setVisibility(View.GONE);
            List<RejectedQuestionsComments> rejectedQuestionsComments = RejectedQuestionsComments.getRejectedCommentByBookingID(booking.getId());
            if (rejectedQuestionsComments != null && !rejectedQuestionsComments.isEmpty() && !rejectedQuestionsComments.get(0).getComment().trim().equalsIgnoreCase("")) {
                //there is a Others question
                txtOthersValue.setText(rejectedQuestionsComments.get(0).getComment());
                llAnswerQuestionsOthers.setVisibility(View.VISIBLE);
            } else {
                //there is no Others question
                llAnswerQuestionsOthers.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Lays the participant avatars out horizontally and hides the section. It then fetches page 1
     * of the booking discussion on a background thread when online. On the UI thread, a null or
     * unauthorised result sets the chat badge to 0 and keeps the section hidden. Otherwise the
     * avatars, a count such as "(3)" for three messages and the message pager fill in, and the
     * badge shows the same count.
     */
    private void setBookingDiscussion() {
        try {
            if (rvParticipants != null) {
                rvParticipants.setHasFixedSize(true);
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                rvParticipants.setLayoutManager(horizontalLayoutManager);
            }

            if (ll_replay_to_office != null) {
                ll_replay_to_office.setVisibility(View.GONE);
            }

            Thread loadingData = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (MainApplication.isConnected) {
                            AllDiscussionBookingResponse = RequestWrapper.getDiscussionBookingByPageNumber(booking.getId(), "booking", 1);
                        }
                        // Offline, no fetch happens, so the host receives whatever the previous
                        // fetch stored, which may be null.
                        bookingDetailesActivityNew.setDiscussionBooking(AllDiscussionBookingResponse);

                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (AllDiscussionBookingResponse == null || !AllDiscussionBookingResponse.getAuthrezed()) {
                                            bookingDetailesActivityNew.setChatBadgeView(0);
                                            ll_replay_to_office.setVisibility(View.GONE);
                                            return;
                                        }
                                        conversationList.clear();
                                        for (int i = 0; i < AllDiscussionBookingResponse.getConversation_users().size(); i++) {
                                            conversationList.add(AllDiscussionBookingResponse.getConversation_users().get(i).getAvatar());
                                        }
                                        conversationAdapter = new DiscussionImagesListAdapter(conversationList, getActivity());
                                        rvParticipants.setAdapter(conversationAdapter);
                                        ll_replay_to_office.setVisibility(View.VISIBLE);
                                        if (AllDiscussionBookingResponse.getResult() != null && !AllDiscussionBookingResponse.getResult().isEmpty()) {
                                            tv_discussion_count.setText(new StringBuilder().append("(").append(AllDiscussionBookingResponse.getResult().size()).append(")"));
                                            pagerAdapter = new BookingDiscussionViewPagerAdapter(sliderPagerReplayToOffice, getActivity(), AllDiscussionBookingResponse.getResult());
                                            sliderPagerReplayToOffice.setAdapter(pagerAdapter);
                                            bookingDetailesActivityNew.setChatBadgeView(AllDiscussionBookingResponse.getResult().size());
                                        } else {
                                            bookingDetailesActivityNew.setChatBadgeView(0);
                                            tv_discussion_count.setText("");
                                            ll_replay_to_office.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loadingData.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the share amount with currency and the paid status on the UI thread, only while the
     * booking details screen is in front. For example, with a share of 200, a total paid of 0
     * shows not paid, 50 shows partial, and 200 or 250 shows fully paid. A negative total matches
     * no branch and leaves the status text as it was.
     */
    private void setContractorPayment(final double totalContractorPaymentToThisBooking) {

        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof BookingDetailesActivityNew) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (booking == null) {
                            return;
                        }

                        share_amount = booking.getmContractor_share();

                        String amount = Utils.setCurrency() + Utils.precision.format(share_amount);
                        tv_share_amount.setText(amount);

                        if (totalContractorPaymentToThisBooking == 0) {
                            tv_share_status.setText(MainApplication.sLastActivity.getString(R.string.not_paid));
                        } else if (totalContractorPaymentToThisBooking > 0 && totalContractorPaymentToThisBooking < share_amount) {
                            tv_share_status.setText(MainApplication.sLastActivity.getString(R.string.partial_payment));
                        } else if (totalContractorPaymentToThisBooking >= share_amount) {
                            tv_share_status.setText(MainApplication.sLastActivity.getString(R.string.fully_paid));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts the invoice link's enabled state to the UI thread; nothing happens when there is no
     * foreground activity.
     */
    private void assignInvoiceButtonState(final ArrayList<BookingContractorPayment> bookingContractorPayments) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean enable = checkAssignInvoiceButtonState(bookingContractorPayments);
                        if (tv_assign_invoice != null) {
                            tv_assign_invoice.setEnabled(enable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Enabled unless some payment already has the invoice status assigned or paid, ignoring case.
     * For example, statuses ["x", "Paid"] give false, while null, an empty list or ["x"] give
     * true.
     */
    private boolean checkAssignInvoiceButtonState(ArrayList<BookingContractorPayment> bookingContractorPayments) {
        if (bookingContractorPayments == null) {
            return true;
        }

        if (bookingContractorPayments.isEmpty()) {
            return true;
        }

        for (BookingContractorPayment bookingContractorPayment : bookingContractorPayments) {
            if (bookingContractorPayment.getContractor_invoice_status().equalsIgnoreCase("assigned")
                    || bookingContractorPayment.getContractor_invoice_status().equalsIgnoreCase("paid")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shown only when the logged-in user may see the field-worker share; otherwise the card is
     * hidden. Job requests hide the invoice link. Online, a background thread fetches the share
     * and payments; on success it stores the share in the database and the booking, replaces the
     * locally stored payments and totals amount_paid. Offline, the total comes from the stored
     * payments. Either way, the invoice link state and paid status follow from the total.
     */
    private void setContractorShareNew(final Booking mBooking) {
        if (mBooking == null) return;
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_fieldworker_share()) {
            if (booking.isJob_request()) {
                tv_assign_invoice.setVisibility(View.GONE);
            } else {
                tv_assign_invoice.setVisibility(View.VISIBLE);
            }
            if (MainApplication.isConnected) {
                cv_my_earnings.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BookingContractorPaymentResponse bookingContractorPaymentResponse = RequestWrapper.getBookingContractorPayment(mBooking.getId());
                        // Only the success type is handled; any other response leaves the card as
                        // it was last drawn.
                        if (bookingContractorPaymentResponse != null && bookingContractorPaymentResponse.getType() != null) {
                            switch (bookingContractorPaymentResponse.getType()) {
                                case success:
                                    try {
                                        // A success without share data stops here, so neither the
                                        // status nor the invoice link is updated.
                                        if (bookingContractorPaymentResponse.getContractorShare() == null)
                                            return;
                                        Booking.updateBookingContractorShare(mBooking.getId(), bookingContractorPaymentResponse.getContractorShare().getContractor_share());
                                        booking.setmContractor_share(bookingContractorPaymentResponse.getContractorShare().getContractor_share());
                                        double contractorShare = bookingContractorPaymentResponse.getContractorShare().getContractor_share();
                                        share_amount = contractorShare;

                                        //Booking contractor paid
                                        BookingContractorPayment.delete(mBooking.getId());

                                        assignInvoiceButtonState(bookingContractorPaymentResponse.getContractorShare().getContractor_payments() != null
                                                ? new ArrayList<BookingContractorPayment>(bookingContractorPaymentResponse.getContractorShare().getContractor_payments()) : null);

                                        // Payments are summed as a float and widened to double by
                                        // setContractorPayment. For example, payments of 50 and
                                        // 75.5 give 125.5.
                                        float totalContractorPaymentToThisBooking = 0;
                                        if (bookingContractorPaymentResponse.getContractorShare().getContractor_payments() != null) {
                                            ArrayList<BookingContractorPayment> bookingContractorPayments = new ArrayList<>(bookingContractorPaymentResponse.getContractorShare().getContractor_payments());
                                            if (!bookingContractorPayments.isEmpty()) {
                                                for (BookingContractorPayment bookingContractorPayment : bookingContractorPayments) {
                                                    bookingContractorPayment.setBooking_id(mBooking.getId());
                                                    BookingContractorPayment.save(bookingContractorPayment);
                                                    totalContractorPaymentToThisBooking += bookingContractorPayment.getAmount_paid();
                                                }
                                            }
                                        }

                                        setContractorPayment(totalContractorPaymentToThisBooking);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }
                }).start();
            } else {
                // Offline, the payments stored by an earlier online fetch are totalled instead,
                // and an empty result counts as nothing paid.
                ArrayList<BookingContractorPayment> bookingPaid = (ArrayList<BookingContractorPayment>) BookingContractorPayment.getBookingContractorPayment(mBooking.getId());
                double totalContractorPaymentToThisBooking = 0;
                if (bookingPaid != null && !bookingPaid.isEmpty()) {
                    for (BookingContractorPayment bookingContractorPayment : bookingPaid) {
                        totalContractorPaymentToThisBooking += bookingContractorPayment.getAmount_paid();
                    }
                } else {
                    bookingPaid = new ArrayList<>();
                }
                assignInvoiceButtonState(bookingPaid);
                setContractorPayment(totalContractorPaymentToThisBooking);
            }

            // The listeners are set again on each call and replace the earlier ones. The breakdown
            // link reads share_amount when tapped, and the invoice link sends the booking_id
            // field.
            try {
                if (tv_breakdown != null) {
                    tv_breakdown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MainApplication.sLastActivity, BreakDownPaymentsActivity.class);
                            intent.putExtra("booking_id", mBooking.getId());
                            intent.putExtra("share_amount", share_amount);
                            MainApplication.sLastActivity.startActivity(intent);
                        }
                    });
                }

                if (tv_payment_terms != null) {
                    tv_payment_terms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getPaymentTerms();
                        }
                    });
                }

                if (tv_assign_invoice != null) {
                    tv_assign_invoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MainApplication.isConnected) {
                                Intent intent = new Intent(MainApplication.sLastActivity, AssignInvoiceActivity.class);
                                intent.putExtra("booking_id", booking_id);
                                startActivity(intent);
                            } else {
                                MsgWrapper.MsgNoInternetConnection();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hiddenBookingContractorShare();
        }
    }

    /**
     * Hides the earnings card on the UI thread, only while the booking details screen is in front.
     */
    private void hiddenBookingContractorShare() {
        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof BookingDetailesActivityNew) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cv_my_earnings.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches the payment terms on a background thread with the user's token. Type "text" opens
     * PaymentTermsDialog on the UI thread, and type "file" opens the returned string as a URI with
     * ACTION_VIEW. The ring progress is dismissed on every path, and a thrown exception also shows
     * the server-error message.
     */
    private void getPaymentTerms() {
        Thread loadingData = new Thread(new Runnable() {
            @Override
            public void run() {
                if (MainApplication.isConnected) {
                    try {
                        MsgWrapper.showRingProgress(pb_payment_terms, tv_payment_terms);
                        final PaymentTerms paymentTerms = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());
                        if (paymentTerms != null) {
                            MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                            if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("text")) {
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                DialogFragment paymentTermsDialog = PaymentTermsDialog.getInstance(paymentTerms);
                                                // The dialog is skipped when the activity is gone or
                                                // finishing.
                                                if (getActivity() != null && !getActivity().isFinishing()) {
                                                    paymentTermsDialog.show(getActivity().getSupportFragmentManager(), "PAYMENTTERMS");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // The file case calls startActivity straight from the background
                                // thread, with the returned terms string parsed as the URI.
                                if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("file")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(paymentTerms.getPaymentTerms()));
                                    startActivity(i);
                                }
                            }
                        } else {
                            MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                        MsgWrapper.MsgServerErrors();
                    }
                } else {
                    MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        loadingData.start();
    }

    /**
     * Colours the four action links with the booking status colour, or with colorPrimary when the
     * status is unknown. A colour string that cannot be parsed throws before the first link
     * changes, so all four keep their colour.
     */
    private void setBookingColor() {
        try {
            AllowedBookingStatus allowedBookingStatus = MainApplication.getAllowedBookingStatusByName(booking.getStatus());
            if (allowedBookingStatus != null) {
                addService.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
                add_contact.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
                tv_view_discussion.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
                tv_add_address.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
            } else {
                addService.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary));
                add_contact.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary));
                tv_view_discussion.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary));
                tv_add_address.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for pull-to-refresh.
     */
    private void refresh() {
        updatedData();
    }

    /**
     * Stops the pull-to-refresh spinner.
     */
    private void onLoadComplete() {
        srl_booking_detailes_activity.setRefreshing(false);
    }

    /**
     * Runs the full data sync on a background thread. On the UI thread it then asks the host,
     * through the add/edit callback, to redraw with the booking reloaded from the database, and
     * stops the spinner. A failed sync is recorded, and the reload still uses whatever is stored
     * locally. With no foreground activity, the spinner is not stopped.
     */
    public void updatedData() {
        Thread loadingData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.getSyncData();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bookingDetailsCallBack != null) {
                                    bookingDetailsCallBack.refreshBooking(Booking.getByID(booking.getId()));
                                }
                                onLoadComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
            }
        });
        loadingData.start();
    }

    /**
     * Resumes the map and reloads the booking by id if it is still missing. With no id, it sends
     * the user to the dashboard and finishes the host.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        if (booking == null) {
            if (booking_id != null) {
                booking = Booking.getByID(booking_id);
            } else {
                startActivity(new Intent(getContext(), ContractorDashBoardNew.class));
                if (getActivity() != null) getActivity().finish();
            }
        }
    }

    /**
     * Forwards the pause to the map view, as MapView requires.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            if (mMapView != null) {
                mMapView.onPause();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Forwards the destroy to the map view.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (mMapView != null) {
                mMapView.onDestroy();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Forwards the low-memory call to the map view.
     */
    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
            if (mMapView != null) {
                mMapView.onLowMemory();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Makes the first occurrence of substring in the view's current text clickable, in the booking
     * colour. A tap flips isExpand and rebuilds the text from the booking description. Each
     * rebuilt text gets its span by calling this method again. indexOf finds the first occurrence,
     * so when the description itself contains the label, the span lands on that earlier text.
     */
    private void setSpanClick(final TextView tv_service_desc, String substring) {
        try {
            String text = tv_service_desc.getText().toString();
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(tv_service_desc.getText().toString());

            if (text.contains(substring)) {
                MySpannable mySpannable;
                mySpannable = new MySpannable(Utils.getBookingColor(booking)) {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Expanding rebuilds the text with the same cleanup as setDescription
                            // and appends " View Less".
                            if (!isExpand) {//ViewMore
                                isExpand = true;
                                tv_service_desc.setMaxLines(Integer.MAX_VALUE);
                                tv_service_desc.setEllipsize(null);
                                String text = "" + Utils.fromHtml(booking.getDescription().replace("<div><br></div>", "").replace("<p><br></p>", ""));
                                text = text.trim();
                                text = text.replaceAll("\n\n", "\n");
                                text += " View Less";
                                tv_service_desc.setText(text);
                                tv_service_desc.setMovementMethod(LinkMovementMethod.getInstance());
                                tv_service_desc.invalidate();
                                setSpanClick(tv_service_desc, "View Less");
                            } else {//ViewLess
                                // Collapsing sets three lines, then waits for layout before
                                // cutting. It keeps the same 13-character reserve for "... View
                                // More" as setDescription.
                                isExpand = false;
                                tv_service_desc.setMaxLines(3);
                                String text = "" + Utils.fromHtml(booking.getDescription().replace("<div><br></div>", "").replace("<p><br></p>", ""));
                                text = text.trim();
                                text = text.replaceAll("\n\n", "\n");
                                tv_service_desc.setText(text);
                                tv_service_desc.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // End of the third line. getLayout can be null before
                                            // layout, and the catch absorbs the failure.
                                            int lineEndIndex = tv_service_desc.getLayout().getLineEnd(2);
                                            String text;
                                            if ("View More".length() + 4 >= lineEndIndex) {
                                                text = tv_service_desc.getText().toString();
                                            } else {
                                                text = tv_service_desc.getText().subSequence(0, lineEndIndex - ("View More".length() + 4)) + "... " + "View More";
                                            }
                                            tv_service_desc.setText(text);
                                            tv_service_desc.setMovementMethod(LinkMovementMethod.getInstance());
                                            tv_service_desc.invalidate();
                                            setSpanClick(tv_service_desc, "View More");

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                ssBuilder.setSpan(
                        mySpannable,
                        text.indexOf(substring),
                        text.indexOf(substring) + substring.length(),
                        0);
            }
            // The text is set again even when the substring is absent. Because the builder was
            // made from a plain string, any earlier span is dropped.
            tv_service_desc.setText(ssBuilder);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
