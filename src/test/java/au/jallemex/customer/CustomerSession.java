package au.jallemex.customer;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;

/**
 * Test helper: the seeded customer (Chris, id 21) signed in against the backend stand-in, with
 * the settings the sign-in stores.
 */
public class CustomerSession {

    public static CustomerLoginResponse.loginResultObject signIn() {
        String reply = RequestWrapper.loginCustomer(new FormBody.Builder()
                .add("email", "chris@example.org").add("password", "chris-secret"));
        CustomerLoginResponse.loginResultObject customer = MainApplication.gson.fromJson(reply, CustomerLoginResponse.class).getResultObject();
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerSetting(RuntimeEnvironment.getApplication(), customer);
        CustomerUtils.accessToken = customer.getAccess_token();
        return customer;
    }
}
