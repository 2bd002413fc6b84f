/*
 * Stand-in for an InfluxDB 2 server, which cannot be had here: a small HTTP server that takes
 * line-protocol writes at /api/v2/write (org, bucket and precision in the query, "Authorization:
 * Token <token>"), keeps the points in memory per org and bucket, and gives them back, one line
 * each, at GET /api/v2/points?org=...&bucket=... with the same token. It answers as InfluxDB 2
 * does: 204 for a write, 401 for a wrong token, 400 with a JSON error for a line it can't parse.
 *
 *   java -cp stubs/target/stubs-1.0.0.jar stub.influxdb.InfluxDbServer [port [token]]
 */
package stub.influxdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InfluxDbServer {
    private final HttpServer server;
    private final String token;
    private final Map<String, List<String>> points = new ConcurrentHashMap<>();

    /** Listens on localhost at the port (0: any free one) for requests with the token. */
    public InfluxDbServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v2/write", this::write);
        server.createContext("/api/v2/points", this::read);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void write(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange);
        if (!authorized(exchange)) return;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, error("method not allowed", "only POST is allowed"));
            return;
        }
        // The precision argument is ignored here, whereas InfluxDB reads timestamps in it.
        if (query.get("org") == null || query.get("bucket") == null) {
            answer(exchange, 400, error("invalid", "org and bucket must be given"));
            return;
        }
        List<String> lines = new ArrayList<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String line : body.split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String problem = check(line);
            if (problem != null) {
                answer(exchange, 400, error("invalid", "unable to parse '" + line + "': " + problem));
                return;
            }
            lines.add(line.trim());
        }
        // Unlike InfluxDB 2, which answers 404 for an unknown org or bucket, any pair is taken
        // here, and a repeated series and timestamp is kept twice instead of overwriting the
        // earlier point.
        points.computeIfAbsent(query.get("org") + "/" + query.get("bucket"), k -> new ArrayList<>()).addAll(lines);
        answer(exchange, 204, null);
    }

    private void read(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange);
        if (!authorized(exchange)) return;
        List<String> lines = points.getOrDefault(query.get("org") + "/" + query.get("bucket"), List.of());
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(line).append('\n');
        answer(exchange, 200, out.toString());
    }

    /**
     * Why the line is no line-protocol record ("measurement[,tag=value...] field=value[,...]
     * [timestamp]"), or null if it is one.
     */
    static String check(String line) {
        List<String> parts = split(line.trim(), ' ');
        if (parts.size() < 2 || parts.size() > 3) return "expected measurement, fields and an optional timestamp";
        List<String> series = split(parts.get(0), ',');
        if (series.get(0).isEmpty()) return "missing measurement";
        for (String tag : series.subList(1, series.size())) {
            if (split(tag, '=').size() != 2) return "invalid tag " + tag;
        }
        for (String field : split(parts.get(1), ',')) {
            List<String> pair = split(field, '=');
            // Field values are not type-checked here, unlike InfluxDB (quoted strings, i-suffixed
            // integers, booleans).
            if (pair.size() != 2 || pair.get(0).isEmpty() || pair.get(1).isEmpty()) return "missing fields";
        }
        if (parts.size() == 3 && !parts.get(2).matches("-?[0-9]+")) return "invalid timestamp " + parts.get(2);
        return null;
    }

    /** Splits at the separator where it is neither escaped with a backslash nor in double quotes. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                part.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '"') quoted = !quoted;
            if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else part.append(c);
        }
        parts.add(part.toString());
        return parts;
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        if (("Token " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) return true;
        answer(exchange, 401, error("unauthorized", "unauthorized access"));
        return false;
    }

    private static Map<String, String> parseQuery(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String error(String code, String message) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        String token = args.length > 1 ? args[1] : "my-token";
        InfluxDbServer server = new InfluxDbServer(port, token);
        server.start();
        System.out.println("InfluxDB stand-in listening on http://localhost:" + server.getPort() + " (token " + token + ")");
    }
}
