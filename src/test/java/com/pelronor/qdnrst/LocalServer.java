/*
 * Serves the network tests from a loopback HttpServer on a port the system picks, handling each
 * request on a cached thread pool so that a delayed or slow answer does not hold up the others.
 * One handler takes every path. It records what arrived in received, parses the raw query, sleeps
 * for delay, and then streams generated bytes for paths starting with /file or writes an echo or
 * body text. answered counts only handlers that finished writing. Tests read received and answered
 * from their own thread while handler threads write them, which is why both are thread-safe.
 */
package com.pelronor.qdnrst;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small HTTP server on 127.0.0.1 for the network tests. Query parameters steer it: {@code delay} (ms before
 * answering), {@code code} (status), {@code size} and {@code pause} (a body of size bytes, pause ms between 4 KB
 * chunks), {@code body} (the text to answer). The default answer is JSON of what it received; {@code file} paths answer the bytes of {@link #bytes}.
 */
final class LocalServer {
    /** what one request carried */
    static final class Seen {
        /**
         * The HTTP method as sent, for example GET or POST.
         */
        String method;
        /**
         * The raw query, still percent-encoded, or null when the URL had none.
         */
        String query;
        Headers headers;
        /**
         * The whole request body, read before answering and decoded as UTF-8.
         */
        String body;
    }

    final List<Seen> received = Collections.synchronizedList(new ArrayList<Seen>());
    final AtomicInteger answered = new AtomicInteger();
    private final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system choose a free port; url reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String pathAndQuery) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    Seen last() {
        // Throws if nothing has been received yet.
        return received.get(received.size() - 1);
    }

    void stop() {
        server.stop(0);
    }

    /** A local port that nobody listens on. */
    static int closedPort() throws IOException {
        // The socket is closed on return, so nothing listens on the port afterwards unless
        // something else binds it.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Values repeat every 251 bytes, so byte 251 is 0 again and a cut or misplaced chunk
            // shows up when tests compare content.
            data[i] = (byte) (i % 251);
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Seen seen = new Seen();
            seen.method = exchange.getRequestMethod();
            seen.query = exchange.getRequestURI().getRawQuery();
            seen.headers = exchange.getRequestHeaders();
            seen.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(seen);
            Map<String, String> query = new LinkedHashMap<>();
            if (seen.query != null) {
                // Parameters are split naively: a pair without '=' maps to "", a repeated key
                // keeps its last value, and values stay percent-encoded except body.
                for (String pair : seen.query.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            // The delay runs before any header is sent, so a client timeout shorter than it gets
            // nothing at all.
            Thread.sleep(Long.parseLong(query.getOrDefault("delay", "0")));
            OutputStream out = exchange.getResponseBody();
            if (exchange.getRequestURI().getPath().startsWith("/file")) {
                byte[] data = bytes(Integer.parseInt(query.getOrDefault("size", "0")));
                // HttpServer reads a length of 0 as chunked, so size 0 gives a chunked answer with
                // no bytes. For size 10000 the loop writes 4096, 4096 and 1808 bytes, pausing
                // after each chunk including the last.
                exchange.sendResponseHeaders(200, data.length);
                for (int at = 0; at < data.length; at += 4096) {
                    out.write(data, at, Math.min(4096, data.length - at));
                    out.flush();
                    Thread.sleep(Long.parseLong(query.getOrDefault("pause", "0")));
                }
            } else {
                Map<String, String> echo = new LinkedHashMap<>();
                echo.put("method", seen.method);
                echo.put("query", seen.query);
                String text = query.containsKey("body") ? URLDecoder.decode(query.get("body"), StandardCharsets.UTF_8)
                        : new GsonBuilder().disableHtmlEscaping().create().toJson(echo);
                byte[] answer = text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.getResponseHeaders().set("X-Echo", "yes");
                // Any code parameter becomes the status while the body is still sent. If the body
                // text is empty, the length 0 makes the answer chunked.
                exchange.sendResponseHeaders(Integer.parseInt(query.getOrDefault("code", "200")), answer.length);
                out.write(answer);
            }
            // Counted only after the whole answer is written, so interrupted or failed exchanges
            // are left out.
            answered.incrementAndGet();
        } catch (InterruptedException | IOException e) {
            // the client went away (cancel, timeout)
        } finally {
            exchange.close();
        }
    }
}
