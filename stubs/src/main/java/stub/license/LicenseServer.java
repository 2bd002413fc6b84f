/*
 * Stand-in for the maker's licence server, which cannot be had here: a small HTTP server on
 * localhost that always refuses. Whatever it is asked (an evaluation request posted as a form,
 * the buy or evaluation page), it reads the request and answers 403 Forbidden with the text
 * "No licence is issued here"; it never hands out a licence key. BattMan's evaluation dialog is
 * pointed at it by the setting BattManGUI.licenseUrl (default http://localhost:8095/trial).
 *
 *   java -cp stubs/target/stubs-1.0.0.jar stub.license.LicenseServer [port]   (8095)
 */
package stub.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
    static final String REFUSAL = "No licence is issued here";

    private final HttpServer server;

    /** Listens on localhost at the port (0: any free one). */
    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", LicenseServer::refuse);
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

    private static void refuse(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        server.start();
        System.out.println("Licence server stand-in (always refuses) on http://localhost:" + server.getPort() + "/");
    }
}
