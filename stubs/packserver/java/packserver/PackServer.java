package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the pack server that InstaPokerApplication's four URLs name (pack list, pack
 * preview, download and buy, device registration, pack art), which can't be had. It serves the
 * data files beside it (stubs/packserver/data, on the class path under packserver/) on a loopback
 * port, and takes and logs the analytics hits sent to any path outside /api/v2/. Query parameters
 * are accepted and not checked. The app finds it through the system property SERVER_PROPERTY.
 */
public class PackServer {
    public static final String SERVER_PROPERTY = "instapoker.server";
    private static final String API = "/api/v2/";

    private final HttpServer server;
    /** Each request served, as "METHOD uri", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private PackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts serving on 127.0.0.1; port 0 takes a free port.
     */
    public static PackServer start(int port) throws IOException {
        return new PackServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The scheme, host and port, e.g. "http://127.0.0.1:41234", the value SERVER_PROPERTY takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Pack names are upper-cased, so /packs/bluffing/preview serves packs/BLUFFING.json.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        System.out.println("packserver: " + method + " " + exchange.getRequestURI());
        requests.add(method + " " + exchange.getRequestURI());
        String file = null;
        if (!path.startsWith(API)) {
            reply(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        String[] parts = path.substring(API.length()).split("/");
        if (parts.length == 1 && parts[0].equals("packs") && method.equals("GET"))
            file = "packs.json";
        else if (parts.length == 3 && parts[0].equals("packs")
                && (method.equals("GET") && (parts[2].equals("preview") || parts[2].equals("download"))
                    || method.equals("POST") && parts[2].equals("buy")))
            file = "packs/" + parts[1].toUpperCase(Locale.ROOT) + ".json";
        else if (parts.length == 1 && parts[0].equals("register")) {
            reply(exchange, 200, "text/plain", "OK".getBytes());
            return;
        } else if (method.equals("GET"))
            file = path.substring(API.length());
        InputStream data = file == null ? null : PackServer.class.getResourceAsStream("/packserver/" + file);
        if (data == null) {
            reply(exchange, 404, "text/plain", "Not found".getBytes());
            return;
        }
        try (data) {
            reply(exchange, 200, file.endsWith(".png") ? "image/png" : "application/json", data.readAllBytes());
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs until killed: java packserver.PackServer [port]
     */
    public static void main(String[] args) throws IOException {
        PackServer packServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("packserver: serving on " + packServer.url() + " (-D" + SERVER_PROPERTY + "=" + packServer.url() + ")");
    }
}
