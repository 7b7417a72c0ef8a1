/*
 * Gson reads the reply into the message fields, the new profile completeness and, under result,
 * the saved item as a DeclarationOfEquipmentResponse; the getters return each as read.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of add-contractor-equipment: the equipment as saved.
 */
public class AddEquipmentResponse {
    /**
     * Boxed, unlike the flag in the licence and insurance replies, so a missing key gives null and
     * unboxing it unchecked throws.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Primitive int, so 0 when the reply omits it.
     */
    @SerializedName("profile_completeness")
    private int profile_completeness;
    @SerializedName("result")
    private DeclarationOfEquipmentResponse resultEquipmentObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public int getProfile_completeness() {
        return profile_completeness;
    }

    public DeclarationOfEquipmentResponse getResultEquipmentObject() {
        return resultEquipmentObject;
    }
}
