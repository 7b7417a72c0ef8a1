package au.jallemex.backend;

import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the backend stand-in: the company's payment pages that the web view screens open
 * (payment/card, payment/squarePay, payment/paypalAdd), with the booking id as ?booking_id= or
 * after the path. Each is a plain HTML form for the booking's balance. Its post checks the card as
 * the gateway's SDK stand-in does (check digit, expiry, CVC) and takes the payment on the
 * booking's invoice as a gateway payment (PaymentEndpoints.customerPayment), under the gateway's
 * name; then it sends the browser on to the page's result address with the outcome:
 * result?outcome=success|failed&amount=…&payment_type=…&message=….
 */
class PaymentPageEndpoints {

    static void register(BackendServer s, HttpServer server) {
        page(s, server, "card", "Card");
        page(s, server, "squarePay", "Square");
        page(s, server, "paypalAdd", "PayPal");
    }

    private static void page(BackendServer s, HttpServer server, String page, String gateway) {
        String path = "/payment/" + page;
        server.createContext(path, exchange -> {
            BackendServer.Req req = new BackendServer.Req(page);
            BackendServer.parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            BackendServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req.params);
            String rest = exchange.getRequestURI().getPath().substring(path.length()).replace("/", "");
            if (rest.equals("result")) {
                boolean paid = "success".equals(req.get("outcome"));
                send(exchange, 200, "<p>" + (paid ? "Payment taken." : "Payment failed: " + escape(req.get("message"))) + "</p>");
                return;
            }
            if (!rest.isEmpty())
                req.params.put("booking_id", rest);
            synchronized (s) {
                JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
                if (booking == null)
                    send(exchange, 404, "<p>Booking not found.</p>");
                else if (exchange.getRequestMethod().equals("GET"))
                    send(exchange, 200, "<html><body><h3>" + gateway + " payment</h3><form method=\"post\">"
                            + "<p>Amount <input name=\"amount\" value=\"" + String.format(Locale.ROOT, "%.2f", PaymentEndpoints.balance(booking)) + "\"></p>"
                            + "<p>Card number <input name=\"card_number\"></p><p>Expiry (MM/YY) <input name=\"expiry\"></p>"
                            + "<p>CVC <input name=\"cvc\"></p><p><button type=\"submit\">Pay</button></p></form></body></html>");
                else {
                    req.params.put("description", gateway);
                    String[] outcome = pay(s, booking, req);
                    exchange.getResponseHeaders().set("Location", path + "/result?outcome=" + outcome[0] + "&amount=" + encode(req.get("amount"))
                            + "&payment_type=" + gateway + (outcome[1] == null ? "" : "&message=" + encode(outcome[1])));
                    send(exchange, 303, "");
                }
            }
        });
    }

    /**
     * The card goes through the Stripe stand-in's checks for a token; the payment is then taken
     * from the booking's customer. Gives "success" or "failed", and the message of a failure.
     */
    private static String[] pay(BackendServer s, JsonObject booking, BackendServer.Req req) {
        Matcher expiry = Pattern.compile("(\\d{1,2})/(\\d{2,4})").matcher(req.get("expiry") == null ? "" : req.get("expiry").replace(" ", ""));
        boolean dated = expiry.matches();
        Card card = new Card(req.get("card_number"), dated ? Integer.valueOf(expiry.group(1)) : null, dated ? Integer.valueOf(expiry.group(2)) : null,
                req.get("cvc"), null, null, null, null, null, null, null, null);
        String[] token = new String[2];
        new Stripe(null, null).createToken(card, new TokenCallback() {
            public void onError(Exception error) {
                token[1] = error.getMessage();
            }

            public void onSuccess(Token result) {
                token[0] = result.getId();
            }
        });
        if (token[0] == null)
            return new String[]{"failed", token[1]};
        JsonObject customer = s.find("customers", "customer_id", booking.get("customer_id").getAsString());
        JsonObject result = PaymentEndpoints.customerPayment(s, customer, req, token[0]).getAsJsonObject("result");
        if (result.get("type").getAsString().equals("success"))
            return new String[]{"success", null};
        return new String[]{"failed", result.get("message").getAsString()};
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int code, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
