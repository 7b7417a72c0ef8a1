package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Part of the backend stand-in: the photo tags, the company's customer forms (questions answered
 * by text, by picked choices or by photos) and the rating of a completed booking. Answers are kept
 * on the booking ("form_answers"), a rating under "rating", photo answers as its
 * "answer_attachments".
 */
class BookingFormsEndpoints {

    static void register(BackendServer s) {

        // A token, when sent, must be a contractor's or a customer's; a guest sends none.
        s.route("get-image-tags", req -> {
            if (req.get("access_token") != null && s.user(req) == null && s.customer(req) == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("tags", s.list("image_tags").deepCopy());
            return reply;
        });

        // The questions a booking asks; a guest (no token yet) gets them too.
        s.route("get-customer-forms", req -> {
            if (req.get("access_token") != null && !req.get("access_token").isEmpty() && s.customer(req) == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("questions", s.list("customer_forms").deepCopy());
            return reply;
        });

        // The answers to the forms of the customer's booking (item_id).
        s.route("save-customer-forms", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = customersBooking(s, customer, req.get("item_id"));
            if (booking == null)
                return BackendServer.error("Booking not found.");
            booking.add("form_answers", JsonParser.parseString(req.get("answers")));
            return BackendServer.success();
        });

        // What a completed booking is rated on: its tags and questions, and its contractor.
        s.route("get-customer-rate", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = customersBooking(s, customer, req.get("item_id"));
            if (booking == null || !"Completed".equals(booking.get("status").getAsString()))
                return BackendServer.error("Only a completed booking can be rated.");
            JsonObject reply = BackendServer.success();
            reply.add("rating_tags", s.list("rating_tags").deepCopy());
            reply.add("questions", s.list("rating_questions").deepCopy());
            reply.add("contractor_id", booking.get("contractor_id"));
            return reply;
        });

        s.route("save-customer-rate", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = customersBooking(s, customer, req.get("item_id"));
            if (booking == null || !"Completed".equals(booking.get("status").getAsString()))
                return BackendServer.error("Only a completed booking can be rated.");
            JsonArray tags = JsonParser.parseString(req.get("rating_tags")).getAsJsonArray();
            for (JsonElement tag : tags) {
                float rate = tag.getAsJsonObject().get("rate").getAsFloat();
                if (rate < 1 || rate > 5)
                    return BackendServer.error("Please rate from 1 to 5 stars.");
            }
            JsonObject rating = new JsonObject();
            rating.addProperty("contractor_id", req.getInt("contractor_id"));
            rating.add("rating_tags", tags);
            rating.addProperty("comment", req.get("comment"));
            rating.add("answers", JsonParser.parseString(req.get("answers")));
            booking.add("rating", rating);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Thank you for your rating.");
            return reply;
        });

        // A customer's photo answer (user_role customer) for a question of their booking; the
        // contractor's call is answered as before.
        BackendServer.Handler contractorUpload = s.handler("base/upload-image");
        s.route("base/upload-image", req -> {
            if (!"customer".equals(req.get("user_role")))
                return contractorUpload.handle(req);
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = customersBooking(s, customer, req.get("booking_id"));
            if (booking == null || req.files.isEmpty())
                return BackendServer.error("Booking or photo not found.");
            if (!booking.has("answer_attachments"))
                booking.add("answer_attachments", new JsonArray());
            JsonArray attachments = booking.getAsJsonArray("answer_attachments");
            JsonObject attachment = null;
            for (Map.Entry<String, BackendServer.Upload> entry : req.files.entrySet()) {
                String path = "uploads/answers/" + booking.get("id").getAsInt() + "_" + (attachments.size() + 1) + ".jpg";
                s.files.put(path, entry.getValue().bytes);
                attachment = new JsonObject();
                attachment.addProperty("attachment_id", attachments.size() + 1);
                attachment.addProperty("question_id", req.getInt("question_id"));
                attachment.addProperty("compressed_file", path);
                attachments.add(attachment);
            }
            JsonObject reply = BackendServer.success();
            reply.add("answer_attachment", attachment.deepCopy());
            return reply;
        });
    }

    private static JsonObject customersBooking(BackendServer s, JsonObject customer, String id) {
        JsonObject booking = s.find("bookings", "id", id);
        return booking != null && booking.get("customer_id").getAsInt() == customer.get("customer_id").getAsInt() ? booking : null;
    }
}
