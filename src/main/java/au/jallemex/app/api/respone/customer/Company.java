/*
 * Holds the company details from the customer login reply: ids, name, logo, contact numbers, a
 * first-time offer, payment gateway settings, tax handling and business type. Gson fills the
 * fields, and there are no setters, so the values stay as parsed.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * The company block of the customer login reply.
 */
public class Company {
    /**
     * A plain int; 0 when the key is absent.
     */
    @SerializedName("company_id")
    private int company_id;
    @SerializedName("company_name")
    private String company_name;
    @SerializedName("company_logo")
    private String company_logo;
    @SerializedName("company_complaints_email")
    private String company_complaints_email;
    /**
     * Kept as the server's strings, with no formatting or validation done here.
     */
    @SerializedName("mobile1updated")
    private String mobile1updated;
    @SerializedName("phone1updated")
    private String phone1updated;
    /**
     * A double that stays 0.0 if the reply lacks the key.
     */
    @SerializedName("first_time_offer")
    private double first_time_offer;
    /**
     * Kept as a plain string, so callers compare its text. The gateway_payment_id below is a
     * separate int.
     */
    @SerializedName("payment_gateway")
    private String payment_gateway;
    @SerializedName("gateway_payment_id")
    private int gateway_payment_id;
    /**
     * A primitive boolean converted by NumberToBooleanAdapter, so a missing key reads as false,
     * never null.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("include_tax")
    private boolean include_tax;
    /**
     * A free string with no fixed set of values checked here.
     */
    @SerializedName("business_type")
    private String business_type;

    public int getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public String getCompany_complaints_email() {
        return company_complaints_email;
    }

    public String getMobile1updated() {
        return mobile1updated;
    }

    public String getPhone1updated() {
        return phone1updated;
    }

    public double getFirst_time_offer() {
        return first_time_offer;
    }

    public String getPayment_gateway() {
        return payment_gateway;
    }

    public int getGateway_payment_id() {
        return gateway_payment_id;
    }

    public boolean isInclude_tax() {
        return include_tax;
    }

    public String getBusiness_type() {
        return business_type;
    }
}
