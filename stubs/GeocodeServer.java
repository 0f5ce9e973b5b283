// Stand-in (stubs/): the reverse-geocoding service of md.getAddress, which cannot be had here. See README.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the reverse-geocoding service of md.getAddress (JSBridge.getAddress), which cannot be had
 * here. The widget's config.json points the app at it: thirdPartySDKConfig.geocoder.url
 * (http://127.0.0.1:8097/geocoder/v2/).
 *
 * It answers GET <any path>?location=<lat>,<lng>[&output=json] with the JSON that GeocodeCallback reads,
 * for the place of a small built-in table nearest to the asked point:
 *   {"status":0,"result":{"formatted_address":"...","location":{"lat":..,"lng":..},
 *    "addressComponent":{"country","province","city","district","street","street_number"}}}
 * A missing or unparsable location answers {"status":1,"message":"..."} (no "result").
 *
 * Run by hand: java stubs/GeocodeServer.java [port (8097)]
 * In tests:    GeocodeServer server = GeocodeServer.start(0); ... server.getPort(); server.stop();
 */
public class GeocodeServer {

    /** lat, lng, country, province, city, district, street, street_number */
    private static final String[][] PLACES = {
            {"39.9087", "116.3975", "中国", "北京市", "北京市", "东城区", "东长安街", "1号"},
            {"31.2400", "121.4900", "中国", "上海市", "上海市", "黄浦区", "中山东一路", "1号"},
            {"23.1066", "113.3245", "中国", "广东省", "广州市", "海珠区", "阅江西路", "222号"},
            {"22.5431", "114.0579", "中国", "广东省", "深圳市", "福田区", "福中三路", "2001号"},
            {"30.2590", "120.1480", "中国", "浙江省", "杭州市", "西湖区", "北山街", "38号"},
    };

    private final HttpServer server;

    private GeocodeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts on the port (0: a free one). */
    public static GeocodeServer start(int port) throws IOException {
        return new GeocodeServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String json = geocode(queryValue(exchange.getRequestURI().getRawQuery(), "location"));
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** The answer for "lat,lng": the nearest place of the table, or status 1. */
    static String geocode(String location) {
        if (location == null || location.trim().isEmpty()) {
            return error("location missing");
        }
        String[] parts = location.split(",");
        double lat;
        double lng;
        try {
            if (parts.length != 2) {
                throw new NumberFormatException();
            }
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            return error("location unparsable: " + location);
        }
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return error("location out of range: " + location);
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : PLACES) {
            double d = distance(lat, lng, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return "{\"status\":0,\"result\":{"
                + "\"formatted_address\":\"" + nearest[3] + (nearest[3].equals(nearest[4]) ? "" : nearest[4])
                + nearest[5] + nearest[6] + nearest[7] + "\","
                + "\"location\":{\"lat\":" + nearest[0] + ",\"lng\":" + nearest[1] + "},"
                + "\"addressComponent\":{"
                + "\"country\":\"" + nearest[2] + "\","
                + "\"province\":\"" + nearest[3] + "\","
                + "\"city\":\"" + nearest[4] + "\","
                + "\"district\":\"" + nearest[5] + "\","
                + "\"street\":\"" + nearest[6] + "\","
                + "\"street_number\":\"" + nearest[7] + "\"}}}";
    }

    private static String error(String message) {
        return "{\"status\":1,\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String queryValue(String rawQuery, String name) throws UnsupportedEncodingException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(URLDecoder.decode(key, "UTF-8"))) {
                return eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8097;
        GeocodeServer server = start(port);
        System.out.println("GeocodeServer: http://127.0.0.1:" + server.getPort() + "/geocoder/v2/");
    }
}
