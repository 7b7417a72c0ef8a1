/*
 * Holds one employee as Gson reads it, exposed only through getters. It is Serializable with only
 * int and String fields.
 */
package au.jallemex.app.api.respone.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An employee of the contractor.
 */
public class ContractorEmployeeResponse implements Serializable {
    /**
     * The JSON key id lands in employeeId, so the wire name comes from the annotation alone; an
     * absent id means 0.
     */
    @SerializedName("id")
    private int employeeId;
    @SerializedName("name")
    private String name;
    @SerializedName("position")
    private String position;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;

    public int getEmployeeId() {
        return employeeId;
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
