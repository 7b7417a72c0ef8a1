package au.jallemex.app.api.respone.profile;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle of the contractor.
 */
public class ContractorVehicleResponse {
    @SerializedName("id")
    private int vehicleId;
    @SerializedName("registration_number")
    private String registrationNo;
    @SerializedName("model")
    private String modle;
    @SerializedName("make")
    private int modelYear;
    @SerializedName("colour")
    private String color;
    @SerializedName("newMake")
    private String make;

    public int getVehicleId() {
        return vehicleId;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public String getModle() {
        return modle;
    }

    public int getModelYear() {
        return modelYear;
    }

    public String getColor() {
        return color;
    }

    public String getMake() {
        return make;
    }
}
