package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: the lookup tables the contractor's sync pulls, the offline
 * booking upload and payments.
 */
class SyncEndpoints {

    static void register(BackendServer s) {
        list(s, "get-update-booking-question", "update_booking_questions");
        list(s, "get-all-property-type", "property_types");
        list(s, "get-payment-types", "payment_types");
        list(s, "get-complaint-types", "complaint_types");
        list(s, "get-all-reject-questions", "reject_questions");
        list(s, "get-weather-forecast", "weather_forecast");
        list(s, "cities-apply-sales-tax", "cities_apply_tax");
        list(s, "ios-user-notification", "notifications");
        list(s, "get-services", "service_availability");
        list(s, "get-all-unavailable-event", "unavailable_events");

        // The questions come with the forms that ask them (question_forms).
        BackendServer.Handler questions = s.handler("get-update-booking-question");
        s.route("get-update-booking-question", req -> {
            JsonElement reply = questions.handle(req);
            if (s.user(req) != null)
                reply.getAsJsonObject().add("forms", s.list("question_forms").deepCopy());
            return reply;
        });

        // An unavailable period added, or changed when it names its id; times come in
        // milliseconds.
        s.route("unavailable-time", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject event = s.find("unavailable_events", "unavailable_event_id", req.get("unavailable_event_id"));
            if (event == null) {
                event = new JsonObject();
                int id = 0;
                for (JsonElement element : s.list("unavailable_events"))
                    id = Math.max(id, element.getAsJsonObject().get("unavailable_event_id").getAsInt());
                event.addProperty("unavailable_event_id", id + 1);
                event.addProperty("user_id", user.get("user_id").getAsInt());
                s.list("unavailable_events").add(event);
            }
            event.addProperty("title", req.get("title"));
            event.addProperty("postcode", req.get("postcode"));
            event.addProperty("start_date", java.time.Instant.ofEpochMilli(Long.parseLong(req.get("event_start"))).toString());
            event.addProperty("end_date", java.time.Instant.ofEpochMilli(Long.parseLong(req.get("event_end"))).toString());
            JsonObject reply = BackendServer.success();
            reply.add("result", event.deepCopy());
            return reply;
        });

        s.route("delete-unavailable-event", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject event = s.find("unavailable_events", "unavailable_event_id", req.get("unavailable_event_id"));
            JsonObject reply = BackendServer.success();
            reply.addProperty("IsSuccess", event != null && s.list("unavailable_events").remove(event) ? 1 : 0);
            return reply;
        });

        // Bookings the app stored: acknowledged.
        s.route("update-sync", req -> s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.success());

        // A booking changed while offline, sent as JSON: the server takes its status.
        s.route("receive-data-from-android", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
            JsonObject reply = new JsonObject();
            if (booking == null) {
                reply.addProperty("IsSuccess", false);
                reply.add("Msg", new JsonObject());
                reply.add("old_booking", new JsonObject());
                return reply;
            }
            JsonObject sent = com.google.gson.JsonParser.parseString(req.get("bookings")).getAsJsonObject();
            if (sent.has("status"))
                booking.add("status", sent.get("status"));
            reply.addProperty("IsSuccess", true);
            reply.add("Msg", booking.deepCopy());
            return reply;
        });

        // A payment on a booking, by the contractor or by the customer: recorded on the booking
        // and its invoice, and the booking's paid amount goes up. A customer's (the eWAY screens,
        // with eWAY's access code) is taken as the other gateway payments are, promo code and all.
        s.route("add-payment", req -> {
            JsonObject user = s.user(req);
            JsonObject customer = "customer".equals(req.get("user_role")) ? s.customer(req) : null;
            if (user == null && customer == null)
                return BackendServer.notAuthorised();
            if (customer != null)
                return PaymentEndpoints.customerPayment(s, customer, req, req.get("access_code"));
            JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
            JsonObject result = new JsonObject();
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            double amount;
            try {
                amount = Double.parseDouble(req.get("amount"));
            } catch (Exception e) {
                amount = 0;
            }
            if (booking == null || amount <= 0) {
                result.addProperty("type", "error");
                result.addProperty("message", "The payment could not be added.");
                return reply;
            }
            PaymentEndpoints.pay(s, booking, amount, req.get("description"), req.get("received_date"));
            result.addProperty("type", "success");
            result.addProperty("message", "Payment added.");
            JsonObject bookings = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(booking.deepCopy());
            bookings.add("bookings", list);
            result.add("result", bookings);
            return reply;
        });
    }

    /**
     * The signed-in contractor's rows of a lookup list (rows with a user_id are the user's own).
     */
    private static void list(BackendServer s, String endpoint, String name) {
        s.route(endpoint, req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonArray result = new JsonArray();
            for (JsonElement element : s.list(name)) {
                JsonObject row = element.getAsJsonObject();
                if (!row.has("user_id") || row.get("user_id").getAsInt() == user.get("user_id").getAsInt())
                    result.add(row.deepCopy());
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });
    }
}
