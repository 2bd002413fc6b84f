/*
 * Stand-in for the maker's update server, which cannot be had: a small HTTP server on this machine.
 * GET /releases?id=<version> answers with the releases of a file that its user gives it which are
 * newer than that version, in the form that BattMan's update check reads (a text of properties:
 * CONTENT=UpdateReleases and RELEASE.n.KEY=value), or with CONTENT=UpdateError where the file
 * cannot be read. POST /echo answers a request with a SOAP envelope that holds the request body,
 * for trying BattMan's web-service tester.
 *
 * The release file holds one block of KEY=value lines per release (APPLICATION, VERSION, BUILD,
 * ID, DATE, HOMEPAGE, DOWNLOAD_URL, SHOP_URL), the blocks parted by blank lines. It is read again
 * for each request.
 *
 * Start: java -cp stubs/target/stubs-1.0.0.jar com.lf.updateserver.UpdateServer <release file> [port, 8089]
 */
package com.lf.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {
    private final Path releaseFile;
    private final HttpServer server;

    public UpdateServer(Path releaseFile, int port) throws IOException {
        this.releaseFile = releaseFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/releases", this::releases);
        server.createContext("/echo", this::echo);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The port the server listens on (the one asked for, or a free one for port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    private void releases(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3) : "0";
        StringBuilder answer = new StringBuilder();
        try {
            int n = 0;
            for (Map<String, String> release : readReleases()) {
                if (compareVersions(release.getOrDefault("ID", "0"), id) <= 0) continue;
                n++;
                for (Map.Entry<String, String> entry : release.entrySet()) {
                    answer.append("RELEASE.").append(n).append('.').append(entry.getKey()).append('=').append(escape(entry.getValue())).append('\n');
                }
            }
            answer.insert(0, "CONTENT=UpdateReleases\n");
        } catch (IOException e) {
            answer = new StringBuilder("CONTENT=UpdateError\nMESSAGE=").append(escape("The release list cannot be read: " + e.getMessage())).append('\n');
        }
        send(exchange, "text/plain; charset=ISO-8859-1", answer.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private void echo(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        String answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                + "  <soap:Body>\n    <echoResponse action=\"" + action + "\" length=\"" + request.length() + "\"><![CDATA[" + request + "]]></echoResponse>\n"
                + "  </soap:Body>\n</soap:Envelope>\n";
        send(exchange, "text/xml; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<Map<String, String>> readReleases() throws IOException {
        List<Map<String, String>> releases = new ArrayList<>();
        Map<String, String> release = new LinkedHashMap<>();
        for (String line : Files.readAllLines(releaseFile, StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (line.isBlank()) {
                if (!release.isEmpty()) releases.add(release);
                release = new LinkedHashMap<>();
            } else if (eq > 0 && !line.startsWith("#")) {
                release.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        if (!release.isEmpty()) releases.add(release);
        return releases;
    }

    /** Compares dotted version numbers part by part; a part that is no number counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Escapes a value for a properties text. */
    private static String escape(String value) {
        StringBuilder text = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == ':' || c == '=' || c == '#' || c == '!') text.append('\\').append(c);
            else if (c > 0xff || c < 0x20) text.append(String.format("\\u%04x", (int) c));
            else text.append(c);
        }
        return text.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: UpdateServer <release file> [port]");
            System.exit(2);
        }
        UpdateServer server = new UpdateServer(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        server.start();
        System.out.println("Update server on http://localhost:" + server.getPort() + "/releases, release list " + args[0]);
    }
}
