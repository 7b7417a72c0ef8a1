/*
 * Registers three routes that each reject a request without a signed-in user: one records a card
 * payment on a booking when it is above zero and no more than the balance due (quote less
 * amount_paid, within half a cent), adding it to the payments list and any invoice; one returns
 * the stored payment terms; one records the details of an uploaded signature picture in
 * customer_signatures.
 */
package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: card payments taken through a gateway, the company's payment
 * terms and the customer's signature. A booking's balance due is its quote less its amount_paid.
 */
class InvoiceEndpoints {

    static void register(BackendServer s) {

        // A card payment the app took through Stripe (gatewayToken) or Square Point of Sale
        // (transaction_id): recorded on the booking and its invoice when it is no more than the
        // balance due.
        s.route("add-payment-by-credit-card-gateway", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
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
            String token = req.get("gatewayToken") != null ? req.get("gatewayToken") : req.get("transaction_id");
            if (booking == null) {
                result.addProperty("type", "error");
                result.addProperty("message", "The booking was not found.");
                return reply;
            }
            double paid = booking.has("amount_paid") ? booking.get("amount_paid").getAsDouble() : 0;
            double balanceDue = booking.get("quote").getAsDouble() - paid;
            if (balanceDue < 0.005) {
                result.addProperty("type", "fully_Paid");
                result.addProperty("message", "The booking is fully paid.");
                return reply;
            }
            if (token == null || token.isEmpty()) {
                result.addProperty("type", "error");
                result.addProperty("message", "The card was declined.");
                return reply;
            }
            if (amount <= 0 || amount > balanceDue + 0.005) {
                result.addProperty("type", "error");
                result.addProperty("message", "The amount must be more than nothing and no more than the balance due.");
                return reply;
            }
            JsonObject payment = new JsonObject();
            payment.addProperty("payment_id", s.list("payments").size() + 1);
            payment.addProperty("booking_id", booking.get("id").getAsInt());
            payment.addProperty("paid_amount", amount);
            payment.addProperty("description", req.get("description"));
            payment.addProperty("received_date", req.get("received_date"));
            payment.addProperty("gateway_reference", token);
            s.list("payments").add(payment);
            booking.addProperty("amount_paid", paid + amount);
            if (booking.has("invoice")) {
                JsonObject invoicePayment = new JsonObject();
                invoicePayment.addProperty("payment_id", payment.get("payment_id").getAsInt());
                invoicePayment.addProperty("amount", amount);
                invoicePayment.addProperty("is_approved", 1);
                booking.getAsJsonObject("invoice").getAsJsonArray("payments").add(invoicePayment);
            }
            result.addProperty("type", "success");
            result.addProperty("message", "Payment added.");
            JsonObject bookings = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(booking.deepCopy());
            bookings.add("bookings", list);
            result.add("result", bookings);
            return reply;
        });

        s.route("get-payment-terms", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            JsonObject terms = s.state.getAsJsonObject("payment_terms");
            reply.add("payment_terms_type", terms.get("type"));
            reply.add("payment_terms", terms.get("terms"));
            return reply;
        });

        // The customer's signature PNG for a booking, stored with the customer and contact ids.
        s.route("upload-customer-signature-image", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
            BackendServer.Upload picture = req.files.get("signature_pic");
            if (booking == null || picture == null || picture.bytes.length == 0)
                return BackendServer.error("The signature could not be saved.");
            JsonObject signature = new JsonObject();
            signature.addProperty("booking_id", booking.get("id").getAsInt());
            signature.addProperty("customer_id", req.getInt("customer_id"));
            if (req.get("customer_contact_id") != null)
                signature.addProperty("customer_contact_id", req.getInt("customer_contact_id"));
            signature.addProperty("file_name", picture.filename);
            signature.addProperty("extension", req.get("extension"));
            signature.addProperty("size", picture.bytes.length);
            s.list("customer_signatures").add(signature);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "The signature was saved.");
            return reply;
        });
    }
}
