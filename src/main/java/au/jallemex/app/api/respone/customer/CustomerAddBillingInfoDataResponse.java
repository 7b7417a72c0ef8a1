/*
 * Holds a saved payment card as the server returns it: the record id, card holder and title, type,
 * expiry, masked number, deleted flag and payment type id. Gson fills every field; the class has
 * no setters. It is Serializable so it can be passed whole, and AddCustomerBillingResponse carries
 * it under result.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment method just added or edited, as the server returns it, read by Gson.
 */
public class CustomerAddBillingInfoDataResponse implements Serializable {
    /**
     * 0 when the key is absent.
     */
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    @SerializedName("card_holder")
    private String cardHolder;
    @SerializedName("card_title")
    private String cardTitle;
    @SerializedName("card_type")
    private String cardType;
    /**
     * Expiry month and year are kept as strings, so any comparison with dates has to parse them
     * first.
     */
    @SerializedName("expiry_month")
    private String expiryMonth;
    @SerializedName("expiry_year")
    private String expiryYear;
    /**
     * Only the masked form of the card number is held here.
     */
    @SerializedName("masked_card")
    private String maskedCard;
    /**
     * A primitive boolean converted by NumberToBooleanAdapter, so a missing key reads as false,
     * and getIsDeleted returns it as is.
     */
    @SerializedName("is_deleted")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean isDeleted;
    /**
     * A plain int; 0 when absent.
     */
    @SerializedName("payment_type_id")
    private int payment_type_id;

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCardType() {
        return cardType;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getMaskedCard() {
        return maskedCard;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }
}
