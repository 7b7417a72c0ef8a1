package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;

/**
 * Part of the backend stand-in: a visit's job status (arrived, started, running late), the
 * contractor's locations on the way, the notice to the customer and the office's running-late
 * notice. Each changes the booking in the
 * state, so the next get-all-bookings shows it.
 */
class JobStatusEndpoints {

    static void register(BackendServer s) {
        s.route("today-scheduled-visit-job-status", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = booking(s, user, req);
            if (booking == null)
                return BackendServer.error("No such booking.");
            JsonObject visit = visit(booking, req);
            boolean isBase = "1".equals(req.get("is_base"));
            if (visit == null && !isBase)
                return BackendServer.error("No such visit.");
            int status = req.getInt("scheduled_visit_job_status");
            // Sent as "yyyy-MM-dd HH:mm:ss" in the device's time; kept as the app reads dates.
            String time = LocalDateTime.parse(req.get("job_status_time").replace(' ', 'T'))
                    .atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
            if (isBase) {
                booking.addProperty("scheduled_visit_job_status", status);
                booking.addProperty("job_status_time", time);
            }
            if (visit != null) {
                visit.addProperty("scheduled_visit_job_status", status);
                visit.addProperty("job_status_time", time);
                visit.addProperty("visit_latitude", Double.parseDouble(req.get("lat")));
                visit.addProperty("visit_longitude", Double.parseDouble(req.get("lon")));
                visit.addProperty("estimate_time_to_arrive", req.get("estimated_time_arrival"));
                if (req.get("estimate_time_to_finish") != null)
                    visit.addProperty("estimate_time_to_finish", req.get("estimate_time_to_finish"));
            }
            StatusAndHomeEndpoints.answers(booking, req);
            return BackendServer.success();
        });

        // The contractor's fix while a visit of today has actions to do, kept with the visit.
        s.route("save-contractor-location", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = booking(s, user, req);
            JsonObject visit = booking == null ? null : visit(booking, req);
            if (visit == null)
                return BackendServer.error("No such visit.");
            if (!visit.has("contractor_locations"))
                visit.add("contractor_locations", new JsonArray());
            JsonObject fix = new JsonObject();
            fix.addProperty("lat", Double.parseDouble(req.get("lat")));
            fix.addProperty("lon", Double.parseDouble(req.get("lon")));
            fix.addProperty("time", OffsetDateTime.now().toString());
            visit.getAsJsonArray("contractor_locations").add(fix);
            return BackendServer.success();
        });

        // A visit's new start and end (start job's changed end time), sent as date and time in
        // the device's time, and its comments; the booking comes back with it.
        s.route("edit-scheduled-visit", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = booking(s, user, req);
            JsonObject visit = booking == null ? null : visit(booking, req);
            if (visit == null)
                return BackendServer.error("No such visit.");
            visit.addProperty("date_start", at(req.get("start_date"), req.get("start_time")));
            visit.addProperty("date_end", at(req.get("end_date"), req.get("end_time")));
            // Comments come URL-encoded (Utils.fixRequestObjects).
            visit.addProperty("extra_comments", java.net.URLDecoder.decode(req.get("extra_comments"), java.nio.charset.StandardCharsets.UTF_8));
            if ("1".equals(req.get("is_base"))) {
                booking.add("booking_start", visit.get("date_start"));
                booking.add("booking_end", visit.get("date_end"));
            }
            JsonObject result = new JsonObject();
            JsonArray bookings = new JsonArray();
            bookings.add(booking.deepCopy());
            result.add("bookings", bookings);
            JsonObject reply = BackendServer.success();
            reply.add("result", result);
            return reply;
        });

        // The customer is told that the contractor arrived or runs late; the notices are kept.
        s.route("inform-customer-contractor-location", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = booking(s, user, req);
            if (booking == null)
                return BackendServer.error("No such booking.");
            JsonObject notice = new JsonObject();
            notice.add("booking_id", booking.get("id"));
            notice.add("customer_id", booking.get("customer_id"));
            notice.addProperty("msg_type", req.get("msg_type"));
            notice.addProperty("estimated_time_arrival", req.get("estimated_time_arrival"));
            list(s, "customer_notices").add(notice);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "success");
            return reply;
        });

        // The office is told that the contractor runs late for a visit, once per visit.
        s.route("fieldworker-running-late", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = booking(s, user, req);
            if (booking == null)
                return BackendServer.error("No such booking.");
            JsonObject notice = new JsonObject();
            notice.add("booking_id", booking.get("id"));
            notice.addProperty("visit_id", req.getInt("visit_id"));
            notice.addProperty("is_base", req.getInt("is_base"));
            notice.add("contractor_id", user.get("user_id"));
            notice.addProperty("msg", user.get("username").getAsString() + " is running late for booking "
                    + booking.get("booking_num").getAsString() + ".");
            list(s, "office_notifications").add(notice);
            JsonObject visit = visit(booking, req);
            if (visit != null)
                visit.addProperty("notify_admins", 1);
            JsonObject reply = BackendServer.success();
            reply.addProperty("msg", "The office was told that you are running late for booking "
                    + booking.get("booking_num").getAsString() + ".");
            return reply;
        });

        // The contractor leaves for a visit (the leave-now alert's button): the visit is marked
        // confirmed.
        s.route("confirm-attendance", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            JsonObject booking = booking(s, user, req);
            if (booking == null)
                return BackendServer.error("No such booking.");
            JsonObject visit = visit(booking, req);
            if (visit == null)
                return BackendServer.error("No such visit.");
            visit.addProperty("attendance_confirmed", 1);
            return BackendServer.success();
        });
    }

    private static String at(String date, String time) {
        return LocalDateTime.parse(date + "T" + time).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
    }

    /**
     * The signed-in contractor's booking named by booking_id, or null.
     */
    static JsonObject booking(BackendServer s, JsonObject user, BackendServer.Req req) {
        JsonObject booking = s.find("bookings", "id", req.get("booking_id"));
        if (booking == null || booking.get("contractor_id").getAsInt() != user.get("user_id").getAsInt())
            return null;
        return booking;
    }

    /**
     * The booking's base visit (is_base 1, sent with visit id 0) or its visit with visit_id.
     */
    static JsonObject visit(JsonObject booking, BackendServer.Req req) {
        if (!booking.has("booking_multiple_days"))
            return null;
        boolean isBase = "1".equals(req.get("is_base"));
        for (JsonElement element : booking.getAsJsonArray("booking_multiple_days")) {
            JsonObject visit = element.getAsJsonObject();
            if (isBase ? visit.has("is_base") && visit.get("is_base").getAsInt() == 1
                    : visit.get("id").getAsString().equals(req.get("visit_id")))
                return visit;
        }
        return null;
    }

    static JsonArray list(BackendServer s, String name) {
        if (!s.state.has(name))
            s.state.add(name, new JsonArray());
        return s.list(name);
    }
}
