/*
 * Builds the swipeable pages of a pager, one booking card for each entry in the dashboard list.
 * instantiateItemObject inflates a card, fills it from the entry's booking, tints it by status and
 * then calls setBookingAction. That method opens the booking details screen on a card tap. Its
 * "show more" link opens a popup listing every service, placed over the card's hidden slide-up
 * panel. applyDim darkens the activity window while the popup is open, and the popup's dismiss
 * listener calls clearDim to undo it.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDashboard;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.entities.WrappViewPager.ObjectAtPositionPagerAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BookingDetailsNearbyAdapter extends ObjectAtPositionPagerAdapter {

    /**
     * Supplies the inflater service, the popup context and the window that applyDim and clearDim
     * darken and restore.
     */
    private Activity mActivity;
    /**
     * Held as passed in; getCount and setPadding read its current size on each call.
     */
    private List<BookingDashboard> bookingDashboardList;

    public static Timer timer;
    public static TimerTask task;


    public BookingDetailsNearbyAdapter(Activity activity, List<BookingDashboard> bookings) {
        mActivity = activity;
        bookingDashboardList = bookings;
    }

    @Override
    public int getCount() {
        return bookingDashboardList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItemObject returns the inflated card itself as the page key, so a page
        // matches only its own view.
        return view.equals(obj);
    }


    @Override
    public void destroyItemObject(ViewGroup container, int position, Object item) {
        // Casts the page key to LinearLayout, so the root of row_nearby_booking_view must be a
        // LinearLayout or this throws ClassCastException.
        container.removeView((LinearLayout) item);
    }

    @Override
    public Object instantiateItemObject(ViewGroup container, final int position) {

        View itemView;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflating with attachToRoot false lets the layout params come from the container
            // without adding the view; it is added once, at the end of this method.
            itemView = inflater.inflate(R.layout.row_nearby_booking_view, container, false);
        } else {
            itemView = View.inflate(MainApplication.getContext(), R.layout.row_nearby_booking_view, container);
        }

        final BookingDashboard selectedBookingDashboard = bookingDashboardList.get(position);
        LinearLayout row_dashboard_cvBookingDetails = itemView.findViewById(R.id.row_dashboard_cvBookingDetails);
        final TextView tv_status = itemView.findViewById(R.id.tv_status);
        final TextView tv_bookings_date = itemView.findViewById(R.id.tv_bookings_date);
        TextView tv_start_date = itemView.findViewById(R.id.tv_start_date);
        final TextView tv_visit = itemView.findViewById(R.id.tv_visit);
        TextView tv_end_date = itemView.findViewById(R.id.tv_end_date);
        TextView tv_booking_num = itemView.findViewById(R.id.tv_booking_num);
        final TextView tv_address = itemView.findViewById(R.id.tv_address);
        TextView tv_booking_distance = itemView.findViewById(R.id.tv_distance);

        final TextView tv_price = itemView.findViewById(R.id.tv_price);
        final ViewGroup row_bottom_bar_booking_list_llPrice = itemView.findViewById(R.id.row_bottom_bar_booking_list_llPrice);
        ViewGroup ll_points = itemView.findViewById(R.id.ll_points);
        final View view_side = itemView.findViewById(R.id.view_side);
        final TextView tv_services = itemView.findViewById(R.id.tv_services);
        final TextView tv_show_more = itemView.findViewById(R.id.tv_show_more);
        final View bottom_vSeparator = itemView.findViewById(R.id.row_bottom_bar_booking_list_vSeparator);
        final LinearLayout ll_slide_up = itemView.findViewById(R.id.ll_slide_up);
        final TextView tv_list_service = itemView.findViewById(R.id.tv_list_service);
        final TextView tv_price_symbol = itemView.findViewById(R.id.tv_price_symbol);
        final ViewGroup ll_address = itemView.findViewById(R.id.ll_address);
        final ViewGroup ll_distance = itemView.findViewById(R.id.ll_distance);

        tv_price_symbol.setText(Utils.setCurrency());
        // Applies page-dependent side padding so the first and last cards get a narrow outer edge.
        setPadding(position, row_dashboard_cvBookingDetails);

        // Writes the full numbered service list into the slide-up panel, using the same format as
        // the popup text.
        setSlideUPDate(selectedBookingDashboard, tv_list_service);

        // INVISIBLE rather than GONE keeps the panel laid out and taking space, so its screen
        // position can still be read when "show more" places the popup there.
        ll_slide_up.setVisibility(View.INVISIBLE);

        final String status = selectedBookingDashboard.getBooking().getStatus();
        Utils.setAddress(selectedBookingDashboard.getBooking(), ll_address, tv_address, false);

        tv_status.setText(Utils.capitalizeEachWord(status));
        tv_bookings_date.setText(Utils.getDateFormat(false).format(selectedBookingDashboard.getStart_date()));

        // Commercial customers, matched case-insensitively against a string resource, show the
        // business name; other customers show first and last name. With no customer the text stays
        // as inflated.
        if (selectedBookingDashboard.getBooking().getCustomer() != null && selectedBookingDashboard.getBooking().getCustomer().getCustomer_type() != null && selectedBookingDashboard.getBooking().getCustomer().getCustomer_type().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.commercial))) {
            tv_booking_num.setText(selectedBookingDashboard.getBooking().getCustomer().getBusiness_name());
        } else if (selectedBookingDashboard.getBooking().getCustomer() != null) {
            tv_booking_num.setText(selectedBookingDashboard.getBooking().getCustomer().getFirst_name1() + " " + selectedBookingDashboard.getBooking().getCustomer().getLast_name1());
        }

        // The billing-info flag wins when both flags are set. It shows the quote unless the
        // booking is free. The share flag shows the contractor share, unless the booking is free
        // or the share is 0. With neither flag, or no login user, the price bar is hidden.
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
            if (!selectedBookingDashboard.getBooking().getIs_free()) {
                row_bottom_bar_booking_list_llPrice.setVisibility(View.VISIBLE);
                tv_price.setText(Utils.precision.format(selectedBookingDashboard.getBooking().getQoute()));
            } else {
                row_bottom_bar_booking_list_llPrice.setVisibility(View.GONE);
            }
        } else if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_fieldworker_share()) {
            if (!selectedBookingDashboard.getBooking().getIs_free()) {
                if (selectedBookingDashboard.getBooking().getmContractor_share() != 0) {
                    row_bottom_bar_booking_list_llPrice.setVisibility(View.VISIBLE);
                    tv_price.setText(Utils.precision.format(selectedBookingDashboard.getBooking().getmContractor_share()));
                } else {
                    row_bottom_bar_booking_list_llPrice.setVisibility(View.GONE);
                }

            } else {
                row_bottom_bar_booking_list_llPrice.setVisibility(View.GONE);
            }

        } else {
            row_bottom_bar_booking_list_llPrice.setVisibility(View.GONE);
        }

        // Bookings whose status equals the to-schedule string get no times, separator points or
        // visit badge. An exception here is printed and the rest of the card is still filled.
        try {
            if (selectedBookingDashboard.getBooking() != null && selectedBookingDashboard.getBooking().getStatus() != null && !selectedBookingDashboard.getBooking().getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.untranslatable_statustabs_to_schedule))) {
                tv_start_date.setVisibility(View.VISIBLE);
                tv_end_date.setVisibility(View.VISIBLE);
                ll_points.setVisibility(View.VISIBLE);

                // The time format's AM/PM marker is lowercased, so "9:30 AM" becomes "9:30 am".
                tv_start_date.setText(Utils.getTimeFormat().format(selectedBookingDashboard.getStart_date()).replace("AM", "am").replace("PM", "pm"));
                tv_end_date.setText(Utils.getTimeFormat().format(selectedBookingDashboard.getEnd_date()).replace("AM", "am").replace("PM", "pm"));

                Utils.setSpan(tv_start_date, tv_end_date);

                int countVisit = selectedBookingDashboard.getCountVisit();
                // The visit badge shows only when the booking has at least one multiple-day entry;
                // an empty list hides it.
                if (selectedBookingDashboard.getBooking().getBookingMultipleDays().size() > 0) {
                    tv_visit.setText(Utils.fromHtml(Utils.getCountVisit(countVisit)));
                    tv_visit.setVisibility(View.VISIBLE);
                } else {
                    tv_visit.setVisibility(View.GONE);
                }
            } else {
                tv_start_date.setVisibility(View.GONE);
                tv_end_date.setVisibility(View.GONE);
                ll_points.setVisibility(View.GONE);
                tv_visit.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null business type counts as non-virtual, so the distance row is shown, formatted with
        // Utils.precision and followed by the distance unit.
        if (selectedBookingDashboard.getBooking().getBusiness_type() != null && selectedBookingDashboard.getBooking().getBusiness_type() == Booking.BusinessType.virtual) {
            ll_distance.setVisibility(View.GONE);
        } else {
            ll_distance.setVisibility(View.VISIBLE);
            tv_booking_distance.setText(Utils.precision.format(selectedBookingDashboard.getBooking().getBooking_distance()) + Utils.getDistanceUnit());
        }

        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        // SRC_ATOP tints the existing background shapes instead of replacing them. An unknown
        // status falls back to colorPrimary for all five views.
        AllowedBookingStatus allowedBookingStatus = MainApplication.getAllowedBookingStatusByName(status);
        if (allowedBookingStatus != null) {
            view_side.getBackground().setColorFilter(Color.parseColor(allowedBookingStatus.getColor()), PorterDuff.Mode.SRC_ATOP);
            tv_status.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
            tv_visit.getBackground().setColorFilter(Color.parseColor(allowedBookingStatus.getColor()), PorterDuff.Mode.SRC_ATOP);
            tv_bookings_date.getBackground().setColorFilter(Color.parseColor(allowedBookingStatus.getColor()), PorterDuff.Mode.SRC_ATOP);
            tv_show_more.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
        } else {
            view_side.getBackground().setColorFilter(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            tv_status.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary));
            tv_visit.getBackground().setColorFilter(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            tv_bookings_date.getBackground().setColorFilter(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            tv_show_more.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary));
        }


        // Only the first service is shown on the card; the rest are shown in the popup
        String servicesName = "";
        // count still advances past the first service, but only count 1 adds text. For services A,
        // B and C the card reads "1. A".
        int count = 1;
        for (BookingService service : selectedBookingDashboard.getBooking().getBookingService()) {
            if (count == 1)
                servicesName = servicesName.concat(count + ". " + service.getService_name());
            count++;
        }

        // "show more" appears only when there are two or more services. With three services it is
        // visible; with one, or with a null list, it is hidden.
        if (selectedBookingDashboard.getBooking().getBookingService() != null && selectedBookingDashboard.getBooking().getBookingService().size() > 1) {
            tv_show_more.setVisibility(View.VISIBLE);
        } else {
            tv_show_more.setVisibility(View.GONE);
        }

        tv_services.setText(servicesName);
        Utils.WrappedContentStyle(tv_services);

        setBookingAction(selectedBookingDashboard, itemView, tv_show_more, bottom_vSeparator, ll_slide_up);
        // The view added here is the same object returned as the page key, which isViewFromObject
        // depends on.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Attaches the card's two click behaviours. The listeners capture the entry and the card's
     * views, so each card acts on its own booking.
     */
    private void setBookingAction(final BookingDashboard selectedBookingDashboard, View view, final TextView tv_show_more, final View bottom_vSeparator, final LinearLayout ll_slide_up) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking id goes in the "bookingID" extra, and the activity is started from
                // MainApplication.sLastActivity rather than from the tapped view's context.
                Intent bookingIntent = new Intent(v.getContext(), BookingDetailesActivityNew.class);
                bookingIntent.putExtra("bookingID", selectedBookingDashboard.getBooking().getId());
                MainApplication.sLastActivity.startActivity(bookingIntent);
            }
        });

        tv_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bookingView) {

                // Read at click time, after layout, so the popup gets the width of the separator
                // that spans the card's content.
                int measuredWidth = bottom_vSeparator.getMeasuredWidth();


                View popupView;
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    // No parent is passed because the popup's content is hosted by the
                    // PopupWindow, not by a view in this hierarchy.
                    popupView = inflater.inflate(R.layout.row_popup_booking_service, null);
                } else {
                    popupView = View.inflate(MainApplication.getContext(), R.layout.row_popup_booking_service, null);
                }

                // The slide-up animation is attached to the view, so it runs when the popup
                // content is first drawn.
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_dialog);
                popupView.setAnimation(animation);

                TextView tv_show_less = popupView.findViewById(R.id.tv_show_less);
                TextView tv_services = popupView.findViewById(R.id.tv_services);

                // The status is uppercased for this lookup, and the show-less link gets the status
                // colour or colorPrimary.
                AllowedBookingStatus allowedBookingStatus = MainApplication.getAllowedBookingStatusByName(selectedBookingDashboard.getBooking().getStatus().toUpperCase());
                tv_show_less.setTextColor(allowedBookingStatus != null ? Color.parseColor(allowedBookingStatus.getColor()) : ContextCompat.getColor(MainApplication.sContext, R.color.colorPrimary));
                tv_services.setText(getServicesName(selectedBookingDashboard));

                Utils.WrappedContentStyle(tv_services);

                // Initialize a new instance of popup window
                final PopupWindow popUp = new PopupWindow(mActivity);
                // The width comes from the separator and the height wraps the service list. Being
                // focusable lets the popup take input while shown.
                popUp.setContentView(popupView);
                popUp.setWidth(measuredWidth);
                popUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popUp.setFocusable(true);
                popUp.setBackgroundDrawable(new BitmapDrawable(MainApplication.getContext().getResources()));

                // Final copy so the show-less listener can read the popup's height when it runs.
                final View finalPopupView = popupView;


                // The popup's top-left corner is placed at the hidden panel's on-screen position.
                // If no location is found, neither the dim nor the popup is shown.
                Rect location = Utils.locateView(ll_slide_up);


                if (location != null) {
                    // The dim is added before the popup shows; the dismiss listener below is what
                    // removes it.
                    applyDim(0.3f);
                    popUp.showAtLocation(popupView, Gravity.TOP | Gravity.START, location.left, location.top);
                }


                tv_show_less.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Slides the content down by its own height over 500 ms. fillAfter keeps
                        // it at the end position so it does not jump back before onAnimationEnd
                        // dismisses the popup.
                        final TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, finalPopupView.getHeight());
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        popUp.getContentView().startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                popUp.dismiss();

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });


                    }
                });

                // Runs for any dismissal, whether by show less or by the window's own dismissal,
                // so the dim is always cleared when the popup closes.
                popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        clearDim();
                    }
                });
            }
        });
    }

    /**
     * On API 18 and above, adds a black drawable the size of the root view to its overlay, with
     * alpha 255 × dimAmount; 0.3 gives (int) 76.5 = 76. Below 18 it sets the window's dimAmount to
     * a fixed 0.3.
     */
    private void applyDim(float dimAmount) {
        ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        if (Build.VERSION.SDK_INT >= 18) {
            Drawable dim = new ColorDrawable(Color.BLACK);
            dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            dim.setAlpha((int) (255 * dimAmount));

            ViewGroupOverlay overlay = parent.getOverlay();
            overlay.add(dim);
        } else {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.dimAmount = 0.3f;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    /**
     * overlay.clear() removes every drawable in the root overlay, not only the one applyDim added.
     * Below API 18 it sets dimAmount back to 1.
     */
    private void clearDim() {
        ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        if (Build.VERSION.SDK_INT >= 18) {
            ViewGroupOverlay overlay = parent.getOverlay();
            overlay.clear();
        } else {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.dimAmount = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Numbers each service and separates them by newlines. Services A and B give "1. A\n2. B", and
     * an empty list gives "".
     */
    private String getServicesName(BookingDashboard selectedBookingDashboard) {
        String servicesName = "";
        int count = 1;
        for (BookingService service : selectedBookingDashboard.getBooking().getBookingService()) {
            if (count == 1)
                servicesName = servicesName.concat(count + ". " + service.getService_name());
            else
                servicesName = servicesName.concat("\n" + count + ". " + service.getService_name());
            count++;
        }

        return servicesName;
    }

    /**
     * Same numbering as getServicesName, written into the hidden slide-up panel and styled like
     * the card's service text.
     */
    private void setSlideUPDate(BookingDashboard selectedBookingDashboard, TextView tv_list_service) {
        String servicesName = "";
        int count = 1;
        for (BookingService service : selectedBookingDashboard.getBooking().getBookingService()) {
            if (count == 1)
                servicesName = servicesName.concat(count + ". " + service.getService_name());
            else
                servicesName = servicesName.concat("\n" + count + ". " + service.getService_name());
            count++;
        }
        tv_list_service.setText(servicesName);
        Utils.WrappedContentStyle(tv_list_service);
    }

    /**
     * Converts 32 dp and 5 dp to pixels, truncated to int; at density 2.0 that is 64 px and 10 px.
     * With several pages, the first gets 5 dp on the left and 32 dp on the right, the last the
     * reverse, and middle pages 32 dp on both sides. A single page gets 5 dp on both sides.
     */
    private void setPadding(int i, LinearLayout row_dashboard_cvBookingDetails) {

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, MainApplication.getContext().getResources().getDisplayMetrics());
        int px5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, MainApplication.getContext().getResources().getDisplayMetrics());

        if (bookingDashboardList.size() > 1) {
            if (i == 0)
                row_dashboard_cvBookingDetails.setPadding(px5, 0, px, 0);
            else if (i == bookingDashboardList.size() - 1)
                row_dashboard_cvBookingDetails.setPadding(px, 0, px5, 0);
            else
                row_dashboard_cvBookingDetails.setPadding(px, 0, px, 0);
        } else {
            row_dashboard_cvBookingDetails.setPadding(px5, 0, px5, 0);
        }
    }
}
