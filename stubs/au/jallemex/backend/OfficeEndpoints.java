package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Part of the backend stand-in: the office's calls. Twilio access tokens for the signed-in user
 * or customer, phone numbers in full international form, and the call log, which is kept.
 */
class OfficeEndpoints {

    static void register(BackendServer s) {
        // The reply is the token itself, as plain text; it names the Twilio client identity.
        s.route("twilio-access-token", req -> {
            String identity;
            if ("customer".equals(req.get("user_role"))) {
                JsonObject customer = s.customer(req);
                if (customer == null || customer.get("customer_id").getAsInt() != req.getInt("customer_id"))
                    return BackendServer.notAuthorised();
                identity = "customer_" + customer.get("customer_id").getAsInt();
            } else {
                JsonObject user = s.user(req);
                if (user == null)
                    return BackendServer.notAuthorised();
                identity = "user_" + user.get("user_id").getAsInt();
            }
            return new JsonPrimitive("stand-in-twilio-token." + identity + ".receive_calls=" + req.get("receive_calls"));
        });

        // Local numbers ("0400 111 222") in full with the company's country code ("+61400111222").
        s.route("customer/verify-numbers-webservice", req -> {
            JsonObject company = s.state.getAsJsonObject("company");
            if (company.get("company_id").getAsInt() != req.getInt("company_id"))
                return BackendServer.error("Company not found.");
            JsonArray full = new JsonArray();
            for (JsonElement number : JsonParser.parseString(req.get("numbers")).getAsJsonArray()) {
                String digits = number.getAsString().replaceAll("[^0-9+]", "");
                if (digits.startsWith("0"))
                    digits = "+" + company.get("country_calling_code").getAsString() + digits.substring(1);
                full.add(digits);
            }
            JsonObject reply = BackendServer.success();
            reply.add("full_numbers", full);
            return reply;
        });

        // The caller must be a user of the company; the log keeps every field sent.
        s.route("save-call-log", req -> {
            JsonObject caller = s.find("users", "user_id", req.get("caller_id"));
            if (caller == null || caller.get("company_id").getAsInt() != req.getInt("company_id"))
                return BackendServer.error("Unknown caller.");
            if (!s.state.has("call_logs"))
                s.state.add("call_logs", new JsonArray());
            JsonObject log = new JsonObject();
            log.addProperty("id", s.list("call_logs").size() + 1);
            for (Map.Entry<String, String> field : req.params.entrySet())
                log.addProperty(field.getKey(), field.getValue());
            s.list("call_logs").add(log);
            return BackendServer.success();
        });
    }
}
