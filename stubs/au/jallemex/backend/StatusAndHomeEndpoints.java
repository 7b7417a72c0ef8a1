package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Part of the backend stand-in: a booking's status change, the check-in and the photos of a
 * started job (contractor); the customer's bookings by kind and the customer's chats with their
 * last messages (customer home). Each reads and changes the state, so the next get-all-bookings
 * shows a change.
 */
class StatusAndHomeEndpoints {

    static void register(BackendServer s) {
        // A status the booking may go to from its own (allowed_booking_status), with its extras.
        s.route("update-booking-status", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = JobStatusEndpoints.booking(s, user, req);
            JsonObject status = s.find("booking_statuses", "id", req.get("bookingStatus"));
            JsonObject reply = new JsonObject();
            JsonObject msg = new JsonObject();
            if (booking == null || status == null) {
                msg.addProperty("booking", "No such booking or status.");
            } else if (!allowed(s, booking.get("status").getAsString(), status.get("name").getAsString())) {
                msg.addProperty("status", "A " + booking.get("status").getAsString() + " booking can't become "
                        + status.get("name").getAsString() + ".");
            }
            if (msg.size() > 0) {
                reply.addProperty("IsSuccess", false);
                reply.add("Msg", msg);
                return reply;
            }
            booking.add("status", status.get("name"));
            // A completed booking's visits are finished (job status 5).
            if ("Completed".equals(status.get("name").getAsString()) && booking.has("booking_multiple_days"))
                for (JsonElement visit : booking.getAsJsonArray("booking_multiple_days"))
                    visit.getAsJsonObject().addProperty("scheduled_visit_job_status", 5);
            booking.addProperty("why", req.get("why"));
            if (req.get("call_out_fee") != null)
                booking.addProperty("call_out_fee", Double.parseDouble(req.get("call_out_fee")));
            if (req.get("cancellation_fee") != null)
                booking.addProperty("cancellation_fee", Double.parseDouble(req.get("cancellation_fee")));
            if (req.get("is_to_follow") != null) {
                booking.addProperty("is_to_follow", req.getInt("is_to_follow"));
                booking.addProperty("to_follow", req.get("to_follow"));
            }
            answers(booking, req);
            msg.add("id", booking.get("id"));
            JsonArray bookings = new JsonArray();
            bookings.add(booking.deepCopy());
            msg.add("bookings", bookings);
            reply.addProperty("IsSuccess", true);
            reply.add("Msg", msg);
            return reply;
        });

        // The contractor's check-in at a visit, kept with the booking.
        s.route("check-in-out", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = JobStatusEndpoints.booking(s, user, req);
            if (booking == null)
                return BackendServer.error("No such booking.");
            JsonObject checkIn = new JsonObject();
            for (String field : new String[]{"case", "visit_id", "is_base", "check_in_time", "check_in_lat", "check_in_lon", "check_in_distance", "notes"})
                checkIn.addProperty(field, req.get(field));
            checkIn.add("user_id", user.get("user_id"));
            list(booking, "check_ins").add(checkIn);
            return BackendServer.success();
        });

        // A job's photos: each file is kept (served under uploads/bookings/) and listed with the
        // booking, with its service, type and comment.
        s.route("image-upload", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = s.find("bookings", "id", req.get("bookingId"));
            if (booking == null || booking.get("contractor_id").getAsInt() != user.get("user_id").getAsInt())
                return BackendServer.error("No such booking.");
            for (Map.Entry<String, BackendServer.Upload> entry : req.files.entrySet()) {
                JsonArray photos = list(booking, "photos");
                String path = "uploads/bookings/" + booking.get("id").getAsInt() + "_" + (photos.size() + 1) + ".jpg";
                s.files.put(path, entry.getValue().bytes);
                JsonObject photo = new JsonObject();
                photo.addProperty("path", path);
                photo.addProperty("service_id", req.get("service"));
                photo.addProperty("image_type", req.get("imageType"));
                photo.addProperty("comment", req.get("comment"));
                photo.addProperty("size", entry.getValue().bytes.length);
                photos.add(photo);
            }
            return BackendServer.success();
        });

        // A photo of an answer: kept with the booking's answer photos; the reply names it.
        s.route("base/upload-image", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = JobStatusEndpoints.booking(s, user, req);
            if (booking == null)
                return BackendServer.error("No such booking.");
            JsonObject attachment = null;
            for (Map.Entry<String, BackendServer.Upload> entry : req.files.entrySet()) {
                JsonArray attachments = list(booking, "answer_attachments");
                String path = "uploads/answers/" + booking.get("id").getAsInt() + "_" + (attachments.size() + 1) + ".jpg";
                s.files.put(path, entry.getValue().bytes);
                attachment = new JsonObject();
                attachment.addProperty("attachment_id", attachments.size() + 1);
                attachment.addProperty("answer_id", req.getInt("question_id"));
                attachment.addProperty("question_id", req.getInt("question_id"));
                attachment.addProperty("compressed_file", path);
                attachments.add(attachment);
            }
            JsonObject reply = BackendServer.success();
            if (attachment != null)
                reply.add("answer_attachment", attachment.deepCopy());
            return reply;
        });

        // The customer's bookings of one kind (user_role customer): "upcoming", "in_progress"
        // (In Progress) or "past" (Completed, Cancelled, Failed), a page (month_count) at a
        // time. The contractor's call is answered as before.
        BackendServer.Handler contractorBookings = s.handler("get-all-bookings");
        s.route("get-all-bookings", req -> {
            if (!"customer".equals(req.get("user_role")))
                return contractorBookings.handle(req);
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonArray mine = new JsonArray();
            for (JsonElement element : s.list("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (booking.get("customer_id").getAsInt() == customer.get("customer_id").getAsInt()
                        && kind(booking.get("status").getAsString()).equals(req.get("status")))
                    mine.add(booking.deepCopy());
            }
            int size = s.state.get("bookings_page_size").getAsInt();
            int from = (Math.max(req.getInt("month_count"), 1) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + size, mine.size()); i++)
                page.add(mine.get(i));
            JsonObject result = new JsonObject();
            result.add("bookings", page);
            JsonObject reply = BackendServer.success();
            reply.addProperty("is_last_request", from + size >= mine.size() ? 1 : 0);
            reply.add("result", result);
            return reply;
        });

        // The customer's bookings that have a conversation, each with its last message, 15 a
        // page (page_number from 1).
        s.route("get-customer-bookings-with-last-conversation", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonArray chats = new JsonArray();
            for (JsonElement element : s.list("booking_conversations")) {
                JsonObject conversation = element.getAsJsonObject();
                JsonObject booking = s.find("bookings", "id", conversation.get("booking_id").getAsString());
                JsonArray messages = conversation.getAsJsonArray("messages");
                if (booking == null || messages.size() == 0
                        || booking.get("customer_id").getAsInt() != customer.get("customer_id").getAsInt())
                    continue;
                JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
                JsonObject chat = new JsonObject();
                chat.add("booking_id", booking.get("id"));
                chat.add("booking_num", booking.get("booking_num"));
                chat.addProperty("booking_address", address(booking));
                chat.add("last_msg_id", last.get("discussion_id"));
                chat.add("last_msg", last.get("user_message"));
                chat.add("last_msg_time", last.get("created"));
                chat.add("last_msg_user_id", last.get("user_id"));
                chat.add("last_msg_user_role", last.get("user_role_id"));
                chat.add("last_msg_sender_name", last.get("username"));
                chats.add(chat);
            }
            int from = (Math.max(req.getInt("page_number"), 1) - 1) * 15;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + 15, chats.size()); i++)
                page.add(chats.get(i));
            JsonObject reply = BackendServer.success();
            reply.add("result", page);
            return reply;
        });
    }

    /**
     * The answers sent with a status change or a check-in (answers: [{question_id, question_type,
     * answer}]) become the booking's answers.
     */
    static void answers(JsonObject booking, BackendServer.Req req) {
        if (req.get("answers") != null && req.get("answers").startsWith("[")) {
            JsonArray answers = new JsonArray();
            for (JsonElement element : JsonParser.parseString(req.get("answers")).getAsJsonArray()) {
                JsonObject answer = element.getAsJsonObject();
                answer.add("booking_id", booking.get("id"));
                answer.add("answer_text", answer.remove("answer"));
                answers.add(answer);
            }
            booking.add("update_booking_answers", answers);
        }
    }

    static boolean allowed(BackendServer s, String from, String to) {
        JsonObject allowed = s.find("allowed_booking_status", "status", from);
        if (allowed == null)
            return false;
        for (JsonElement element : allowed.getAsJsonArray("allowed"))
            if (element.getAsString().equals(to))
                return true;
        return false;
    }

    static String kind(String status) {
        switch (status) {
            case "In Progress":
                return "in_progress";
            case "Completed":
            case "Cancelled":
            case "Failed":
                return "past";
            default:
                return "upcoming";
        }
    }

    static String address(JsonObject booking) {
        if (!booking.has("addresses") || booking.getAsJsonArray("addresses").size() == 0)
            return "";
        JsonObject address = booking.getAsJsonArray("addresses").get(0).getAsJsonObject();
        return address.get("street_address").getAsString() + ", " + address.get("suburb").getAsString() + " "
                + address.get("postcode").getAsString();
    }

    static JsonArray list(JsonObject object, String name) {
        if (!object.has(name))
            object.add(name, new JsonArray());
        return object.getAsJsonArray(name);
    }
}
