package au.jallemex.app.api.respone.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment method just added or edited, as the server returns it, read by Gson.
 */
public class CustomerAddBillingInfoDataResponse implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("card_number")
    private String card_number;

    public int getId() {
        return id;
    }

    public String getCard_number() {
        return card_number;
    }
}
