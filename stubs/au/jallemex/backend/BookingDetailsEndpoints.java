package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the backend stand-in: what the booking details' Job and Billing tabs and the invoice
 * screen call (photos, the contractor's share, customer properties, contacts,
 * services, addresses, the invoice's number, email, discount and refunds), computed from the
 * server's state. A booking's total (quote) is its sub total less its discount; its balance due is
 * the quote less its amount_paid.
 */
class BookingDetailsEndpoints {

    static void register(BackendServer s) {

        s.route("get-photos", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonArray photos = new JsonArray();
            for (JsonElement element : s.list("booking_images"))
                if (element.getAsJsonObject().get("booking_id").getAsString().equals(req.get("booking_id")))
                    photos.add(element.deepCopy());
            JsonObject reply = BackendServer.success();
            reply.add("result", photos);
            return reply;
        });

        s.route("booking-contractor-payment", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            JsonArray payments = new JsonArray();
            for (JsonElement element : s.list("contractor_payments"))
                if (element.getAsJsonObject().get("booking_id").getAsInt() == booking.get("id").getAsInt())
                    payments.add(element.deepCopy());
            JsonObject share = new JsonObject();
            share.add("contractor_share", booking.get("contractor_share"));
            share.add("contractor_payments", payments);
            JsonObject reply = BackendServer.success();
            reply.add("result", share);
            return reply;
        });

        s.route("customer/get-customer-properties", req -> {
            if (s.user(req) == null && s.customer(req) == null)
                return BackendServer.notAuthorised();
            JsonArray properties = new JsonArray();
            for (JsonElement element : s.list("customer_properties"))
                if (element.getAsJsonObject().get("customer_id").getAsString().equals(req.get("customer_id")))
                    properties.add(element.deepCopy());
            JsonObject reply = BackendServer.success();
            reply.addProperty("success", 1);
            reply.add("result", properties);
            return reply;
        });

        // A contact person added to (or changed on) the booking's customer.
        s.route("add-edit-customer-contact", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            if (req.get("first_name") == null || req.get("first_name").trim().isEmpty())
                return BackendServer.error("Please give the contact's first name.");
            JsonObject customer = booking.getAsJsonObject("customer");
            if (!customer.has("customer_contacts"))
                customer.add("customer_contacts", new JsonArray());
            JsonObject contact = new JsonObject();
            contact.addProperty("id", nextId(customer.getAsJsonArray("customer_contacts")));
            for (String field : new String[]{"first_name", "last_name", "mobile1", "email1"})
                contact.addProperty(field, req.get(field));
            customer.getAsJsonArray("customer_contacts").add(contact);
            return withBooking(booking);
        });

        // The contractor accepts the booking's services (services: [{id, is_accepted}]).
        s.route("accept-or-reject-booking", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            for (JsonElement element : JsonParser.parseString(req.get("services")).getAsJsonArray()) {
                JsonObject answer = element.getAsJsonObject();
                JsonObject service = service(booking, answer.get("id").getAsInt());
                if (service != null) {
                    service.addProperty("is_accepted", answer.get("is_accepted").getAsInt());
                    service.addProperty("is_rejected", 1 - answer.get("is_accepted").getAsInt());
                }
            }
            return withBooking(booking);
        });

        s.route("request-edit-access", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            JsonObject request = new JsonObject();
            request.add("booking_id", booking.get("id"));
            request.add("user_id", s.user(req).get("user_id"));
            s.list("edit_access_requests").add(request);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Your request was sent to the office.");
            return reply;
        });

        // Adds one of the contractor's services to the booking, or changes a service's quantity.
        s.route("save-service", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            JsonArray services = booking.getAsJsonArray("booking_service");
            if ("add".equals(req.get("action"))) {
                JsonObject offered = s.find("services", "id", req.get("service_id"));
                if (offered == null)
                    return saveRefused(booking, "You don't provide this service.");
                JsonObject service = new JsonObject();
                service.addProperty("id", nextServiceId(s));
                service.add("service_id", offered.get("id"));
                service.add("service_name", offered.get("service_name"));
                service.addProperty("clone", 0);
                service.addProperty("is_accepted", 1);
                service.addProperty("is_rejected", 0);
                service.addProperty("quantity", req.get("quantity"));
                service.addProperty("price", offered.get("price").getAsDouble() * quantity(req.get("quantity")));
                services.add(service);
            } else {
                JsonObject service = service(booking, req.getInt("booking_service_id"));
                if (service == null)
                    return saveRefused(booking, "No such service on the booking.");
                JsonObject offered = s.find("services", "id", service.get("service_id").getAsString());
                service.addProperty("quantity", req.get("quantity"));
                if (offered != null)
                    service.addProperty("price", offered.get("price").getAsDouble() * quantity(req.get("quantity")));
            }
            total(booking);
            JsonObject reply = new JsonObject();
            reply.addProperty("IsSuccess", true);
            reply.add("Msg", booking.deepCopy());
            return reply;
        });

        s.route("save-address-changes", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            if (req.get("street_address") == null || req.get("street_address").trim().isEmpty())
                return saveRefused(booking, "Please give the street.");
            JsonArray addresses = booking.getAsJsonArray("addresses");
            JsonObject address;
            if ("0".equals(req.get("is_job_address"))) {
                // Not a job address: the customer's billing address, its street with the number.
                address = booking.getAsJsonObject("customer");
                address.remove("street_number");
            } else if ("edit".equals(req.get("action")) && req.getInt("position") < addresses.size()) {
                address = addresses.get(req.getInt("position")).getAsJsonObject();
            } else {
                address = new JsonObject();
                address.addProperty("id", nextId(addresses));
                address.addProperty("marker_label", String.valueOf((char) ('A' + addresses.size())));
                addresses.add(address);
            }
            for (String field : new String[]{"street_address", "suburb", "postcode"})
                address.addProperty(field, req.get(field));
            JsonObject reply = new JsonObject();
            reply.addProperty("IsSuccess", true);
            reply.add("Msg", booking.deepCopy());
            return reply;
        });

        // The booking gets its invoice (made now if it has none) before a payment or an email.
        s.route("check-status-to-payment", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            invoice(s, booking);
            return withBooking(booking);
        });

        // The customer's check (PaymentEndpoints) comes to the same path.
        final BackendServer.Handler customerCheckPayment = s.handler("check-payment");
        s.route("check-payment", req -> {
            if ("customer".equals(req.get("user_role")))
                return customerCheckPayment.handle(req);
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            if (balanceDue(booking) < 0.005) {
                JsonObject reply = BackendServer.error("Nothing is left to pay on this booking.");
                reply.addProperty("title", "Fully paid");
                return reply;
            }
            return BackendServer.success();
        });

        s.route("edit-invoice-num", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject booking = bookingOfInvoice(s, req.get("invoice_id"));
            String number = req.get("invoice_num") == null ? "" : req.get("invoice_num").trim();
            if (booking == null)
                return BackendServer.error("No such invoice.");
            if (number.isEmpty())
                return withMessage(BackendServer.error("Please give the invoice number."));
            for (JsonElement element : s.list("bookings")) {
                JsonObject other = element.getAsJsonObject();
                if (other != booking && other.has("invoice") && other.getAsJsonObject("invoice").has("invoice_number")
                        && other.getAsJsonObject("invoice").get("invoice_number").getAsString().equalsIgnoreCase(number))
                    return withMessage(BackendServer.error("The invoice number " + number + " is used already."));
            }
            booking.getAsJsonObject("invoice").addProperty("invoice_number", number);
            JsonObject reply = withBooking(booking);
            reply.addProperty("message", "The invoice number was changed.");
            return reply;
        });

        s.route("get-email-content", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject booking = bookingOfInvoice(s, req.get("id"));
            if (booking == null)
                return BackendServer.error("No such invoice.");
            JsonObject customer = booking.getAsJsonObject("customer");
            String to = customer.has("email1") ? customer.get("email1").getAsString() : "";
            if (req.get("customer_contact_id") != null && customer.has("customer_contacts")) {
                for (JsonElement element : customer.getAsJsonArray("customer_contacts")) {
                    if (element.getAsJsonObject().get("id").getAsString().equals(req.get("customer_contact_id")))
                        to = element.getAsJsonObject().get("email1").getAsString();
                }
            }
            String number = booking.getAsJsonObject("invoice").get("invoice_number").getAsString();
            JsonObject email = new JsonObject();
            email.addProperty("to", to);
            email.addProperty("cc", "");
            email.addProperty("subject", "Invoice " + number + " from " + s.state.getAsJsonObject("company").get("company_name").getAsString());
            email.addProperty("body", "Please find attached invoice " + number + ". Balance due: " + String.format(java.util.Locale.ENGLISH, "%.2f", balanceDue(booking)) + ".");
            email.addProperty("attachment", "invoice-" + number + ".pdf");
            email.addProperty("attachment_full_path", "uploads/invoices/invoice-" + number + ".pdf");
            JsonObject reply = BackendServer.success();
            reply.remove("msg");
            reply.add("result", email);
            return reply;
        });

        // The booking's discount (an amount); its total changes with it.
        s.route("update-booking-discount", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            double discount;
            try {
                discount = Double.parseDouble(req.get("total_discount"));
            } catch (Exception e) {
                return BackendServer.error("Please give the discount as an amount.");
            }
            if (discount < 0 || discount > booking.get("sub_total").getAsDouble())
                return BackendServer.error("The discount can't be more than the sub total.");
            booking.addProperty("discount_included", discount);
            total(booking);
            return withBooking(booking);
        });

        // A refund of what was paid; it waits for the office's approval.
        s.route("add-edit-refund", req -> {
            JsonObject booking = contractorBooking(s, req);
            if (booking == null)
                return s.user(req) == null ? BackendServer.notAuthorised() : BackendServer.error("No such booking.");
            double amount;
            try {
                amount = Double.parseDouble(req.get("amount"));
            } catch (Exception e) {
                amount = 0;
            }
            double paid = booking.has("amount_paid") ? booking.get("amount_paid").getAsDouble() : 0;
            if (amount <= 0 || amount > paid + 0.005)
                return BackendServer.error("The refund must be more than nothing and no more than what was paid.");
            JsonObject invoice = invoice(s, booking);
            JsonObject refund = new JsonObject();
            refund.addProperty("id", nextId(invoice.getAsJsonArray("refunds")));
            refund.addProperty("amount", amount);
            refund.addProperty("description", req.get("description"));
            refund.addProperty("is_approved", 0);
            refund.addProperty("is_deleted", 0);
            invoice.getAsJsonArray("refunds").add(refund);
            return withBooking(booking);
        });
    }

    /**
     * The booking named by booking_id when it is the calling contractor's, or null.
     */
    private static JsonObject contractorBooking(BackendServer s, BackendServer.Req req) {
        JsonObject user = s.user(req);
        JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
        if (user == null || booking == null || booking.get("contractor_id").getAsInt() != user.get("user_id").getAsInt())
            return null;
        return booking;
    }

    private static JsonObject bookingOfInvoice(BackendServer s, String invoiceId) {
        for (JsonElement element : s.list("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            if (booking.has("invoice") && booking.getAsJsonObject("invoice").get("id").getAsString().equals(invoiceId))
                return booking;
        }
        return null;
    }

    /**
     * The booking's invoice, made when it has none.
     */
    private static JsonObject invoice(BackendServer s, JsonObject booking) {
        if (!booking.has("invoice")) {
            int id = 800;
            for (JsonElement element : s.list("bookings"))
                if (element.getAsJsonObject().has("invoice"))
                    id = Math.max(id, element.getAsJsonObject().getAsJsonObject("invoice").get("id").getAsInt());
            JsonObject invoice = new JsonObject();
            invoice.addProperty("id", id + 1);
            invoice.add("booking_id", booking.get("id"));
            invoice.addProperty("invoice_number", "INV-" + (id + 1));
            invoice.addProperty("invoice_type", "open");
            invoice.add("payments", new JsonArray());
            invoice.add("refunds", new JsonArray());
            booking.add("invoice", invoice);
        }
        JsonObject invoice = booking.getAsJsonObject("invoice");
        if (!invoice.has("refunds"))
            invoice.add("refunds", new JsonArray());
        return invoice;
    }

    private static JsonObject service(JsonObject booking, int id) {
        for (JsonElement element : booking.getAsJsonArray("booking_service"))
            if (element.getAsJsonObject().get("id").getAsInt() == id)
                return element.getAsJsonObject();
        return null;
    }

    /**
     * The sub total is the sum of the services' prices; the total is the sub total less the
     * discount.
     */
    private static void total(JsonObject booking) {
        double subTotal = 0;
        for (JsonElement element : booking.getAsJsonArray("booking_service"))
            if (element.getAsJsonObject().has("price"))
                subTotal += element.getAsJsonObject().get("price").getAsDouble();
        double discount = booking.has("discount_included") ? booking.get("discount_included").getAsDouble() : 0;
        booking.addProperty("sub_total", subTotal);
        booking.addProperty("quote", subTotal - discount);
    }

    private static double balanceDue(JsonObject booking) {
        double paid = booking.has("amount_paid") ? booking.get("amount_paid").getAsDouble() : 0;
        return booking.get("quote").getAsDouble() - paid;
    }

    /**
     * The number a quantity text starts with ("3 rooms" gives 3), or 1.
     */
    private static double quantity(String text) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(text == null ? "" : text);
        return matcher.find() ? Double.parseDouble(matcher.group()) : 1;
    }

    private static int nextId(JsonArray list) {
        int id = 0;
        for (JsonElement element : list)
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        return id + 1;
    }

    private static int nextServiceId(BackendServer s) {
        int id = 0;
        for (JsonElement element : s.list("bookings"))
            id = Math.max(id, nextId(element.getAsJsonObject().getAsJsonArray("booking_service")));
        return id;
    }

    /**
     * A success reply carrying the booking as it is now (result.bookings).
     */
    private static JsonObject withBooking(JsonObject booking) {
        JsonObject bookings = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(booking.deepCopy());
        bookings.add("bookings", list);
        JsonObject reply = BackendServer.success();
        reply.add("result", bookings);
        return reply;
    }

    /**
     * An error reply that also names its text "message" (the invoice-number reply reads that).
     */
    private static JsonObject withMessage(JsonObject reply) {
        reply.add("message", reply.get("msg"));
        return reply;
    }

    /**
     * A refused save: the message and the booking as the server still has it.
     */
    private static JsonObject saveRefused(JsonObject booking, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSuccess", false);
        JsonObject msg = new JsonObject();
        msg.addProperty("message", message);
        reply.add("Msg", msg);
        reply.add("old_booking", booking.deepCopy());
        return reply;
    }
}
