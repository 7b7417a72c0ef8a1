package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.StartJobBookingDetailsActivity;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsPagerAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddEditBookingDiscountDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.ArrivingNowBookingDetailsDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.CollectPaymentBookingDetailsDialog;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;

import java.util.Date;

/**
 * One booking's details (extra "bookingID").
 */
public class BookingDetailesActivityNew extends BaseActivity implements BookingDetailsAddEditActionsCallBack,
        EditInvNumDialogCallback, AddEditBookingDiscountDialog.EditDiscountInterface {
    public Booking booking;
    // The booking's tabs; messages about the booking are shown over it.
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs the system restores (in super.onCreate) take the booking from here.
        booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detailes);
        viewPager = findViewById(R.id.viewPager);
        refreshBooking();
        viewPager.setAdapter(new BookingDetailsPagerAdapter(this, getSupportFragmentManager(), getIntent().getIntExtra("bookingID", 0)));
        findViewById(R.id.tv_change_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeStatusBookingDetailsDialog();
            }
        });
        findViewById(R.id.tv_arriving_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrivingNowBookingDetailsDialog.getInstance(booking, todaysVisit(), null).show(getSupportFragmentManager(), "arriving_now");
            }
        });
        findViewById(R.id.tv_start_job).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookingMultipleDays visit = todaysVisit();
                startActivityForResult(new Intent(BookingDetailesActivityNew.this, StartJobBookingDetailsActivity.class)
                        .putExtra("booking_id", booking.getId())
                        .putExtra("booking_multi_id", visit.getId())
                        .putExtra("is_base", visit.is_base()), START_JOB_REQUEST_CODE);
            }
        });
        findViewById(R.id.tv_collect_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectPaymentBookingDetailsDialog.getInstance(booking.getId()).show(getSupportFragmentManager(), "collect_payment");
            }
        });
    }

    /**
     * The booking's visit of today: arriving and starting the job are about it. The actions that
     * need it show only when the booking has one.
     */
    private BookingMultipleDays todaysVisit() {
        if (booking != null && booking.getBookingMultipleDays() != null)
            for (BookingMultipleDays visit : booking.getBookingMultipleDays())
                if (visit.getDateStart() != null && Utils.sdfDateToSend.format(visit.getDateStart()).equals(Utils.sdfDateToSend.format(new Date())))
                    return visit;
        return null;
    }

    /**
     * Reads the booking again from the local store.
     */
    public void refreshBooking() {
        booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        if (booking != null)
            ((TextView) findViewById(R.id.tv_booking_num)).setText(booking.getBooking_num());
        int visitActions = todaysVisit() != null ? View.VISIBLE : View.GONE;
        findViewById(R.id.tv_arriving_now).setVisibility(visitActions);
        findViewById(R.id.tv_start_job).setVisibility(visitActions);
    }

    /**
     * Offers the statuses the booking may go to, with their extras (ChangeStatusBookingDetailsDialog).
     */
    public void openChangeStatusBookingDetailsDialog() {
        ChangeStatusBookingDetailsDialog.getInstance(booking.getId(), true, null).show(getSupportFragmentManager(), "change_status");
    }
    // The booking's discussion as the Job tab last read it.
    public BookingDiscussionResponse discussionBooking;
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    private static final int START_JOB_REQUEST_CODE = 3002;

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.sLastActivity = this;
    }

    /**
     * The service list starts EditServiceActivity through this screen (request 3001): its
     * result goes on to the tabs, which show the changed booking.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_JOB_REQUEST_CODE)
            refreshBooking();
        if (requestCode == EDIT_SERVICE_REQUEST_CODE) {
            refreshBooking();
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The booking changed (stored already): the screen shows it again.
     */
    @Override
    public void refreshBooking(Booking booking) {
        if (booking != null)
            getIntent().putExtra("bookingID", booking.getId());
        refreshBooking();
        if (this.booking != null)
            BookingDetailsPagerAdapter.refreshTabs(getSupportFragmentManager(), this.booking);
    }

    /**
     * Shows how many discussion messages the booking has on the chat badge (hidden for none).
     */
    public void setChatBadgeView(int count) {
        TextView badge = findViewById(R.id.tv_chat_badge);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setDiscussionBooking(BookingDiscussionResponse discussionBooking) {
        this.discussionBooking = discussionBooking;
    }

    /**
     * The invoice number typed in the dialog is sent; the booking is stored as the server returns
     * it and the screen shows it.
     */
    @Override
    public void returnInvoiceNum(final String num, final EditInvNumDialog dialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EditInvoiceNumResposne response = RequestWrapper.getEditInvoiceNum(num, booking.getInvoices().getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getType() != null) {
                            switch (response.getType()) {
                                case success:
                                    if (response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null)
                                        Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                                    dialog.dismiss();
                                    refreshBooking(booking);
                                    break;
                                case error:
                                    dialog.showError(response.getMessage());
                                    break;
                                default:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The discount was saved: the screen shows the booking again.
     */
    @Override
    public void editDiscount(Booking b) {
        refreshBooking(b);
    }
}
