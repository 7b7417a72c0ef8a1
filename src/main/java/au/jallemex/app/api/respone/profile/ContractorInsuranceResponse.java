/*
 * Holds one insurance policy as Gson reads it, returned unchanged by getters. The start and expiry
 * dates pass through StringToDateAdapter, and the photos are a list of Attachments. It is
 * Serializable, and every field type here (int, String, Date, and an ArrayList of Serializable
 * Attachments) is too, so the policy with its photos can be written by Java serialization.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.api.adapters.StringToDateAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * An insurance policy of the contractor.
 */
public class ContractorInsuranceResponse implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("insurance_type")
    private String insurance_type;
    @SerializedName("insurance_policy_number")
    private String insurance_policy_number;
    /**
     * The JSON key insurance_listed_services_covered fills the field spelled
     * insurance_services_coverd; only the annotation ties them, so renaming the Java field keeps
     * reading working, while changing the annotation does not.
     */
    @SerializedName("insurance_listed_services_covered")
    private String insurance_services_coverd;
    /**
     * A missing or null date leaves the field null, so callers comparing start and expiry must
     * allow for null.
     */
    @SerializedName("insurance_policy_start")
    @JsonAdapter(StringToDateAdapter.class)
    private Date insurance_policy_start;
    @SerializedName("insurance_policy_expiry")
    @JsonAdapter(StringToDateAdapter.class)
    private Date insurance_policy_expiry;
    /**
     * A reply without attachments leaves null, not an empty list.
     */
    @SerializedName("attachments")
    private ArrayList<Attachments> attachments;

    public int getId() {
        return id;
    }

    public String getInsurance_type() {
        return insurance_type;
    }

    public String getInsurance_policy_number() {
        return insurance_policy_number;
    }

    public String getInsurance_services_coverd() {
        return insurance_services_coverd;
    }

    public Date getInsurance_policy_start() {
        return insurance_policy_start;
    }

    public Date getInsurance_policy_expiry() {
        return insurance_policy_expiry;
    }

    public ArrayList<Attachments> getAttachments() {
        return attachments;
    }
}
