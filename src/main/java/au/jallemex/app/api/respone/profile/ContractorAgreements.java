/*
 * Holds one accepted agreement as Gson reads it. It is Serializable, and its fields are only int,
 * String and Date, so Java serialization can write it whole.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.api.adapters.StringToDateAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * An agreement the contractor has accepted.
 */
public class ContractorAgreements implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    /**
     * StringToDateAdapter turns the JSON text into a Date; a missing key leaves null.
     */
    @SerializedName("accepted_date")
    @JsonAdapter(StringToDateAdapter.class)
    private Date accepted_date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getAccepted_date() {
        return accepted_date;
    }
}
