/*
 * Holds one customer payment record as Gson reads it from JSON, matching each field by its
 * @SerializedName key. It links the payment to its booking and its invoice by both numeric id and
 * display number. It also carries card details and a received date converted by the
 * TimestampToDate adapter. Implementing Serializable lets whole instances pass through Java object
 * serialization. The accessors are plain reads and writes, except getCard_type, which never
 * returns null.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.TimestampToDate;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CustomerPayment implements Serializable  {
    private final String JSON_PAYMENT_ID = "payment_id";

    @SerializedName("payment_id")
    private int payment_id;
    private final String JSON_PAYMENT_TYPE = "payment_type";

    @SerializedName("payment_type")
    private String payment_type;
    private final String JSON_RECEIVED_DATE = "received_date";

    /**
     * Converted by TimestampToDate rather than Gson's default date handling; stays null when the
     * key is missing.
     */
    @JsonAdapter(TimestampToDate.class)
    @SerializedName("received_date")
    private Date received_date;
    private final String JSON_PAID_AMOUNT = "paid_amount";

    /**
     * A double, so amounts carry binary floating-point rounding; a missing key reads as 0.0.
     */
    @SerializedName("paid_amount")
    private double paid_amount;
    private final String JSON_REFERENCE = "reference";

    @SerializedName("reference")
    private String reference;
    private final String JSON_BOOKING_ID = "booking_id";

    /**
     * Numeric booking id, distinct from the booking_num string below; 0 when absent.
     */
    @SerializedName("booking_id")
    private int booking_id;
    private final String JSON_MASKED_CARD = "masked_card";

    @SerializedName("masked_card")
    private String masked_card;
    private final String JSON_CARD_TITLE = "card_title";

    @SerializedName("card_title")
    private String card_title;
    private final String JSON_BOOKING_NUM = "booking_num";

    @SerializedName("booking_num")
    private String booking_num;
    private final String JSON_BOOKING_ADDRESS = "booking_address";

    @SerializedName("booking_address")
    private String booking_address;
    private final String JSON_BOOKING_STATUS = "booking_status";

    @SerializedName("booking_status")
    private String booking_status;
    private final String JSON_CARD_TYPE = "card_type";

    @SerializedName("card_type")
    private String card_type;
    private final String JSON_INVOICE_ID = "invoice_id";

    /**
     * Numeric invoice id; 0 when the key is missing. The human-facing value is invoice_num.
     */
    @SerializedName("invoice_id")
    private int invoice_id;
    private final String JSON_INVOICE_NUM = "invoice_num";

    @SerializedName("invoice_num")
    private String invoice_num;

    /**
     * No-argument constructor; all fields are filled by setters or by Gson.
     */
    public CustomerPayment() {
    }

    public String getCard_type() {
        // Replaces a missing card type with "" and stores it, so callers can compare or display
        // the result without a null check.
        if(card_type == null) card_type = "";
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public int getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(int payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public Date getReceived_date() {
        return received_date;
    }

    public void setReceived_date(Date received_date) {
        this.received_date = received_date;
    }

    public double getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public String getMasked_card() {
        return masked_card;
    }

    public void setMasked_card(String masked_card) {
        this.masked_card = masked_card;
    }

    public String getCard_title() {
        return card_title;
    }

    public void setCard_title(String card_title) {
        this.card_title = card_title;
    }

    public String getBooking_num() {
        return booking_num;
    }

    public void setBooking_num(String booking_num) {
        this.booking_num = booking_num;
    }

    public String getBooking_address() {
        return booking_address;
    }

    public void setBooking_address(String booking_address) {
        this.booking_address = booking_address;
    }

    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public int getInvoice_id() {
        return invoice_id;
    }

    public void setInvoice_id(int invoice_id) {
        this.invoice_id = invoice_id;
    }

    public String getInvoice_num() {
        return invoice_num;
    }

    public void setInvoice_num(String invoice_num) {
        this.invoice_num = invoice_num;
    }
}
