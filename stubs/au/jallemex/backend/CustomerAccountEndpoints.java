package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: the customer's own account, computed from the state. Sign-up,
 * the profile (basic details, personal address, avatar), the customer's payments and
 * notifications, and the photos a customer adds to a booking.
 */
class CustomerAccountEndpoints {

    private static final String[] BASIC = {"email2", "email3", "mobile2", "mobile3", "phone1", "phone2", "phone3"};
    private static final String[] ADDRESS = {"unit_lot_number", "street_number", "street_address", "suburb", "postcode", "state", "po_box"};

    static void register(BackendServer s) {
        // A new customer; an email already used is refused. A mobile not yet in full form
        // (+country code) is sent back to be verified first.
        s.route("sign-up-customer", req -> {
            String email = req.get("email") == null ? "" : req.get("email").trim();
            if (email.isEmpty() || req.get("password") == null || req.get("password").isEmpty())
                return BackendServer.error("Please enter an email and a password.");
            if (s.find("customers", "email", email) != null)
                return BackendServer.error("This email is already registered.");
            if (req.get("mobile") == null || !req.get("mobile").startsWith("+")) {
                JsonObject reply = BackendServer.error("Please verify the mobile number.");
                reply.addProperty("verify_numbers", 1);
                return reply;
            }
            int id = 0;
            for (JsonElement element : s.list("customers"))
                id = Math.max(id, element.getAsJsonObject().get("customer_id").getAsInt());
            JsonObject customer = new JsonObject();
            customer.addProperty("customer_id", id + 1);
            customer.addProperty("display_name", req.get("first_name") + " " + req.get("last_name"));
            customer.addProperty("first_name1", req.get("first_name"));
            customer.addProperty("last_name1", req.get("last_name"));
            customer.addProperty("email", email);
            customer.addProperty("mobile", req.get("mobile"));
            customer.addProperty("password", req.get("password"));
            customer.addProperty("access_token", "tok-customer-" + (id + 1));
            customer.add("timezone", s.state.getAsJsonObject("dateTime_format").get("time_zone"));
            s.list("customers").add(customer);
            JsonObject result = new JsonObject();
            result.add("customer_id", customer.get("customer_id"));
            result.add("first_name", customer.get("first_name1"));
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });

        // The customer's details and address (profile_type basic or personal).
        s.route("get-customer-profile", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject result = BackendServer.publicCopy(customer);
            result.add("id", customer.get("customer_id"));
            result.add("email1", customer.get("email"));
            result.add("mobile1", customer.get("mobile"));
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });

        s.route("edit-basic-customer-profile", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            if (req.get("first_name") == null || req.get("first_name").trim().isEmpty())
                return BackendServer.error("Please enter the first name.");
            for (String field : BASIC)
                customer.addProperty(field, req.get(field));
            customer.addProperty("first_name1", req.get("first_name"));
            customer.addProperty("last_name1", req.get("last_name"));
            customer.addProperty("display_name", req.get("first_name") + " " + req.get("last_name"));
            customer.addProperty("email", req.get("email1"));
            customer.addProperty("mobile", req.get("mobile1"));
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Your profile was saved.");
            return reply;
        });

        s.route("edit-personal-customer-profile", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            for (String field : ADDRESS)
                customer.addProperty(field, req.get(field));
            customer.addProperty("city_id", req.getInt("city_id"));
            customer.addProperty("lat", Double.parseDouble(req.get("lat")));
            customer.addProperty("lon", Double.parseDouble(req.get("lon")));
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Your address was saved.");
            return reply;
        });

        // The avatar is kept under uploads/; the reply's url is the host and path (no protocol).
        s.route("upload-customer-avatar", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            BackendServer.Upload avatar = req.files.get("avatar");
            if (avatar == null)
                return BackendServer.error("The photo is missing.");
            String path = "uploads/avatars/customer_" + customer.get("customer_id").getAsInt() + ".jpg";
            s.files.put(path, avatar.bytes);
            customer.addProperty("customer_avatar", System.getProperty("server.site") + "/" + path);
            JsonObject reply = BackendServer.success();
            reply.add("url", customer.get("customer_avatar"));
            return reply;
        });

        // The payments on the invoices of the customer's bookings, a page (from 1) at a time.
        s.route("get-customer-payments", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonArray payments = new JsonArray();
            for (JsonElement element : s.list("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (booking.get("customer_id").getAsInt() != customer.get("customer_id").getAsInt() || !booking.has("invoice"))
                    continue;
                JsonObject invoice = booking.getAsJsonObject("invoice");
                for (JsonElement paid : invoice.getAsJsonArray("payments")) {
                    JsonObject payment = new JsonObject();
                    payment.add("payment_id", paid.getAsJsonObject().get("payment_id"));
                    payment.add("paid_amount", paid.getAsJsonObject().get("amount"));
                    payment.add("payment_type", paid.getAsJsonObject().get("payment_type"));
                    payment.add("reference", paid.getAsJsonObject().get("reference"));
                    payment.add("booking_id", booking.get("id"));
                    payment.add("booking_num", booking.get("booking_num"));
                    payment.add("booking_status", booking.get("status"));
                    payment.add("invoice_id", invoice.get("id"));
                    payment.add("invoice_num", invoice.get("invoice_number"));
                    payments.add(payment);
                }
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", page(payments, req.getInt("page_number"), s.state.get("customer_page_size").getAsInt()));
            return reply;
        });

        s.route("customer-notifications", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonArray notifications = new JsonArray();
            for (JsonElement element : s.list("customer_notifications"))
                if (element.getAsJsonObject().get("customer_id").getAsInt() == customer.get("customer_id").getAsInt())
                    notifications.add(element.deepCopy());
            JsonObject reply = BackendServer.success();
            reply.add("result", page(notifications, req.getInt("page_number"), s.state.get("customer_page_size").getAsInt()));
            return reply;
        });

        // A customer's photos of their own booking join the booking's photos (get-photos).
        BackendServer.Handler upload = s.handler("image-upload");
        s.route("image-upload", req -> {
            if (!"customer".equals(req.get("user_role")))
                return upload.handle(req);
            JsonObject booking = ownBooking(s, req, "bookingId");
            if (booking == null)
                return BackendServer.notAuthorised();
            for (BackendServer.Upload file : req.files.values()) {
                int id = s.list("booking_images").size() + 1;
                String name = "bookings/" + booking.get("id").getAsInt() + "_" + id + ".jpg";
                s.files.put("uploads/image_attachment/" + name, file.bytes);
                JsonObject photo = new JsonObject();
                photo.addProperty("id", id);
                photo.add("booking_id", booking.get("id"));
                photo.addProperty("path", name);
                photo.addProperty("thumbnail_path", name);
                photo.addProperty("comment", req.get("comment"));
                photo.addProperty("service_id", req.getInt("service"));
                photo.addProperty("customer_id", req.getInt("customer_id"));
                s.list("booking_images").add(photo);
            }
            return BackendServer.success();
        });
        BackendServer.Handler photos = s.handler("get-photos");
        s.route("get-photos", req -> {
            if (!"customer".equals(req.get("user_role")))
                return photos.handle(req);
            if (ownBooking(s, req, "booking_id") == null)
                return BackendServer.notAuthorised();
            JsonArray result = new JsonArray();
            for (JsonElement element : s.list("booking_images"))
                if (element.getAsJsonObject().get("booking_id").getAsString().equals(req.get("booking_id")))
                    result.add(element.deepCopy());
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });
    }

    /**
     * The booking (by the named field) when it is the calling customer's, or null.
     */
    private static JsonObject ownBooking(BackendServer s, BackendServer.Req req, String field) {
        JsonObject customer = s.customer(req);
        JsonObject booking = s.find("bookings", "id", req.get(field));
        if (customer == null || booking == null || booking.get("customer_id").getAsInt() != customer.get("customer_id").getAsInt())
            return null;
        return booking;
    }

    /**
     * Page number (from 1) of the rows, size rows a page.
     */
    private static JsonArray page(JsonArray rows, int number, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (number - 1) * size); i < Math.min(number * size, rows.size()); i++)
            page.add(rows.get(i));
        return page;
    }
}
