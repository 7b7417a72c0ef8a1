package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.calender.WeekCalendar;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.gson.JsonObject;
import com.rsvp.app.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/**
 * The booking wizard against the backend stand-in. Pages: services, date and time, location,
 * contacts, photos (when asked for), overview, complete.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingWizardTest {
    private BackendServer server;
    private MakeBookingActivity activity;
    // A Monday at least a week ahead, when the seeded contractor works 8 to 17; busy 11 to 12.
    private final LocalDate day = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(1);

    @Before
    public void setUp() throws Exception {
        server = ContractorSession.startServer();
        MainApplication.isConnected = true;
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit()
                .putString("date_format", "dd/MM/yyyy").putString("time_format", "HH:mm").commit();
        JsonObject busy = new JsonObject();
        busy.addProperty("user_id", 7);
        busy.addProperty("start_date", BackendServer.at(day, "11:00"));
        busy.addProperty("end_date", BackendServer.at(day, "12:00"));
        server.list("unavailable_events").add(busy);

        CustomerUtils.resetCompleteBooking();
        CustomerUtils.newBookingServicesList.add(service(101, 2.0, 120));
        CustomerUtils.newBookingServicesList.add(service(102, 1.0, 80));
        CustomerUtils.newBooking.setBookingStreetNumber("12");
        CustomerUtils.newBooking.setBookingStreetName("King St");
        CustomerUtils.newBooking.setBookingSubUrb("Newtown");
        CustomerUtils.newBooking.setBookingPostCode("2042");
        CustomerUtils.newBooking.setBookingState("NSW");
        CustomerUtils.newBooking.setBookingCityId(1);
    }

    private static NewBookingServices service(int id, double hours, double price) {
        NewBookingServices service = new NewBookingServices();
        service.setServiceID(id);
        service.setEstimate_hours(hours);
        service.setSubTotal(price);
        return service;
    }

    private void start(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MakeBookingActivity.class, intent).setup().get();
        ContractorSession.waitFor(() -> false);
    }

    private void next(int toPage) throws Exception {
        activity.findViewById(R.id.fb_next).performClick();
        ContractorSession.waitFor(() -> activity.position == toPage);
        assertEquals(toPage, activity.position);
    }

    private RecyclerView hours() {
        RecyclerView hours = activity.adapter.getFragment(1).getView().findViewById(R.id.rv_hours);
        hours.measure(0, 0);
        hours.layout(0, 0, 4000, 400);
        return hours;
    }

    /**
     * The start times offered on the chosen day, as the hours list shows them.
     */
    private List<String> offered() throws Exception {
        // The page first shows the nearest free day's hours; then the chosen day is picked.
        ContractorSession.waitFor(() -> hours().getAdapter() != null);
        RecyclerView.Adapter<?> nearest = hours().getAdapter();
        WeekCalendar calendar = activity.adapter.getFragment(1).getView().findViewById(R.id.activity_weekcalendar);
        calendar.onDayClick(new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0));
        ContractorSession.waitFor(() -> hours().getAdapter() != nearest && hours().getVisibility() == View.VISIBLE);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < hours().getAdapter().getItemCount(); i++)
            times.add(((TextView) hours().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_min_00)).getText().toString());
        return times;
    }

    private void pickAndGoToLocation(int row) throws Exception {
        hours().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_min_00).performClick();
        next(2);
    }

    private void fillContacts() {
        View page = activity.adapter.getFragment(3).getView();
        ((EditText) page.findViewById(R.id.ed_first_name)).setText("Alex");
        ((EditText) page.findViewById(R.id.ed_last_name)).setText("Guest");
        ((EditText) page.findViewById(R.id.ed_mobile)).setText("0400 000 000");
        ((EditText) page.findViewById(R.id.ed_email)).setText("alex@example.org");
    }

    private static JsonObject lastBooking(BackendServer server) {
        return server.list("bookings").get(server.list("bookings").size() - 1).getAsJsonObject();
    }

    @Test
    public void guestBooksTwoServicesForAFreeSlotAndGetsANumber() throws Exception {
        start(new Intent());
        next(1);
        // 3 hours from 8 to 17, busy 11 to 12: 8, then 12 to 14
        assertEquals(4, offered().size());
        pickAndGoToLocation(1);
        next(3);
        fillContacts();
        next(4);
        activity.findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> activity.position == 5);

        JsonObject booking = lastBooking(server);
        String number = booking.get("booking_num").getAsString();
        assertEquals(number, MakeBookingActivity.bokNo);
        assertEquals(number, ((TextView) activity.adapter.getFragment(5).getView().findViewById(R.id.tv_booking_num)).getText().toString());
        assertEquals(BackendServer.at(day, "12:00"), booking.get("booking_start").getAsString());
        assertEquals(BackendServer.at(day, "15:00"), booking.get("booking_end").getAsString());
        assertEquals("King St", booking.getAsJsonArray("addresses").get(0).getAsJsonObject().get("street_address").getAsString());
        assertEquals(2, booking.getAsJsonArray("booking_service").size());
        assertEquals("alex@example.org", server.find("customers", "customer_id", booking.get("customer_id").getAsString()).get("email").getAsString());
    }

    @Test
    public void aSlotInsideABusyPeriodIsNotOffered() throws Exception {
        start(new Intent());
        next(1);
        List<String> times = offered();
        assertEquals(4, times.size());
        for (String busy : new String[]{"09", "10", "11"})
            for (String time : times)
                assertFalse(time, time.startsWith(busy));
        assertTrue(times.get(1), times.get(1).startsWith("12"));
    }

    @Test
    public void aPhotoAddedOnThePhotosPageIsStoredWithTheBooking() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("upload_image_forms", true).commit();
        start(new Intent());
        next(1);
        offered();
        pickAndGoToLocation(0);
        next(3);
        fillContacts();
        next(4);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kitchen.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomerInstructionsFragment photos = (CustomerInstructionsFragment) activity.adapter.getFragment(4);
        photos.onActivityResult(368, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", photo.getAbsolutePath()));
        photos.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("service_id", "101").putExtra("tag_id", "1")
                .putExtra("comment", "Oven").putExtra("image_uri", photo.getAbsolutePath()).putExtra("image_path", photo.getAbsolutePath()));
        next(5);
        activity.findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> activity.position == 6);

        JsonObject booking = lastBooking(server);
        String image = booking.getAsJsonArray("booking_images").get(0).getAsJsonObject().get("image_id").getAsString();
        assertTrue(server.files.containsKey("uploads/" + image));
    }

    @Test
    public void anEmptyAddressIsRefusedAndTheWizardStaysOnContacts() throws Exception {
        int seeded = server.list("bookings").size();
        CustomerUtils.newBooking.setBookingStreetName("");
        start(new Intent());
        next(1);
        offered();
        pickAndGoToLocation(0);
        next(3);
        fillContacts();
        activity.findViewById(R.id.fb_next).performClick();
        ContractorSession.waitFor(() -> false);
        assertEquals(3, activity.position);
        assertEquals(seeded, server.list("bookings").size());
    }

    @Test
    public void contractorAddsABookingForASeededCustomer() throws Exception {
        ContractorSession.signIn();
        start(new Intent().putExtra("contractor_customer_id", 22));
        next(1);
        offered();
        pickAndGoToLocation(0);
        next(3);
        fillContacts();
        next(4);
        activity.findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> activity.position == 5);

        JsonObject booking = lastBooking(server);
        assertEquals(22, booking.get("customer_id").getAsInt());
        assertEquals(7, booking.get("contractor_id").getAsInt());
        assertEquals(BackendServer.at(day, "08:00"), booking.get("booking_start").getAsString());
        assertEquals(booking.get("booking_num").getAsString(), MakeBookingActivity.bokNo);
    }
}
