/*
 * Holds one licence as Gson reads it, returned unchanged by getters. Both dates pass through
 * StringToDateAdapter, and the photos are a list of Attachments. It is Serializable, and all its
 * field types are too, so Java serialization can write it with its photos.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.api.adapters.StringToDateAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A licence of the contractor: a driver licence (its type) or a trade licence (its class and start date).
 */
public class ContractorLicenceResponse implements Serializable {
    @SerializedName("id")
    private int id;
    /**
     * type and licence_type are separate keys, both kept as raw strings, so any value the server
     * sends is accepted here.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("licence_type")
    private String licenceType;
    @SerializedName("licence_number")
    private String licenceNumber;
    /**
     * licenceStart goes through StringToDateAdapter like licenceExpiry and stays null when the
     * reply omits it.
     */
    @SerializedName("licence_start")
    @JsonAdapter(StringToDateAdapter.class)
    private Date licenceStart;
    @SerializedName("licence_expiry")
    @JsonAdapter(StringToDateAdapter.class)
    private Date licenceExpiry;
    /**
     * The JSON key attachments fills licenceAttachments; it is null, not empty, when absent.
     */
    @SerializedName("attachments")
    private ArrayList<Attachments> licenceAttachments;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLicenceType() {
        return licenceType;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public Date getLicenceStart() {
        return licenceStart;
    }

    public Date getLicenceExpiry() {
        return licenceExpiry;
    }

    public ArrayList<Attachments> getLicenceAttachments() {
        return licenceAttachments;
    }
}
