package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;

/**
 * Part of the backend stand-in: a customer paying a booking's invoice (by a gateway's token or
 * with a saved card), saved cards, promo codes (customers' referral codes among them) and the
 * payment terms. The balance of a booking is its quote less its amount_paid, as the add-payment
 * endpoint keeps it.
 */
class PaymentEndpoints {

    static void register(BackendServer s) {
        // A payment with the token a gateway gave for the card (Stripe, Authorize.Net, WePay) or
        // the Point of Sale transaction id (Square).
        // The contractor's card payments (InvoiceEndpoints) come to the same path.
        final BackendServer.Handler contractorPayment = s.handler("add-payment-by-credit-card-gateway");
        s.route("add-payment-by-credit-card-gateway", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return contractorPayment.handle(req);
            return customerPayment(s, customer, req, req.get("gatewayToken") != null ? req.get("gatewayToken") : req.get("transaction_id"));
        });

        // Pays the booking's balance with the customer's default saved card.
        s.route("pay-now", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = customersBooking(s, customer, req.get("booking_id"));
            if (booking == null)
                return BackendServer.error("Booking not found.");
            JsonObject card = null;
            for (JsonElement element : cards(s, customer))
                if (element.getAsJsonObject().get("is_default").getAsInt() == 1)
                    card = element.getAsJsonObject();
            if (card == null)
                return BackendServer.error("Add a payment method first.");
            applyPromoCode(s, customer, booking, req.get("promo_code"));
            double balance = balance(booking);
            if (balance <= 0.005)
                return BackendServer.error("This invoice is already paid.");
            pay(s, booking, balance, "Paid with " + card.get("card_title").getAsString(), null);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Payment added.");
            JsonObject bookings = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(booking.deepCopy());
            bookings.add("result", list);
            reply.add("result", bookings);
            return reply;
        });

        // A card saved with a gateway's token; the first card is the default.
        s.route("add-customer-billing-info-gateway", req -> saveCard(s, req, req.get("token")));
        // A card saved with eWAY's encrypted number (EWAY_CARDNUMBER); eWAY refuses a card whose
        // expiry month (expiry_date, Unix seconds) has passed.
        s.route("add-customer-billing-info", req -> {
            if (YearMonth.from(Instant.ofEpochSecond(Long.parseLong(req.get("expiry_date"))).atZone(ZoneId.systemDefault())).isBefore(YearMonth.now()))
                return BackendServer.error("The card has expired.");
            return saveCard(s, req, req.get("EWAY_CARDNUMBER"));
        });

        s.route("get-customer-payments-methods", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            JsonArray cards = cards(s, customer);
            reply.add("customer_payment_methods", cards);
            for (JsonElement element : cards)
                if (element.getAsJsonObject().get("is_default").getAsInt() == 1)
                    reply.add("default_payment_method_id", element.getAsJsonObject().get("id"));
            return reply;
        });

        // A promo code holds once per customer, for a total above its discount.
        s.route("check-referral-code-validity", req -> {
            JsonObject customer = s.find("customers", "customer_id", req.get("customer_id"));
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject code = validCode(s, customer, req.get("referral_code"));
            double total;
            try {
                total = Double.parseDouble(req.get("total"));
            } catch (Exception e) {
                total = 0;
            }
            if (code == null)
                return BackendServer.error("This promo code is not valid.");
            if (total <= code.get("discount").getAsDouble())
                return BackendServer.error("This promo code needs a larger total.");
            JsonObject reply = BackendServer.success();
            reply.add("referral_code_discount", code.get("discount"));
            return reply;
        });

        // A customer's own referral code, made once and kept: a promo code worth the company's
        // first-time offer to other customers, which its owner can't use.
        s.route("generate-referral-code", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null || !customer.get("customer_id").getAsString().equals(req.get("customer_id")))
                return BackendServer.notAuthorised();
            JsonObject code = s.find("promo_codes", "customer_id", req.get("customer_id"));
            if (code == null) {
                // The first name and the id, eight characters at least: the promo fields check
                // no shorter code.
                String name = customer.get("display_name").getAsString().split(" ")[0].toUpperCase();
                code = new JsonObject();
                code.addProperty("code", String.format("%s%0" + Math.max(2, 8 - name.length()) + "d", name, customer.get("customer_id").getAsInt()));
                code.add("customer_id", customer.get("customer_id"));
                code.add("discount", s.state.getAsJsonObject("company").get("first_time_offer"));
                code.add("used_by", new JsonArray());
                code.getAsJsonArray("used_by").add(customer.get("customer_id"));
                s.list("promo_codes").add(code);
            }
            JsonObject reply = BackendServer.success();
            reply.add("referral_code", code.get("code"));
            return reply;
        });

        // Whether the customer's booking still has a balance to pay.
        s.route("check-payment", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = customersBooking(s, customer, req.get("booking_id"));
            if (booking == null)
                return BackendServer.error("Booking not found.");
            if (balance(booking) <= 0.005) {
                JsonObject reply = BackendServer.error("This invoice is already paid.");
                reply.addProperty("title", "Paid");
                return reply;
            }
            return BackendServer.success();
        });

        // One of the customer's saved cards becomes the default.
        s.route("set-default-payment-method", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject chosen = null;
            for (JsonElement element : s.list("customer_payment_methods")) {
                JsonObject card = element.getAsJsonObject();
                if (card.get("customer_id").getAsInt() == customer.get("customer_id").getAsInt()
                        && card.get("id").getAsString().equals(req.get("default_payment_method_id")))
                    chosen = card;
            }
            if (chosen == null)
                return BackendServer.error("Payment method not found.");
            for (JsonElement element : s.list("customer_payment_methods")) {
                JsonObject card = element.getAsJsonObject();
                if (card.get("customer_id").getAsInt() == customer.get("customer_id").getAsInt())
                    card.addProperty("is_default", card == chosen ? 1 : 0);
            }
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Default payment method set.");
            return reply;
        });

        s.route("get-terms-and-conditions", req -> {
            if (s.customer(req) == null)
                return BackendServer.notAuthorised();
            JsonObject reply = BackendServer.success();
            reply.add("result", s.state.getAsJsonObject("company").get("payment_terms"));
            return reply;
        });
    }

    static double balance(JsonObject booking) {
        double paid = booking.has("amount_paid") ? booking.get("amount_paid").getAsDouble() : 0;
        return booking.get("quote").getAsDouble() - paid;
    }

    /**
     * A customer's payment of the booking's balance through a gateway (its token, or eWAY's
     * access code on add-payment): less the promo code's discount, recorded on the invoice.
     */
    static JsonObject customerPayment(BackendServer s, JsonObject customer, BackendServer.Req req, String token) {
        JsonObject booking = customersBooking(s, customer, req.get("booking_id"));
        double amount;
        try {
            amount = Double.parseDouble(req.get("amount"));
        } catch (Exception e) {
            amount = 0;
        }
        if (booking == null)
            return outcome(null, "error", "Booking not found.");
        if (token == null || token.trim().isEmpty() || token.equals("null"))
            return outcome(null, "error", "The card was declined.");
        applyPromoCode(s, customer, booking, req.get("promo_code"));
        double balance = balance(booking);
        if (balance <= 0.005)
            return outcome(null, "fully_Paid", "This invoice is already paid.");
        if (amount <= 0 || amount > balance + 0.005)
            return outcome(null, "error", "The amount must be more than 0 and no more than the balance due.");
        pay(s, booking, amount, req.get("description"), req.get("received_date"));
        return outcome(booking, "success", "Payment added.");
    }

    private static JsonObject customersBooking(BackendServer s, JsonObject customer, String bookingId) {
        JsonObject booking = s.find("bookings", "id", bookingId);
        if (booking == null || booking.get("customer_id").getAsInt() != customer.get("customer_id").getAsInt())
            return null;
        return booking;
    }

    /**
     * Records the payment, raises the booking's amount_paid and lists it on the booking's invoice.
     */
    static void pay(BackendServer s, JsonObject booking, double amount, String description, String receivedDate) {
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", s.list("payments").size() + 1);
        payment.addProperty("booking_id", booking.get("id").getAsInt());
        payment.addProperty("paid_amount", amount);
        payment.addProperty("amount", amount);
        payment.addProperty("is_approved", 1);
        payment.addProperty("description", description);
        payment.addProperty("received_date", receivedDate);
        s.list("payments").add(payment);
        double paid = booking.has("amount_paid") ? booking.get("amount_paid").getAsDouble() : 0;
        booking.addProperty("amount_paid", paid + amount);
        if (booking.has("invoice"))
            booking.getAsJsonObject("invoice").getAsJsonArray("payments").add(payment.deepCopy());
    }

    /**
     * A valid promo code takes its discount off the booking's quote once, and is then used.
     */
    private static void applyPromoCode(BackendServer s, JsonObject customer, JsonObject booking, String promo) {
        JsonObject code = validCode(s, customer, promo);
        if (code == null)
            return;
        booking.addProperty("quote", booking.get("quote").getAsDouble() - code.get("discount").getAsDouble());
        booking.addProperty("referral_code", code.get("code").getAsString());
        code.getAsJsonArray("used_by").add(customer.get("customer_id").getAsInt());
    }

    private static JsonObject validCode(BackendServer s, JsonObject customer, String promo) {
        JsonObject code = promo == null ? null : s.find("promo_codes", "code", promo.trim());
        if (code == null || code.getAsJsonArray("used_by").contains(customer.get("customer_id")))
            return null;
        return code;
    }

    private static JsonArray cards(BackendServer s, JsonObject customer) {
        JsonArray result = new JsonArray();
        for (JsonElement element : s.list("customer_payment_methods"))
            if (element.getAsJsonObject().get("customer_id").getAsInt() == customer.get("customer_id").getAsInt())
                result.add(element.getAsJsonObject().deepCopy());
        return result;
    }

    private static JsonElement saveCard(BackendServer s, BackendServer.Req req, String token) {
        JsonObject customer = s.customer(req);
        if (customer == null)
            return BackendServer.notAuthorised();
        if (token == null || token.trim().isEmpty())
            return BackendServer.error("The card could not be saved.");
        JsonObject card = new JsonObject();
        card.addProperty("id", s.list("customer_payment_methods").size() + 1);
        card.addProperty("customer_id", customer.get("customer_id").getAsInt());
        card.addProperty("card_type", req.get("card_type"));
        card.addProperty("card_title", req.get("card_title"));
        card.addProperty("token", token);
        card.addProperty("is_default", cards(s, customer).size() == 0 ? 1 : 0);
        // Kept by the company's gateway. The app sends the gateway's token (or eWAY's encrypted
        // number) and the card's type, never its digits, so the masked number shows none.
        card.add("payment_type_id", s.state.getAsJsonObject("company").get("gateway_payment_id"));
        card.addProperty("masked_card", "**** ****");
        card.addProperty("card_number", "**** ****");
        card.addProperty("is_deleted", 0);
        s.list("customer_payment_methods").add(card);
        JsonObject reply = BackendServer.success();
        reply.add("result", card.deepCopy());
        return reply;
    }

    /**
     * The reply of a payment: its outcome and, after a payment, the booking as it is now.
     */
    private static JsonObject outcome(JsonObject booking, String type, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        result.addProperty("message", message);
        if (booking != null) {
            JsonObject bookings = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(booking.deepCopy());
            bookings.add("bookings", list);
            result.add("result", bookings);
        }
        JsonObject reply = BackendServer.success();
        reply.add("result", result);
        return reply;
    }
}
