package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer's personal and business profiles to book under.
 */
public class CustomerSelectProfileResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    /**
     * The profile a booking is made under; notAvailable marks a profile whose address the company
     * does not serve.
     */
    public static class SelectProfileObject implements Serializable {
        @SerializedName("profile_id")
        private String profileId;
        private boolean notAvailable;

        public String getProfileId() {
            return profileId;
        }

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }

        public void setNotAvailable(boolean notAvailable) {
            this.notAvailable = notAvailable;
        }
    }
}
