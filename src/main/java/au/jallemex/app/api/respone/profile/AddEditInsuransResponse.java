/*
 * Gson reads the reply into the message fields, the updated profile completeness and, under
 * result, the saved policy as a ContractorInsuranceResponse; the getters return each as read.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of add-edit-contractor-insurance: the policy as saved.
 */
public class AddEditInsuransResponse {
    /**
     * Primitive boolean, so isAuthrezed gives false both when the server says no and when the key
     * is missing.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Primitive int, so a reply without profile_completeness gives 0.
     */
    @SerializedName("profile_completeness")
    private int profile_completeness;
    @SerializedName("result")
    private ContractorInsuranceResponse resultInsuranceObject;

    public boolean isAuthrezed() {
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

    public ContractorInsuranceResponse getResultInsuranceObject() {
        return resultInsuranceObject;
    }
}
