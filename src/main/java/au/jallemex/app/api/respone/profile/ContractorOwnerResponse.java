/*
 * Holds one business owner as Gson reads it, exposed only through getters. It is Serializable with
 * only int and String fields.
 */
package au.jallemex.app.api.respone.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An owner of the contractor's business.
 */
public class ContractorOwnerResponse implements Serializable {
    /**
     * The JSON key id lands in contractor_owner_id, so the owner's id comes from the annotation
     * alone; an absent id means 0.
     */
    @SerializedName("id")
    private int contractor_owner_id;
    @SerializedName("name")
    private String name;
    @SerializedName("position")
    private String position;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;

    public int getContractor_owner_id() {
        return contractor_owner_id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
