package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Part of the backend stand-in: the messages, from the server's state. A booking's, invoice's or
 * complaint's discussion (get-all-discussion, add-discussion): a booking's messages are those of
 * discussions with type "booking" and then its conversation in booking_conversations (which the
 * customer's chats list reads, and which new ones join), an invoice's or complaint's are the rows
 * of discussions with its type and type_id. The contractor's messages with the office
 * (contractor_discussions), the contractor's conversations, and a customer's chat with the office
 * (office_chats). The photos of a message (imageDiscussion0…, count) and a voice note
 * (audio_discussion) are kept under uploads/discussions/.
 */
class MessageEndpoints {

    static void register(BackendServer s) {

        // A contractor reads the discussions of their bookings, the office all, a customer
        // (user_role customer) those of their own bookings. Every message comes on page 1.
        s.route("get-all-discussion", req -> {
            JsonObject writer = writer(s, req);
            if (writer == null)
                return BackendServer.notAuthorised();
            if (!mine(writer, booking(s, req.get("type"), req.getInt("id"))))
                return BackendServer.error("No such discussion.");
            JsonArray messages = req.getInt("page_number") > 1 ? new JsonArray() : messages(s, req.get("type"), req.getInt("id"));
            JsonArray users = new JsonArray();
            for (JsonElement element : messages) {
                JsonObject user = new JsonObject();
                user.add("avatar", element.getAsJsonObject().get("avatar"));
                if (!users.contains(user))
                    users.add(user);
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", messages);
            reply.add("conversation_users", users);
            return reply;
        });

        s.route("add-discussion", req -> {
            JsonObject writer = writer(s, req);
            if (writer == null)
                return BackendServer.notAuthorised();
            String type = req.get("type");
            int id = req.getInt("id");
            if (!mine(writer, booking(s, type, id)))
                return BackendServer.error("No such discussion.");
            JsonObject message = message(s, req, writer, "discussion");
            if (message == null)
                return BackendServer.error("Please write a message or add a photo.");
            message.addProperty("notify_customer", req.getInt("notify_customer"));
            if ("booking".equals(type)) {
                JsonObject conversation = s.find("booking_conversations", "booking_id", "" + id);
                if (conversation == null) {
                    conversation = new JsonObject();
                    conversation.addProperty("booking_id", id);
                    conversation.add("messages", new JsonArray());
                    s.list("booking_conversations").add(conversation);
                }
                conversation.getAsJsonArray("messages").add(message);
            } else {
                message.addProperty("type", type);
                message.addProperty("type_id", id);
                s.list("discussions").add(message);
            }
            JsonObject reply = BackendServer.success();
            reply.add("discussion", message.deepCopy());
            return reply;
        });

        s.route("contractor-discussion-for-mobile", req -> {
            JsonObject writer = writer(s, req);
            if (writer == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("result", req.getInt("page_number") > 1 ? new JsonArray()
                    : thread(s, "contractor_discussions", "contractor_id", writer.get("user_id").getAsInt()));
            return reply;
        });

        s.route("add-contractor-discussion", req -> {
            JsonObject writer = writer(s, req);
            if (writer == null)
                return BackendServer.notAuthorised();
            JsonObject message = message(s, req, writer, "user_message");
            if (message == null)
                return BackendServer.error("Please write a message or add a photo.");
            message.add("contractor_id", writer.get("user_id"));
            s.list("contractor_discussions").add(message);
            JsonObject reply = BackendServer.success();
            reply.add("contractor_discussion", message.deepCopy());
            return reply;
        });

        // The contractor's conversations: with the office (always, to start one), then those of
        // the contractor's bookings, invoices and complaints that have messages.
        s.route("get-all-discussion-by-contractor", req -> {
            JsonObject writer = writer(s, req);
            if (writer == null)
                return BackendServer.notAuthorised();
            int contractorId = writer.get("user_id").getAsInt();
            JsonArray conversations = new JsonArray();
            conversations.add(conversation("contractor", contractorId, "Office", thread(s, "contractor_discussions", "contractor_id", contractorId)));
            for (JsonElement element : s.list("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (booking.get("contractor_id").getAsInt() != contractorId)
                    continue;
                JsonArray threads = new JsonArray();
                threads.add(conversation("booking", booking.get("id").getAsInt(), booking.get("booking_num").getAsString(), messages(s, "booking", booking.get("id").getAsInt())));
                if (booking.has("invoice") && booking.get("invoice").isJsonObject()) {
                    JsonObject invoice = booking.getAsJsonObject("invoice");
                    threads.add(conversation("invoice", invoice.get("id").getAsInt(), invoice.get("invoice_number").getAsString(), messages(s, "invoice", invoice.get("id").getAsInt())));
                }
                if (booking.has("complaints"))
                    for (JsonElement complaint : booking.getAsJsonArray("complaints")) {
                        int complaintId = complaint.getAsJsonObject().get("id").getAsInt();
                        threads.add(conversation("complaint", complaintId, booking.get("booking_num").getAsString() + " "
                                + complaint.getAsJsonObject().get("complaint_type").getAsString(), messages(s, "complaint", complaintId)));
                    }
                for (JsonElement thread : threads)
                    if (thread.getAsJsonObject().has("last_msg"))
                        conversations.add(thread);
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", conversations);
            return reply;
        });

        s.route("get-customer-discussion", req -> {
            JsonObject writer = writer(s, req);
            if (writer == null || writer.get("user_role_id").getAsInt() != 4)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("result", req.getInt("page_number") > 1 ? new JsonArray()
                    : thread(s, "office_chats", "customer_id", writer.get("user_id").getAsInt()));
            return reply;
        });

        s.route("add-customer-discussion", req -> {
            JsonObject writer = writer(s, req);
            if (writer == null || writer.get("user_role_id").getAsInt() != 4)
                return BackendServer.notAuthorised();
            JsonObject message = message(s, req, writer, "user_message");
            if (message == null)
                return BackendServer.error("Please write a message or add a photo.");
            message.add("customer_id", writer.get("user_id"));
            s.list("office_chats").add(message);
            JsonObject reply = BackendServer.success();
            reply.add("discussion", message.deepCopy());
            return reply;
        });
    }

    /**
     * Who calls, as the writer of a message (user_id, user_role_id, username, avatar): the
     * customer whose token and customer_id it carries when user_role is customer (role 4), else
     * the contractor (3) or office user (2) of the token; null for a wrong token.
     */
    static JsonObject writer(BackendServer s, BackendServer.Req req) {
        JsonObject writer = new JsonObject();
        if ("customer".equals(req.get("user_role"))) {
            JsonObject customer = s.customer(req);
            if (customer == null || customer.get("customer_id").getAsInt() != req.getInt("customer_id"))
                return null;
            writer.add("user_id", customer.get("customer_id"));
            writer.addProperty("user_role_id", 4);
            writer.add("username", customer.get("display_name"));
        } else {
            JsonObject user = s.user(req);
            if (user == null)
                return null;
            writer.add("user_id", user.get("user_id"));
            writer.addProperty("user_role_id", "contractor".equals(user.get("user_type").getAsString()) ? 3 : 2);
            writer.add("username", user.get("username"));
            writer.add("avatar", user.get("avatar"));
        }
        return writer;
    }

    /**
     * The booking a discussion belongs to: the booking itself, the one whose invoice it is, or the
     * one with the complaint; null when there is none.
     */
    static JsonObject booking(BackendServer s, String type, int id) {
        for (JsonElement element : s.list("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            if ("booking".equals(type) && booking.get("id").getAsInt() == id)
                return booking;
            if ("invoice".equals(type) && booking.has("invoice") && booking.get("invoice").isJsonObject()
                    && booking.getAsJsonObject("invoice").get("id").getAsInt() == id)
                return booking;
            if ("complaint".equals(type) && booking.has("complaints"))
                for (JsonElement complaint : booking.getAsJsonArray("complaints"))
                    if (complaint.getAsJsonObject().get("id").getAsInt() == id)
                        return booking;
        }
        return null;
    }

    /**
     * Whether the writer takes part in the booking's discussions: its customer, its contractor or
     * the office.
     */
    static boolean mine(JsonObject writer, JsonObject booking) {
        int role = writer.get("user_role_id").getAsInt();
        return booking != null && (role == 2 || booking.get(role == 4 ? "customer_id" : "contractor_id").getAsInt() == writer.get("user_id").getAsInt());
    }

    /**
     * A discussion's messages, oldest first.
     */
    static JsonArray messages(BackendServer s, String type, int id) {
        JsonArray messages = new JsonArray();
        for (JsonElement element : s.list("discussions")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("type").getAsString().equals(type) && row.get("type_id").getAsInt() == id)
                messages.add(row.deepCopy());
        }
        JsonObject conversation = s.find("booking_conversations", "booking_id", "" + id);
        if ("booking".equals(type) && conversation != null)
            for (JsonElement element : conversation.getAsJsonArray("messages"))
                messages.add(element.deepCopy());
        return messages;
    }

    /**
     * The messages of a list whose field is the id (a contractor's with the office, a customer's
     * chat with the office).
     */
    static JsonArray thread(BackendServer s, String list, String field, int id) {
        JsonArray messages = new JsonArray();
        for (JsonElement element : s.list(list))
            if (element.getAsJsonObject().get(field).getAsInt() == id)
                messages.add(element.deepCopy());
        return messages;
    }

    /**
     * One conversation of the contractor's list, with its last message when it has one.
     */
    static JsonObject conversation(String type, int id, String title, JsonArray messages) {
        JsonObject conversation = new JsonObject();
        conversation.addProperty("type", type);
        conversation.addProperty("type_id", id);
        conversation.addProperty("title", title);
        if (messages.size() > 0) {
            JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
            conversation.add("last_msg", last.get("user_message"));
            conversation.add("last_msg_sender_name", last.get("username"));
        }
        return conversation;
    }

    /**
     * A new message by the writer: the text of the field named (sent URL-encoded), the photos
     * sent and a voice note, their files kept; null when it has no text and no file.
     */
    static JsonObject message(BackendServer s, BackendServer.Req req, JsonObject writer, String field) {
        String text = req.get(field) == null ? "" : req.get(field);
        try {
            text = URLDecoder.decode(text, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            text = text.trim();
        }
        int id = nextId(s);
        JsonArray images = new JsonArray();
        for (int i = 0; i < req.getInt("count"); i++) {
            BackendServer.Upload upload = req.files.get("imageDiscussion" + i);
            if (upload == null)
                continue;
            String path = "uploads/discussions/" + id + "_" + i + "." + req.get("ext" + i);
            s.files.put(path, upload.bytes);
            images.add(path);
        }
        BackendServer.Upload audio = req.files.get("audio_discussion");
        if (text.isEmpty() && images.size() == 0 && audio == null)
            return null;
        JsonObject message = writer.deepCopy();
        message.addProperty("id", id);
        message.addProperty("discussion_id", "" + id);
        message.addProperty("user_message", text);
        message.addProperty("created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        message.add("images", images);
        message.addProperty("is_audio", audio == null ? "0" : "1");
        if (audio != null) {
            s.files.put("uploads/discussions/" + id + ".mp3", audio.bytes);
            message.addProperty("audio_file", "uploads/discussions/" + id + ".mp3");
        }
        return message;
    }

    /**
     * One more than the highest message id so far.
     */
    static int nextId(BackendServer s) {
        int last = 0;
        for (String list : new String[]{"discussions", "contractor_discussions", "office_chats"})
            for (JsonElement element : s.list(list))
                last = Math.max(last, element.getAsJsonObject().get("id").getAsInt());
        for (JsonElement conversation : s.list("booking_conversations"))
            for (JsonElement element : conversation.getAsJsonObject().getAsJsonArray("messages"))
                last = Math.max(last, element.getAsJsonObject().get("discussion_id").getAsInt());
        return last + 1;
    }
}
