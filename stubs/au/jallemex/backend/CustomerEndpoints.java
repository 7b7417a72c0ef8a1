package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in: the customer's sign-in by booking number, the company's
 * categories with their services, business addresses, and the address lookups (city at a point,
 * states, cities), computed from the server's state.
 */
class CustomerEndpoints {

    /**
     * How far from a city's centre (in km) a point still counts as that city.
     */
    private static final double CITY_RADIUS_KM = 30;

    static void register(BackendServer s) {
        // The contact is the customer's email or mobile; the reply carries the customer's
        // session, the company's settings and the booking, with its customer.
        s.route("customer-login", req -> {
            JsonObject booking = s.find("bookings", "booking_num", req.get("booking_num") == null ? null : req.get("booking_num").trim());
            JsonObject customer = booking == null ? null
                    : s.find("customers", "customer_id", booking.get("customer_id").getAsString());
            String contact = req.get("customer_contact");
            if (customer == null || contact == null
                    || !(contact.trim().equalsIgnoreCase(customer.get("email").getAsString())
                    || contact.replace(" ", "").equals(customer.get("mobile").getAsString().replace(" ", ""))))
                return refused("No booking matches this number and contact.");
            JsonObject reply = BackendServer.success();
            reply.addProperty("accessToken", customer.get("access_token").getAsString());
            companySettings(s, reply);
            reply.add("timezone", customer.get("timezone"));
            JsonObject bookingReply = booking.deepCopy();
            bookingReply.add("customer", customerReply(customer));
            JsonArray bookings = new JsonArray();
            bookings.add(bookingReply);
            JsonObject result = new JsonObject();
            result.add("bookings", bookings);
            reply.add("result", result);
            return reply;
        });

        // The customer side's categories (in place of the reply shared with the contractor side):
        // with return_all_service=1 the first category is every service of the company (id 0),
        // and each category carries its services.
        s.route("customer/get-categories-list", req -> {
            // A company with no categories serves no area yet.
            if (s.list("categories").size() == 0)
                return BackendServer.error("The company does not serve any area yet.");
            JsonObject reply = BackendServer.success();
            companySettings(s, reply);
            JsonArray categories = new JsonArray();
            if ("1".equals(req.get("return_all_service"))) {
                JsonObject all = new JsonObject();
                all.addProperty("category_id", 0);
                all.addProperty("category_name", "All services");
                all.add("services", s.list("services").deepCopy());
                categories.add(all);
            }
            for (JsonElement element : s.list("categories")) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                JsonArray services = new JsonArray();
                for (JsonElement service : s.list("services"))
                    if (service.getAsJsonObject().get("category_id").getAsInt() == category.get("category_id").getAsInt())
                        services.add(service.deepCopy());
                category.add("services", services);
                categories.add(category);
            }
            reply.add("categories", categories);
            return reply;
        });

        s.route("get-company-business-address-customer-guest", req -> {
            JsonObject reply = BackendServer.success();
            reply.add("business_type", s.state.getAsJsonObject("company").get("business_type"));
            JsonObject result = new JsonObject();
            result.add("business_address", s.list("business_addresses").deepCopy());
            reply.add("result", result);
            return reply;
        });

        // The company's field workers: its users who are contractors, with their display names
        // and avatar paths.
        s.route("get-company-fieldworkers-customer-guest", req -> {
            JsonArray fieldworkers = new JsonArray();
            for (JsonElement element : s.list("users")) {
                JsonObject user = element.getAsJsonObject();
                if (!"contractor".equals(user.get("user_type").getAsString()) || !user.get("company_id").getAsString().equals(req.get("company_id")))
                    continue;
                JsonObject fieldworker = new JsonObject();
                fieldworker.add("display_name", user.get("username"));
                fieldworker.add("avatar", user.get("avatar"));
                fieldworkers.add(fieldworker);
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", fieldworkers);
            return reply;
        });

        // The nearest of the company's cities within CITY_RADIUS_KM of the point.
        s.route("get-address-from-coordinate", req -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(req.get("lat"));
                lng = Double.parseDouble(req.get("lng"));
            } catch (Exception e) {
                return BackendServer.error("The coordinates are missing.");
            }
            JsonObject nearest = null;
            double nearestKm = CITY_RADIUS_KM;
            for (JsonElement element : s.list("cities")) {
                JsonObject city = element.getAsJsonObject();
                double km = distanceKm(lat, lng, city.get("lat").getAsDouble(), city.get("lon").getAsDouble());
                if (km <= nearestKm) {
                    nearest = city;
                    nearestKm = km;
                }
            }
            if (nearest == null)
                return BackendServer.error("The company does not serve this area.");
            JsonObject reply = BackendServer.success();
            reply.add("result", cityReply(nearest));
            return reply;
        });

        s.route("country-states", req -> {
            JsonArray states = new JsonArray();
            for (JsonElement element : s.list("states"))
                if (element.getAsJsonObject().get("country_code").getAsString().equalsIgnoreCase(req.get("country_code")))
                    states.add(element.getAsJsonObject().get("name"));
            JsonObject reply = BackendServer.success();
            reply.add("states", states);
            return reply;
        });

        // Cities of a state whose name contains city_name, ignoring case.
        s.route("search-cities", req -> {
            String name = req.get("city_name") == null ? "" : req.get("city_name").toLowerCase(Locale.ROOT);
            JsonArray cities = new JsonArray();
            for (JsonElement element : s.list("cities")) {
                JsonObject city = element.getAsJsonObject();
                if (city.get("country_code").getAsString().equalsIgnoreCase(req.get("country_code"))
                        && city.get("state").getAsString().equalsIgnoreCase(req.get("state"))
                        && city.get("city_name").getAsString().toLowerCase(Locale.ROOT).contains(name))
                    cities.add(cityReply(city));
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", cities);
            return reply;
        });
    }

    /**
     * A refusal the app reads as "not signed in": authrezed 0 with the server's message.
     */
    private static JsonObject refused(String msg) {
        JsonObject reply = BackendServer.error(msg);
        reply.addProperty("authrezed", 0);
        return reply;
    }

    /**
     * The company's settings, at the top level of a reply, as the customer screens read them.
     */
    private static void companySettings(BackendServer s, JsonObject reply) {
        JsonObject company = s.state.getAsJsonObject("company");
        JsonObject currency = s.state.getAsJsonObject("currency");
        reply.add("currency", currency.deepCopy());
        reply.add("currency_symbol", currency.get("currency_symbol"));
        reply.add("currency_acronym", currency.get("currency_acronym"));
        reply.add("dateTime_format", s.state.get("dateTime_format").deepCopy());
        reply.add("vatName", s.state.get("vatName"));
        reply.add("vatValue", s.state.get("vatValue"));
        reply.add("company_id", company.get("company_id"));
        reply.add("company_name", company.get("company_name"));
        reply.add("company_logo", company.get("company_logo"));
        reply.add("company_complaints_email", company.get("company_complaints_email"));
        reply.add("mobile1updated", company.get("mobile1updated"));
        reply.add("phone1updated", company.get("phone1updated"));
        reply.add("first_time_offer", company.get("first_time_offer"));
        reply.add("payment_gateway", company.get("payment_gateway"));
        reply.add("gateway_payment_id", company.get("gateway_payment_id"));
        reply.add("publicAPIKey", company.get("publicAPIKey"));
        reply.add("ApiLoginId", company.get("ApiLoginId"));
        reply.add("include_tax", company.get("include_tax"));
        reply.add("business_type", company.get("business_type"));
        for (Map.Entry<String, JsonElement> flag : s.state.getAsJsonObject("flags").entrySet())
            reply.add(flag.getKey(), flag.getValue());
    }

    private static JsonObject customerReply(JsonObject customer) {
        JsonObject reply = new JsonObject();
        reply.add("id", customer.get("customer_id"));
        reply.add("display_name", customer.get("display_name"));
        reply.add("first_name1", customer.get("first_name1"));
        reply.add("last_name1", customer.get("last_name1"));
        reply.add("email1", customer.get("email"));
        reply.addProperty("customer_avatar", "");
        reply.addProperty("first_time_offer", 0);
        return reply;
    }

    private static JsonObject cityReply(JsonObject city) {
        JsonObject reply = new JsonObject();
        reply.add("city_id", city.get("city_id"));
        reply.add("city_name", city.get("city_name"));
        reply.add("state", city.get("state"));
        return reply;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
