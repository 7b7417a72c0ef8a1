/*
 * Adapts a list of booking services into rows of a booking details list, where each row shows the
 * service name with its accept status, visit dates and times, quantity, contractor, attributes,
 * products and manual. getView builds a fresh row for each call, and its attribute loop sets the
 * hasSealer field that the products section reads later in the same call. Tapping a row's details
 * area runs a chain of permission checks, and it ends in one of three ways: launching
 * EditServiceActivity for a result, showing an access request dialog, or showing a message. The
 * per-service expand flag on BookingService and the recursive setSpanClick together keep a long
 * description collapsed or expanded across row rebuilds.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.jallemex.app.R;
import au.jallemex.app.Utils.AcceptAndRejectHandler;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SimpleSpanBuilder;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.BookingServiceIdsWithClone;
import au.jallemex.app.db.table.BookingServiceProducts;
import au.jallemex.app.db.table.ContractorAttribute;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.ServiceAttribute;
import au.jallemex.app.db.table.ServiceAttributeValue;
import au.jallemex.app.dialog.DialogAccessRequestConfirm;
import au.jallemex.app.entities.MySpannable;
import au.jallemex.app.interfaces.OnAcceptServices;
import au.jallemex.app.interfaces.UpdateAction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row count, items and ids are read straight from the list handed to the constructor on every
 * call, since the constructor keeps that reference rather than a copy.
 */
public class BookingDetailsServicesListAdapter extends BaseAdapter {
    /**
     * Passed to startActivityForResult when opening EditServiceActivity, so the hosting activity
     * can tell which result came back from the edit screen.
     */
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    /**
     * Shared between two stages of one getView call: the Sealer attribute branch sets it, and the
     * products section reads it to decide whether to keep the sealer text. It is reset at the top
     * of getView so a value left over from another row never carries across.
     */
    private boolean hasSealer = false;
    /**
     * Used for inflating rows, reading resources and colours, and launching the edit screen.
     */
    private Activity activity;
    /**
     * Only its FragmentManager is used, to show the access request dialog.
     */
    private Fragment fragment;

    private ArrayList<BookingService> bookingService;

    public BookingDetailsServicesListAdapter(Fragment fragment,Activity activity, ArrayList<BookingService> bookingService) {
        this.activity = activity;
        this.bookingService = bookingService;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return bookingService.size();
    }

    @Override
    public Object getItem(int position) {
        return bookingService.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the booking service's own id, not its position.
        return bookingService.get(position).getId();
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // This field is shared by every row, so it has to start false before this row's attributes
        // are scanned.
        hasSealer = false;
        View rowView;
        // A new row is inflated on every call and convertView is never reused, so ll_attribute
        // always starts empty and the addView calls below cannot pile up rows from earlier binds.
        rowView = LayoutInflater.from(activity).inflate(R.layout.row_recycleview_booking_services, parent, false);

        // ll_edit is shown as a busy indicator, and ll_details is disabled while contractor
        // services load in the background.
        ViewGroup ll_edit = rowView.findViewById(R.id.ll_edit);
        ViewGroup ll_details = rowView.findViewById(R.id.ll_details);
        ll_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The checks run in a fixed order. First the booking needs a service assigned to
                // the logged user, then this service must be the user's own, then the services
                // must be accepted, and last Utils.editRulesNew must pass. Each failed check ends
                // in its own message, dialog or snackbar, further down in the else branches.
                if (BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(bookingService.get(position).getBooking().getId())) {
                    if (bookingService.get(position).getContractor_id() == MainApplication.getLoginUser().getUser_id()) {
                        if (BookingService.canEditBookingIfServicesIsAccepted(bookingService.get(position).getBooking().getId())) {
                            if (Utils.editRulesNew(bookingService.get(position).getBooking())) {
                                // A booking whose status matches the awaiting-update string, and
                                // which has no dates with action today, gets an update-required
                                // dialog instead of the edit screen.
                                if (bookingService.get(position).getBooking().getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update)) && BookingMultipleDays.getTodayDatesWithAction(bookingService.get(position).getBooking().getId()).isEmpty()) {
                                    MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                        @Override
                                        public void onUpdate(DialogInterface dialog) {
                                            dialog.dismiss();
                                            try {
                                                // The cast assumes the last activity is
                                                // BookingDetailesActivityNew, and any exception
                                                // here, a failed cast included, is recorded to
                                                // Crashlytics.
                                                if (MainApplication.sLastActivity != null) {
                                                    ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                                                }
                                            } catch (Exception e) {
                                                dialog.dismiss();
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                } else {
                                    // A non-zero count means contractor services are already
                                    // stored, so ownership of this service can be checked straight
                                    // away. At zero, they are fetched first.
                                    if (ContractorServices.getContractorServicesCount(MainApplication.getLoginUser()) != 0) {
                                        try {
                                            // The edit screen opens only while the service id is
                                            // still found among the contractor's services, and it
                                            // gets the booking id and the booking service id as
                                            // extras.
                                            if (ContractorServices.getByID(bookingService.get(position).getServiceID()) != null) {
                                                Intent intent = new Intent(activity, EditServiceActivity.class);
                                                intent.putExtra("bookingID", bookingService.get(position).getBooking().getId());
                                                intent.putExtra("bookingServiceID", bookingService.get(position).getId());
                                                activity.startActivityForResult(intent, EDIT_SERVICE_REQUEST_CODE);
                                            } else {
                                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.edit_denied), MainApplication.sLastActivity.getString(R.string.sorry_this_service_no_longer_belongs_to_you));
                                            }
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e4);
                                        }
                                    } else {
                                        if (MainApplication.isConnected) {
                                            // The indicator is shown and the details area disabled
                                            // before the thread starts, which stops repeat taps
                                            // from starting a second fetch.
                                            showProgress(ll_edit, ll_details);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This blocking fetch runs on the worker thread.
                                                    // dismissProgress and the ownership check below run
                                                    // only after it returns.
                                                    HelloActivity.saveContractorServices();
                                                    // dismissProgress posts to the UI thread ahead of
                                                    // the runnable below, so the indicator is hidden
                                                    // before the ownership check runs, because both wait
                                                    // in the same UI queue.
                                                    dismissProgress(ll_edit, ll_details);
                                                    if (MainApplication.sLastActivity != null) {
                                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    // This is the same ownership check as the cached
                                                                    // branch above, now run against the freshly saved
                                                                    // contractor services.
                                                                    if (ContractorServices.getByID(bookingService.get(position).getServiceID()) != null) {
                                                                        Intent intent = new Intent(activity, EditServiceActivity.class);
                                                                        intent.putExtra("bookingID", bookingService.get(position).getBooking().getId());
                                                                        intent.putExtra("bookingServiceID", bookingService.get(position).getId());
                                                                        activity.startActivityForResult(intent, EDIT_SERVICE_REQUEST_CODE);
                                                                    } else {
                                                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.edit_denied), MainApplication.sLastActivity.getString(R.string.sorry_this_service_no_longer_belongs_to_you));
                                                                    }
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
                                // When Utils.editRulesNew refuses the edit, the user can ask for
                                // access. This needs a connection, and the dialog gets the booking
                                // id as its booking_id argument.
                                if (MainApplication.isConnected) {
                                    try {
                                        DialogAccessRequestConfirm dialogAccessRequestConfirm = new DialogAccessRequestConfirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("booking_id", bookingService.get(position).getBooking().getId());
                                        dialogAccessRequestConfirm.setArguments(bundle);
                                        // The dialog is shown only while the fragment still has a
                                        // FragmentManager. Otherwise the tap does nothing.
                                        if (fragment.getFragmentManager() != null) {
                                            FragmentManager ft = fragment.getFragmentManager();
                                            dialogAccessRequestConfirm.show(ft, "AccessRequestConfirm");
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e3);
                                    }
                                } else {
                                    MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                }
                            }
                        } else {
                            try {
                                // The snackbar explains that services must be accepted first, and
                                // its Accept action does that in place.
                                Snackbar mSnackBar =
                                        Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted),
                                                Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView textView = mSnackBar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                                // Lets the message wrap to up to three lines.
                                textView.setMaxLines(3);
                                mSnackBar.setAction(R.string.accept, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // After a successful accept, the booking is reloaded
                                            // by id on the UI thread and passed to refreshBooking,
                                            // but only when the last activity is a
                                            // BookingDetailesActivityNew.
                                            new AcceptAndRejectHandler(bookingService.get(position).getBooking().getId(),
                                                    MainApplication.sLastActivity).acceptTheRejectedServices(new OnAcceptServices() {
                                                @Override
                                                public void onSuccess() {
                                                    if (MainApplication.sLastActivity != null) {
                                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                Booking booking = Booking.getByID(bookingService.get(position).getBooking().getId());

                                                                if (MainApplication.sLastActivity instanceof BookingDetailesActivityNew) {
                                                                    ((BookingDetailesActivityNew) MainApplication.sLastActivity).refreshBooking(booking);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } catch (Exception e3) {
                                            e3.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e3);
                                        }
                                    }
                                });
                                // The action text uses the booking's own colour from
                                // Utils.getBookingColor.
                                mSnackBar.setActionTextColor(Utils.getBookingColor(bookingService.get(position).getBooking()));
                                mSnackBar.show();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e2);
                            }
                        }
                    } else {
                        // Reached when the booking does have a service for the logged user, but
                        // this row's service belongs to another contractor.
                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.edit_denied), MainApplication.sLastActivity.getString(R.string.edit_denied_service_other_contractor));
                    }
                } else {
                    // Reached when no service on this booking is assigned to the logged user.
                    MsgWrapper.showSnackBar(view, MainApplication.sLastActivity.getString(R.string.bookings_in_job_requests_can_not_be_edited));
                }
            }
        });

        TextView tv_service_name = rowView.findViewById(R.id.tv_service_name);
        TextView tv_size_label = rowView.findViewById(R.id.tv_size_label);
        TextView tv_size_value = rowView.findViewById(R.id.tv_size_value);

        TextView tv_area_value = rowView.findViewById(R.id.tv_area_value);
        TextView tv_floor_label = rowView.findViewById(R.id.tv_floor_label);
        TextView tv_floor_value = rowView.findViewById(R.id.tv_floor_value);
        TextView tv_product_extras_label = rowView.findViewById(R.id.tv_product_extras_label);
        TextView tv_product_extras_value = rowView.findViewById(R.id.tv_product_extras_value);

        TextView tv_contractor_label = rowView.findViewById(R.id.tv_contractor_label);
        TextView tv_contractor_value = rowView.findViewById(R.id.tv_contractor_value);

        TextView tv_servic_desc_label = rowView.findViewById(R.id.tv_servic_desc_label);
        TextView tv_service_desc = rowView.findViewById(R.id.tv_service_desc);
        LinearLayout ll_attribute = rowView.findViewById(R.id.ll_attribute);
        LinearLayout ll_area = rowView.findViewById(R.id.ll_area);
        LinearLayout ll_size = rowView.findViewById(R.id.ll_size);
        LinearLayout ll_floor = rowView.findViewById(R.id.ll_floor);

        LinearLayout ll_service_visit_dates = rowView.findViewById(R.id.ll_service_visit_dates);
        TextView tv_visit_date = rowView.findViewById(R.id.tv_visit_date);
        TextView tv_visit_time = rowView.findViewById(R.id.tv_visit_time);


        //region addClones
        try {
            // Visit dates appear only when the booking, its multiple days and its status are all
            // present, and the status is not the to-schedule string. For any other status, the
            // dates container keeps its layout state.
            if (bookingService != null && bookingService.get(position) != null && bookingService.get(position).getBooking() != null &&
                    bookingService.get(position).getBooking().getBookingMultipleDays() != null
                    && bookingService.get(position).getBooking().getStatus() != null && !bookingService.get(position).getBooking().getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.untranslatable_statustabs_to_schedule))) {
                SimpleSpanBuilder ssbDates = new SimpleSpanBuilder();
                SimpleSpanBuilder ssbTime = new SimpleSpanBuilder();

                // Each booking day adds at most one date line and one time line, for the first
                // clone entry that matches both this service's service id and its clone number.
                // Because both builders get their newline together, line n of the dates lines up
                // with line n of the times. For example, three days where only the first and third
                // match produce two date lines and two matching time lines.
                for (BookingMultipleDays bookingMultipleDays : bookingService.get(position).getBooking().getBookingMultipleDays()) {
                    if (bookingMultipleDays.getBookingServiceIdsWithClones() != null && !bookingMultipleDays.getBookingServiceIdsWithClones().isEmpty()) {
                        for (BookingServiceIdsWithClone bookingServiceIdsWithClone : bookingMultipleDays.getBookingServiceIdsWithClones()) {
                            if (bookingServiceIdsWithClone != null && (bookingServiceIdsWithClone.getService_id() == bookingService.get(position).getServiceID() && bookingServiceIdsWithClone.getClone() == bookingService.get(position).getClone())) {
                                ll_service_visit_dates.setVisibility(View.VISIBLE);

                                ssbDates.append(Utils.getDateFormat(false).format(bookingMultipleDays.getDateStart()));
                                // The time text is built as "start - end" from the day's start and
                                // end, using the shared time format.
                                String time = Utils.getTimeFormat().format(bookingMultipleDays.getDateStart()) + " - " + Utils.getTimeFormat().format(bookingMultipleDays.getDateEnd());
                                int lineColor = ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_999);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(lineColor);
                                // Two spans go on the time text together: a gray colour and 0.9
                                // times the relative size.
                                ParcelableSpan span[] = new ParcelableSpan[2];
                                span[0] = foregroundColorSpan;
                                span[1] = new RelativeSizeSpan(0.9f);
                                ssbTime.append(time, span);
                                ssbDates.append("\n");
                                ssbTime.append("\n");
                                break;
                            }
                        }
                    }
                }

                tv_visit_date.setText(ssbDates.build());
                tv_visit_time.setText(ssbTime.build());
            }
        } catch (Exception e) {
            // Failures here are only printed, so the rest of the row still binds.
            e.printStackTrace();
        }
        //endregion
        List<ServiceAttributeValue> serviceAttributeValues = ServiceAttribute.getValuesByService(bookingService.get(position));

        // A non-blank unit_price attribute is used as the unit directly. A blank one makes the
        // unit come from the quantity string instead. The trim call needs a non-null return,
        // because this line sits outside any try block.
        String unit_price = ServiceAttributeValue.getServiceAttributeIDByName("unit_price", bookingService.get(position).getId());

        // The number taken from the quantity is formatted with Utils.precision and then joined to
        // the unit with one space. For example, a value of 12.5 with unit m2 is shown as the
        // formatted 12.5, a space, then m2.
        double sizeValue = Utils.tokenizeNumber(bookingService.get(position).getQuantity());

        String sizeSymbole;

        if (unit_price.trim().equalsIgnoreCase("")) {
            sizeSymbole = Utils.getUnitFromPriceQuantity(bookingService.get(position).getQuantity()).trim();
        } else {
            sizeSymbole = unit_price;
        }

        try {
            // One-off services hide the whole size row. Time-charged services show it with the
            // time-required label. Every other charge type shows it with the quantity label.
            if (bookingService.get(position).getChargeBY() == ContractorServices.ChargeBY.one_off) {
                tv_size_label.setVisibility(View.GONE);
                tv_size_value.setVisibility(View.GONE);
                ll_size.setVisibility(View.GONE);
                tv_size_label.setText(MainApplication.sLastActivity.getString(R.string.service_rate));

            } else if (bookingService.get(position).getChargeBY() == ContractorServices.ChargeBY.time) {
                ll_size.setVisibility(View.VISIBLE);
                tv_size_label.setVisibility(View.VISIBLE);
                tv_size_value.setVisibility(View.VISIBLE);
                tv_size_label.setText(MainApplication.sLastActivity.getString(R.string.time_required));
            } else {
                ll_size.setVisibility(View.VISIBLE);
                tv_size_label.setVisibility(View.VISIBLE);
                tv_size_value.setVisibility(View.VISIBLE);
                tv_size_label.setText(MainApplication.sLastActivity.getString(R.string.Quantity));
            }
            // The value is set in every case, including when the size row is hidden.
            tv_size_value.setText(Utils.precision.format(sizeValue) + " " + sizeSymbole);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The accept status is appended directly after the service name, with no separator.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (bookingService.get(position) != null && bookingService.get(position).getService_name() != null) {
            spannableStringBuilder.append(bookingService.get(position).getService_name());
        }
        // The status suffix is added only when the booking has a service assigned to the logged
        // user, which is the same first check the click handler uses.
        boolean removeServicesStatusesFromBookingsAwaitingCompletion = BookingService.canEditBookingIfOneServiceAssignedToLoggedUser(bookingService.get(position).getBooking().getId());
        if (removeServicesStatusesFromBookingsAwaitingCompletion) {

            // The status text gets a fixed 12 dimen pixel size, which keeps it smaller than or
            // independent of the name text.
            int textSize = activity.getResources().getDimensionPixelSize(R.dimen.dimens_12);

            // Neither flag set gives the blue unknown label. Accepted only gives green, and
            // rejected only gives red. When both flags are true, none of the three branches match
            // and no suffix is added.
            if (!bookingService.get(position).getIs_accepted() && !bookingService.get(position).getIs_rejected()) {
                String spannableString = activity.getString(R.string.unknown);
                int color = ContextCompat.getColor(activity, R.color.customer_onBoarding_blue_color);
                SpannableString spannableString2 = new SpannableString(spannableString);
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize);
                spannableString2.setSpan(ass, 0, spannableString.length(), 0);
                spannableString2.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
                spannableStringBuilder.append(spannableString2);
            } else if (!bookingService.get(position).getIs_rejected() && bookingService.get(position).getIs_accepted()) {
                String spannableString = activity.getString(R.string.accepted);
                int color = ContextCompat.getColor(activity, R.color.customer_onBoarding_Green_color);
                SpannableString spannableString2 = new SpannableString(spannableString);
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize);
                spannableString2.setSpan(ass, 0, spannableString2.length(), 0);
                spannableString2.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
                spannableStringBuilder.append(spannableString2);
            } else if (bookingService.get(position).getIs_rejected() && !bookingService.get(position).getIs_accepted()) {
                String spannableString = activity.getString(R.string.declined);
                int color = ContextCompat.getColor(activity, R.color.customer_onBoarding_Red_color);
                SpannableString spannableString2 = new SpannableString(spannableString);
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize);
                spannableString2.setSpan(ass, 0, spannableString2.length(), 0);
                spannableString2.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
                spannableStringBuilder.append(spannableString2);
            }
        }
        tv_service_name.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        // The contractor line is hidden for the logged user's own services. Otherwise it shows the
        // display name with a trailing period, falling back to the first name and then to an
        // underscore.
        if (MainApplication.getLoginUser() != null && bookingService.get(position).getContractor_id() == MainApplication.getLoginUser().getUser_id()) {
            tv_contractor_label.setVisibility(View.GONE);
            tv_contractor_value.setVisibility(View.GONE);
        } else {
            tv_contractor_label.setVisibility(View.VISIBLE);
            tv_contractor_value.setVisibility(View.VISIBLE);
            if (bookingService.get(position).getDisplay_name() != null && !bookingService.get(position).getDisplay_name().equalsIgnoreCase("")) {
                tv_contractor_value.setText(bookingService.get(position).getDisplay_name() + ".");
            } else if (bookingService.get(position).getFirst_name() != null && !bookingService.get(position).getFirst_name().equalsIgnoreCase("")) {
                tv_contractor_value.setText(bookingService.get(position).getFirst_name());
            } else {
                tv_contractor_value.setText("_");
            }
        }

        // An attribute is skipped when its service attribute is null, its variable name is null or
        // it is marked hidden. Sealer, Floor, Area and Description are matched case-insensitively
        // and fill fixed fields. Every other attribute is shown by its contractor view type as an
        // extra row in ll_attribute.
        if (serviceAttributeValues != null && serviceAttributeValues.size() > 0) {
            for (ServiceAttributeValue serviceAttributeValue : serviceAttributeValues) {
                if (serviceAttributeValue.getService_attribute() != null) {

                    String attribute_variable_name = serviceAttributeValue.getService_attribute().getServiceAttributeVariableName();
                    String label = serviceAttributeValue.getService_attribute().getServiceAttrubuteName();
                    if (attribute_variable_name != null && !serviceAttributeValue.getService_attribute().is_hidden()) {
                        // A Sealer value fills the products/extras field and sets hasSealer, and
                        // the products section later builds on that text. If several Sealer
                        // entries exist, the last one decides.
                        if (attribute_variable_name.equalsIgnoreCase("Sealer")) {

                            if (serviceAttributeValue.getValue() != null && !serviceAttributeValue.getValue().equals("")) {
                                tv_product_extras_value.setText(serviceAttributeValue.getValue());
                                tv_product_extras_value.setVisibility(View.VISIBLE);
                                tv_product_extras_label.setVisibility(View.VISIBLE);
                                hasSealer = true;
                            } else {
                                tv_product_extras_value.setText("");
                                hasSealer = false;
                            }
                        } else if (attribute_variable_name.equalsIgnoreCase("Floor")) {

                            // An empty Floor value hides the floor container with GONE, so no
                            // space is left for it.
                            if (serviceAttributeValue.getValue() != null && !serviceAttributeValue.getValue().equals("")) {
                                tv_floor_value.setText(serviceAttributeValue.getValue());
                                tv_floor_value.setVisibility(View.VISIBLE);
                                tv_floor_label.setVisibility(View.VISIBLE);
                                tv_floor_label.setVisibility(View.VISIBLE);
                                ll_floor.setVisibility(View.VISIBLE);
                            } else {
                                tv_floor_value.setVisibility(View.INVISIBLE);
                                tv_floor_label.setVisibility(View.INVISIBLE);
                                ll_floor.setVisibility(View.GONE);
                            }
                        } else if (attribute_variable_name.equalsIgnoreCase("Area")) {

                            if (serviceAttributeValue.getValue() != null && !serviceAttributeValue.getValue().equals("")) {
                                tv_area_value.setText(serviceAttributeValue.getValue());
                                ll_area.setVisibility(View.VISIBLE);
                            } else {
                                ll_area.setVisibility(View.GONE);
                            }
                        } else if (attribute_variable_name.equalsIgnoreCase("Description")) {
                            // The HTML is converted and trimmed, then each pair of newlines is
                            // replaced once from left to right. So "a\n\nb" becomes "a\nb", but
                            // three newlines become two.
                            if (serviceAttributeValue.getValue() != null && !serviceAttributeValue.getValue().trim().equalsIgnoreCase("")) {
                                tv_service_desc.setText(Utils.fromHtml(serviceAttributeValue.getValue()).toString().trim().replaceAll("\n\n", "\n"));
                                // The full text is kept in the tag, so expanding can restore it
                                // after the visible text has been cut down.
                                tv_service_desc.setTag(tv_service_desc.getText().toString());
                                // A one-element array lets the posted Runnable read the link word
                                // from inside the anonymous class.
                                final String[] expanded = {""};
                                // The expand flag lives on the BookingService itself, so the
                                // choice survives getView rebuilding the row.
                                if (bookingService.get(position).isExpand()) {
                                    tv_service_desc.setMaxLines(Integer.MAX_VALUE);
                                    tv_service_desc.setEllipsize(null);
                                    expanded[0] = "View Less";
                                    tv_service_desc.setText(tv_service_desc.getText() + " " + expanded[0]);
                                    tv_service_desc.setMovementMethod(LinkMovementMethod.getInstance());
                                    setSpanClick(position, tv_service_desc, expanded[0]);
                                } else {
                                    tv_service_desc.setMaxLines(3);
                                    expanded[0] = "View More";
                                    final TextView tv_service_desc2 = tv_service_desc;
                                    // Truncate to three lines after layout and append the "View More" link
                                    tv_service_desc.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (tv_service_desc2.getLayout().getLineCount() > 3) {
                                                    String text;
                                                    // getLineEnd(2) is the end of the third line.
                                                    // Thirteen characters, the link word's length plus
                                                    // four, are removed there so that "... View More"
                                                    // ends at the same place. For example, a third line
                                                    // ending at 120 keeps 107 characters plus the
                                                    // 13-character suffix. If the end is 13 or less, the
                                                    // text stays as it is, and setSpanClick then finds
                                                    // no link word to attach to.
                                                    int mLineEndIndex = tv_service_desc2.getLayout().getLineEnd(2);
                                                    if ((expanded[0].length() + 4) >= mLineEndIndex) {
                                                        text = tv_service_desc2.getText().toString();
                                                    } else {
                                                        text = tv_service_desc2.getText().subSequence(0, mLineEndIndex - (expanded[0].length() + 4)) + "... " + expanded[0];
                                                    }
                                                    tv_service_desc2.setText(text);
                                                    tv_service_desc2.setMovementMethod(LinkMovementMethod.getInstance());
                                                    setSpanClick(position, tv_service_desc2, expanded[0]);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                // The label and description become visible even before the posted
                                // truncation runs.
                                tv_servic_desc_label.setVisibility(View.VISIBLE);

                                tv_service_desc.setVisibility(View.VISIBLE);
                            } else {
                                tv_servic_desc_label.setVisibility(View.GONE);
                                tv_service_desc.setVisibility(View.GONE);
                            }
                        } else {

                            // A checkbox value shows yes only when it equals "1"
                            // case-insensitively, and anything else shows no. This row is always
                            // added, whatever the value.
                            if (serviceAttributeValue.getService_attribute().getViewTypeContractor() == ContractorAttribute.ViewTypeContractor.checkbox) {


                                // Inflating with a null parent means the root's layout parameters
                                // from the XML are not applied when the row is added to
                                // ll_attribute.
                                View view1 = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.row_view_service_info_attribute_new, null);
                                TextView txtViewattribute_name = view1.findViewById(R.id.txtViewattribute_name);
                                TextView txtViewattribute_value = getViewAttributeValue(view1);

                                if (serviceAttributeValue.getValue() != null && serviceAttributeValue.getValue().equalsIgnoreCase("1")) {
                                    txtViewattribute_value.setText(R.string.yes);
                                } else {
                                    txtViewattribute_value.setText(R.string.no);
                                }


                                txtViewattribute_name.setText(label);
                                ll_attribute.addView(view1);

                            } else if (serviceAttributeValue.getService_attribute().getViewTypeContractor() == ContractorAttribute.ViewTypeContractor.set || serviceAttributeValue.getService_attribute().getViewTypeContractor() == ContractorAttribute.ViewTypeContractor.multiselect) {

                                // A set or multiselect value is a JSON array of objects, and the
                                // "value" string of each object is joined with newlines. For
                                // example, [{"value":"A"},{"value":"B"}] gives "A\nB". An element
                                // without "value" is logged and skipped. A value that is not an
                                // array is recorded to Crashlytics, and the row then shows
                                // whatever was joined so far.
                                StringBuilder v = new StringBuilder();
                                String value = "";

                                try {
                                    if (serviceAttributeValue.getValue() != null && !serviceAttributeValue.getValue().equalsIgnoreCase("")) {
                                        value = serviceAttributeValue.getValue();
                                        JSONArray jsonArray = new JSONArray(value);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            try {
                                                String initValue = jsonObject.getString("value");
                                                if (initValue != null && !initValue.equalsIgnoreCase("")) {
                                                    v.append(initValue);
                                                    if (i != jsonArray.length() - 1) {
                                                        v.append("\n");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.i("BookingDetailsService", " No value for value");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }


                                View view1 = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.row_view_service_info_attribute_new, null);
                                TextView txtViewattribute_name = view1.findViewById(R.id.txtViewattribute_name);
                                TextView txtViewattribute_value = getViewAttributeValue(view1);
                                txtViewattribute_name.setText(label);
                                txtViewattribute_value.setText(v);
                                // The row is added only when at least one value was joined.
                                if (!v.toString().equalsIgnoreCase("")) {
                                    ll_attribute.addView(view1);
                                }
                            } else if (serviceAttributeValue.getService_attribute().getViewTypeContractor() == ContractorAttribute.ViewTypeContractor.long_text) {

                                View view1 = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.row_view_service_info_attribute_new, null);
                                TextView txtViewattribute_name = view1.findViewById(R.id.txtViewattribute_name);
                                TextView txtViewattribute_value = getViewAttributeValue(view1);
                                // Long text is shown as converted, trimmed HTML, and the row is
                                // added only when that result is non-blank.
                                if (serviceAttributeValue.getValue() != null) {
                                    txtViewattribute_value.setText(Utils.fromHtml(serviceAttributeValue.getValue()).toString().trim());
                                }
                                txtViewattribute_name.setText(label);
                                if (serviceAttributeValue.getValue() != null && !Utils.fromHtml(serviceAttributeValue.getValue()).toString().trim().equalsIgnoreCase("")) {
                                    ll_attribute.addView(view1);
                                }
                            } else if (serviceAttributeValue.getValue() != null && !serviceAttributeValue.getValue().equals("") && !serviceAttributeValue.getService_attribute().getServiceAttributeVariableName().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.extra_charge_variable_name)) &&
                                    !serviceAttributeValue.getService_attribute().getServiceAttributeVariableName().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.service_discount_variable_name)) &&
                                    !serviceAttributeValue.getService_attribute().getServiceAttributeVariableName().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.service_discount_type_variable_name))) {

                                View view1 = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.row_view_service_info_attribute_new, null);
                                TextView txtViewattribute_name = view1.findViewById(R.id.txtViewattribute_name);
                                TextView txtViewattribute_value = getViewAttributeValue(view1);
                                txtViewattribute_value.setText(serviceAttributeValue.getValue());
                                txtViewattribute_name.setText(label);
                                // Values that trim to "0", "0.00" or nothing get no row, even
                                // though the view was already filled in.
                                if (!serviceAttributeValue.getValue().trim().equalsIgnoreCase("0") && !serviceAttributeValue.getValue().trim().equalsIgnoreCase("0.00") && !serviceAttributeValue.getValue().trim().equalsIgnoreCase("")) {
                                    ll_attribute.addView(view1);
                                }

                            }
                        }
                    }
                }
            }
        }

        //add service booking products
        BookingService service = bookingService.get(position);
        // With products present, the extras field is shown as a comma-separated list. If a sealer
        // was found, its text comes first. For example, sealer "Gloss" with products "Wax" and
        // "Oil" gives "Gloss, Wax, Oil", and with no sealer it gives "Wax, Oil".
        if (service.getBookingServiceProducts() != null && !service.getBookingServiceProducts().isEmpty()) {
            tv_product_extras_value.setVisibility(View.VISIBLE);
            tv_product_extras_label.setVisibility(View.VISIBLE);
            StringBuilder products = new StringBuilder();
            if (hasSealer) {
                products.append(tv_product_extras_value.getText().toString());
            }
            for (BookingServiceProducts product : service.getBookingServiceProducts()) {
                products.append(products.length() == 0 ? product.getProduct().trim() : ", " + product.getProduct().trim());
            }
            tv_product_extras_value.setText(products);
        } else if (!hasSealer) {

            tv_product_extras_value.setVisibility(View.GONE);
            tv_product_extras_label.setVisibility(View.GONE);
        }

        TextView tv_service_manual_label = rowView.findViewById(R.id.tv_service_manual_label);
        TextView tv_service_manual = rowView.findViewById(R.id.tv_service_manual);
        // The service manual is shown as converted, trimmed HTML, and both of its views are hidden
        // when it is missing or blank.
        if (bookingService.get(position) != null && bookingService.get(position).getServiceManual() != null && !bookingService.get(position).getServiceManual().trim().equalsIgnoreCase("")) {
            tv_service_manual.setText(Utils.fromHtml(bookingService.get(position).getServiceManual()).toString().trim());
            tv_service_manual.setVisibility(View.VISIBLE);
            tv_service_manual_label.setVisibility(View.VISIBLE);
        } else {
            tv_service_manual.setVisibility(View.GONE);
            tv_service_manual_label.setVisibility(View.GONE);
        }

        return rowView;
    }

    @NonNull
    private TextView getViewAttributeValue(View view1) {
        return view1.findViewById(R.id.txtViewattribute_value);
    }

    /**
     * The text is rebuilt as plain characters, so earlier spans are dropped, and a clickable span
     * in the booking colour covers the first occurrence of the link word. If the word is absent,
     * the text is just reset without a link. Every click toggles the stored expand flag and calls
     * this method again with the other word, so exactly one link is active after each toggle.
     */
    private void setSpanClick(final int position, final TextView tv_service_desc, final String expanded) {

        String s1 = tv_service_desc.getText().toString();
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(tv_service_desc.getText().toString());
        if (s1.contains(expanded)) {
            spanTxt.setSpan(new MySpannable(Utils.getBookingColor(bookingService.get(position).getBooking())) {
                @Override
                public void onClick(View widget) {
                    if (!bookingService.get(position).isExpand()) {
                        bookingService.get(position).setExpand(true);
                        tv_service_desc.setMaxLines(Integer.MAX_VALUE);
                        tv_service_desc.setEllipsize(null);
                        // Expanding restores the full description from the tag rather than from
                        // the current, possibly cut, text.
                        String text = tv_service_desc.getTag() + " " + "View Less";
                        tv_service_desc.setText(text);
                        tv_service_desc.setMovementMethod(LinkMovementMethod.getInstance());
                        setSpanClick(position, tv_service_desc, "View Less");
                        tv_service_desc.invalidate();

                    } else {
                        bookingService.get(position).setExpand(false);
                        tv_service_desc.setMaxLines(3);
                        // Collapsing repeats the truncation from getView after the next layout:
                        // cut 13 characters before the end of the third line and append "... View
                        // More". When the text fits in three lines, it is left unchanged.
                        tv_service_desc.post(new Runnable() {
                            @Override
                            public void run() {
                                if (tv_service_desc.getLayout().getLineCount() > 3) {
                                    String text;
                                    int mLineEndIndex = tv_service_desc.getLayout().getLineEnd(2);
                                    if ("View More".length() + 4 >= mLineEndIndex) {
                                        text = tv_service_desc.getText().toString();
                                    } else {
                                        text = tv_service_desc.getText().subSequence(0, mLineEndIndex - ("View More".length() + 4)) + "... View More";
                                    }
                                    tv_service_desc.setText(text);
                                    tv_service_desc.setMovementMethod(LinkMovementMethod.getInstance());
                                    setSpanClick(position, tv_service_desc, "View More");


                                    tv_service_desc.invalidate();
                                }
                            }
                        });
                    }
                }
            }, s1.indexOf(expanded), s1.indexOf(expanded) + expanded.length(), 0);
        }


        tv_service_desc.setText(spanTxt);
    }

    /**
     * Shows the busy indicator and disables the details area on the UI thread. It does nothing
     * when no last activity is set.
     */
    private void showProgress(ViewGroup ll_edit, ViewGroup ll_details) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ll_edit != null)
                            ll_edit.setVisibility(View.VISIBLE);
                        if (ll_details != null)
                            ll_details.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * This is called from the background thread, so the view changes are posted to the UI thread.
     * It re-enables the details area so another tap can start an edit.
     */
    private void dismissProgress(ViewGroup ll_edit, ViewGroup ll_details) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ll_edit != null)
                            ll_edit.setVisibility(View.GONE);
                        if (ll_details != null)
                            ll_details.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
