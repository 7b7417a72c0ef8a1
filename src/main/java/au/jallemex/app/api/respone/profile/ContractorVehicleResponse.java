/*
 * Holds one vehicle as Gson reads it. Getters and setters read and write the fields directly, so
 * local edits change only this object. It is Serializable, and its photo list holds Serializable
 * ImagesResponse items.
 */
package au.jallemex.app.api.respone.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A vehicle of the contractor.
 */
public class ContractorVehicleResponse implements Serializable {
    @SerializedName("id")
    private int vehicleId;
    @SerializedName("registration_number")
    private String registrationNo;
    /**
     * The JSON key model fills the field spelled modle, which getModle and setModle use.
     */
    @SerializedName("model")
    private String modle;
    /**
     * modelYear is filled from the JSON key make as an int, and the make string from newMake, so
     * the Java names and the wire names differ for both.
     */
    @SerializedName("make")
    private int modelYear;
    @SerializedName("colour")
    private String color;
    @SerializedName("newMake")
    private String make;
    /**
     * Photos are ImagesResponse items, not the Attachments type used by licences and policies,
     * though both carry an attachment id and a path.
     */
    @SerializedName("attachments")
    private ArrayList<ImagesResponse> attachmentsVehicle;

    public int getVehicleId() {
        return vehicleId;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getModle() {
        return modle;
    }

    public void setModle(String modle) {
        this.modle = modle;
    }

    public int getModelYear() {
        return modelYear;
    }

    public void setModelYear(int modelYear) {
        this.modelYear = modelYear;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public ArrayList<ImagesResponse> getAttachmentsVehicle() {
        return attachmentsVehicle;
    }
}
