package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the backend stand-in: the customer home's calls, computed from the state. A booking's
 * details with its invoice totals, an email to the company, an invoice emailed from the app, the
 * contractors' busy times of a day (or the nearest day with room for the job) and a booking moved
 * to another time.
 */
class CustomerHomeEndpoints {

    private static final DateTimeFormatter SENT_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");

    static void register(BackendServer s) {
        s.route("send-email-to-company-enquiries-email", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject email = new JsonObject();
            email.add("customer_id", customer.get("customer_id"));
            email.add("to", s.state.getAsJsonObject("company").get("company_complaints_email"));
            email.addProperty("from", req.get("email"));
            email.addProperty("subject", decoded(req.get("subject")));
            email.addProperty("body", decoded(req.get("body")));
            list(s, "company_emails").add(email);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Sent successfully");
            return reply;
        });

        // An invoice (or other document) emailed from the app, by a customer or a contractor.
        s.route("send-email-from-app", req -> {
            JsonObject sender = "customer".equals(req.get("user_role")) ? s.customer(req) : s.user(req);
            if (sender == null)
                return BackendServer.notAuthorised();
            if (req.get("to") == null || req.get("to").trim().isEmpty())
                return BackendServer.error("Please give an address to send to.");
            JsonObject email = new JsonObject();
            email.addProperty("type", req.get("type"));
            email.addProperty("id", req.getInt("id"));
            email.addProperty("to", req.get("to"));
            email.addProperty("cc", req.get("cc"));
            email.addProperty("subject", decoded(req.get("subject")));
            email.addProperty("body", decoded(req.get("body")));
            email.addProperty("user_role", req.get("user_role"));
            list(s, "sent_emails").add(email);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "Sent successfully");
            return reply;
        });

        // The busy periods ("HH:mm") of the contractors who do the services, on booking_date; with
        // next_availability=1 on the first day from booking_date with room for service_time hours.
        s.route("get-contractors-with-unavailable-time", req -> {
            Set<Integer> services = new HashSet<>();
            for (JsonElement id : JsonParser.parseString(req.get("service_ids")).getAsJsonArray())
                services.add(id.getAsInt());
            // The nearest-day ask (is_nearest_availability=1) sends no date: it looks from today.
            LocalDate day = req.get("booking_date") == null ? LocalDate.now() : LocalDate.parse(req.get("booking_date"));
            int jobMinutes = (int) Math.round(Double.parseDouble(req.get("service_time")) * 60);
            JsonObject reply = BackendServer.success();
            if ("1".equals(req.get("next_availability")) || "1".equals(req.get("is_nearest_availability"))) {
                int tried = 0;
                while (tried < 60 && !hasRoom(busy(s, services, day), jobMinutes)) {
                    day = day.plusDays(1);
                    tried++;
                }
                if (tried == 60)
                    return BackendServer.error("No free day in the next 60 days.");
                reply.addProperty("available_date", day.toString());
            }
            JsonArray periods = new JsonArray();
            for (int[] period : busy(s, services, day)) {
                JsonObject row = new JsonObject();
                row.addProperty("start_time", clock(period[0]));
                row.addProperty("end_time", clock(period[1]));
                periods.add(row);
            }
            reply.add("result", periods);
            return reply;
        });

        // A customer's booking (or one of its visits, multipleDay_id) moved to a time its
        // contractor is free.
        s.route("change-booking-time", req -> {
            JsonObject customer = s.customer(req);
            if (customer == null)
                return BackendServer.notAuthorised();
            JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
            if (booking == null || booking.get("customer_id").getAsInt() != customer.get("customer_id").getAsInt())
                return BackendServer.error("Booking not found.");
            LocalDateTime start = LocalDateTime.parse(req.get("booking_start"), SENT_DATE_TIME);
            LocalDateTime end = LocalDateTime.parse(req.get("booking_end"), SENT_DATE_TIME);
            if (!end.isAfter(start))
                return BackendServer.error("The end must be after the start.");
            int contractor = booking.get("contractor_id").getAsInt();
            for (JsonElement element : s.list("bookings")) {
                JsonObject other = element.getAsJsonObject();
                if (other != booking && other.get("contractor_id").getAsInt() == contractor && other.has("booking_start")
                        && overlaps(start, end, local(other.get("booking_start")), local(other.get("booking_end"))))
                    return BackendServer.error("The chosen time is not available.");
            }
            for (JsonElement element : s.list("unavailable_events")) {
                JsonObject event = element.getAsJsonObject();
                if (event.get("user_id").getAsInt() == contractor
                        && overlaps(start, end, local(event.get("start_date")), local(event.get("end_date"))))
                    return BackendServer.error("The chosen time is not available.");
            }
            JsonObject changed = booking;
            if (req.get("multipleDay_id") != null) {
                changed = null;
                for (JsonElement element : booking.getAsJsonArray("booking_multiple_days"))
                    if (element.getAsJsonObject().get("id").getAsString().equals(req.get("multipleDay_id")))
                        changed = element.getAsJsonObject();
                if (changed == null)
                    return BackendServer.error("Visit not found.");
            }
            changed.addProperty("booking_start", start.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
            changed.addProperty("booking_end", end.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "The booking time was changed.");
            return reply;
        });
    }

    /**
     * The customer's booking as its details give it: each service with its estimated hours, and
     * the invoice's approved payments and refunds summed into amount_paid and refund.
     */
    static JsonObject bookingDetails(BackendServer s, JsonObject booking) {
        JsonObject details = booking.deepCopy();
        for (JsonElement element : details.getAsJsonArray("booking_service")) {
            JsonObject service = s.find("services", "id", element.getAsJsonObject().get("service_id").getAsString());
            if (service != null)
                element.getAsJsonObject().add("estimate_hours", service.get("estimate_hours"));
        }
        double paid = 0;
        double refund = 0;
        if (details.has("invoice")) {
            JsonObject invoice = details.getAsJsonObject("invoice");
            JsonArray none = new JsonArray();
            for (JsonElement payment : invoice.has("payments") ? invoice.getAsJsonArray("payments") : none)
                if (payment.getAsJsonObject().get("is_approved").getAsInt() == 1)
                    paid += payment.getAsJsonObject().get("amount").getAsDouble();
            for (JsonElement element : invoice.has("refunds") ? invoice.getAsJsonArray("refunds") : none) {
                JsonObject row = element.getAsJsonObject();
                if (row.get("is_approved").getAsInt() == 1 && row.get("is_deleted").getAsInt() == 0)
                    refund += row.get("amount").getAsDouble();
            }
        }
        details.addProperty("amount_paid", paid);
        details.addProperty("refund", refund);
        JsonArray bookings = new JsonArray();
        bookings.add(details);
        JsonObject result = new JsonObject();
        result.add("result", bookings);
        JsonObject reply = BackendServer.success();
        reply.add("result", result);
        return reply;
    }

    /**
     * The day's busy minutes [start, end) of the contractors who do any of the services: outside
     * their working hours for that weekday (all day when they have none), their bookings and
     * unavailable periods, and on today the time already gone.
     */
    static List<int[]> busy(BackendServer s, Set<Integer> services, LocalDate day) {
        Set<Integer> contractors = new HashSet<>();
        for (JsonElement element : s.list("contractor_services"))
            if (services.contains(element.getAsJsonObject().get("id").getAsInt()))
                contractors.add(element.getAsJsonObject().get("contractor_id").getAsInt());
        String weekday = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        int open = 24 * 60;
        int close = 0;
        for (JsonElement element : s.list("service_availability")) {
            JsonObject row = element.getAsJsonObject();
            if (services.contains(row.get("service_id").getAsInt()) && contractors.contains(row.get("user_id").getAsInt())
                    && row.get("day").getAsString().equalsIgnoreCase(weekday)) {
                open = Math.min(open, minutes(LocalTime.parse(row.get("start_time").getAsString())));
                close = Math.max(close, minutes(LocalTime.parse(row.get("end_time").getAsString())));
            }
        }
        List<int[]> busy = new ArrayList<>();
        if (open >= close) {
            busy.add(new int[]{0, 24 * 60 - 1});
            return busy;
        }
        busy.add(new int[]{0, open});
        busy.add(new int[]{close, 24 * 60 - 1});
        if (day.equals(LocalDate.now()))
            busy.add(new int[]{0, Math.min(minutes(LocalTime.now()) + 1, 24 * 60 - 1)});
        for (JsonElement element : s.list("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            if (contractors.contains(booking.get("contractor_id").getAsInt()) && booking.has("booking_start"))
                addOnDay(busy, day, local(booking.get("booking_start")), local(booking.get("booking_end")));
        }
        for (JsonElement element : s.list("unavailable_events")) {
            JsonObject event = element.getAsJsonObject();
            if (contractors.contains(event.get("user_id").getAsInt()))
                addOnDay(busy, day, local(event.get("start_date")), local(event.get("end_date")));
        }
        return busy;
    }

    private static void addOnDay(List<int[]> busy, LocalDate day, LocalDateTime start, LocalDateTime end) {
        if (start.toLocalDate().isAfter(day) || end.toLocalDate().isBefore(day))
            return;
        int from = start.toLocalDate().isBefore(day) ? 0 : minutes(start.toLocalTime());
        int to = end.toLocalDate().isAfter(day) ? 24 * 60 - 1 : minutes(end.toLocalTime());
        busy.add(new int[]{from, to});
    }

    /**
     * Whether some stretch between the busy periods is at least the job's length.
     */
    private static boolean hasRoom(List<int[]> busy, int jobMinutes) {
        List<int[]> sorted = new ArrayList<>(busy);
        sorted.sort((a, b) -> Integer.compare(a[0], b[0]));
        int free = 0;
        for (int[] period : sorted) {
            if (period[0] - free >= jobMinutes)
                return true;
            free = Math.max(free, period[1]);
        }
        return 24 * 60 - 1 - free >= jobMinutes;
    }

    static boolean overlaps(LocalDateTime start, LocalDateTime end, LocalDateTime otherStart, LocalDateTime otherEnd) {
        return start.isBefore(otherEnd) && otherStart.isBefore(end);
    }

    static LocalDateTime local(JsonElement isoDateTime) {
        return OffsetDateTime.parse(isoDateTime.getAsString()).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
    }

    private static int minutes(LocalTime time) {
        return time.getHour() * 60 + time.getMinute();
    }

    private static String clock(int minutes) {
        return LocalTime.of(minutes / 60, minutes % 60).format(HOUR_MINUTE);
    }

    /**
     * The app sends subjects and bodies URL-encoded (Utils.fixRequestObjects).
     */
    private static String decoded(String text) {
        return text == null ? null : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static JsonArray list(BackendServer s, String name) {
        if (!s.state.has(name))
            s.state.add(name, new JsonArray());
        return s.list(name);
    }
}
