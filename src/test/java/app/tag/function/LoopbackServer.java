/*
 * Tests set status before a request and poll paths afterwards to see which requests arrived, in
 * order.
 */
package app.tag.function;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An HTTP server on 127.0.0.1 that records each request's path and answers "hello" with status.
 */
class LoopbackServer implements AutoCloseable {
    final HttpServer server;
    final BlockingQueue<String> paths = new LinkedBlockingQueue<>();
    /**
     * Written by the test thread and read on the server's thread, hence volatile.
     */
    volatile int status = 200;

    LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path is queued before any response goes out, so once a client has its answer the
            // path is already in paths.
            paths.add(exchange.getRequestURI().getPath());
            // The length 5 matches the "hello" body, which is sent for every status.
            exchange.sendResponseHeaders(status, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges to finish.
        server.stop(0);
    }
}
