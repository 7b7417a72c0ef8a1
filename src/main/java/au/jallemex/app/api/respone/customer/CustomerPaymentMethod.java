/*
 * Carries one stored card as Gson reads it, keyed by the JSON names in the annotations. It is
 * Serializable, and its field types are String, int and Boolean, so Java serialization can write
 * the whole object. Getters and setters read and write fields directly, except getIsDeleted, which
 * turns a missing flag into false.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment method the customer has stored (a card at the company's gateway), read by Gson.
 */
public class CustomerPaymentMethod implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("card_number")
    private String card_number;
    /**
     * Boxed, so Gson leaves it null when the reply has no is_deleted key; getIsDeleted folds that
     * null into false.
     */
    @SerializedName("is_deleted")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean isDeleted;
    /**
     * Primitive, so a missing is_default reads as false; setIs_default changes it on this object
     * only.
     */
    @SerializedName("is_default")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_default;

    public int getId() {
        return id;
    }

    public String getCard_number() {
        return card_number;
    }

    /**
     * True only when the flag was read or set as true; a null flag (key absent) and false both
     * give false.
     */
    public boolean getIsDeleted() {
        return isDeleted != null && isDeleted;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
    @SerializedName("card_holder")
    private String card_holder;
    @SerializedName("card_title")
    private String card_title;
    @SerializedName("card_type")
    private String card_type;
    /**
     * Expiry month and year stay strings as sent, so no number parsing or range check happens
     * here.
     */
    @SerializedName("expiry_month")
    private String expiry_month;
    @SerializedName("expiry_year")
    private String expiry_year;
    @SerializedName("masked_card")
    private String masked_card;
    /**
     * Primitive int, so a reply without payment_type_id yields 0.
     */
    @SerializedName("payment_type_id")
    private int payment_type_id;

    public void setId(int id) {
        this.id = id;
    }

    public void setCard_holder(String card_holder) {
        this.card_holder = card_holder;
    }

    public String getCard_title() {
        return card_title;
    }

    public void setCard_title(String card_title) {
        this.card_title = card_title;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setExpiry_month(String expiry_month) {
        this.expiry_month = expiry_month;
    }

    public void setExpiry_year(String expiry_year) {
        this.expiry_year = expiry_year;
    }

    public String getMasked_card() {
        return masked_card;
    }

    public void setMasked_card(String masked_card) {
        this.masked_card = masked_card;
    }

    /**
     * Autoboxes the argument, so after this call the flag is never null.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }

    public void setPayment_type_id(int payment_type_id) {
        this.payment_type_id = payment_type_id;
    }
}
