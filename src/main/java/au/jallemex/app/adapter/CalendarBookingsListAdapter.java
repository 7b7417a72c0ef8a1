/*
 * Drives a RecyclerView that lists one calendar day's entries below a header row. Position 0 is
 * the header, with actions to add an unavailable period or start a booking for the day. Every
 * later position maps to list index position - 1 and is shown as a booking card, an estimate card
 * or an unavailable-time card, chosen from the item's flags. getItemViewType picks the row type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it and
 * wires clicks that open detail screens or dialogs. Inflation, string lookups and navigation go
 * through MainApplication.sLastActivity, while colors come from the context passed to the
 * constructor.
 */
package au.jallemex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.EstimatesDetailesActivity;
import au.jallemex.app.activity.newbooking.SearchOrCreateCustomerActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.BookingDashboard;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.BookingServiceIdsWithClone;
import au.jallemex.app.db.table.Estimate;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.dialog.MyDialog;
import au.jallemex.app.interfaces.BookingUnavailable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import static au.jallemex.app.Utils.Utils.fromHtml;
import static au.jallemex.app.Utils.Utils.getTimeFormat;
import static au.jallemex.app.Utils.Utils.precision;
import static au.jallemex.app.Utils.Utils.setSpan;
import static au.jallemex.app.app.MainApplication.sLastActivity;

public class CalendarBookingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type codes returned by getItemViewType and tested in onCreateViewHolder. Items that are
     * neither bookings nor estimates get the literal 1, which falls through to the unavailable
     * layout in the final else branches.
     */
    private final int BOOKING_TYPE = 0;
    private final int ESTIMATE_TYPE = 2;
    private final int TOP_VIEW_TYPE = 4;
    private Context context;
    /**
     * Holds the caller's list object itself, not a copy. Index i of this list is drawn at adapter
     * position i + 1 because the header takes position 0.
     */
    private List<BookingUnavailable> bookingUnavailableList;
    /**
     * The calendar day this list shows. The make-booking button checks it and passes it on, and
     * the unavailable dialogs receive it.
     */
    private Date date;

    public CalendarBookingsListAdapter(Context context, List<BookingUnavailable> bookingUnavailables, Date date) {
        this.context = context;
        this.bookingUnavailableList = bookingUnavailables;
        this.date = date;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header row, so an empty list still yields a count of 1 and shows
        // the header.
        return bookingUnavailableList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Other positions read the list one index lower, so
        // position 3 checks item 2. isBooking is tested before isEstimate, so an item reporting
        // both is treated as a booking.
        if (position == 0)
            return TOP_VIEW_TYPE;
        else if (bookingUnavailableList.get(position - 1).isBooking()) return BOOKING_TYPE;
        else if (bookingUnavailableList.get(position - 1).isEstimate()) return ESTIMATE_TYPE;
        else return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Each view type gets its own layout and holder class, and onBindViewHolder later tells
        // them apart with instanceof rather than by the view type number.
        if (viewType == TOP_VIEW_TYPE) {
            View view = LayoutInflater.from(sLastActivity).inflate(R.layout.row_recyclerview_top, parent, false);
            viewHolder = new TopViewHolder(view);
        } else if (viewType == BOOKING_TYPE) {
            View view = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.row_bottom_bar_booking_list, parent, false);
            viewHolder = new BookingsViewHolder(view);
        } else if (viewType == ESTIMATE_TYPE) {
            View view = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.list_item_estimate, parent, false);
            viewHolder = new EstimatesViewHolder(view);
        } else {
            View view = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.view_item_unavailable, parent, false);
            viewHolder = new UnavailableViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int postion) {
        // Header binding only attaches the two click listeners; the add-booking button's
        // visibility is set once, when the holder is created.
        if (holder instanceof TopViewHolder) {
            final TopViewHolder holder1 = (TopViewHolder) holder;
            holder1.unavailable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the dialog for adding an unavailable period on this adapter's
                        // date. Failures while building or showing it are printed and sent to
                        // Crashlytics instead of crashing the screen.
                        MyDialog.newInstanceOFUnavailableDialog(date)
                                .show(sLastActivity.getSupportFragmentManager(), "UnavailableDialog");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            });
            holder1.tv_make_booking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Comparing formatted dates lets any time on the current day pass, while
                        // after() admits later days. Example: date today at 09:00 with the clock
                        // at 15:00 gives equal strings, so it is allowed; yesterday at 23:00 gives
                        // different strings and is not after now, so the snackbar is shown
                        // instead.
                        if (Utils.sdfDateFormat.format(date).equals(Utils.sdfDateFormat.format(new Date())) || date.after(new Date())) {
                            Intent intent = new Intent(sLastActivity, SearchOrCreateCustomerActivity.class);
                            intent.putExtra("isBookingInvoiceEstimate", "booking");
                            // The day is passed to the next screen as epoch milliseconds under
                            // this key, next to a flag saying a booking is being created.
                            intent.putExtra("dateSelectFromCalendar", date.getTime());
                            sLastActivity.startActivity(intent);
                        } else {
                            MsgWrapper.showSnackBar(v, sLastActivity.getString(R.string.could_not_add_a_booking_for_a_past_date));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            });
        } else if (holder instanceof BookingsViewHolder) {
            // The last adapter position holds the last list item. Its row gets 24dp of bottom
            // padding, and every other row gets 8dp side padding only. Padding is set on every
            // bind because holders are recycled between positions.
            if (postion == getItemCount() - 1) {
                ((BookingsViewHolder) holder).ll_main_section
                        .setPadding((int) Utils.dpToPx(8), 0, (int) Utils.dpToPx(8), (int) Utils.dpToPx(24));
            } else {
                ((BookingsViewHolder) holder).ll_main_section
                        .setPadding((int) Utils.dpToPx(8), 0, (int) Utils.dpToPx(8), 0);
            }
            // The cast relies on items whose isBooking() is true being BookingDashboard instances,
            // and on the position - 1 offset for the header.
            final BookingDashboard bookingDashboard = (BookingDashboard) this.bookingUnavailableList.get(postion - 1);
            BookingsViewHolder holder1 = (BookingsViewHolder) holder;
            // The shared booking row layout has a header section that is always hidden here, and
            // the details card is always shown.
            holder1.llHeader.setVisibility(View.GONE);
            holder1.cvBookingDetails.setVisibility(View.VISIBLE);
            holder1.cvBookingDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(sLastActivity, BookingDetailesActivityNew.class);
                    intent.putExtra("bookingID", bookingDashboard.getBooking().getId());
                    sLastActivity.startActivity(intent);
                }
            });
            try {
                // Commercial customers, matched case-insensitively against a string resource, show
                // their business name. All others show first and last name joined by a space. A
                // null customer reaches the else branch and throws, and the catch then clears the
                // name.
                if (bookingDashboard.getBooking().getCustomer() != null &&
                        bookingDashboard.getBooking().getCustomer().getCustomer_type() != null &&
                        bookingDashboard.getBooking().getCustomer().getCustomer_type().equalsIgnoreCase(sLastActivity.getString(R.string.commercial))) {

                    ((BookingsViewHolder) holder).tvBookingNum
                            .setText(bookingDashboard.getBooking().getCustomer().getBusiness_name());
                } else {
                    String _name = bookingDashboard.getBooking().getCustomer().getFirst_name1() + " " + bookingDashboard.getBooking().getCustomer().getLast_name1();
                    ((BookingsViewHolder) holder).tvBookingNum.setText(_name);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((BookingsViewHolder) holder).tvBookingNum.setText("");
            }
            // The currency label is refreshed on each bind from Utils.setCurrency().
            holder1.taCurrency.setText(Utils.setCurrency());

            String status = bookingDashboard.getBooking().getStatus();

            // The status color comes from the allowed-status table looked up by name, and
            // colorPrimary is used when no entry matches. It tints the side bar, the status and
            // accept texts, and the visit badge background. Color.parseColor throws on a malformed
            // color string; the catch then skips the rest of this try block, including setting the
            // status text.
            AllowedBookingStatus allowedBookingStatusByName = MainApplication.getAllowedBookingStatusByName(status);
            try {
                if (allowedBookingStatusByName != null) {
                    ((BookingsViewHolder) holder).viewSide.getBackground().setColorFilter(Color.parseColor(allowedBookingStatusByName.getColor()), PorterDuff.Mode.SRC_ATOP);
                    ((BookingsViewHolder) holder).tvStatus.setTextColor(Color.parseColor(allowedBookingStatusByName.getColor()));
                    ((BookingsViewHolder) holder).tvAccept.setTextColor(Color.parseColor(allowedBookingStatusByName.getColor()));
                    ((BookingsViewHolder) holder).tvVisit.getBackground().setColorFilter(Color.parseColor(allowedBookingStatusByName.getColor()), PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((BookingsViewHolder) holder).viewSide.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                    ((BookingsViewHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    ((BookingsViewHolder) holder).tvAccept.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    ((BookingsViewHolder) holder).tvVisit.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

                }
                ((BookingsViewHolder) holder).tvStatus.setText(Utils.capitalizeEachWord(status));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // The times and visit badge are shown unless the nested booking's status equals the
            // to-schedule string, ignoring case. A null nested booking or null status also hides
            // them.
            if (bookingDashboard.getBookingDashboard().getBooking() != null
                    && bookingDashboard.getBookingDashboard().getBooking().getStatus() != null &&
                    !bookingDashboard.getBookingDashboard().getBooking().getStatus().equalsIgnoreCase(sLastActivity.getString(R.string.untranslatable_statustabs_to_schedule))) {
                holder1.tvStartDate.setVisibility(View.VISIBLE);
                holder1.tvEndDate.setVisibility(View.VISIBLE);
                holder1.rl_points.setVisibility(View.VISIBLE);
                // Start and end come from the dashboard entry, not the booking, so each day of a
                // multi-day booking can show its own times.
                holder1.tvStartDate.setText(getTimeFormat().format(bookingDashboard.getStart_date()));
                holder1.tvEndDate.setText(getTimeFormat().format(bookingDashboard.getEnd_date()));

                setSpan(holder1.tvStartDate, holder1.tvEndDate);

                // The visit badge appears only when the booking has multiple-day entries. Its text
                // is built from this entry's visit count and rendered as HTML.
                int countVisit = bookingDashboard.getCountVisit();
                if (bookingDashboard.getBooking().getBookingMultipleDays().size() > 0) {
                    holder1.tvVisit.setText(fromHtml(Utils.getCountVisit(countVisit)));
                    holder1.tvVisit.setVisibility(View.VISIBLE);
                } else {
                    holder1.tvVisit.setVisibility(View.GONE);
                }
            } else {
                holder1.tvStartDate.setVisibility(View.GONE);
                holder1.tvEndDate.setVisibility(View.GONE);
                holder1.rl_points.setVisibility(View.GONE);
                holder1.tvVisit.setVisibility(View.GONE);
            }

            // Billing info takes precedence over the fieldworker share, and free bookings never
            // show a price. When billing info is on and the booking is synced, the stored quote is
            // shown as is.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
                if (!bookingDashboard.getBooking().getIs_free()) {
                    holder1.llPrice.setVisibility(View.VISIBLE);
                    String price;
                    if (bookingDashboard.getBooking().isSyncStatus())
                        price = precision.format(bookingDashboard.getBooking().getQoute());
                    else {
                        double bookingQuote = bookingDashboard.getBooking().getQoute();
                        // For unsynced bookings the minimum price replaces the quote when the
                        // subtotal is at or below it and the booking is set to consider it.
                        // Example: subtotal 80, minimum 100, flag true gives a shown price of 100;
                        // subtotal 120 keeps the quote.
                        if (bookingDashboard.getBooking().getSub_total() <= bookingDashboard.getBooking().getMinPrice() && bookingDashboard.getBooking().getConsiderMinPrice()) {
                            bookingQuote = bookingDashboard.getBooking().getMinPrice();
                        }
                        price = precision.format(bookingQuote);
                    }
                    holder1.tvPrice.setText(price);
                } else {
                    holder1.llPrice.setVisibility(View.GONE);
                }
            } else if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_fieldworker_share()) {
                if (!bookingDashboard.getBooking().getIs_free()) {
                    // In share mode, a share of exactly 0 hides the price block instead of showing
                    // zero.
                    if (bookingDashboard.getBooking().getmContractor_share() != 0) {
                        holder1.llPrice.setVisibility(View.VISIBLE);
                        holder1.tvPrice.setText(precision.format(bookingDashboard.getBooking().getmContractor_share()));
                    } else {
                        holder1.llPrice.setVisibility(View.GONE);
                    }
                } else {
                    holder1.llPrice.setVisibility(View.GONE);
                }
            } else {
                holder1.llPrice.setVisibility(View.GONE);
            }

            // Virtual bookings have no travel distance, so that block is hidden and the address
            // line shows a fixed label instead.
            if (bookingDashboard.getBooking().getBusiness_type() != null && bookingDashboard.getBooking().getBusiness_type() == Booking.BusinessType.virtual) {
                holder1.ll_distance.setVisibility(View.GONE);
                holder1.tvAddress.setText(MainApplication.sLastActivity.getString(R.string.virtual_meeting));
            } else {
                holder1.ll_distance.setVisibility(View.VISIBLE);
                // The distance is formatted with the shared precision formatter and followed by
                // the unit string from Utils.
                String distance = precision.format(bookingDashboard.getBooking().getBooking_distance()) + Utils.getDistanceUnit();
                holder1.tvDistance.setText(distance);

                // The address text is built from one entry per address, and n counts them from 1.
                // addressRules decides whether the street is included or only suburb and postcode.
                // Every label after the first starts with a newline, and every address except the
                // last ends with one. Example with labels A and B: "A\nstreet1 sub1
                // pc1\n\nB\nstreet2 sub2 pc2", which leaves a blank line between entries.
                SpannableStringBuilder addressNewText = new SpannableStringBuilder();
                int n = 1;
                // The address collection is copied into a list so that n can be compared with its
                // size to spot the last entry.
                ArrayList<BookingAddress> addresses = new ArrayList<BookingAddress>(bookingDashboard.getBooking().getAddresses());
                for (BookingAddress key : addresses) {
                    SpannableString markerLabel = null;
                    String text = null;
                    if (Utils.addressRules(bookingDashboard.getBooking())) {
                        if (n != 1) {
                            markerLabel = new SpannableString("\n" + key.getMarker_label() + "\n");
                        } else {
                            markerLabel = new SpannableString(key.getMarker_label() + "\n");
                        }
                        if (n == addresses.size()) {
                            text = key.getStreet_address() + " " + key.getSuburb() + " " + key.getPostcode();
                        } else {
                            text = key.getStreet_address() + " " + key.getSuburb() + " " + key.getPostcode() + "\n";
                        }
                    } else {
                        if (n != 1) {
                            markerLabel = new SpannableString("\n" + key.getMarker_label() + "\n");
                        } else {
                            markerLabel = new SpannableString(key.getMarker_label() + "\n");
                        }
                        if (n == addresses.size()) {
                            text = key.getSuburb() + " " + key.getPostcode();
                        } else {
                            text = key.getSuburb() + " " + key.getPostcode() + "\n";
                        }
                    }

                    // The bold span starts at index 0 and is label length + 1 long, so it covers
                    // the label and its trailing newline on the first entry, and the leading
                    // newline and label on later ones.
                    markerLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, key.getMarker_label().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString marker_string = new SpannableString(text);

                    // Labels are added only when non-empty and when there are at least two
                    // addresses, so a single address shows just its text.
                    if (!key.getMarker_label().equalsIgnoreCase("") && addresses.size() > 1) {
                        addressNewText.append(markerLabel);
                    }
                    addressNewText.append(marker_string);
                    n++;
                }
                holder1.tvAddress.setText(addressNewText, TextView.BufferType.SPANNABLE);
            }


            // The accept text opens the same booking details screen as tapping the card, keyed by
            // booking id.
            holder1.tvAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(sLastActivity, BookingDetailesActivityNew.class);
                    intent.putExtra("bookingID", bookingDashboard.getBooking().getId());
                    sLastActivity.startActivity(intent);
                }
            });

            // Services are listed as numbered lines "1. name", "\n2. name", and so on. While
            // looping, isServiceAnswer stays true only if no service is accepted or rejected.
            Collection<BookingService> _bookingServices = bookingDashboard.getBooking().getBookingService();
            if (_bookingServices.size() > 0) {
                SpannableStringBuilder bookingServiceNewText = new SpannableStringBuilder();
                int countBookingService = 1;
                boolean isServiceAnswer = true;
                for (BookingService key : _bookingServices) {
                    if (key.getIs_accepted() || key.getIs_rejected()) {
                        isServiceAnswer = false;
                    }
                    String text = null;
                    if (countBookingService != 1) {
                        text = "\n" + countBookingService + ". " + key.getService_name();
                    } else {
                        text = countBookingService + ". " + key.getService_name();
                    }
                    SpannableString service_name_string = new SpannableString(text);

                    // A service is bolded when its service id and clone number both match an entry
                    // in this day's clone list, so the services of this particular day stand out.
                    // The inner loop stops at the first match.
                    if (bookingDashboard.getBookingMultipleDays() != null && bookingDashboard.getBookingMultipleDays().getBookingServiceIdsWithClones() != null) {
                        ArrayList<BookingServiceIdsWithClone> bookingServiceIdsWithClones = new ArrayList<BookingServiceIdsWithClone>(bookingDashboard.getBookingMultipleDays().getBookingServiceIdsWithClones());
                        if (!bookingServiceIdsWithClones.isEmpty()) {
                            for (int i = 0; i < bookingServiceIdsWithClones.size(); i++) {
                                if (key.getServiceID() == bookingServiceIdsWithClones.get(i).getService_id() &&
                                        key.getClone() == bookingServiceIdsWithClones.get(i).getClone()) {
                                    service_name_string.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    break;
                                }
                            }
                        }
                    }

                    bookingServiceNewText.append(service_name_string);
                    countBookingService++;
                }

                // When no service has been answered yet, the accept section replaces the service
                // list, but only for bookings starting today or later that are not flagged as
                // changed.
                if (isServiceAnswer) {
                    // Both calendars are cut to midnight, so only the calendar day is compared.
                    // Example: a start today at 14:00 checked at 09:00 gives equal values, so the
                    // accept section is shown; a start yesterday gives a smaller value, so the
                    // service list is shown.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 0);

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(bookingDashboard.getStart_date());
                    cal2.set(Calendar.MILLISECOND, 0);
                    cal2.set(Calendar.SECOND, 0);
                    cal2.set(Calendar.MINUTE, 0);
                    cal2.set(Calendar.HOUR_OF_DAY, 0);

                    // Dividing by 1000 gives whole seconds; with milliseconds zeroed nothing is
                    // lost, and the comparison is by day.
                    long todayTime = cal.getTimeInMillis() / 1000;
                    long bookingDate = cal2.getTimeInMillis() / 1000;

                    if (bookingDate >= todayTime && !bookingDashboard.getBooking().getIs_change()) {
                        holder1.rlServices.setVisibility(View.GONE);
                        holder1.rlAccept.setVisibility(View.VISIBLE);
                    } else {
                        holder1.tvBookingService.setText(bookingServiceNewText, TextView.BufferType.SPANNABLE);
                        holder1.rlServices.setVisibility(View.VISIBLE);
                        holder1.rlAccept.setVisibility(View.GONE);
                    }
                } else {
                    holder1.tvBookingService.setText(bookingServiceNewText, TextView.BufferType.SPANNABLE);
                    holder1.rlServices.setVisibility(View.VISIBLE);
                    holder1.rlAccept.setVisibility(View.GONE);
                }

            } else {
                // With no services, both the service list and the accept section are hidden.
                holder1.rlServices.setVisibility(View.GONE);
                holder1.rlAccept.setVisibility(View.GONE);
            }

        } else if (holder instanceof EstimatesViewHolder) {
            // The whole estimate binding sits in one try; any exception is printed and the rest of
            // that row's binding is skipped.
            try {
                if (postion == getItemCount() - 1) {
                    ((EstimatesViewHolder) holder).llMainSection
                            .setPadding((int) Utils.dpToPx(8), 0, (int) Utils.dpToPx(8), (int) Utils.dpToPx(24));
                } else {
                    ((EstimatesViewHolder) holder).llMainSection
                            .setPadding(Utils.dp2pxInt(8), 0, Utils.dp2pxInt(8), 0);
                }
                // The cast relies on items whose isEstimate() is true being Estimate instances.
                final Estimate estimate = (Estimate) bookingUnavailableList.get(postion - 1);

                ((EstimatesViewHolder) holder).tvEstimateNumber.setText(estimate.getEstimate_number());

                // The booking number and price are set only when the estimate has a booking with a
                // number. Otherwise these views are cleared.
                if (estimate.getBooking() != null && estimate.getBooking().getBooking_num() != null) {
                    ((EstimatesViewHolder) holder).txt_booking_number_Item.setText(estimate.getBooking().getBooking_num());
                    ((EstimatesViewHolder) holder).tvEstimatePrice.setText(precision.format(estimate.getBooking().getQoute()));
                } else {
                    ((EstimatesViewHolder) holder).txt_booking_number_Item.setText("");
                    ((EstimatesViewHolder) holder).tvEstimatePrice.setText("");
                }
                ((EstimatesViewHolder) holder).llEstimate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the estimate opens its details screen, keyed by estimate id.
                        Intent intent = new Intent(sLastActivity, EstimatesDetailesActivity.class);
                        intent.putExtra("estimateID", estimate.getId());
                        sLastActivity.startActivity(intent);
                    }
                });
                ((EstimatesViewHolder) holder).tvEstimateCreated.setText(Utils.sdfDateFormat.format(estimate.getCreated()));

                // The type is shown by its enum name, with the unknown type shown as empty text.
                if (estimate.getEstimate_type() != null) {
                    String estimate_type = "";
                    if (estimate.getEstimate_type() != null) {
                        estimate_type += estimate.getEstimate_type();
                        if (estimate.getEstimate_type() == Estimate.EstimateType.unknown) {
                            estimate_type = "";
                        }
                    }
                    ((EstimatesViewHolder) holder).tvEstimateType.setText(estimate_type);
                }
                ((EstimatesViewHolder) holder).taCurrency.setText(Utils.setCurrency());
                // Only booking and draft types recolor the text and side bar. Other types use
                // the layout's default colors.
                ((EstimatesViewHolder) holder).tvEstimateType.setTextColor(((EstimatesViewHolder) holder).defaultTypeColors);
                ((EstimatesViewHolder) holder).viewSide.getBackground().clearColorFilter();
                if (estimate.getEstimate_type() != null) {
                    if (estimate.getEstimate_type() == Estimate.EstimateType.booking) {
                        ((EstimatesViewHolder) holder).tvEstimateType.setTextColor(ContextCompat.getColor(context, R.color.estimatestupebooking));
                        ((EstimatesViewHolder) holder).viewSide.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.estimatestupebooking), PorterDuff.Mode.SRC_ATOP);
                    } else if (estimate.getEstimate_type() == Estimate.EstimateType.draft) {
                        ((EstimatesViewHolder) holder).tvEstimateType.setTextColor(ContextCompat.getColor(context, R.color.estimatestupedraft));
                        ((EstimatesViewHolder) holder).viewSide.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.estimatestupedraft), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Remaining rows are unavailable periods. They get the same last-row padding rule as
            // the other card types.
            if (postion == getItemCount() - 1) {
                ((UnavailableViewHolder) holder).ll_main_section
                        .setPadding((int) Utils.dpToPx(8), 0, (int) Utils.dpToPx(8), (int) Utils.dpToPx(24));
            } else {
                ((UnavailableViewHolder) holder).ll_main_section
                        .setPadding((int) Utils.dpToPx(8), 0, (int) Utils.dpToPx(8), 0);
            }
            // The cast relies on items that are neither bookings nor estimates being Unavailable
            // instances.
            final Unavailable unavailable = (Unavailable) bookingUnavailableList.get(postion - 1);
            UnavailableViewHolder holder1 = (UnavailableViewHolder) holder;

            holder1.tvUnavailableStart.setText(getTimeFormat().format(unavailable.getStartDate()));
            holder1.tvUnavailableEnd.setText(getTimeFormat().format(unavailable.getEndDate()));
            holder1.tvUnavailableTitle.setText(unavailable.getTitle());
            // Unavailable rows always use a fixed gray side bar, whatever their content.
            holder1.viewSide.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.color_gray_9e), PorterDuff.Mode.SRC_ATOP);

            holder1.tvUnavailableUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The item is read again from the list when clicked, using the position
                        // captured at bind time, and passed with the day's date to the edit
                        // dialog.
                        MyDialog.newInstanceOFUpdateUnavailableDialog((Unavailable) bookingUnavailableList.get(postion - 1), date)
                                .show(sLastActivity.getSupportFragmentManager(), "updateUnavailable");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

            holder1.tvUnavailableDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deleting first goes through a confirmation dialog built for the
                        // unavailable item at the bound position.
                        MyDialog.newInstanceOFDialogConfirmDeleteUnavailable((Unavailable) bookingUnavailableList.get(postion - 1))
                                .show(sLastActivity.getSupportFragmentManager(), "delete");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Holder for the header row. Whether the add-booking button is shown is decided once, when the
     * holder is created, from the logged-in user's permission; with no logged-in user it is
     * hidden.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {
        public TextView unavailable;
        public TextView tv_make_booking;
        LinearLayout ll_main_section;

        private TopViewHolder(View itemView) {
            super(itemView);
            unavailable = (TextView) itemView.findViewById(R.id.unavailable);
            tv_make_booking = (TextView) itemView.findViewById(R.id.tv_make_booking);
            ll_main_section = (LinearLayout) itemView.findViewById(R.id.ll_main_section);
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isAllow_fieldworker_add_booking()) {
                tv_make_booking.setVisibility(View.VISIBLE);
            } else {
                tv_make_booking.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for estimate rows; the views are looked up once so binding avoids repeated
     * findViewById calls.
     */
    private class EstimatesViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout llEstimate;
        TextView tvEstimateNumber;
        TextView tvEstimateCreated;
        TextView tvEstimatePrice;
        TextView tvEstimateType;
        View viewSide;

        TextView txt_booking_number_Item;
        TextView taCurrency;

        LinearLayout llMainSection;
        ColorStateList defaultTypeColors;
        private View convertView;

        private EstimatesViewHolder(View ConvertView) {
            super(ConvertView);
            this.convertView = ConvertView;
            llEstimate = (RelativeLayout) convertView.findViewById(R.id.ll_estimate);
            tvEstimateNumber = (TextView) convertView.findViewById(R.id.txt_estimate_number_Item);
            tvEstimatePrice = (TextView) convertView.findViewById(R.id.txt_estimate_price);
            tvEstimateCreated = (TextView) convertView.findViewById(R.id.txt_estimate_created_item);
            tvEstimateType = (TextView) convertView.findViewById(R.id.txt_estimate_type_item);
            // The type label's text colors are captured from the freshly inflated layout before
            // any recoloring, so binding can restore them when a recycled holder shows a type that
            // has no color of its own.
            defaultTypeColors = tvEstimateType.getTextColors();

            txt_booking_number_Item = (TextView) convertView.findViewById(R.id.txt_booking_number_Item);
            llMainSection = (LinearLayout) convertView.findViewById(R.id.ll_main_section);
            viewSide = convertView.findViewById(R.id.list_item_viewSide);
            taCurrency = (TextView) convertView.findViewById(R.id.ta_currency);
        }
    }

    /**
     * Holder for booking rows, with references to every view that onBindViewHolder shows, hides or
     * fills.
     */
    private class BookingsViewHolder extends RecyclerView.ViewHolder {
        ViewGroup llHeader;

        TextView tvStatus, tvStartDate, tvVisit, tvEndDate, tvBookingNum, tvAddress, tvDistance, tvPrice, tvBookingService;
        ViewGroup rlServices;
        View viewSide;

        ViewGroup rlAccept;
        TextView tvAccept, tvDecline;
        CardView cvBookingDetails;

        TextView taCurrency;
        ViewGroup llPrice;
        ViewGroup rl_points;
        ViewGroup ll_main_section;
        ViewGroup ll_distance;

        private BookingsViewHolder(View itemView) {
            super(itemView);
            ll_main_section = (ViewGroup) itemView.findViewById(R.id.ll_main_section);
            llHeader = (ViewGroup) itemView.findViewById(R.id.row_bottom_bar_booking_list_llHeader);

            tvStatus = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularStatus);
            tvStartDate = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularStartDate);
            rl_points = (ViewGroup) itemView.findViewById(R.id.rl_points);
            tvVisit = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularVisit);
            tvEndDate = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularEndDate);
            tvBookingNum = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularBookingNum);
            tvAddress = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularAddress);
            tvDistance = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularDistance);
            tvPrice = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvregularPrice);

            tvBookingService = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_tvBookingServices);
            rlServices = (ViewGroup) itemView.findViewById(R.id.row_bottom_bar_booking_list_rlServices);
            viewSide = itemView.findViewById(R.id.row_bottom_bar_booking_list_viewSide);

            rlAccept = (ViewGroup) itemView.findViewById(R.id.row_bottom_bar_booking_list_rlAccept);
            tvAccept = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_mtvAccept);
            tvDecline = (TextView) itemView.findViewById(R.id.row_bottom_bar_booking_list_mtvDecline);

            cvBookingDetails = (CardView) itemView.findViewById(R.id.row_bottom_bar_booking_list_cvBookingDetails);

            taCurrency = (TextView) itemView.findViewById(R.id.ta_currency);

            llPrice = (ViewGroup) itemView.findViewById(R.id.row_bottom_bar_booking_list_llPrice);
            ll_distance = (ViewGroup) itemView.findViewById(R.id.ll_distance);
        }
    }

    /**
     * Holder for unavailable-period rows, giving the time range, title, side bar and the update
     * and delete actions.
     */
    private class UnavailableViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_main_section;
        TextView tvUnavailableStart, tvUnavailableEnd, tvUnavailableTitle, tvUnavailablePostcode, tvUnavailableUpdate, tvUnavailableDelete;
        View viewSide;

        private UnavailableViewHolder(View itemView) {
            super(itemView);
            ll_main_section = (LinearLayout) itemView.findViewById(R.id.ll_main_section);
            tvUnavailableStart = (TextView) itemView.findViewById(R.id.unavailable_start);
            tvUnavailableEnd = (TextView) itemView.findViewById(R.id.unavailable_end);

            tvUnavailableTitle = (TextView) itemView.findViewById(R.id.unavailable_title);
            tvUnavailablePostcode = (TextView) itemView.findViewById(R.id.unavailable_postcode);
            tvUnavailableUpdate = (TextView) itemView.findViewById(R.id.unavailable_update);
            tvUnavailableDelete = (TextView) itemView.findViewById(R.id.unavailable_delete);

            viewSide = itemView.findViewById(R.id.list_item_viewSide);
        }
    }

}
