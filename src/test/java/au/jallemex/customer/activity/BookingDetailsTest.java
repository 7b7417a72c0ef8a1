/*
 * Robolectric tests that open a customer booking screen by booking id and drive it through its
 * invoice, receipt, payment, rescheduling, photo and rating flows. setUp starts the backend server
 * through ContractorSession and signs the seeded customer in. open builds the screen and waits
 * until its booking has loaded. Each test then clicks views, finds each new dialog with
 * ShadowDialog.getLatestDialog, and checks both the views' text and the server's JSON. The app's
 * calls finish asynchronously, so every check that depends on a reply waits through
 * ContractorSession.waitFor.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.ContractorSession;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.CustomerSession;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceEWAYActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoicePayPalActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceStripeActivity;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rsvp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A booking's screen as the customer's booking list opens it: the booking, its invoice (promo
 * code, pay now with the default card) and its rescheduling, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailsTest {
    /**
     * The server each test starts; tests change its seeded JSON in place before opening a screen.
     */
    private BackendServer server;
    /**
     * The device's default zone as it was before the test, kept because one test and the app
     * itself change the default.
     */
    private TimeZone timeZone;
    /**
     * The controller of the screen that open built most recently; the recreate tests use it, and a
     * second call to open replaces it.
     */
    private ActivityController<? extends CustomerBookingDetailsBaseActivity> details;

    @Before
    public void setUp() throws Exception {
        timeZone = TimeZone.getDefault();
        server = ContractorSession.startServer();
        CustomerSession.signIn();
    }

    @After
    public void tearDown() {
        // Restores the saved default zone so a zone change made by one test does not carry into
        // the next test.
        TimeZone.setDefault(timeZone);
    }

    private <T extends CustomerBookingDetailsBaseActivity> T open(Class<T> screen, int bookingId) throws Exception {
        // The screen reads only the booking id from its intent and loads the booking itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("booking_id", bookingId);
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        details = controller;
        T activity = controller.get();
        // booking stays null until the load completes, so the screen's text is asserted only after
        // this wait.
        ContractorSession.waitFor(() -> activity.booking != null);
        return activity;
    }

    private Dialog openInvoice(Activity activity) throws Exception {
        activity.findViewById(R.id.tv_view_invoice).performClick();
        // Waits until the latest dialog actually contains tv_balance_due, so the dialog returned
        // is the invoice.
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_balance_due) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void invoiceShowsTheSeededTotalsAndAValidPromoCodeLowersTheBalance() throws Exception {
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 503);
        assertEquals("B-1003", text(activity.findViewById(R.id.tv_booking_num)));
        // Seeded booking 503 shows a balance of $45.00 on the screen before the invoice is opened.
        assertEquals("$45.00", text(activity.findViewById(R.id.tv_balance_due)));
        Dialog invoice = openInvoice(activity);

        assertEquals("#INV-1003", text(invoice.findViewById(R.id.tv_invoice_num)));
        assertEquals("$95.00", text(invoice.findViewById(R.id.tv_sub_total)));
        assertEquals("$8.64", text(invoice.findViewById(R.id.tv_gst)));
        assertEquals("$50.00", text(invoice.findViewById(R.id.tv_paid_amount)));
        assertEquals("$20.00", text(invoice.findViewById(R.id.tv_unApprove)));
        assertEquals("$45.00", text(invoice.findViewById(R.id.tv_balance_due)));
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.tv_pay_now).getVisibility());

        TextInputLayout til = invoice.findViewById(R.id.til_promo_code);
        ((EditText) invoice.findViewById(R.id.ed_promo_code)).setText("NOTACODE1");
        ContractorSession.waitFor(() -> til.getError() != null);
        assertEquals("This promo code is not valid. ", til.getError().toString());
        assertEquals("$45.00", text(invoice.findViewById(R.id.tv_balance_due)));

        ((EditText) invoice.findViewById(R.id.ed_promo_code)).setText("WELCOME10");
        // A valid code takes $10.00 off the balance, from $45.00 to $35.00, and clears the earlier
        // error.
        ContractorSession.waitFor(() -> text(invoice.findViewById(R.id.tv_balance_due)).equals("$35.00"));
        assertEquals("$10.00", text(invoice.findViewById(R.id.tv_promo)));
        assertNull(til.getError());
    }

    @Test
    public void aSettledInvoiceOffersItsReceipt() throws Exception {
        // Adds an approved payment of 25 to the seeded invoice before the screen opens, so the
        // screen loads an invoice that includes it.
        server.find("bookings", "id", "503").getAsJsonObject("invoice").getAsJsonArray("payments")
                .add(JsonParser.parseString("{\"payment_id\":9,\"amount\":25.0,\"is_approved\":1}"));
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 503);
        Dialog invoice = openInvoice(activity);
        // With that payment included, the invoice hides pay now.
        assertEquals(View.GONE, invoice.findViewById(R.id.tv_pay_now).getVisibility());

        invoice.findViewById(R.id.tv_view_receipt).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_payments) != null);
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertEquals("#INV-1003", text(receipt.findViewById(R.id.tv_invoice_num)));
        // Each payment appears on its own line, and the one not yet approved is marked as awaiting
        // approval. The paid total of $95.00 is 50 + 20 + 25.
        assertEquals("$50.00\n$20.00 (awaiting approval)\n$25.00", text(receipt.findViewById(R.id.tv_payments)));
        assertEquals("$95.00", text(receipt.findViewById(R.id.tv_paid_amount)));
    }

    @Test
    public void afterTheBookingScreenIsRecreatedTheRestoredInvoiceCloses() throws Exception {
        openInvoice(open(TodayBookingDetailsActivity.class, 503));
        // recreate destroys the screen and builds a new one, which restores any fragments the old
        // screen held.
        details.recreate();
        // Runs the queued main-thread work so the restored fragments are handled before the check.
        ShadowLooper.idleMainLooper();

        // No fragment with the invoice dialog's tag may remain after the screen is recreated.
        assertNull(details.get().getSupportFragmentManager().findFragmentByTag("ViewInvoiceDialog"));
    }

    @Test
    public void afterTheBookingScreenIsRecreatedTheRestoredReceiptCloses() throws Exception {
        // The same approved payment of 25 is added so that the invoice offers its receipt.
        server.find("bookings", "id", "503").getAsJsonObject("invoice").getAsJsonArray("payments")
                .add(JsonParser.parseString("{\"payment_id\":9,\"amount\":25.0,\"is_approved\":1}"));
        openInvoice(open(TodayBookingDetailsActivity.class, 503)).findViewById(R.id.tv_view_receipt).performClick();
        // Lets the receipt dialog show before the screen is recreated.
        ShadowLooper.idleMainLooper();
        details.recreate();
        ShadowLooper.idleMainLooper();

        assertNull(details.get().getSupportFragmentManager().findFragmentByTag("ViewReceipt"));
    }

    @Test
    public void payNowWithTheDefaultCardAndAPromoCodeSettlesTheBalance() throws Exception {
        // A card must already be saved so that the confirm dialog has a payment method to charge.
        saveACard();
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 501);
        // Booking 501 starts with $200.00 due.
        assertEquals("$200.00", text(activity.findViewById(R.id.tv_balance_due)));
        Dialog invoice = openInvoice(activity);
        ((EditText) invoice.findViewById(R.id.ed_promo_code)).setText("WELCOME10");
        // WELCOME10 takes the balance from $200.00 to $190.00.
        ContractorSession.waitFor(() -> text(invoice.findViewById(R.id.tv_balance_due)).equals("$190.00"));
        invoice.findViewById(R.id.tv_pay_now).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog first shows the amount without the promo discount.
        assertEquals("200.00", text(confirm.findViewById(R.id.tv_amount)));
        assertTrue(text(confirm.findViewById(R.id.tv_card_num)).startsWith("Credit card **** "));
        // The code goes on with the payment, checked again.
        ContractorSession.waitFor(() -> text(confirm.findViewById(R.id.tv_balance_due)).equals("190.00"));

        // The terms must be agreed first.
        confirm.findViewById(R.id.tv_confirm).performClick();
        // The terms box is not yet ticked, so confirming leaves the server's balance at 200.
        assertEquals(200, CustomerSession.balance(server, 501), 0.001);

        ((CheckBox) confirm.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        confirm.findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> text(activity.findViewById(R.id.tv_balance_due)).equals("$0.00"));
        // A balance of 0 with amount_paid at 190 means the server's quote went from 200 to 190
        // with the code applied, and 190 - 190 = 0.
        assertEquals(0, CustomerSession.balance(server, 501), 0.001);
        assertEquals(190, server.find("bookings", "id", "501").get("amount_paid").getAsDouble(), 0.001);
    }

    @Test
    public void anotherSavedCardPickedInTheDialogIsTheOneCharged() throws Exception {
        saveACard();
        // Copies the saved card's JSON so that the second card is a separate object, then gives it
        // id 2 and makes it non-default.
        JsonObject second = server.list("customer_payment_methods").get(0).getAsJsonObject().deepCopy();
        second.addProperty("id", 2);
        second.addProperty("card_title", "Business");
        second.addProperty("masked_card", "**** 0005");
        second.addProperty("is_default", 0);
        // The added card is the same object that the wait below reads.
        server.list("customer_payment_methods").add(second);
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 501);
        openInvoice(activity).findViewById(R.id.tv_pay_now).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();

        // Opens the list of payment methods inside the confirm dialog.
        confirm.findViewById(R.id.rl_payment_method).performClick();
        RecyclerView methods = confirm.findViewById(R.id.rc_payment_method);
        // RecyclerView creates its rows only during layout, so the test measures and lays the list
        // out itself before reading rows with getChildAt.
        methods.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        methods.layout(0, 0, 1000, 400);
        // Row 1 is the card added at index 1 of the server's list.
        assertEquals("Credit card **** 0005", text(methods.getChildAt(1).findViewById(R.id.tv_card_num)));
        methods.getChildAt(1).performClick();
        // Picking the row makes that card the default on the server and clears the default flag on
        // the first card.
        ContractorSession.waitFor(() -> second.get("is_default").getAsInt() == 1);
        assertEquals(0, server.list("customer_payment_methods").get(0).getAsJsonObject().get("is_default").getAsInt());

        ((CheckBox) confirm.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        confirm.findViewById(R.id.tv_confirm).performClick();
        ContractorSession.waitFor(() -> CustomerSession.balance(server, 501) == 0);
        JsonArray payments = server.list("payments");
        // The newest payment's description names the picked card's title, showing that card was
        // charged.
        assertEquals("Paid with Business", payments.get(payments.size() - 1).getAsJsonObject().get("description").getAsString());
    }

    @Test
    public void payingThroughTheCompanysEWayWithAPromoCodeLeavesNothingDue() throws Exception {
        // No card is saved in this test, so payment goes through the other-payment option.
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 501);
        Dialog invoice = openInvoice(activity);
        ((EditText) invoice.findViewById(R.id.ed_promo_code)).setText("WELCOME10");
        ContractorSession.waitFor(() -> text(invoice.findViewById(R.id.tv_balance_due)).equals("$190.00"));
        invoice.findViewById(R.id.tv_pay_now).performClick();
        // Waits for the confirm dialog by its rl_other_payment view rather than by tv_confirm.
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rl_other_payment) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ContractorSession.waitFor(() -> text(confirm.findViewById(R.id.tv_balance_due)).equals("190.00"));
        confirm.findViewById(R.id.rl_other_payment).performClick();

        // The seeded company pays through eWAY (gateway 3), with the key its sign-in gave.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomerPayInvoiceEWAYActivity.class.getName(), started.getComponent().getClassName());
        // The public key comes from the settings that the sign-in stored.
        assertEquals("pk_test_jallemex", started.getStringExtra("publicAPIKey"));
        CustomerPayInvoiceEWAYActivity eWay = Robolectric.buildActivity(CustomerPayInvoiceEWAYActivity.class, started).setup().get();
        ((EditText) eWay.findViewById(R.id.ed_card_name)).setText("Chris Nguyen");
        ((EditText) eWay.findViewById(R.id.ed_card_number)).setText("4111111111111111");
        ((EditText) eWay.findViewById(R.id.ed_expiry_month)).setText("12");
        ((EditText) eWay.findViewById(R.id.ed_expiry_year)).setText("39");
        ((EditText) eWay.findViewById(R.id.ed_cvn)).setText("123");
        ((CheckBox) eWay.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        eWay.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        // Waits until the eWAY screen has set RESULT_OK, meaning the server accepted the payment.
        ContractorSession.waitFor(() -> shadowOf(eWay).getResultCode() == Activity.RESULT_OK);

        // Back on the booking's screen, reloaded: the payment is on the invoice, the code's
        // discount taken off once.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(eWay).getResultIntent());
        ContractorSession.waitFor(() -> text(activity.findViewById(R.id.tv_balance_due)).equals("$0.00"));
        JsonArray payments = server.find("bookings", "id", "501").getAsJsonObject("invoice").getAsJsonArray("payments");
        // The last invoice payment is 190, which is 200 minus the 10 discount taken once.
        assertEquals(190, payments.get(payments.size() - 1).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void payPalsPaymentPageRefusesMoreThanTheBalanceThenTakesPart() throws Exception {
        // Changes the company's gateway on the server, then signs in again so the stored settings
        // carry the new gateway.
        server.state.getAsJsonObject("company").addProperty("gateway_payment_id", 10);
        CustomerSession.signIn();
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 501);
        openInvoice(activity).findViewById(R.id.tv_pay_now).performClick();
        // With this gateway, pay now starts the PayPal screen directly, with request code 101 and
        // no confirm dialog.
        ContractorSession.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, opened.requestCode);

        // Back without paying hands back nothing.
        CustomerPayInvoicePayPalActivity left = Robolectric.buildActivity(CustomerPayInvoicePayPalActivity.class, opened.intent).setup().get();
        // Backing out sets RESULT_CANCELED, and that result is passed to the booking screen to
        // check that it copes with nothing being paid.
        left.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        shadowOf(activity).receiveResult(opened.intent, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());

        // A fresh PayPal screen is built from the same intent for the payment that succeeds.
        CustomerPayInvoicePayPalActivity screen = Robolectric.buildActivity(CustomerPayInvoicePayPalActivity.class, opened.intent).setup().get();
        WebView webView = screen.findViewById(R.id.wv_payment);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The page the web view loaded holds the full balance of 200.00 as its amount field.
        assertTrue(ContractorSession.fetch(page).contains("name=\"amount\" value=\"200.00\""));
        // Paying 250 is more than the balance of 200, so the page fails and the server balance
        // stays at 200.
        assertTrue(ContractorSession.payOnPage(page, "250").contains("outcome=failed"));
        assertEquals(200, CustomerSession.balance(server, 501), 0.001);
        // Feeds the URL returned after paying 120.00 to the web view's client as a page start,
        // which makes the screen set a "success" result.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ContractorSession.payOnPage(page, "120.00"), null);
        assertEquals("success", shadowOf(screen).getResultIntent().getStringExtra("transaction_response"));

        shadowOf(activity).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // After a part payment of 120 the balance is 200 - 120 = $80.00.
        ContractorSession.waitFor(() -> text(activity.findViewById(R.id.tv_balance_due)).equals("$80.00"));
        assertEquals("$80.00", text(activity.findViewById(R.id.tv_balance_due)));
    }

    @Test
    public void aCardAddedFromTheConfirmDialogIsListedAsItsPaymentMethod() throws Exception {
        // No card is saved, so the confirm dialog offers a way to add a payment method.
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 501);
        openInvoice(activity).findViewById(R.id.tv_pay_now).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_payment_methods) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.rl_add_payment_methods).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_credit_card) != null);
        // Chooses credit card in the dialog that lists the method types.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_credit_card).performClick();

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentDetailsActivity.class.getName(), started.getComponent().getClassName());
        PaymentDetailsActivity addCard = Robolectric.buildActivity(PaymentDetailsActivity.class, started).setup().get();
        ((EditText) addCard.findViewById(R.id.ed_card_name)).setText("Chris Nguyen");
        ((EditText) addCard.findViewById(R.id.ed_card_number)).setText("4242424242424242");
        ((EditText) addCard.findViewById(R.id.ed_expiry_month)).setText("12");
        ((EditText) addCard.findViewById(R.id.ed_expiry_year)).setText("39");
        ((EditText) addCard.findViewById(R.id.ed_cvn)).setText("123");
        addCard.findViewById(R.id.tv_save).performClick();
        // The add-card screen finishes with result code 1, not RESULT_OK.
        ContractorSession.waitFor(() -> shadowOf(addCard).getResultCode() == 1);
        assertTrue(addCard.isFinishing());

        JsonArray cards = server.list("customer_payment_methods");
        // After saving, the server holds exactly one card, and it belongs to customer 21.
        assertEquals(1, cards.size());
        JsonObject card = cards.get(0).getAsJsonObject();
        assertEquals(21, card.get("customer_id").getAsInt());
        assertEquals("visa", card.get("card_type").getAsString());

        // Passes the add-card result, with code 1, back to the booking screen; the confirm
        // dialog's list then holds the new card.
        shadowOf(activity).receiveResult(started, 1, shadowOf(addCard).getResultIntent());
        RecyclerView methods = confirm.findViewById(R.id.rc_payment_method);
        methods.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        methods.layout(0, 0, 1000, 400);
        assertEquals(1, methods.getAdapter().getItemCount());
        // The row shows the masked number the server stored for the new card.
        assertEquals("Credit card " + card.get("masked_card").getAsString(), text(methods.getChildAt(0).findViewById(R.id.tv_card_num)));
    }

    @Test
    public void rescheduleFromTheBookingScreenReachesTheStandIn() throws Exception {
        // Sets the stored time_zone setting to the device's current zone, so device and setting
        // agree in this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", 0).edit()
                .putString("time_zone", TimeZone.getDefault().getID()).commit();
        NotTodayBookingDetailsActivity activity = open(NotTodayBookingDetailsActivity.class, 501);
        String before = server.find("bookings", "id", "501").get("booking_start").getAsString();
        String shownBefore = text(activity.findViewById(R.id.tv_booking_time));
        activity.findViewById(R.id.tv_reschedule).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_next_available) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.tv_next_available).performClick();
        RecyclerView hours = dialog.findViewById(R.id.rv_hours);
        ContractorSession.waitFor(() -> hours.getAdapter() != null);
        // The hours list is laid out wide by hand so that its first row exists to be clicked.
        hours.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        hours.layout(0, 0, 2000, 200);
        // Picks the on-the-hour slot in the first row.
        hours.getChildAt(0).findViewById(R.id.tv_min_00).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
        // Waits for the server's booking_start to change before checking that the screen shows the
        // new time.
        ContractorSession.waitFor(() -> !server.find("bookings", "id", "501").get("booking_start").getAsString().equals(before));
        // The screen loads the booking again and shows its new time.
        ContractorSession.waitFor(() -> !text(activity.findViewById(R.id.tv_booking_time)).equals(shownBefore));
    }

    @Test
    public void rescheduleOnADeviceInAnotherZoneStoresTheTimeInTheCompanysZone() throws Exception {
        // A device in Los Angeles (where the app's classes were loaded); the signed-in home
        // switches the app to the company's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        // sdfDateTimeToSend is a static formatter, so it is set to the device's zone explicitly to
        // match a device in Los Angeles.
        CustomerUtils.sdfDateTimeToSend.setTimeZone(TimeZone.getDefault());
        // Building the signed-in home screen switches the default zone to the company's zone, as
        // the next assertion checks.
        Robolectric.buildActivity(MenuItemsActivity.class).setup();
        assertEquals("Australia/Sydney", TimeZone.getDefault().getID());

        NotTodayBookingDetailsActivity activity = open(NotTodayBookingDetailsActivity.class, 501);
        String before = server.find("bookings", "id", "501").get("booking_start").getAsString();
        activity.findViewById(R.id.tv_reschedule).performClick();
        ContractorSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_next_available) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_next_available).performClick();
        RecyclerView hours = dialog.findViewById(R.id.rv_hours);
        ContractorSession.waitFor(() -> hours.getAdapter() != null);
        hours.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        hours.layout(0, 0, 2000, 200);
        TextView chosen = hours.getChildAt(0).findViewById(R.id.tv_min_00);
        // Reads the chosen slot's label, which uses the format "hh:mm a", as a local time.
        LocalTime time = LocalTime.parse(text(chosen), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        chosen.performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
        ContractorSession.waitFor(() -> !server.find("bookings", "id", "501").get("booking_start").getAsString().equals(before));

        // Converts the stored timestamp to Sydney time. It must match the slot's label on a
        // Monday, so the label was read in the company's zone rather than the device's.
        ZonedDateTime start = OffsetDateTime.parse(server.find("bookings", "id", "501").get("booking_start").getAsString())
                .atZoneSameInstant(ZoneId.of("Australia/Sydney"));
        assertEquals(DayOfWeek.MONDAY, start.getDayOfWeek());
        assertEquals(time, start.toLocalTime());
    }

    @Test
    public void photosAddedToTheBookingGoUpAndAreShownWithItsPhotos() throws Exception {
        TodayBookingDetailsActivity activity = open(TodayBookingDetailsActivity.class, 501);
        ViewPager photos = activity.findViewById(R.id.vp_photos);
        ContractorSession.waitFor(() -> photos.getAdapter() != null);
        // Booking 501 starts with one seeded photo.
        assertEquals(1, photos.getAdapter().getCount());

        activity.findViewById(R.id.tv_add_photos).performClick();
        // Adding photos starts a content picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the file written by photo() as the picked content.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), upload.getComponent().getClassName());
        // The picked photo goes to UploadImageService with an UploadImageLocation of 6.
        assertEquals(6, upload.getIntExtra("UploadImageLocation", 0));
        // Runs the service's work on the test thread so that the upload is finished before the
        // checks.
        Robolectric.buildIntentService(UploadImageService.class, upload).create().handleIntent();

        // Index 1 is the entry after the seeded photo, which is the one just uploaded.
        JsonObject added = server.list("booking_images").get(1).getAsJsonObject();
        assertEquals(501, added.get("booking_id").getAsInt());
        assertEquals(21, added.get("customer_id").getAsInt());
        // The uploaded bytes are stored under uploads/image_attachment/ plus the entry's path.
        assertTrue(server.files.get("uploads/image_attachment/" + added.get("path").getAsString()).length > 0);
        // The booking's details, opened again (as the upload's notification does), show both.
        ViewPager shown = open(TodayBookingDetailsActivity.class, 501).findViewById(R.id.vp_photos);
        ContractorSession.waitFor(() -> shown.getAdapter() != null);
        assertEquals(2, shown.getAdapter().getCount());
    }

    @Test
    public void theInvoiceShowsTheCustomersAddress() throws Exception {
        Dialog invoice = openInvoice(open(TodayBookingDetailsActivity.class, 501));
        // The address is shown on two lines.
        assertEquals("12,King St\nNewtown NSW 2042", text(invoice.findViewById(R.id.tv_address)));
    }

    /**
     * A small picture on the device, as the picker returns it.
     */
    private static Uri photo() throws Exception {
        // Writes the picture into the app's files directory and overwrites any earlier file with
        // the same name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kitchen.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2D758B);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compresses the picture as a JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aCompletedBookingIsRatedWithAPhoto() throws Exception {
        // Booking 503 on this screen shows the rate action.
        NotTodayBookingDetailsActivity activity = open(NotTodayBookingDetailsActivity.class, 503);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_rate).getVisibility());
        activity.findViewById(R.id.tv_rate).performClick();
        // Rating is started without a result, so the screen is taken from getNextStartedActivity.
        RateBookingActivity rate = Robolectric.buildActivity(RateBookingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout tags = rate.findViewById(R.id.ll_rating_tags);
        LinearLayout questions = rate.findViewById(R.id.ll_questions);
        // Waits until the booking's one question has loaded before filling in the form.
        ContractorSession.waitFor(() -> questions.getChildCount() == 1);
        ((RatingBar) tags.getChildAt(1)).setRating(5);
        ((RatingBar) tags.getChildAt(3)).setRating(4);
        ((EditText) rate.findViewById(R.id.ed_comment)).setText("Spotless");
        // The question's add-photo action starts the camera, and takePhoto completes it.
        questions.getChildAt(0).findViewById(R.id.tv_add_photo).performClick();
        CustomerSession.takePhoto(rate);
        rate.findViewById(R.id.tv_save).performClick();
        // The rating screen finishes once the server has accepted the rating.
        ContractorSession.waitFor(rate::isFinishing);

        JsonObject rating = server.find("bookings", "id", "503").getAsJsonObject("rating");
        assertEquals("[{\"tag_id\":1,\"rate\":5},{\"tag_id\":2,\"rate\":4}]", rating.get("rating_tags").toString());
        assertEquals("Spotless", rating.get("comment").getAsString());
        // The rating is stored against contractor 7.
        assertEquals(7, rating.get("contractor_id").getAsInt());
        // The photo answer goes up through the upload service.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The question's photo goes through UploadImageService with location 11.
        assertEquals(11, upload.getIntExtra("UploadImageLocation", 0));
        Robolectric.buildIntentService(UploadImageService.class, upload).create().handleIntent();
        JsonObject photo = server.find("bookings", "id", "503").getAsJsonArray("answer_attachments").get(0).getAsJsonObject();
        // The attachment is stored against question 41, and its compressed file has content.
        assertEquals(41, photo.get("question_id").getAsInt());
        assertTrue(server.files.get(photo.get("compressed_file").getAsString()).length > 0);
    }

    /**
     * Pays on booking 503 through the Stripe screen with save card ticked, which leaves a saved
     * card for the customer on the server.
     */
    private void saveACard() throws Exception {
        CustomerPayInvoiceStripeActivity stripe = Robolectric.buildActivity(CustomerPayInvoiceStripeActivity.class,
                CustomerSession.payIntent(CustomerPayInvoiceStripeActivity.class, CustomerSession.booking(server, 503))).setup().get();
        ((CheckBox) stripe.findViewById(R.id.s_save_card)).setChecked(true);
        ((EditText) stripe.findViewById(R.id.ed_card_name)).setText("Chris Nguyen");
        ((EditText) stripe.findViewById(R.id.ed_card_number)).setText("4242424242424242");
        ((EditText) stripe.findViewById(R.id.ed_expiry_month)).setText("12");
        ((EditText) stripe.findViewById(R.id.ed_expiry_year)).setText("39");
        ((EditText) stripe.findViewById(R.id.ed_cvn)).setText("123");
        ((CheckBox) stripe.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        stripe.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        // Waits for RESULT_OK, then finishes the Stripe screen so that it is not left running.
        ContractorSession.waitFor(() -> shadowOf(stripe).getResultCode() == Activity.RESULT_OK);
        stripe.finish();
    }

    private static String text(View view) {
        // Throws ClassCastException for any view that is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
