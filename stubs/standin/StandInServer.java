// Stand-in for the two servers this app reads and these machines can't reach: the weather feed
// (MyGlobal.URL_weather_khuon, JSON) and the place text search (MyGlobal.URL_searchlocation_khuon,
// XML). One JDK HTTP server on 127.0.0.1. Forecasting can't be had here, so each day's weather is
// computed from the place and the date; the search looks through the few cities it holds.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    /** Weather codes it answers with; each one is listed in assets/weatherStatus.json. */
    static final String[] CODES = {"113", "116", "119", "122", "143", "176", "200", "248", "266", "296",
            "302", "308", "326", "338", "389"};
    /** Address, latitude, longitude. */
    static final String[][] PLACES = {
            {"Hanoi, Vietnam", "21.0285", "105.8542"},
            {"London, UK", "51.5074", "-0.1278"},
            {"New York, NY, USA", "40.7128", "-74.006"},
            {"Paris, France", "48.8566", "2.3522"},
            {"Sydney NSW, Australia", "-33.8688", "151.2093"},
            {"Tokyo, Japan", "35.6762", "139.6503"},
            {"Cairo, Egypt", "30.0444", "31.2357"},
            {"Rio de Janeiro, Brazil", "-22.9068", "-43.1729"},
    };

    private static HttpServer server;

    /** Starts the server once, on a free port of 127.0.0.1, and returns that port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/feed/premium-weather-v2.ashx", handler(false));
            server.createContext("/maps/api/place/textsearch/xml", handler(true));
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** The same URL, path and query, on this server. */
    public static String local(String url) throws IOException {
        return url.replaceFirst("^\\w+://[^/]+", "http://127.0.0.1:" + start());
    }

    static HttpHandler handler(final boolean search) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String body;
                try {
                    body = search ? search(query.getOrDefault("query", "")) : weather(query);
                } catch (RuntimeException e) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", search ? "text/xml" : "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** q = "lat,long"; num_of_days days from today, warmer near the equator, seasons by hemisphere. */
    static String weather(Map<String, String> query) {
        String[] q = query.get("q").split(",");
        double lat = Double.parseDouble(q[0].trim()), lon = Double.parseDouble(q[1].trim());
        int days = Integer.parseInt(query.getOrDefault("num_of_days", "7"));
        StringBuilder json = new StringBuilder("{\"data\":{\"weather\":[");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < days; i++) {
            LocalDate date = today.plusDays(i);
            int doy = date.getDayOfYear();
            double season = Math.cos(2 * Math.PI * (doy - 196) / 365.0) * Math.signum(lat) * Math.abs(lat) / 6;
            double meanC = 30 - 0.35 * Math.abs(lat) + season + Math.sin(doy + lon) * 2;
            double swing = 6 + Math.abs(lon) % 5;
            long maxF = Math.round((meanC + swing / 2) * 1.8 + 32), minF = Math.round((meanC - swing / 2) * 1.8 + 32);
            int k = (int) Math.floorMod((long) Math.floor(Math.abs(lat) * 7 + Math.abs(lon) * 3) + doy, (long) CODES.length);
            if (i > 0) json.append(',');
            json.append(String.format(Locale.US, "{\"date\":\"%s\",\"maxtempF\":\"%d\",\"mintempF\":\"%d\","
                            + "\"hourly\":[{\"weatherCode\":\"%s\",\"isdaytime\":\"yes\",\"humidity\":\"%d\","
                            + "\"pressure\":\"%d\",\"visibility\":\"%d\",\"windspeedKmph\":\"%d\"}]}",
                    date, maxF, minF, CODES[k], 40 + (k * 7 + doy) % 55, 1000 + (int) Math.abs(lat + doy) % 25,
                    10 - k % 6, 3 + (int) (Math.abs(lon) + doy * 3) % 30));
        }
        return json.append("]}}").toString();
    }

    /** Places whose address holds the query, case ignored, in the order held. */
    static String search(String text) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PlaceSearchResponse>");
        StringBuilder results = new StringBuilder();
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (String[] place : PLACES) {
            if (needle.isEmpty() || !place[0].toLowerCase(Locale.ROOT).contains(needle)) continue;
            results.append("<result><formatted_address>").append(place[0]).append("</formatted_address>")
                    .append("<geometry><location><lat>").append(place[1]).append("</lat><lng>").append(place[2])
                    .append("</lng></location></geometry></result>");
        }
        xml.append("<status>").append(results.length() > 0 ? "OK" : "ZERO_RESULTS").append("</status>");
        return xml.append(results).append("</PlaceSearchResponse>").toString();
    }
}
