package au.jallemex.app.api.respone.profile;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * The contractor's profile.
 */
public class ProfileResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("contractor_info")
    private ContractorInfo contractorInfo;
    @SerializedName("user_profile")
    private UserProfileObject userProfileObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public ContractorInfo getContractorInfo() {
        return contractorInfo;
    }

    public UserProfileObject getUserProfileObject() {
        return userProfileObject;
    }

    public static class ContractorInfo {
        @SerializedName("status")
        private String status;
        @SerializedName("additional_info")
        private String additional_info;

        public String getStatus() {
            return status;
        }

        public String getAdditional_info() {
            return additional_info;
        }

        public void setAdditional_info(String additional_info) {
            this.additional_info = additional_info;
        }
    }

    public static class UserProfileObject {
        @SerializedName("username")
        private String username;
        @SerializedName("display_name")
        private String display_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("lat")
        private double lat;
        @SerializedName("lon")
        private double lon;
        @SerializedName("contractor_rate")
        private double contractorRate;

        public String getUsername() {
            return username;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public double getContractorRate() {
            return contractorRate;
        }
    }
}
