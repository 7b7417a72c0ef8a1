/*
 * Holds the contractor's whole profile as one reply. Gson fills the top-level flag and message, a
 * ContractorInfo with business and bank details, a UserProfileObject with address, contacts and
 * completeness, and lists of owners, employees, insurance policies, licences, agreements, vehicles
 * and declared equipment, each read into the item classes of this package. Custom fields come as
 * two CustomerCustomField lists under different keys. The setters replace whole lists or single
 * values on this instance, and nothing here calls the server or checks values. Unlike the item
 * classes, this class and its nested classes are not Serializable.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.db.table.CustomerCustomField;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The contractor's profile.
 */
public class ProfileResponse {
    /**
     * Boxed, so null when absent; NumberToBooleanAdapter turns the number into the flag.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * contractor_info and user_profile are single objects, null when absent; the lists below are
     * likewise null, not empty, when their key is missing.
     */
    @SerializedName("contractor_info")
    private ContractorInfo contractorInfo;
    @SerializedName("user_profile")
    private UserProfileObject userProfileObject;
    /**
     * The owner, employee, insurance and licence lists are declared as List while the rest are
     * ArrayList; Gson builds an ArrayList for a List field by default, and the setters accept any
     * List.
     */
    @SerializedName("contractor_owner")
    private List<ContractorOwnerResponse> contractorOwner;
    @SerializedName("contractor_employee")
    private List<ContractorEmployeeResponse> contractorEmployee;
    @SerializedName("contractor_insurance")
    private List<ContractorInsuranceResponse> contractorInsurance;
    @SerializedName("contractor_licence")
    private List<ContractorLicenceResponse> contractorLicence;
    /**
     * Agreements have only a getter; each item carries its accepted date as a Date.
     */
    @SerializedName("contractor_agreements")
    private ArrayList<ContractorAgreements> contractorAgreements;
    @SerializedName("contractor_vehicle")
    private ArrayList<ContractorVehicleResponse> contractorVehicle;
    @SerializedName("declaration_of_equipment")
    private ArrayList<DeclarationOfEquipmentResponse> declarationOfEquipment;
    /**
     * Primitive, so a missing key reads as false, unlike hasCustomFields below, which stays null.
     */
    @SerializedName("show_employee_section_in_app")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean show_employee_section_in_app;
    /**
     * Boxed, so getHasCustomFields can return null as well as true or false, and unboxing it
     * without a check then throws NullPointerException.
     */
    @SerializedName("has_custom_fields")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean hasCustomFields;
    /**
     * Two lists of the same CustomerCustomField type, read from different keys; only custom_fields
     * has a setter, so company_custom_fields stays as read.
     */
    @SerializedName("company_custom_fields")
    private ArrayList<CustomerCustomField> company_custom_fields;
    @SerializedName("custom_fields")
    private ArrayList<CustomerCustomField> custom_fields;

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

    public List<ContractorOwnerResponse> getContractorOwner() {
        return contractorOwner;
    }

    /**
     * Replaces the list reference; the list passed in is stored as is, not copied, so later
     * changes to it show here.
     */
    public void setContractorOwner(List<ContractorOwnerResponse> contractorOwner) {
        this.contractorOwner = contractorOwner;
    }

    public List<ContractorEmployeeResponse> getContractorEmployee() {
        return contractorEmployee;
    }

    public void setContractorEmployee(List<ContractorEmployeeResponse> contractorEmployee) {
        this.contractorEmployee = contractorEmployee;
    }

    public List<ContractorInsuranceResponse> getContractorInsurance() {
        return contractorInsurance;
    }

    public void setContractorInsurance(List<ContractorInsuranceResponse> contractorInsurance) {
        this.contractorInsurance = contractorInsurance;
    }

    public List<ContractorLicenceResponse> getContractorLicence() {
        return contractorLicence;
    }

    public void setContractorLicence(List<ContractorLicenceResponse> contractorLicence) {
        this.contractorLicence = contractorLicence;
    }

    public ArrayList<ContractorAgreements> getContractorAgreements() {
        return contractorAgreements;
    }

    public ArrayList<ContractorVehicleResponse> getContractorVehicle() {
        return contractorVehicle;
    }

    public ArrayList<DeclarationOfEquipmentResponse> getDeclarationOfEquipment() {
        return declarationOfEquipment;
    }

    public boolean getShow_employee_section_in_app() {
        return show_employee_section_in_app;
    }

    public Boolean getHasCustomFields() {
        return hasCustomFields;
    }

    public ArrayList<CustomerCustomField> getCompany_custom_fields() {
        return company_custom_fields;
    }

    public ArrayList<CustomerCustomField> getCustom_fields() {
        return custom_fields;
    }

    /**
     * Replaces only the profile's own custom field list; the company list is left untouched.
     */
    public void setCustom_fields(ArrayList<CustomerCustomField> custom_fields) {
        this.custom_fields = custom_fields;
    }

    /**
     * Business and bank details; all fields are strings except the GST flag and its registration
     * date, so bsb, abn, acn and the account number keep any leading zeros the server sends.
     */
    public static class ContractorInfo {
        @SerializedName("status")
        private String status;
        @SerializedName("additional_info")
        private String additional_info;
        /**
         * The JSON key is spelled acount_name and must stay so for Gson to fill this field.
         */
        @SerializedName("acount_name")
        private String acount_name;
        @SerializedName("bsb")
        private String bsb;
        @SerializedName("account_number")
        private String account_number;
        @SerializedName("business_name")
        private String businessName;
        @SerializedName("abn")
        private String abn;
        @SerializedName("acn")
        private String acn;
        /**
         * Boxed and converted by NumberToBooleanAdapter, so null when absent; gst and the
         * registration date below have only getters.
         */
        @SerializedName("gst")
        @JsonAdapter(NumberToBooleanAdapter.class)
        private Boolean gst;
        /**
         * StringToDateAdapter parses the JSON text; the key is spelled gst_data_regestered.
         */
        @SerializedName("gst_data_regestered")
        @JsonAdapter(StringToDateAdapter.class)
        private Date gst_data_regestered;

        public String getStatus() {
            return status;
        }

        public String getAdditional_info() {
            return additional_info;
        }

        public void setAdditional_info(String additional_info) {
            this.additional_info = additional_info;
        }

        public String getAcount_name() {
            return acount_name;
        }

        public void setAcount_name(String acount_name) {
            this.acount_name = acount_name;
        }

        public String getBsb() {
            return bsb;
        }

        public void setBsb(String bsb) {
            this.bsb = bsb;
        }

        public String getAccount_number() {
            return account_number;
        }

        public void setAccount_number(String account_number) {
            this.account_number = account_number;
        }

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getAbn() {
            return abn;
        }

        public void setAbn(String abn) {
            this.abn = abn;
        }

        public String getAcn() {
            return acn;
        }

        public void setAcn(String acn) {
            this.acn = acn;
        }

        public Boolean getGst() {
            return gst;
        }

        public Date getGst_data_regestered() {
            return gst_data_regestered;
        }
    }

    /**
     * The contractor's account, address and contact data; the numeric fields are primitives, so a
     * missing lat, lon, rate or completeness reads as 0.
     */
    public static class UserProfileObject {
        @SerializedName("username")
        private String username;
        @SerializedName("display_name")
        private String display_name;
        @SerializedName("avatar")
        private String avatar;
        /**
         * lat and lon are doubles with no range check, and a reply without them gives 0.0 for
         * both.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lon")
        private double lon;
        @SerializedName("contractor_rate")
        private double contractorRate;
        /**
         * The address comes split into unit or lot, street number, street, suburb, state and
         * postcode, all strings with setters, so one part can change without touching the rest.
         */
        @SerializedName("unit_lot_number")
        private String unit_lot_number;
        @SerializedName("street_number")
        private String street_number;
        @SerializedName("street_address")
        private String street_address;
        @SerializedName("suburb")
        private String suburb;
        @SerializedName("state")
        private String state;
        @SerializedName("postcode")
        private String postcode;
        /**
         * Three emails and three mobiles come as separate keys; only email1 and mobile1 have
         * setters, and the second and third values stay as read.
         */
        @SerializedName("email1")
        private String email1;
        @SerializedName("email2")
        private String email2;
        @SerializedName("email3")
        private String email3;
        @SerializedName("mobile1")
        private String mobile1;
        @SerializedName("mobile2")
        private String mobile2;
        @SerializedName("mobile3")
        private String mobile3;
        /**
         * setProfileCompleteness overwrites this value on the object, for example with the
         * profile_completeness an add or edit reply returns.
         */
        @SerializedName("profile_completeness")
        private int profileCompleteness;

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

        public String getUnit_lot_number() {
            return unit_lot_number;
        }

        public void setUnit_lot_number(String unit_lot_number) {
            this.unit_lot_number = unit_lot_number;
        }

        public String getStreet_number() {
            return street_number;
        }

        public void setStreet_number(String street_number) {
            this.street_number = street_number;
        }

        public String getStreet_address() {
            return street_address;
        }

        public void setStreet_address(String street_address) {
            this.street_address = street_address;
        }

        public String getSuburb() {
            return suburb;
        }

        public void setSuburb(String suburb) {
            this.suburb = suburb;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getPostcode() {
            return postcode;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public String getEmail1() {
            return email1;
        }

        public void setEmail1(String email1) {
            this.email1 = email1;
        }

        public String getEmail2() {
            return email2;
        }

        public String getEmail3() {
            return email3;
        }

        public String getMobile1() {
            return mobile1;
        }

        public void setMobile1(String mobile1) {
            this.mobile1 = mobile1;
        }

        public String getMobile2() {
            return mobile2;
        }

        public String getMobile3() {
            return mobile3;
        }

        public int getProfileCompleteness() {
            return profileCompleteness;
        }

        public void setProfileCompleteness(int profileCompleteness) {
            this.profileCompleteness = profileCompleteness;
        }
    }
}
