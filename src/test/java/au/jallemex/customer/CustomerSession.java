package au.jallemex.customer;

import android.content.Intent;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.backend.BackendServer;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import okhttp3.FormBody;

/**
 * Test helper: the seeded customer signed in against the backend stand-in as the app does it,
 * and a booking of theirs as a pay-now screen receives it.
 */
public class CustomerSession {

    public static void signIn() {
        String reply = RequestWrapper.loginCustomer(new FormBody.Builder()
                .add("email", "chris@example.org").add("password", "chris-secret"));
        CustomerLoginResponse.loginResultObject result = MainApplication.gson.fromJson(reply, CustomerLoginResponse.class).getResultObject();
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerSetting(MainApplication.getContext(), result);
        CustomerUtils.accessToken = result.getAccess_token();
    }

    public static Booking booking(BackendServer server, int id) {
        return MainApplication.gson.fromJson(server.find("bookings", "id", "" + id), Booking.class);
    }

    /**
     * The balance the stand-in holds for the booking.
     */
    public static double balance(BackendServer server, int id) {
        com.google.gson.JsonObject booking = server.find("bookings", "id", "" + id);
        return booking.get("quote").getAsDouble() - (booking.has("amount_paid") ? booking.get("amount_paid").getAsDouble() : 0);
    }

    public static Intent payIntent(Class<?> screen, Booking booking) {
        return new Intent(MainApplication.getContext(), screen)
                .putExtra("booking", booking)
                .putExtra("publicAPIKey", "public-key-of-the-company")
                .putExtra("loginAPIKey", "login-id-of-the-company");
    }
}
