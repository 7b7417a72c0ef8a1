/*
 * Abstract base for the customer's booking detail screens. Subclasses supply only the layout,
 * which must contain every view id looked up here. onCreate shows the number and status from the
 * extras at once. loadBooking then fetches the booking and its photos on a worker thread, and
 * showBooking displays the booking on the UI thread and keeps it in the booking field. The
 * invoice, reschedule, rate and photo upload actions all read that field, so they depend on a load
 * having succeeded.
 */
package au.jallemex.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.adapter.ImageSliderAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.customer.dialog.RescheduleVisitDialog;
import au.jallemex.customer.dialog.ViewInvoiceDialog;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;

import com.rsvp.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static au.jallemex.customer.utils.CustomerUtils.fromHtml;
import static au.jallemex.customer.utils.CustomerUtils.precision;

/**
 * A booking of the customer (extras "booking_id", "booking_num", "booking_status"), loaded from
 * the server: its number, status, time, services and balance, with its invoice (ViewInvoiceDialog)
 * and rescheduling (RescheduleVisitDialog), and once completed its rating (RateBookingActivity). A
 * payment made from the invoice (request 101) or a reschedule loads it again. The booking's photos
 * are shown; photos the customer adds go up through UploadImageService (code 6).
 */
public abstract class CustomerBookingDetailsBaseActivity extends CustomerBaseActivity implements RescheduleVisitDialog.RescheduleCallBack {

    /**
     * Null until the first load succeeds; only showBooking sets it, and it does so on the UI
     * thread.
     */
    public Booking booking;
    private TextView tv_booking_num, tv_booking_status, tv_booking_time, tv_services, tv_balance_due, tv_view_invoice, tv_reschedule;
    // Request code of the photos picked for the booking.
    private static final int REQUEST_ADD_PHOTOS = 368;
    private ViewPager vp_photos;

    /**
     * The layout resource of the subclass's screen, set as the content view before any lookup.
     */
    abstract int layout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        tv_booking_num = findViewById(R.id.tv_booking_num);
        tv_booking_status = findViewById(R.id.tv_booking_status);
        tv_booking_time = findViewById(R.id.tv_booking_time);
        tv_services = findViewById(R.id.tv_services);
        tv_balance_due = findViewById(R.id.tv_balance_due);
        tv_view_invoice = findViewById(R.id.tv_view_invoice);
        tv_reschedule = findViewById(R.id.tv_reschedule);
        // Filled from the extras so the header shows something before the server answers.
        tv_booking_num.setText(getIntent().getStringExtra("booking_num"));
        tv_booking_status.setText(getIntent().getStringExtra("booking_status"));
        tv_view_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the invoice of the loaded booking; the link is visible only when the
                // booking has invoices.
                ViewInvoiceDialog.newInstance(booking, false).show(getSupportFragmentManager(), "ViewInvoiceDialog");
            }
        });
        tv_reschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visit's length in minutes: a 9:00 to 11:30 booking spans 9,000,000 ms, and
                // 9,000,000 / 60000 = 150. The dialog reports back through this activity as its
                // RescheduleCallBack.
                int total_mins = (int) ((booking.getBooking_end().getTime() - booking.getBooking_start().getTime()) / 60000);
                RescheduleVisitDialog.newInstance(0, booking, booking.getBooking_start(), booking.getBooking_end(), 0, total_mins, true, CustomerBookingDetailsBaseActivity.this)
                        .show(getSupportFragmentManager(), "RescheduleVisitDialog");
            }
        });
        vp_photos = findViewById(R.id.vp_photos);
        findViewById(R.id.tv_add_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Allows the picker to return several images, which then arrive as clip data.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, REQUEST_ADD_PHOTOS);
            }
        });
        // A completed booking is offered its rating.
        findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CustomerBookingDetailsBaseActivity.this, RateBookingActivity.class).putExtra("booking_id", booking.getId()));
            }
        });
        loadBooking();
    }

    /**
     * Fetches the booking on a plain thread and shows it.
     */
    public void loadBooking() {
        // The token and customer id come from the saved customer settings; when they are missing,
        // the token is empty and the id is 0.
        SharedPreferences settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final String customerId = String.valueOf(settings.getInt("customer_id", 0));
        // The booking id extra, or 0 when it is absent.
        final String bookingId = String.valueOf(getIntent().getIntExtra("booking_id", 0));
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerGetBookingDetailsResponse response = RequestWrapper.getCustomerBookingDetails(bookingId, accessToken, customerId);
                // Only the first entry of the result list is shown. An empty or failed reply keeps
                // the number and status taken from the extras.
                if (response != null && response.getResult() != null && response.getResult().getResult() != null
                        && !response.getResult().getResult().isEmpty())
                    updatBooking(response.getResult().getResult().get(0));
                // Photos are fetched after the details on the same thread, whether or not the
                // details arrived.
                final GetBookingImagesResponse photos = RequestWrapper.getCustomerBookingImages(Integer.parseInt(bookingId), Integer.parseInt(customerId), accessToken);
                if (photos != null && photos.getResult() != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each load sets a new adapter, replacing the slider's earlier photos.
                            vp_photos.setAdapter(new ImageSliderAdapter(CustomerBookingDetailsBaseActivity.this, photos.getResult()));
                        }
                    });
            }
        }).start();
    }

    /**
     * Shows the booking given (from any thread), e.g. as a payment returned it.
     */
    public void updatBooking(final Booking booking) {
        // Views are touched only on the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBooking(booking);
            }
        });
    }

    private void showBooking(Booking booking) {
        // Stored first so the click handlers act on the booking that is on screen.
        this.booking = booking;
        SharedPreferences settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        String currency_symbol = settings.getString("currency_symbol", "");
        tv_booking_num.setText(booking.getBooking_num());
        tv_booking_status.setText(booking.getStatus());
        Date start = booking.getBooking_start();
        Date end = booking.getBooking_end();
        if (start != null && end != null) {
            // The formats come from the saved settings and default to dd/MM/yyyy and hh:mm a. The
            // day is shown once, followed by the start and end times.
            SimpleDateFormat date = new SimpleDateFormat(settings.getString("date_format", "dd/MM/yyyy"), Locale.ENGLISH);
            SimpleDateFormat time = new SimpleDateFormat(settings.getString("time_format", "hh:mm a"), Locale.ENGLISH);
            tv_booking_time.setText(date.format(start) + " " + time.format(start) + " - " + time.format(end));
            tv_reschedule.setVisibility(View.VISIBLE);
        } else {
            // Without both times there is nothing to move, so the reschedule action is hidden.
            tv_reschedule.setVisibility(View.GONE);
        }
        StringBuilder services = new StringBuilder();
        if (booking.getBookingService() != null) {
            for (BookingService service : booking.getBookingService()) {
                // One service name per line, with no newline after the last one.
                if (services.length() > 0)
                    services.append("\n");
                services.append(service.getService_name());
            }
        }
        tv_services.setText(services);
        // The balance is quote minus amount paid, formatted with precision and preceded by the
        // currency symbol decoded by fromHtml; a quote of 150 with 100 paid shows 50.
        tv_balance_due.setText(fromHtml(currency_symbol) + precision.format(booking.getQoute() - booking.getPaid_amount()));
        tv_view_invoice.setVisibility(booking.getInvoices() != null ? View.VISIBLE : View.GONE);
        // Rating is offered only when the status is Completed, in any letter case.
        findViewById(R.id.tv_rate).setVisibility("Completed".equalsIgnoreCase(booking.getStatus()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the payment started from the invoice; a successful one reloads the
        // booking so the balance is current.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK)
            loadBooking();
        // Uploading needs the loaded booking, because its id and the booking itself go with the
        // photos.
        if (requestCode == REQUEST_ADD_PHOTOS && resultCode == Activity.RESULT_OK && data != null && booking != null)
            uploadPhotos(data);
    }

    /**
     * The photos picked (one as the data, several as its clip data) go up with the booking
     * through UploadImageService, whose notification leads back to the booking.
     */
    private void uploadPhotos(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive as clip data, while a single pick may come only as the intent's
        // data.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++)
                uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<ImageRequestObjectBookingDetails> imgList = new ArrayList<>();
        for (Uri uri : uris) {
            ImageRequestObjectBookingDetails image = new ImageRequestObjectBookingDetails();
            image.setBookingId(String.valueOf(booking.getId()));
            image.setImageFile(uri.toString());
            // The type and comment are left empty; only the booking id and the image's URI string
            // are set.
            image.setImageType("");
            image.setComment("");
            imgList.add(image);
        }
        SharedPreferences settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        Intent upload = new Intent(this, UploadImageService.class);
        upload.putExtra("UploadImageLocation", 6);
        upload.putExtra("imgList", imgList);
        upload.putExtra("accessToken", settings.getString("access_code", ""));
        upload.putExtra("customer_id", settings.getInt("customer_id", 0));
        upload.putExtra("booking", booking);
        startService(upload);
    }

    @Override
    public void onEdit(Date start, Date end, int index) {
    }

    @Override
    public void onRefresh() {
        // Reloads the booking from the server when the reschedule dialog asks for a refresh.
        loadBooking();
    }
}
