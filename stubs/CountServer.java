// Stand-in (stubs/): the count server that the app reports to, which cannot be had here. See README.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the count server the app reports to (the unreachable fixed address of
 * EngineConstants.UMS_COUNT_URL / MDActivity; the manifest's MD_COUNT_URL points the app here:
 * http://127.0.0.1:9089/md_count/index.php?/ums).
 *
 * It accepts form POSTs under /md_count/index.php (Analytics: ?/ums/postClientData,
 * ?/ums/postActivityLog, ?/ums/postEvent; UmsCountRequest: ?/ums/postAppInfo; ConfigRequest:
 * ?/ums/postConfig), keeps every record ("POST <path>?<query> {field=value, ...}", fields decoded)
 * in memory, appends it to a log file when one is given, and answers {"flag":1}.
 *
 * Run by hand: java stubs/CountServer.java [port (9089)] [log file (stubs/count-received.log)]
 * In tests:    CountServer server = CountServer.start(0); ... server.port(); server.received(); server.stop();
 */
public class CountServer {
    public static final String CONTEXT = "/md_count/index.php";

    private final HttpServer server;
    private final File logFile;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private CountServer(int port, File logFile) throws IOException {
        this.logFile = logFile;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext(CONTEXT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receive(exchange);
            }
        });
        this.server.start();
    }

    /** Starts on the port (0: a free one), keeping the records in memory only. */
    public static CountServer start(int port) throws IOException {
        return new CountServer(port, null);
    }

    /** Starts on the port (0: a free one), also appending each record to logFile. */
    public static CountServer start(int port, File logFile) throws IOException {
        return new CountServer(port, logFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app is pointed at (MD_COUNT_URL). */
    public String countUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT + "?/ums";
    }

    /** Every record received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            String record = "POST " + path + " " + decodeForm(body);
            received.add(record);
            if (logFile != null) {
                synchronized (this) {
                    OutputStream log = new FileOutputStream(logFile, true);
                    try {
                        log.write((record + "\n").getBytes(StandardCharsets.UTF_8));
                    } finally {
                        log.close();
                    }
                }
            }
            byte[] answer = "{\"flag\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> decodeForm(String body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (body.isEmpty()) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9089;
        File logFile = new File(args.length > 1 ? args[1] : "stubs/count-received.log");
        if (logFile.getAbsoluteFile().getParentFile() != null) {
            logFile.getAbsoluteFile().getParentFile().mkdirs();
        }
        CountServer server = start(port, logFile);
        System.out.println("CountServer: " + server.countUrl() + " (log: " + logFile + ")");
    }
}
