/*
 * Stand-in for the app's backend server, which can't be had here. It answers the calls that
 * VolleyRequest makes (POST, JSON body, headers Content-Type, ClientType and tokenId) from the
 * data file stubs/backend/data.json: users, the search filters, a target share and employees with
 * [worked, available] hours by month ("yyyy-MM"). Sessions, device ids and replies are worked out
 * from that data on each call.
 *
 * Start: BackendServer [port] [data file]; it binds 127.0.0.1, port 8080 when none is given.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

    private static final int REPORT_ID = 43;
    private static final List<String> MONTHS = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
    /** The calls that need a session token. */
    private static final List<String> SESSION_CALLS = Arrays.asList("/api/searchfilter",
            "/api/report", "/api/terminatesession", "/api/optnotification");

    private final JsonObject data;
    private final HttpServer server;
    /** Session token to its user name. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Tokens that a newer login of the same user ended. */
    private final Set<String> replaced = new HashSet<>();
    /** User name to its latest token. */
    private final Map<String, String> latestToken = new HashMap<>();
    /** User name to the device ids registered for it. */
    private final Map<String, Set<String>> devices = new HashMap<>();

    public BackendServer(int port, String dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backend/data.json");
        backend.start();
        System.out.println("Backend stand-in at " + backend.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to store as the app's environment URL. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isBlank() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();

        if (path.equals("/api/login")) {
            login(exchange, request);
            return;
        }
        if (!SESSION_CALLS.contains(path)) {
            send(exchange, 404, error("No such call: " + path));
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("tokenId");
        if (token == null || token.isEmpty()) {
            send(exchange, 401, error("Missing tokenId"));
            return;
        }
        if (replaced.contains(token)) {
            send(exchange, 200, invalid(3011));
            return;
        }
        String user = sessions.get(token);
        if (user == null) {
            send(exchange, 200, invalid(3012));
            return;
        }
        switch (path) {
            case "/api/searchfilter":
                send(exchange, 200, searchFilter(request));
                break;
            case "/api/report":
                send(exchange, 200, report(request));
                break;
            case "/api/terminatesession":
                sessions.remove(token);
                send(exchange, 200, valid());
                break;
            default:
                send(exchange, 200, registerDevice(user, request));
        }
    }

    private void login(HttpExchange exchange, JsonObject request) throws IOException {
        String userName = string(request, "userName");
        String passPin = string(request, "passPin");
        if (userName.isEmpty() || passPin.isEmpty()) {
            send(exchange, 200, invalid(3006));
            return;
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("userName").getAsString().equals(userName)
                    && u.get("passPin").getAsString().equals(passPin)) {
                String token = UUID.randomUUID().toString();
                String older = latestToken.put(userName, token);
                if (older != null && sessions.remove(older) != null) {
                    replaced.add(older);
                }
                sessions.put(token, userName);
                exchange.getResponseHeaders().add("tokenId", token);
                send(exchange, 200, valid());
                return;
            }
        }
        send(exchange, 200, invalid(3010));
    }

    private JsonObject searchFilter(JsonObject request) {
        if (!isReport(request)) {
            return invalid(3014);
        }
        JsonObject reply = valid();
        reply.add("filters", data.get("filters"));
        return reply;
    }

    private JsonObject registerDevice(String user, JsonObject request) {
        String deviceId = string(request, "DeviceId");
        if (deviceId.isEmpty()) {
            return invalid(3013);
        }
        if (!devices.computeIfAbsent(user, u -> new HashSet<>()).add(deviceId)) {
            return invalid(3024);
        }
        return valid();
    }

    private JsonObject report(JsonObject request) {
        JsonObject parameters = request.has("requestParameter")
                ? request.getAsJsonObject("requestParameter") : null;
        if (!isReport(request) || parameters == null) {
            return invalid(3014);
        }
        List<String> months = periodMonths(string(parameters, "duration_type"),
                parameters.has("duration_data") ? parameters.getAsJsonObject("duration_data") : new JsonObject());
        String displayType = string(parameters, "display_type");
        if (months == null || !(displayType.equals("days") || displayType.equals("hours"))) {
            return invalid(3014);
        }

        int employees = 0;
        double worked = 0, available = 0;
        for (JsonElement element : data.getAsJsonArray("employees")) {
            JsonObject employee = element.getAsJsonObject();
            if (!matches(employee, parameters, "country") || !matches(employee, parameters, "business_unit")
                    || !matches(employee, parameters, "practice")) {
                continue;
            }
            employees++;
            JsonObject hours = employee.getAsJsonObject("hours");
            for (String month : months) {
                if (hours.has(month)) {
                    JsonArray pair = hours.getAsJsonArray(month);
                    worked += pair.get(0).getAsDouble();
                    available += pair.get(1).getAsDouble();
                }
            }
        }
        if (employees == 0 || available == 0) {
            return invalid(3021);
        }

        double unit = displayType.equals("days") ? 8 : 1;
        double target = available * data.get("targetShare").getAsDouble();
        JsonObject results = new JsonObject();
        results.addProperty("actualValue", worked / unit);
        results.addProperty("availableValue", available / unit);
        results.addProperty("targetValue", target / unit);
        results.addProperty("unUsedValue", (available - worked) / unit);
        results.addProperty("targetPercent", String.format(Locale.US, "%.2f", worked * 100 / target));
        results.addProperty("availablePercent", String.format(Locale.US, "%.2f", worked * 100 / available));
        results.addProperty("employeeCount", String.valueOf(employees));
        results.addProperty("displayType", displayType);
        JsonObject reply = valid();
        reply.add("reportResults", results);
        return reply;
    }

    /**
     * The months ("yyyy-MM") of a period, in financial years from April to March; null for a
     * period that can't be read.
     */
    private static List<String> periodMonths(String durationType, JsonObject duration) {
        try {
            int first, count;
            if (durationType.equals("MONTHLY")) {
                first = monthIndex(string(duration, "from_month_year"));
                String to = string(duration, "to_month_year");
                count = (to.isEmpty() ? first : monthIndex(to)) - first + 1;
            } else if (durationType.equals("QUARTERLY")) {
                String[] parts = string(duration, "quarter").split("-");
                int quarter = Integer.parseInt(parts[1]);
                if (quarter < 1 || quarter > 4) {
                    return null;
                }
                first = Integer.parseInt(parts[0]) * 12 + 3 + (quarter - 1) * 3;
                count = 3;
            } else if (durationType.equals("ANNUAL")) {
                String[] parts = string(duration, "year").split("-");
                int year = Integer.parseInt(parts[0]);
                if (Integer.parseInt(parts[1]) != year + 1) {
                    return null;
                }
                first = year * 12 + 3;
                count = 12;
            } else {
                return null;
            }
            if (count < 1) {
                return null;
            }
            List<String> months = new ArrayList<>();
            for (int m = first; m < first + count; m++) {
                months.add(String.format(Locale.US, "%04d-%02d", m / 12, m % 12 + 1));
            }
            return months;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "Mar 2015" as months counted from year 0. */
    private static int monthIndex(String monthYear) {
        String[] parts = monthYear.trim().split(" ");
        int month = MONTHS.indexOf(parts[0]);
        if (month < 0 || parts.length != 2) {
            throw new IllegalArgumentException(monthYear);
        }
        return Integer.parseInt(parts[1]) * 12 + month;
    }

    /** A filter left out matches every employee; a given one is a one-element array of ids. */
    private static boolean matches(JsonObject employee, JsonObject parameters, String key) {
        if (!parameters.has(key)) {
            return true;
        }
        JsonArray ids = parameters.getAsJsonArray(key);
        return ids.size() == 0 || ids.get(0).getAsString().equals(employee.get(key).getAsString());
    }

    private static boolean isReport(JsonObject request) {
        return request.has("reportId") && request.get("reportId").getAsInt() == REPORT_ID;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject valid() {
        JsonObject reply = new JsonObject();
        reply.addProperty("isValid", true);
        return reply;
    }

    private static JsonObject invalid(int errorCode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isValid", false);
        reply.addProperty("errorCode", errorCode);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
