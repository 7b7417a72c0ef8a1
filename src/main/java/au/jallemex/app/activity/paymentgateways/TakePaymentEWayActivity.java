/*
 * Pays by card through eWAY. tokenize runs on a new thread: the Rapid SDK encrypts the card number
 * and CVN, a purchase is built from the encrypted values, the expiry, the user's currency, the
 * amount in cents and the invoice number, and the purchase is submitted. Errors the SDK reports go
 * to declined as readable messages; otherwise the access code goes to pay. onCreate sets the SDK
 * key, and that happens before the form can be submitted.
 */
package au.jallemex.app.activity.paymentgateways;

import android.os.Bundle;
import android.text.TextUtils;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Invoice;

import com.eway.payment.sdk.data.beans.CardDetails;
import com.eway.payment.sdk.data.beans.Customer;
import com.eway.payment.sdk.data.beans.NVPair;
import com.eway.payment.sdk.data.beans.Payment;
import com.eway.payment.sdk.data.beans.Transaction;
import com.eway.payment.sdk.data.beans.TransactionType;
import com.eway.payment.sdk.data.entities.EncryptItemsResponse;
import com.eway.payment.sdk.data.entities.SubmitPayResponse;
import com.eway.payment.sdk.presentation.RapidAPI;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A card payment through eWAY (extras "bookingID", "invoiceID"): the eWAY Rapid SDK encrypts the
 * card number and CVN and submits the purchase for the invoice; its access code is the token
 * posted.
 */
public class TakePaymentEWayActivity extends TakePaymentCardActivity {
    /**
     * Read in onCreate from the "invoiceID" extra; its number goes on the eWAY payment.
     */
    private Invoice invoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invoice = Invoice.getInvoiceByID(getIntent().getIntExtra("invoiceID", 0));
        // The key and endpoint are set statically on RapidAPI, so every later encrypt and submit
        // call uses them.
        RapidAPI.setPublicAPIKey(MainApplication.getLoginUser().getPublicAPIKey());
        RapidAPI.setRapidEndpoint("https://api.ewaypayments.com/");
    }

    @Override
    protected String getGatewayName() {
        return "eWAY";
    }

    @Override
    protected void tokenize(final double amount, final String cardNumber, final String expiryMonth, final String expiryYear, final String cvc) {
        // The encrypt and submit calls return their responses directly to this thread, so both run
        // on a new thread rather than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NVPair> items = new ArrayList<>();
                    items.add(new NVPair("Card", cardNumber));
                    items.add(new NVPair("CVN", cvc));
                    EncryptItemsResponse encrypted = RapidAPI.encryptValues(items).body();
                    // Non-null errors mean the card could not be encrypted, and nothing is
                    // submitted.
                    if (encrypted.getErrors() != null) {
                        declined(errorMessages(encrypted.getErrors()));
                        return;
                    }
                    CardDetails cardDetails = new CardDetails();
                    // Reads the encrypted card number from index 0 and the CVN from index 1, the
                    // order in which they were added.
                    cardDetails.setNumber(encrypted.getItems().get(0).getValue());
                    cardDetails.setCVN(encrypted.getItems().get(1).getValue());
                    cardDetails.setExpiryMonth(expiryMonth);
                    cardDetails.setExpiryYear(expiryYear);
                    Customer customer = new Customer();
                    customer.setCardDetails(cardDetails);
                    // The amount is rounded to cents rather than cast. For example, 19.99 * 100 is
                    // 1998.9999999999998 as a double: a cast cuts it to 1998, but Math.round gives
                    // 1999.
                    Payment payment = new Payment();
                    payment.setCurrencyCode(MainApplication.getLoginUser().getCurrency_acronym());
                    // In whole cents.
                    payment.setTotalAmount((int) Math.round(amount * 100));
                    payment.setInvoiceNumber(invoice.getInvoice_number());
                    Transaction transaction = new Transaction();
                    transaction.setCustomer(customer);
                    transaction.setTransactionType(TransactionType.Purchase);
                    transaction.setPayment(payment);
                    SubmitPayResponse result = RapidAPI.submitPayment(transaction).body();
                    // The access code is posted as the gateway token, with no descriptor.
                    if (result.getErrors() != null)
                        declined(errorMessages(result.getErrors()));
                    else
                        pay(amount, result.getAccessCode(), null);
                } catch (Exception e) {
                    // Any exception while encrypting or submitting is recorded with Crashlytics
                    // and shown as a declined card.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    declined(getString(R.string.card_declined));
                }
            }
        }).start();
    }

    /**
     * eWAY's messages for its error codes, one a line.
     */
    private static String errorMessages(String errors) {
        // Passes the device's language code, such as "en", together with the error codes.
        return TextUtils.join("\n", RapidAPI.userMessage(Locale.getDefault().getLanguage(), errors).getErrorMessages());
    }
}
