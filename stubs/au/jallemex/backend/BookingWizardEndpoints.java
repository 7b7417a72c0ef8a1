package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the booking wizard's endpoints of the company's server. A booking is built page
 * by page in "new_bookings" (create-estimate-by-customer with its services, then
 * save-booking-data-by-customer: opcode 1 time, 3 contacts and address (a guest becomes a
 * customer here), 4 notes, parking and photos) and is moved into "bookings" with the next booking
 * number and its payment method when it is confirmed (opcode 5) or added by a contractor for a customer
 * (add-booking-by-contractor). A time that overlaps a busy period of the service's contractors
 * is refused. The busy periods and the nearest free day are CustomerHomeEndpoints'
 * get-contractors-with-unavailable-time.
 */
class BookingWizardEndpoints {
    private static final DateTimeFormatter SENT_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer s) {
        // A new booking starts as the customer's estimate of the chosen services (service_id[]).
        s.route("customer/create-estimate-by-customer", req -> {
            JsonObject customer = null;
            if (req.get("access_token") != null && !req.get("access_token").isEmpty()) {
                customer = s.customer(req);
                if (customer == null)
                    return BackendServer.notAuthorised();
            }
            if (req.get("service_id[]") == null)
                return BackendServer.error("Please choose a service.");
            JsonArray services = new JsonArray();
            for (String id : req.get("service_id[]").split(",")) {
                if (s.find("services", "id", id) == null)
                    return BackendServer.error("Service not found.");
                services.add(Integer.parseInt(id));
            }
            JsonObject draft = new JsonObject();
            draft.addProperty("id", nextId(s));
            draft.add("service_ids", services);
            if (customer != null)
                draft.add("customer_id", customer.get("customer_id"));
            list(s, "new_bookings").add(draft);
            return saved(draft);
        });

        s.route("customer/save-booking-data-by-customer", req -> {
            list(s, "new_bookings");
            JsonObject draft = s.find("new_bookings", "id", req.get("booking_id"));
            switch (req.get("opcode") == null ? "" : req.get("opcode")) {
                case "1": {
                    if (draft == null)
                        return failed("Booking not found.");
                    LocalDateTime start = LocalDateTime.parse(req.get("booking_start"), SENT_DATE_TIME);
                    LocalDateTime end = LocalDateTime.parse(req.get("booking_end"), SENT_DATE_TIME);
                    if (!end.isAfter(start))
                        return failed("The end must be after the start.");
                    if (isBusy(s, services(draft), start, end))
                        return failed("The chosen time is not available.");
                    draft.addProperty("booking_start", start.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
                    draft.addProperty("booking_end", end.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
                    return saved(draft);
                }
                case "3": {
                    if (draft == null)
                        return failed("Booking not found.");
                    if (req.get("street_address") == null || req.get("street_address").trim().isEmpty())
                        return failed("Please enter the booking address.");
                    JsonObject customer = new JsonObject();
                    customer.addProperty("first_name1", req.get("first_name"));
                    customer.addProperty("last_name1", req.get("last_name"));
                    customer.addProperty("mobile1", req.get("mobile"));
                    customer.addProperty("email1", req.get("email"));
                    draft.add("customer", customer);
                    JsonObject address = new JsonObject();
                    address.addProperty("id", 1);
                    address.addProperty("marker_label", "A");
                    for (String key : new String[]{"unit_lot_number", "street_number", "street_address", "suburb", "postcode", "state"})
                        address.addProperty(key, req.get(key));
                    address.addProperty("city_id", req.getInt("city_id"));
                    JsonArray addresses = new JsonArray();
                    addresses.add(address);
                    draft.add("addresses", addresses);
                    draft.addProperty("suburb", req.get("suburb"));
                    draft.addProperty("state", req.get("state"));
                    draft.addProperty("postcode", req.get("postcode"));
                    draft.addProperty("city_id", req.getInt("city_id"));
                    JsonObject contact = draft.has("customer_id") ? s.find("customers", "customer_id", draft.get("customer_id").getAsString()) : null;
                    if (contact == null) {
                        // A guest becomes a customer with the contacts, reached later by the
                        // booking number and email; the token lets the payment page add a card.
                        contact = new JsonObject();
                        int id = 0;
                        for (JsonElement element : s.list("customers"))
                            id = Math.max(id, element.getAsJsonObject().get("customer_id").getAsInt());
                        contact.addProperty("customer_id", id + 1);
                        contact.addProperty("display_name", req.get("first_name") + " " + req.get("last_name"));
                        contact.addProperty("email", req.get("email"));
                        contact.addProperty("mobile", req.get("mobile"));
                        contact.addProperty("access_token", "tok-customer-" + (id + 1));
                        s.list("customers").add(contact);
                        draft.add("customer_id", contact.get("customer_id"));
                    }
                    JsonObject reply = saved(draft);
                    reply.add("customer_id", contact.get("customer_id"));
                    reply.add("accessToken", contact.get("access_token"));
                    return reply;
                }
                case "4": {
                    if (draft == null)
                        return failed("Booking not found.");
                    draft.addProperty("notes", req.get("notes"));
                    // The app sends "Yes" or "No" and reads a booking's free_parking as 1 or 0.
                    draft.addProperty("free_parking", "Yes".equals(req.get("free_parking")) ? 1 : 0);
                    draft.add("booking_images", JsonParser.parseString(req.get("booking_images") == null ? "[]" : req.get("booking_images")));
                    return saved(draft);
                }
                case "5": {
                    if (draft == null)
                        return failed("Booking not found.");
                    JsonObject customer = draft.has("customer_id") ? s.find("customers", "customer_id", draft.get("customer_id").getAsString()) : null;
                    // The payment page's choice (0 without the page) must be one of the
                    // customer's methods.
                    if (req.getInt("payment_method_id") != 0) {
                        JsonObject method = s.find("customer_payment_methods", "id", req.get("payment_method_id"));
                        if (method == null || customer == null || method.get("customer_id").getAsInt() != customer.get("customer_id").getAsInt())
                            return failed("Payment method not found.");
                        draft.addProperty("payment_method_id", req.getInt("payment_method_id"));
                    }
                    JsonObject booking = confirm(s, draft, customer, 0);
                    if (booking.has("error"))
                        return failed(booking.get("error").getAsString());
                    JsonObject reply = saved(booking);
                    reply.add("bokNo", booking.get("booking_num"));
                    reply.add("customer_id", customer.get("customer_id"));
                    reply.add("accessToken", customer.get("access_token"));
                    return reply;
                }
                default:
                    return failed("Unknown step.");
            }
        });

        // A contractor's new booking, built by the same pages, added for the chosen customer.
        s.route("add-booking-by-contractor", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            list(s, "new_bookings");
            JsonObject draft = s.find("new_bookings", "id", req.get("booking_id"));
            JsonObject customer = s.find("customers", "customer_id", req.get("customer_id"));
            if (draft == null || customer == null)
                return BackendServer.error("Booking or customer not found.");
            JsonObject booking = confirm(s, draft, customer, user.get("user_id").getAsInt());
            if (booking.has("error"))
                return BackendServer.error(booking.get("error").getAsString());
            JsonArray bookings = new JsonArray();
            bookings.add(booking.deepCopy());
            JsonObject result = new JsonObject();
            result.add("bookings", bookings);
            result.add("allowed_booking_status", s.list("allowed_booking_status").deepCopy());
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });

        // Photos for a new booking's service: kept under uploads/new-booking/, their names
        // returned for the photos step to send with the booking; each one's tag (image_label) is
        // kept in "image_labels".
        s.route("upload-image-new-booking", req -> {
            JsonArray names = new JsonArray();
            for (int i = 0; i < req.getInt("count"); i++) {
                BackendServer.Upload upload = req.files.get("imageFile" + i);
                if (upload == null)
                    return BackendServer.error("A photo is missing.");
                String name = "new-booking/" + req.get("service_id") + "-" + (s.files.size() + 1) + "-" + upload.filename;
                s.files.put("uploads/" + name, upload.bytes);
                names.add(name);
                JsonObject label = new JsonObject();
                label.addProperty("image_id", name);
                label.addProperty("image_label", req.get("image_label"));
                list(s, "image_labels").add(label);
            }
            JsonObject reply = BackendServer.success();
            reply.addProperty("service_id", req.getInt("service_id"));
            reply.add("files", names);
            return reply;
        });

        // The starts and ends of a repeat: from customized_start, every booking_frequency units
        // (booking_frequency_type 1 day, 2 week, 3 month, 4 year, 5 two weeks), count_bookings of
        // them, or until the date of customized_end when no count is given.
        s.route("get-repeated-booking-dates", req -> {
            LocalDateTime start = LocalDateTime.parse(req.get("customized_start"), SENT_DATE_TIME);
            LocalDateTime end = LocalDateTime.parse(req.get("customized_end"), SENT_DATE_TIME);
            int every = req.getInt("booking_frequency");
            int unit = req.getInt("booking_frequency_type");
            int count = req.getInt("count_bookings");
            if (every <= 0 || unit < 1 || unit > 5)
                return BackendServer.error("Please enter how often it recurs.");
            LocalDate last = end.toLocalDate();
            LocalDateTime firstEnd = start.toLocalDate().atTime(end.toLocalTime());
            JsonArray starts = new JsonArray();
            JsonArray ends = new JsonArray();
            for (int i = 0; count > 0 ? i < count : i < 366; i++) {
                LocalDateTime at = step(start, unit, every * i);
                if (count <= 0 && at.toLocalDate().isAfter(last))
                    break;
                starts.add(at.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
                ends.add(step(firstEnd, unit, every * i).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
            }
            JsonObject reply = BackendServer.success();
            reply.add("customized_start", starts);
            reply.add("customized_end", ends);
            return reply;
        });

        s.route("send-booking-confirmation-email", req -> {
            JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
            if (booking == null)
                return BackendServer.error("Booking not found.");
            if (req.get("email") == null || !req.get("email").contains("@"))
                return BackendServer.error("Invalid email address.");
            JsonObject email = new JsonObject();
            email.addProperty("booking_id", booking.get("id").getAsInt());
            email.addProperty("to", req.get("email"));
            email.addProperty("subject", "Booking confirmation " + booking.get("booking_num").getAsString());
            list(s, "sent_emails").add(email);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "The confirmation was sent to " + req.get("email") + ".");
            return reply;
        });

        // A contractor's search of the company's customers by name, email or mobile.
        s.route("customer-search", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            String like = req.get("customer-like") == null ? "" : req.get("customer-like").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement element : s.list("customers")) {
                JsonObject customer = element.getAsJsonObject();
                String text = (customer.get("display_name").getAsString() + " " + customer.get("email").getAsString() + " "
                        + (customer.has("mobile") ? customer.get("mobile").getAsString() : "")).toLowerCase();
                if (text.contains(like))
                    found.add(asContractorSees(customer));
            }
            JsonObject reply = BackendServer.success();
            reply.add("result", found);
            return reply;
        });

        // A contractor adds a customer (names, email, mobile); the email must be new.
        s.route("add-customer", req -> {
            if (s.user(req) == null)
                return BackendServer.notAuthorised();
            String email = req.get("email1");
            if (req.get("first_name1") == null || req.get("first_name1").trim().isEmpty() || email == null || !email.contains("@"))
                return BackendServer.error("Please enter a first name and a valid email.");
            if (s.find("customers", "email", email) != null)
                return BackendServer.error("A customer with this email exists.");
            int id = 0;
            for (JsonElement element : s.list("customers"))
                id = Math.max(id, element.getAsJsonObject().get("customer_id").getAsInt());
            JsonObject customer = new JsonObject();
            customer.addProperty("customer_id", id + 1);
            customer.addProperty("display_name", (req.get("first_name1") + " " + (req.get("last_name1") == null ? "" : req.get("last_name1"))).trim());
            customer.addProperty("email", email);
            customer.addProperty("mobile", req.get("mobile1"));
            customer.addProperty("access_token", "tok-customer-" + (id + 1));
            s.list("customers").add(customer);
            JsonArray result = new JsonArray();
            result.add(asContractorSees(customer));
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });

        s.route("get-all-general-faqs", req -> {
            JsonObject reply = BackendServer.success();
            reply.add("result", list(s, "faqs").deepCopy());
            return reply;
        });
    }

    /**
     * The built booking moved into "bookings" with the next number, for the customer, by the
     * contractor given (0: the first contractor who does its first service). Its time is checked
     * again, as the day may have filled since.
     */
    private static JsonObject confirm(BackendServer s, JsonObject draft, JsonObject customer, int contractorId) {
        JsonObject refused = new JsonObject();
        if (!draft.has("booking_start") || !draft.has("addresses") || customer == null) {
            refused.addProperty("error", "The booking needs a time, an address and a contact.");
            return refused;
        }
        Set<Integer> services = services(draft);
        LocalDateTime start = CustomerHomeEndpoints.local(draft.get("booking_start"));
        LocalDateTime end = CustomerHomeEndpoints.local(draft.get("booking_end"));
        if (isBusy(s, services, start, end)) {
            refused.addProperty("error", "The chosen time is not available.");
            return refused;
        }
        if (contractorId == 0) {
            for (JsonElement element : s.list("contractor_services"))
                if (contractorId == 0 && services.contains(element.getAsJsonObject().get("id").getAsInt()))
                    contractorId = element.getAsJsonObject().get("contractor_id").getAsInt();
        }
        int number = 1000;
        for (JsonElement element : s.list("bookings")) {
            String num = element.getAsJsonObject().get("booking_num").getAsString().replaceAll("\\D", "");
            if (!num.isEmpty())
                number = Math.max(number, Integer.parseInt(num));
        }
        JsonObject booking = draft.deepCopy();
        booking.remove("service_ids");
        booking.addProperty("booking_num", "B-" + (number + 1));
        booking.addProperty("contractor_id", contractorId);
        booking.add("customer_id", customer.get("customer_id"));
        booking.addProperty("status", "Confirmed");
        if (!booking.has("customer")) {
            JsonObject contact = new JsonObject();
            contact.add("email1", customer.get("email"));
            booking.add("customer", contact);
        }
        booking.getAsJsonObject("customer").add("id", customer.get("customer_id"));
        JsonArray bookingServices = new JsonArray();
        double total = 0;
        for (JsonElement id : draft.getAsJsonArray("service_ids")) {
            JsonObject service = s.find("services", "id", id.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("id", bookingServices.size() + 1);
            row.add("service_id", service.get("id"));
            row.add("service_name", service.get("service_name"));
            row.addProperty("clone", 0);
            row.addProperty("is_accepted", 1);
            row.addProperty("is_rejected", 0);
            bookingServices.add(row);
            total += service.get("price").getAsDouble();
        }
        booking.add("booking_service", bookingServices);
        booking.addProperty("quote", total);
        booking.addProperty("sub_total", total);
        booking.add("booking_multiple_days", new JsonArray());
        s.list("bookings").add(booking);
        s.list("new_bookings").remove(draft);
        return booking;
    }

    /**
     * A customer as the contractor's screens read it (the Customer table's names).
     */
    private static JsonObject asContractorSees(JsonObject customer) {
        JsonObject row = new JsonObject();
        row.add("id", customer.get("customer_id"));
        row.add("display_name", customer.get("display_name"));
        String[] names = customer.get("display_name").getAsString().split(" ", 2);
        row.addProperty("first_name1", names[0]);
        row.addProperty("last_name1", names.length > 1 ? names[1] : "");
        row.add("email1", customer.get("email"));
        return row;
    }

    private static boolean isBusy(BackendServer s, Set<Integer> services, LocalDateTime start, LocalDateTime end) {
        for (int[] period : CustomerHomeEndpoints.busy(s, services, start.toLocalDate())) {
            LocalDateTime from = start.toLocalDate().atStartOfDay().plusMinutes(period[0]);
            LocalDateTime to = start.toLocalDate().atStartOfDay().plusMinutes(period[1]);
            if (CustomerHomeEndpoints.overlaps(start, end, from, to))
                return true;
        }
        return false;
    }

    private static Set<Integer> services(JsonObject draft) {
        Set<Integer> services = new HashSet<>();
        for (JsonElement id : draft.getAsJsonArray("service_ids"))
            services.add(id.getAsInt());
        return services;
    }

    private static LocalDateTime step(LocalDateTime from, int unit, int times) {
        switch (unit) {
            case 1:
                return from.plusDays(times);
            case 2:
                return from.plusWeeks(times);
            case 3:
                return from.plusMonths(times);
            case 4:
                return from.plusYears(times);
            default:
                return from.plusWeeks(2L * times);
        }
    }

    private static int nextId(BackendServer s) {
        int id = 0;
        for (String name : new String[]{"bookings", "new_bookings"})
            for (JsonElement element : list(s, name))
                id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        return id + 1;
    }

    private static JsonObject saved(JsonObject booking) {
        JsonObject reply = BackendServer.success();
        reply.addProperty("success", 1);
        reply.add("booking_id", booking.get("id"));
        return reply;
    }

    private static JsonObject failed(String msg) {
        JsonObject reply = BackendServer.error(msg);
        reply.addProperty("success", 0);
        return reply;
    }

    private static JsonArray list(BackendServer s, String name) {
        if (!s.state.has(name))
            s.state.add(name, new JsonArray());
        return s.list(name);
    }
}
