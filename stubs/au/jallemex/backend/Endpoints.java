package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: sign-in and start-up endpoints, computed from the server's state.
 */
class Endpoints {

    static void register(BackendServer s) {
        BackendServer.Handler signIn = req -> {
            JsonObject user = s.find("users", "email", req.get("email"));
            if (user == null || !user.get("password").getAsString().equals(req.get("password")))
                return BackendServer.error("The email or password is incorrect.");
            JsonObject reply = BackendServer.success();
            JsonObject result = BackendServer.publicCopy(user);
            result.addProperty("last_login", java.time.Instant.now().toString());
            reply.add("result", result);
            return reply;
        };
        s.route("login", signIn);
        s.route("multiple-roles-in-same-company", signIn);
        s.route("check-user-in-multi-companies", signIn);

        // The app reports replies that were not JSON; the reports are kept.
        s.route("send-error-email", req -> {
            if (!s.state.has("error_reports"))
                s.state.add("error_reports", new JsonArray());
            JsonObject report = new JsonObject();
            report.addProperty("subject", req.get("subject"));
            report.addProperty("body", req.get("body"));
            s.list("error_reports").add(report);
            return BackendServer.success();
        });

        s.route("check-app-version", req -> {
            int latest = s.state.getAsJsonObject("app_version").get("latest").getAsInt();
            return req.getInt("current_version") >= latest ? BackendServer.success()
                    : BackendServer.error("A newer version of the app is available.");
        });

        s.route("reset-password", req -> {
            if (s.find("users", "email", req.get("email")) == null && s.find("customers", "email", req.get("email")) == null)
                return BackendServer.error("No account uses this email.");
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "A link to reset your password was sent to " + req.get("email") + ".");
            return reply;
        });

        s.route("login-customer", req -> {
            JsonObject customer = s.find("customers", "email", req.get("email"));
            if (customer == null || !customer.get("password").getAsString().equals(req.get("password")))
                return BackendServer.error("The email or password is incorrect.");
            JsonObject reply = BackendServer.success();
            reply.addProperty("available", true);
            reply.addProperty("is_active", true);
            reply.add("result", customerSettings(s, customer));
            return reply;
        });

        s.route("profile", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            return ProfileEndpoints.profile(s, user);
        });

        s.route("contractor-services", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonArray result = new JsonArray();
            for (JsonElement element : s.list("contractor_services")) {
                JsonObject link = element.getAsJsonObject();
                if (link.get("contractor_id").getAsInt() == user.get("user_id").getAsInt())
                    result.add(s.find("services", "id", link.get("id").getAsString()).deepCopy());
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });

        s.route("get-booking-status", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("result", s.list("booking_statuses").deepCopy());
            return reply;
        });

        // Pages of bookings: month_count is the page number, from 1.
        s.route("get-all-bookings", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonArray mine = new JsonArray();
            for (JsonElement element : s.list("bookings"))
                if (element.getAsJsonObject().get("contractor_id").getAsInt() == user.get("user_id").getAsInt()
                        && (req.get("booking_id") == null || element.getAsJsonObject().get("id").getAsString().equals(req.get("booking_id"))))
                    mine.add(element.deepCopy());
            // One booking (booking_id) comes whole, as one page.
            if (req.get("booking_id") != null)
                req.params.put("month_count", "1");
            int size = s.state.get("bookings_page_size").getAsInt();
            int from = (req.getInt("month_count") - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + size, mine.size()); i++)
                page.add(mine.get(i));
            JsonObject result = new JsonObject();
            result.add("bookings", page);
            result.add("allowed_booking_status", s.list("allowed_booking_status").deepCopy());
            JsonObject reply = BackendServer.success();
            reply.addProperty("is_last_request", from + size >= mine.size() ? 1 : 0);
            reply.add("result", result);
            return reply;
        });

        s.route("get-customer-booking", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
            if (booking == null || booking.get("customer_id").getAsInt() != customer.get("customer_id").getAsInt())
                return BackendServer.error("Booking not found.");
            return CustomerHomeEndpoints.bookingDetails(s, booking);
        });

        s.route("get-customer-details", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject result = BackendServer.publicCopy(customer);
            result.add("id", customer.get("customer_id"));
            result.add("email1", customer.get("email"));
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });

        BackendServer.Handler categories = req -> {
            JsonObject reply = BackendServer.success();
            reply.add("categories", s.list("categories").deepCopy());
            reply.add("currency", s.state.get("currency").deepCopy());
            reply.add("currency_symbol", s.state.getAsJsonObject("currency").get("currency_symbol"));
            reply.add("currency_acronym", s.state.getAsJsonObject("currency").get("currency_acronym"));
            reply.add("dateTime_format", s.state.get("dateTime_format").deepCopy());
            reply.add("vatName", s.state.get("vatName"));
            reply.add("vatValue", s.state.get("vatValue"));
            JsonObject company = s.state.getAsJsonObject("company");
            reply.add("payment_gateway", company.get("payment_gateway"));
            reply.add("gateway_payment_id", company.get("gateway_payment_id"));
            reply.add("include_tax", company.get("include_tax"));
            return reply;
        };
        s.route("contractor/get-categories-list", categories);

        BackendServer.Handler services = req -> {
            JsonArray result = new JsonArray();
            for (JsonElement element : s.list("services"))
                if (element.getAsJsonObject().get("category_id").getAsString().equals(req.get("category_id")))
                    result.add(element.deepCopy());
            JsonObject reply = BackendServer.success();
            reply.add("services", result);
            return reply;
        };
        s.route("contractor/get-services-by-category-id", services);
        s.route("customer/get-services-by-category-id", services);

        s.route("get-settings-date-time-format", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("result", s.state.get("dateTime_format").deepCopy());
            return reply;
        });

        s.route("company/get-flags", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("result", s.state.get("flags").deepCopy());
            return reply;
        });

        SyncEndpoints.register(s);
        OfficeEndpoints.register(s);
        ProfileEndpoints.register(s);
        CustomerEndpoints.register(s);
        JobStatusEndpoints.register(s);
        InvoiceEndpoints.register(s);
        CustomerHomeEndpoints.register(s);
        StatusAndHomeEndpoints.register(s);
        PaymentEndpoints.register(s);
        BookingWizardEndpoints.register(s);
        BookingDetailsEndpoints.register(s);
        MessageEndpoints.register(s);
        CustomerAccountEndpoints.register(s);
        BookingFormsEndpoints.register(s);
    }

    /**
     * The customer's session and the company's settings, as the customer sign-in replies give
     * them.
     */
    static JsonObject customerSettings(BackendServer s, JsonObject customer) {
        JsonObject result = BackendServer.publicCopy(customer);
        int bookings = 0;
        for (JsonElement element : s.list("bookings"))
            if (element.getAsJsonObject().get("customer_id").getAsInt() == customer.get("customer_id").getAsInt())
                bookings++;
        result.addProperty("booking_count", bookings);
        result.addProperty("active_status", 1);
        result.add("vatName", s.state.get("vatName"));
        result.add("vatValue", s.state.get("vatValue"));
        result.add("dateTime_format", s.state.get("dateTime_format").deepCopy());
        result.add("currency", s.state.get("currency").deepCopy());
        result.add("company", s.state.get("company").deepCopy());
        // The company's gateway keys, which the gateway screens are handed.
        result.add("publicAPIKey", s.state.getAsJsonObject("company").get("publicAPIKey"));
        result.add("ApiLoginId", s.state.getAsJsonObject("company").get("ApiLoginId"));
        return result;
    }
}
