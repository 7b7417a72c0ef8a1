/*
 * Holds one declared piece of equipment as Gson reads it, with its photos as ImagesResponse items.
 * It is Serializable, and only the equipment text has a setter.
 */
package au.jallemex.app.api.respone.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A piece of equipment the contractor declared.
 */
public class DeclarationOfEquipmentResponse implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("equipment")
    private String equipment;
    /**
     * The JSON key attachments fills attachmentsEquipment; it is null, not empty, when the reply
     * lacks it.
     */
    @SerializedName("attachments")
    private ArrayList<ImagesResponse> attachmentsEquipment;

    public int getId() {
        return id;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public ArrayList<ImagesResponse> getAttachmentsEquipment() {
        return attachmentsEquipment;
    }
}
