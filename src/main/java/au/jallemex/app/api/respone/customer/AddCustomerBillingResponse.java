package au.jallemex.app.api.respone.customer;

/**
 * A reply of the server, read by Gson.
 */
public class AddCustomerBillingResponse {

    @com.google.gson.annotations.SerializedName("authrezed")
    private int authrezed;
    @com.google.gson.annotations.SerializedName("msg")
    private String msg;
    @com.google.gson.annotations.SerializedName("result")
    private au.jallemex.app.api.respone.customer.CustomerAddBillingInfoDataResponse result;

    public int getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public au.jallemex.app.api.respone.customer.CustomerAddBillingInfoDataResponse getResult() {
        return result;
    }
}
