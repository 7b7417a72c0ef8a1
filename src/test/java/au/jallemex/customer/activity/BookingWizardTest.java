/*
 * Drives MakeBookingActivity page by page under Robolectric against the BackendServer that
 * ContractorSession starts, then reads back what the server stored. setUp seeds a busy hour for
 * user 7 on a chosen day, resets the static booking in CustomerUtils, and fills it with two
 * services and an address. Each test starts the activity and moves forward with next(), which
 * waits for the expected page index. It then takes the last entry of the server's bookings list as
 * the booking just made. Flags in the CUSTOMER_SETTING preferences insert optional pages, so later
 * page indices shift by one: with photos on, the overview is 5 and complete is 6.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.newbooking.SearchOrCreateCustomerActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;
import au.jallemex.customer.calender.WeekCalendar;
import au.jallemex.customer.fragment.CustomerAvailabilityFragment;
import au.jallemex.customer.fragment.CustomerContactsFragment;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;
import au.jallemex.customer.fragment.CustomerPaymentMethodsFragment;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rsvp.app.R;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/**
 * The booking wizard against the backend stand-in. Pages: services, date and time, location,
 * contacts, photos (when asked for), overview, complete.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingWizardTest {
    /**
     * Created in setUp for each test; tests read its lists and files, and swap its route handlers.
     */
    private BackendServer server;
    /**
     * Kept so the wizard can be paused and resumed around the photo details screen.
     */
    private ActivityController<MakeBookingActivity> controller;
    private MakeBookingActivity activity;
    // A Monday at least a week ahead, when the seeded contractor works 8 to 17; busy 11 to 12.
    private final LocalDate day = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(1);

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test begins from the server's seeded data plus the busy
        // event added below.
        server = ContractorSession.startServer();
        MainApplication.isConnected = true;
        // These formats fix how dates and times are shown. The day-list test compares the
        // estimated time's text against dd/MM/yyyy.
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit()
                .putString("date_format", "dd/MM/yyyy").putString("time_format", "HH:mm").commit();
        // A busy event for user 7, who is also the contractor_id the contractor's booking is
        // checked against. It blocks 11:00 to 12:00 on the test day, which removes start times
        // that would overlap it.
        JsonObject busy = new JsonObject();
        busy.addProperty("user_id", 7);
        busy.addProperty("start_date", BackendServer.at(day, "11:00"));
        busy.addProperty("end_date", BackendServer.at(day, "12:00"));
        server.list("unavailable_events").add(busy);

        // CustomerUtils keeps the booking in statics that outlive a test, so it is cleared before
        // new services and address are added.
        CustomerUtils.resetCompleteBookingWithCustomer();
        // Two services totalling 3 hours, with ids 101 and 102. The photo test expects these ids
        // back as service_id.
        CustomerUtils.newBookingServicesList.add(service(101, 2.0, 120));
        CustomerUtils.newBookingServicesList.add(service(102, 1.0, 80));
        // The address is set on the static booking before the wizard starts. One test blanks the
        // street name here to get a server refusal.
        CustomerUtils.newBooking.setBookingStreetNumber("12");
        CustomerUtils.newBooking.setBookingStreetName("King St");
        CustomerUtils.newBooking.setBookingSubUrb("Newtown");
        CustomerUtils.newBooking.setBookingPostCode("2042");
        CustomerUtils.newBooking.setBookingState("NSW");
        CustomerUtils.newBooking.setBookingCityId(1);
    }

    @After
    public void tearDown() {
        // A sign-in by booking number leaves the customer's token in a static.
        CustomerUtils.accessToken = "";
    }

    /**
     * Builds a service with only id, estimated hours and subtotal set; the estimated hours decide
     * how long each offered slot is.
     */
    private static NewBookingServices service(int id, double hours, double price) {
        NewBookingServices service = new NewBookingServices();
        service.setServiceID(id);
        service.setEstimate_hours(hours);
        service.setSubTotal(price);
        return service;
    }

    private void start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume with the given intent.
        controller = Robolectric.buildActivity(MakeBookingActivity.class, intent).setup();
        activity = controller.get();
        // The condition never holds, so this returns only once waitFor stops waiting, giving the
        // activity's first loads time to finish.
        ContractorSession.waitFor(() -> false);
    }

    private View page(Class<?> type) {
        // Looks the fragment up by its simple class name because its index moves when optional
        // pages are switched on.
        return activity.adapter.getFragment(activity.getFragmentPosition(type.getSimpleName())).getView();
    }

    private void next(int toPage) throws Exception {
        activity.findViewById(R.id.fb_next).performClick();
        // Asserting after the wait makes a refused step fail with the expected and actual page,
        // instead of carrying on from the wrong page.
        ContractorSession.waitFor(() -> activity.position == toPage);
        assertEquals(toPage, activity.position);
    }

    private RecyclerView hours() {
        RecyclerView hours = page(CustomerAvailabilityFragment.class).findViewById(R.id.rv_hours);
        // Measured unspecified and laid out in a wide box so a view holder exists for each row. It
        // is redone on every call because the adapter is replaced when the day changes.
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
        // Remembers the adapter for the nearest free day so the wait below can tell when the
        // chosen day's list has replaced it.
        RecyclerView.Adapter<?> nearest = hours().getAdapter();
        WeekCalendar calendar = page(CustomerAvailabilityFragment.class).findViewById(R.id.activity_weekcalendar);
        // WeekCalendar takes a Joda DateTime; midnight of the test day selects that whole day.
        calendar.onDayClick(new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0));
        ContractorSession.waitFor(() -> hours().getAdapter() != nearest && hours().getVisibility() == View.VISIBLE);
        List<String> times = new ArrayList<>();
        // Each row's tv_min_00 text is its start time, for example a string starting with 12 for
        // the slot after the busy hour.
        for (int i = 0; i < hours().getAdapter().getItemCount(); i++)
            times.add(((TextView) hours().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_min_00)).getText().toString());
        return times;
    }

    private void pickAndGoToLocation(int row) throws Exception {
        // The row index follows offered(): with the default 3 hours, row 0 is 08:00 and row 1 is
        // 12:00. The next page is computed from the current position, so this works whether or not
        // a forms page comes first.
        hours().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_min_00).performClick();
        next(activity.position + 1);
    }

    private void fillContacts() {
        View page = page(CustomerContactsFragment.class);
        ((EditText) page.findViewById(R.id.ed_first_name)).setText("Alex");
        ((EditText) page.findViewById(R.id.ed_last_name)).setText("Guest");
        ((EditText) page.findViewById(R.id.ed_mobile)).setText("0400 000 000");
        ((EditText) page.findViewById(R.id.ed_email)).setText("alex@example.org");
    }

    private static JsonObject lastBooking(BackendServer server) {
        // Tests treat the newest booking as the last entry of the server's bookings list.
        return server.list("bookings").get(server.list("bookings").size() - 1).getAsJsonObject();
    }

    /**
     * A photo on the device, as the camera leaves it.
     */
    private static String photo(String name) throws Exception {
        // Writes a real 40 by 30 PNG into the cache directory, so the photos page gets a readable
        // file path as it would from the camera.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo.getAbsolutePath();
    }

    /**
     * Taps the photo in the photos page's grid and gives it a service and a tag on its details
     * screen.
     */
    private void giveDetails(int photo, int service, int tag) throws Exception {
        GridView grid = page(CustomerInstructionsFragment.class).findViewById(R.id.gv_photos);
        // Laid out with an exact 1080 width and at most 2000 height so the grid creates its
        // children. With both photos fitting on screen, child index equals photo index.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 2000);
        grid.getChildAt(photo).performClick();
        // The details screen is opened for a result; its intent is taken from the shadow and
        // replayed to build PhotoDetailsActivity.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Pausing the wizard mirrors it going behind the details screen; it is resumed once the
        // result has been delivered.
        controller.pause();
        PhotoDetailsActivity details = Robolectric.buildActivity(PhotoDetailsActivity.class, opened).setup().get();
        Spinner tags = details.findViewById(R.id.sp_tag);
        // The tag list loads its adapter asynchronously, so selecting a tag before it exists would
        // have no effect.
        ContractorSession.waitFor(() -> tags.getAdapter() != null);
        ((Spinner) details.findViewById(R.id.sp_service)).setSelection(service);
        tags.setSelection(tag);
        details.findViewById(R.id.tv_save).performClick();
        // Hands the details screen's result code and intent back to the wizard, as the system
        // would on return.
        shadowOf(activity).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        controller.resume();
    }

    /**
     * Runs the upload the booking's screens started.
     */
    private static void runUpload() {
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started first, so entries are skipped until the
        // UploadImageService intent comes up.
        while (!UploadImageService.class.getName().equals(upload.getComponent().getClassName()))
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so its uploads are done when
        // this returns.
        Robolectric.buildIntentService(UploadImageService.class, upload).create().handleIntent();
    }

    /**
     * Confirms the booking on the confirm page and waits for the complete page.
     */
    private void confirm() throws Exception {
        // The confirm page's index depends on which optional pages are on, so the wait is relative
        // to where the wizard is.
        int page = activity.position;
        activity.findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> activity.position == page + 1);
    }

    @Test
    public void guestBooksTwoServicesForAFreeSlotAndGetsANumber() throws Exception {
        start(new Intent());
        // From the services page (0) to the date and time page (1).
        next(1);
        // 3 hours from 8 to 17, busy 11 to 12: 8, then 12 to 14
        assertEquals(4, offered().size());
        // Row 1 is 12:00, the first slot after the busy hour; this moves on to the location page
        // (2).
        pickAndGoToLocation(1);
        next(3);
        fillContacts();
        next(4);
        // The complete page is index 5 with no optional pages.
        confirm();

        JsonObject booking = lastBooking(server);
        String number = booking.get("booking_num").getAsString();
        // The number the server assigned is also kept in the activity's static bokNo.
        assertEquals(number, MakeBookingActivity.bokNo);
        View complete = activity.adapter.getFragment(5).getView();
        assertEquals(number, ((TextView) complete.findViewById(R.id.tv_booking_num)).getText().toString());
        assertEquals(BackendServer.at(day, "12:00"), booking.get("booking_start").getAsString());
        // 12:00 plus 2 + 1 service hours gives 15:00.
        assertEquals(BackendServer.at(day, "15:00"), booking.get("booking_end").getAsString());
        assertEquals("King St", booking.getAsJsonArray("addresses").get(0).getAsJsonObject().get("street_address").getAsString());
        assertEquals(2, booking.getAsJsonArray("booking_service").size());
        assertEquals("alex@example.org", server.find("customers", "customer_id", booking.get("customer_id").getAsString()).get("email").getAsString());

        // The confirmation was sent to the booking's email, and My bookings signs in with it.
        assertEquals(View.VISIBLE, complete.findViewById(R.id.tv_email).getVisibility());
        assertEquals("alex@example.org", ((TextView) complete.findViewById(R.id.tv_email)).getText().toString());
        // Also signs in through My bookings with this booking's number.
        openMyBookings(complete);
    }

    @Test
    public void aSlotKeptWhenGoingBackToTheTimesEndsAfterTheServicesHalfHour() throws Exception {
        // 2 hours and half an hour.
        CustomerUtils.newBookingServicesList.get(1).setEstimate_hours(0.5);
        start(new Intent());
        next(1);
        offered();
        pickAndGoToLocation(1);
        // Goes back to the times without picking again; the slot kept from before must still carry
        // the new duration.
        activity.findViewById(R.id.fb_prev).performClick();
        ContractorSession.waitFor(() -> activity.position == 1);
        // Moves on from page 1 with the earlier pick still in place.
        next(2);
        next(3);
        fillContacts();
        next(4);
        confirm();

        JsonObject booking = lastBooking(server);
        assertEquals(BackendServer.at(day, "12:00"), booking.get("booking_start").getAsString());
        // 12:00 plus 2.5 hours gives 14:30.
        assertEquals(BackendServer.at(day, "14:30"), booking.get("booking_end").getAsString());
    }

    /**
     * My bookings on the complete page signs in with the booking number and reaches the booking
     * home.
     */
    private void openMyBookings(View complete) throws Exception {
        complete.findViewById(R.id.btn_go_to_my_booking).performClick();
        // The login screen is started with the booking's email as an extra.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("alex@example.org", login.getStringExtra("email"));
        LoginWithBookingNumber signIn = Robolectric.buildActivity(LoginWithBookingNumber.class, login).setup().get();
        // With the email passed in, the sign-in button is expected to be enabled straight away.
        assertTrue(signIn.findViewById(R.id.btn_login).isEnabled());
        signIn.findViewById(R.id.btn_login).performClick();
        // The sign-in answers asynchronously; the booking home starts only after the server
        // replies.
        ContractorSession.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(MenuItemsAsBookingActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSlotInsideABusyPeriodIsNotOffered() throws Exception {
        start(new Intent());
        next(1);
        List<String> times = offered();
        assertEquals(4, times.size());
        // Starts at 09 and 10 would run 3 hours into the 11 to 12 busy hour, and 11 is inside it;
        // none of them may appear.
        for (String busy : new String[]{"09", "10", "11"})
            for (String time : times)
                assertFalse(time, time.startsWith(busy));
        // With 08 first, the second slot is the first one after the busy hour.
        assertTrue(times.get(1), times.get(1).startsWith("12"));
    }

    /**
     * A time, the location and the contacts, then the page after them.
     */
    private void toTheFifthPage() throws Exception {
        start(new Intent());
        next(1);
        offered();
        // Row 0 is 08:00, the earliest free slot.
        pickAndGoToLocation(0);
        next(3);
        fillContacts();
        // Page 4 is the overview unless an optional page has been inserted there.
        next(4);
    }

    /**
     * With the photos page on: a time, the location and the contacts, then the photos page.
     */
    private void toThePhotosPage() throws Exception {
        // Putting upload_image_forms on inserts the photos page (CustomerInstructionsFragment) at
        // index 4, after contacts.
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("upload_image_forms", true).commit();
        toTheFifthPage();
    }

    @Test
    public void photosGivenTheirServiceAndTagOnTheirDetailsAreStoredWithTheBooking() throws Exception {
        toThePhotosPage();

        View upload = page(CustomerInstructionsFragment.class).findViewById(R.id.rl_upload_photos);
        assertEquals(activity.getString(R.string.upload_photos), ((TextView) ((ViewGroup) upload).getChildAt(0)).getText().toString());
        // Index 4 is the photos page here.
        CustomerInstructionsFragment photos = (CustomerInstructionsFragment) activity.adapter.getFragment(4);
        // Delivers a camera result straight to the fragment with the file path extra, as the
        // camera screen would.
        photos.onActivityResult(368, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", photo("kitchen.png")));
        photos.onActivityResult(368, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", photo("oven.png")));
        // Photo 0 gets service index 0 and tag 0; photo 1 gets service index 1 and tag 1.
        giveDetails(0, 0, 0);
        giveDetails(1, 1, 1);
        next(5);
        confirm();

        JsonArray images = lastBooking(server).getAsJsonArray("booking_images");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            String image = images.get(i).getAsJsonObject().get("image_id").getAsString();
            // Each uploaded file is stored under uploads/ followed by its image_id.
            assertTrue(server.files.containsKey("uploads/" + image));
            assertEquals("" + (101 + i), images.get(i).getAsJsonObject().get("service_id").getAsString());
            // Tag index i is stored as label i + 1, so the first photo's label is 1 and the
            // second's is 2.
            assertEquals("" + (1 + i), server.find("image_labels", "image_id", image).get("image_label").getAsString());
        }
    }

    @Test
    public void aPhotoUploadCutOffShowsTheErrorAndTheRetrySendsBothPhotos() throws Exception {
        toThePhotosPage();
        CustomerInstructionsFragment photos = (CustomerInstructionsFragment) activity.adapter.getFragment(4);
        photos.onActivityResult(368, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", photo("kitchen.png")));
        photos.onActivityResult(368, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", photo("oven.png")));
        giveDetails(0, 0, 0);
        giveDetails(1, 1, 1);
        // The connection drops after the first photo is sent.
        BackendServer.Handler upload = server.handler("upload-image-new-booking");
        // A one-element array so the lambda can change the flag.
        boolean[] sent = {false};
        // The first upload goes through; any later call throws, as if the connection dropped
        // halfway.
        server.route("upload-image-new-booking", req -> {
            if (sent[0])
                throw new IllegalStateException("connection lost");
            sent[0] = true;
            return upload.handle(req);
        });
        // Clicked directly rather than through next(), because the wizard is expected to stay on
        // page 4.
        activity.findViewById(R.id.fb_next).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(4, activity.position);
        assertEquals(activity.getString(R.string.server_error_message), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subTitle)).getText().toString());

        // With the real handler back, going on must send the photos again.
        server.route("upload-image-new-booking", upload);
        next(5);
        confirm();
        // Both images end up on the booking, with the first one neither lost nor doubled.
        assertEquals(2, lastBooking(server).getAsJsonArray("booking_images").size());
    }

    @Test
    public void aBookingThroughThePhotosPageOpensInMyBookings() throws Exception {
        toThePhotosPage();
        next(5);
        confirm();
        // With the photos page on, the complete page is index 6.
        openMyBookings(activity.adapter.getFragment(6).getView());
    }

    /**
     * With the payment page on: Add a payment method, Credit card, a card with a past expiry
     * refused, the card saved, picked and booked with. Gives the booking.
     */
    private JsonObject bookWithACardAddedOnThePaymentPage() throws Exception {
        // Putting view_payment_form on inserts the payment page at index 4; gateway_payment_id is
        // set alongside it.
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("view_payment_form", true).putInt("gateway_payment_id", 3).commit();
        toTheFifthPage();
        View page = page(CustomerPaymentMethodsFragment.class);
        page.findViewById(R.id.tv_add_payment_method).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The add-method dialog offers the payment type; credit card opens the card fields on the
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_credit_card).performClick();
        ((EditText) page.findViewById(R.id.ed_card_name)).setText("Alex Guest");
        ((EditText) page.findViewById(R.id.ed_card_number)).setText("4242424242424242");
        ((EditText) page.findViewById(R.id.ed_expiry_month)).setText("01");
        ((EditText) page.findViewById(R.id.ed_expiry_year)).setText("20");
        ((EditText) page.findViewById(R.id.ed_cvn)).setText("123");
        activity.findViewById(R.id.tv_save_payment_method).performClick();
        TextView error = page.findViewById(R.id.tv_error);
        ContractorSession.waitFor(() -> error.length() > 0);
        assertEquals("The card has expired.", error.getText().toString());
        ((EditText) page.findViewById(R.id.ed_expiry_year)).setText("" + (LocalDate.now().getYear() % 100 + 2));
        activity.findViewById(R.id.tv_save_payment_method).performClick();
        RadioGroup methods = page.findViewById(R.id.rg_payment_methods);
        // The saved card appears as the only radio button in the list.
        ContractorSession.waitFor(() -> methods.getChildCount() == 1);
        methods.getChildAt(0).performClick();
        next(5);
        confirm();
        JsonObject booking = lastBooking(server);
        // The radio button's id is the saved method's id, which must match payment_method_id on
        // the booking.
        assertEquals(methods.getChildAt(0).getId(), booking.get("payment_method_id").getAsInt());
        return booking;
    }

    @Test
    public void aGuestAddsACardOnThePaymentPageAndBooksWithIt() throws Exception {
        JsonObject booking = bookWithACardAddedOnThePaymentPage();
        assertEquals("alex@example.org", server.find("customers", "customer_id", booking.get("customer_id").getAsString()).get("email").getAsString());
    }

    @Test
    public void aSignedInCustomerAddsACardOnThePaymentPageAndBooksWithIt() throws Exception {
        CustomerSession.signIn();
        // Marks the customer as logged in in the preferences so the wizard books as that customer
        // rather than as a guest.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(RuntimeEnvironment.getApplication(), true, false);
        // 21 is the customer CustomerSession signs in.
        assertEquals(21, bookWithACardAddedOnThePaymentPage().get("customer_id").getAsInt());
    }

    @Test
    public void formsAreAnsweredAndSentWithTheBooking() throws Exception {
        // Putting isShow_customer_forms on inserts the forms page at index 1, which moves dates to
        // 2, location to 3, contacts to 4, overview to 5 and complete to 6.
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("isShow_customer_forms", true).commit();
        start(new Intent());
        next(1);
        LinearLayout questions = page(FormsFragment.class).findViewById(R.id.ll_questions);
        // The forms page loads three questions: a text answer, a choice and a photo.
        ContractorSession.waitFor(() -> questions.getChildCount() == 3);
        // The first question must be answered.
        activity.findViewById(R.id.fb_next).performClick();
        // Waits out the timeout so that staying on page 1 shows that the step was refused.
        ContractorSession.waitFor(() -> false);
        assertEquals(1, activity.position);

        ((EditText) questions.getChildAt(0).findViewById(R.id.ed_answer)).setText("Key under the mat");
        ((CheckBox) ((LinearLayout) questions.getChildAt(1).findViewById(R.id.ll_choices)).getChildAt(0)).setChecked(true);
        // The photo question's add button starts the camera; CustomerSession.takePhoto supplies
        // its result.
        questions.getChildAt(2).findViewById(R.id.tv_add_photo).performClick();
        CustomerSession.takePhoto(activity);
        next(2);
        offered();
        pickAndGoToLocation(0);
        // From location (3) to contacts (4) with the forms page in.
        next(4);
        fillContacts();
        next(5);
        confirm();

        JsonObject booking = lastBooking(server);
        // Only the text and choice answers go in form_answers; the photo is sent separately as an
        // attachment.
        assertEquals("[{\"question_id\":31,\"answer\":\"Key under the mat\"},{\"question_id\":32,\"answer\":\"Dog\"}]",
                booking.get("form_answers").toString());
        // The attachment's file reaches server.files only once the upload service has run.
        runUpload();
        JsonObject photo = booking.getAsJsonArray("answer_attachments").get(0).getAsJsonObject();
        assertEquals(33, photo.get("question_id").getAsInt());
        assertTrue(server.files.get(photo.get("compressed_file").getAsString()).length > 0);
    }

    @Test
    public void anEmptyAddressIsRefusedAndTheWizardStaysOnContacts() throws Exception {
        // The count before the attempt, to show that nothing was added.
        int seeded = server.list("bookings").size();
        // A blank street name makes the server refuse the booking.
        CustomerUtils.newBooking.setBookingStreetName("");
        start(new Intent());
        next(1);
        offered();
        pickAndGoToLocation(0);
        next(3);
        fillContacts();
        // Next is clicked directly because the wizard must stay on contacts (3).
        activity.findViewById(R.id.fb_next).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(3, activity.position);
        assertEquals(seeded, server.list("bookings").size());
        // The server's reason is shown.
        assertEquals("Please enter the booking address.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subTitle)).getText().toString());
    }

    /**
     * The contractor's day list, some days ahead: make booking, tick the first service, pick
     * Chris. Gives the wizard's intent.
     */
    private Intent contractorsBookingFromTheDayList(int daysAhead) throws Exception {
        // The contractor signs in and syncs so the dashboard has its day list.
        ContractorSession.signIn();
        ContractorSession.sync();
        ContractorDashBoardNew dashboard = Robolectric.buildActivity(ContractorDashBoardNew.class).setup().get();
        // Each tap on next day moves the list one day ahead.
        for (int i = 0; i < daysAhead; i++)
            dashboard.findViewById(R.id.tv_next_day).performClick();
        RecyclerView days = dashboard.findViewById(R.id.rv_bookings);
        days.measure(0, 0);
        // Laid out by hand so the first row's view holder exists.
        days.layout(0, 0, 1080, 5000);
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_make_booking).performClick();
        // Opens the customer search that the make booking tap started.
        SearchOrCreateCustomerActivity customers = Robolectric.buildActivity(SearchOrCreateCustomerActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((CheckBox) ((LinearLayout) customers.findViewById(R.id.ll_services)).getChildAt(0)).setChecked(true);
        ((EditText) customers.findViewById(R.id.ed_search)).setText("chris");
        customers.findViewById(R.id.btn_search).performClick();
        ListView found = customers.findViewById(R.id.lv_customers);
        ContractorSession.waitFor(() -> found.getAdapter() != null);
        found.measure(0, 0);
        found.layout(0, 0, 1080, 1000);
        // Picks the first search result; the intent it starts is what the wizard is started with.
        found.performItemClick(found.getChildAt(0), 0, 0);
        return shadowOf(customers).getNextStartedActivity();
    }

    @Test
    public void contractorsBookingFromADayOfTheCalendarOpensOnThatDay() throws Exception {
        // A day that is not the service's nearest free day (a Monday).
        int daysAhead = LocalDate.now().plusDays(1).getDayOfWeek() == DayOfWeek.MONDAY ? 2 : 1;
        start(contractorsBookingFromTheDayList(daysAhead));
        next(1);
        TextView time = page(CustomerAvailabilityFragment.class).findViewById(R.id.tv_est_time);
        // Waits out the timeout so the estimated time has been filled in.
        ContractorSession.waitFor(() -> false);
        // The text must begin with the chosen day in the dd/MM/yyyy format set in setUp.
        assertTrue(time.getText().toString(), time.getText().toString()
                .startsWith(LocalDate.now().plusDays(daysAhead).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
    }

    @Test
    public void contractorAddsABookingForASeededCustomerAtTheTypedAddress() throws Exception {
        // Zero days ahead books from today's list.
        start(contractorsBookingFromTheDayList(0));
        next(1);
        offered();
        // Row 0 is 08:00, as checked below.
        pickAndGoToLocation(0);
        View location = activity.adapter.getFragment(2).getView();
        // Tapping to edit makes the address fields editable before new values are typed in.
        location.findViewById(R.id.customer_location_tab_tvTapToEdit).performClick();
        ((EditText) location.findViewById(R.id.ed_booking_unit_no)).setText("3");
        ((EditText) location.findViewById(R.id.customer_booking_location_etBookingStrNo)).setText("12");
        ((EditText) location.findViewById(R.id.customer_booking_location_etBookingStrName)).setText("King St");
        ((EditText) location.findViewById(R.id.customer_fragment_location_etBookingSuburb)).setText("Newtown");
        next(3);
        fillContacts();
        next(4);
        confirm();

        JsonObject booking = lastBooking(server);
        // 21 is the customer found by the search; 7 is the signed-in contractor, the same user the
        // busy event belongs to.
        assertEquals(21, booking.get("customer_id").getAsInt());
        assertEquals(7, booking.get("contractor_id").getAsInt());
        assertEquals(BackendServer.at(day, "08:00"), booking.get("booking_start").getAsString());
        assertEquals(booking.get("booking_num").getAsString(), MakeBookingActivity.bokNo);
        JsonObject address = booking.getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("3", address.get("unit_lot_number").getAsString());
        assertEquals("12", address.get("street_number").getAsString());
        assertEquals("King St", address.get("street_address").getAsString());
        assertEquals("Newtown", address.get("suburb").getAsString());
    }
}
