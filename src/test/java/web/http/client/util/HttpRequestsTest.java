/*
 * Tests HttpRequests.get and post against a JDK HttpServer, which each test starts on a free
 * loopback port and stops afterwards. /packs answers 200 with fixed JSON, /missing answers 404,
 * and /buy echoes the request method and body so the post test can see what was sent. The get test
 * expects the body only for a 200, and null both for a 404 and for a server that has stopped.
 */
package web.http.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestsTest {

    public HttpServer server;
    public String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/packs", exchange -> reply(exchange, 200, "{\"packs\":[]}"));
        server.createContext("/missing", exchange -> reply(exchange, 404, "Not here"));
        server.createContext("/buy", exchange -> reply(exchange, 200,
                exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the UTF-8 byte count, not the character count; every body here is
        // non-empty, so the JDK's meaning of 0 as "chunked" never comes up.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    public void givesTheBodyOfAGoodResponseOnly() {
        // The query string is not part of the path, so this request still reaches the /packs
        // context.
        assertEquals("{\"packs\":[]}", HttpRequests.get(base + "/packs?ver=1&udid=x"));
        assertNull(HttpRequests.get(base + "/missing"));
        // After the stop, the next request cannot connect, and the expected null shows that a
        // connection failure gives null rather than an exception.
        server.stop(0);
        assertNull(HttpRequests.get(base + "/packs"));
    }

    @Test
    public void postSendsItsBody() {
        // The echo shows that post uses the POST method and sends the string unchanged as its
        // UTF-8 body.
        assertEquals("POST c2lnbmF0dXJl", HttpRequests.post(base + "/buy", "c2lnbmF0dXJl"));
        // A null body goes out empty, so nothing follows the space in the echo.
        assertEquals("POST ", HttpRequests.post(base + "/buy", null));
    }
}
