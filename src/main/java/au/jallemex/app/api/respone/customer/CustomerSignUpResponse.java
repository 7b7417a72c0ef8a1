package au.jallemex.app.api.respone.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reply of the server, read by Gson.
 */
public class CustomerSignUpResponse implements Serializable {
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    // The server's message, and whether it asks for the mobile to be verified first.
    @SerializedName("msg")
    private String msg;
    @SerializedName("verify_numbers")
    private int verify_numbers;

    public String getMsg() {
        return msg;
    }

    public boolean isVerify_numbers() {
        return verify_numbers == 1;
    }

    /**
     * The new customer.
     */
    public static class Result implements Serializable {
        @SerializedName("first_name")
        private String firstName;

        public String getFirstName() {
            return firstName;
        }
    }
}
