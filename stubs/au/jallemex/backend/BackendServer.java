package au.jallemex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the company's backend server, which can't be had here. A small HTTP server on
 * 127.0.0.1 that keeps its state in memory, seeded from stubs/backend-data.json, and answers the
 * endpoints the app's jobs call by reading and changing that state. Every path is served under
 * /webservice/ (and /payment/), as RequestWrapper builds them.
 *
 * start() sets the server.protocol and server.site properties that RequestWrapper reads, so it has
 * to run before RequestWrapper is first used.
 */
public class BackendServer {

    /**
     * A file sent in a multipart form.
     */
    public static class Upload {
        public final String filename;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /**
     * One call: its form, query and multipart fields by name, and the files it sent.
     */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public interface Handler {
        JsonElement handle(Req req);
    }

    private static BackendServer instance;
    // The company server's time zone (its data's dateTime_format): the seeded days and times are in it.
    private static ZoneId zone;

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    // Files the app uploaded, by the path they are served under (uploads/…).
    public final Map<String, byte[]> files = new HashMap<>();
    public final Gson gson = new Gson();
    public JsonObject state;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        PaymentPageEndpoints.register(this, server);
        reset();
        server.start();
    }

    /**
     * Starts the server once for this process (on a free port unless backend.port is set) and
     * points the app's server setting at it.
     */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            instance = new BackendServer(Integer.getInteger("backend.port", 0));
            System.setProperty("server.protocol", "http");
            System.setProperty("server.site", "127.0.0.1:" + instance.server.getAddress().getPort());
        }
        return instance;
    }

    /**
     * Back to the seeded state and the endpoints as registered.
     */
    public synchronized void reset() throws IOException {
        String file = System.getProperty("backend.data", "stubs/backend-data.json");
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        zone = ZoneId.of(state.getAsJsonObject("dateTime_format").get("time_zone").getAsString());
        datesFromToday("bookings", "booking_start", "booking_end");
        datesFromToday("unavailable_events", "start_date", "end_date");
        routes.clear();
        files.clear();
        Endpoints.register(this);
    }

    /**
     * Rows give their day as an offset from today ("start_day") with "start_time"/"end_time";
     * the dates the app reads are made from them in the company's time zone, so the seeded day is
     * always the company's today.
     */
    private void datesFromToday(String list, String startKey, String endKey) {
        for (JsonElement element : list(list)) {
            JsonObject row = element.getAsJsonObject();
            if (!row.has("start_day"))
                continue;
            LocalDate day = LocalDate.now(zone).plusDays(row.get("start_day").getAsInt());
            row.addProperty(startKey, at(day, row.get("start_time").getAsString()));
            row.addProperty(endKey, at(day, row.get("end_time").getAsString()));
        }
    }

    public static String at(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).atZone(zone).toOffsetDateTime().toString();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * The handler registered for a path, for an endpoint that answers more callers.
     */
    public Handler handler(String path) {
        return routes.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/(webservice|payment)/", "").replaceAll("/$", "");
        Req req = new Req(path);
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        if (contentType != null && contentType.startsWith("multipart/form-data"))
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), req);

        // A doubled slash (RequestWrapper.IMG_ATTACHMENT) is read as one, as web servers do.
        byte[] file = files.get(path.replaceFirst("^/+", ""));
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        Handler handler = routes.get(path);
        String reply;
        int code = 200;
        if (handler == null) {
            code = 404;
            reply = "";
        } else {
            synchronized (this) {
                JsonElement element = handler.handle(req);
                // A string reply (the Twilio token) goes out as plain text.
                reply = element == null ? "" : element.isJsonPrimitive() ? element.getAsString() : gson.toJson(element);
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated list field (name[]) keeps all its values, joined with commas.
            String key = URLDecoder.decode(name, StandardCharsets.UTF_8);
            String decoded = URLDecoder.decode(value, StandardCharsets.UTF_8);
            into.put(key, key.endsWith("[]") && into.containsKey(key) ? into.get(key) + "," + decoded : decoded);
        }
    }

    /**
     * Each part of a multipart/form-data body: a field into params, a file (a part with a
     * filename) into files.
     */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        // ISO-8859-1 maps each byte to one char, so file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0)
                continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher filename = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find())
                continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename.find())
                req.files.put(name.group(1), new Upload(filename.group(1), bytes));
            else
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---- helpers the endpoints share ----

    public JsonArray list(String name) {
        return state.getAsJsonArray(name);
    }

    /**
     * The first object of a list whose field equals the value, or null.
     */
    public JsonObject find(String list, String field, String value) {
        if (value == null)
            return null;
        for (JsonElement element : list(list)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value))
                return object;
        }
        return null;
    }

    /**
     * The contractor or office user whose token the call carries, or null.
     */
    public JsonObject user(Req req) {
        return find("users", "access_token", req.get("access_token"));
    }

    public JsonObject customer(Req req) {
        return find("customers", "access_token", req.get("access_token"));
    }

    public static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("authrezed", 1);
        reply.addProperty("type", "success");
        reply.addProperty("msg", "");
        return reply;
    }

    public static JsonObject error(String msg) {
        JsonObject reply = success();
        reply.addProperty("type", "error");
        reply.addProperty("msg", msg);
        return reply;
    }

    public static JsonObject notAuthorised() {
        JsonObject reply = error("Not authorised");
        reply.addProperty("authrezed", 0);
        return reply;
    }

    /**
     * A copy of the object without the fields the server never sends (passwords).
     */
    public static JsonObject publicCopy(JsonObject object) {
        JsonObject copy = object.deepCopy();
        copy.remove("password");
        return copy;
    }
}
