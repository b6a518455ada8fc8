/*
 * Stand-ins for the outside servers the app talks to, listening on 127.0.0.1 port 80, where the
 * hosts file stubs/hosts points the code's host names:
 * - the news portal's API (rss.newsportal.example): the four feed pages, and search over the
 *   articles of all of them (at the page named by the query's MD5), from its data file
 *   stubs/data/news.json;
 * - the ad server (forrest.adverticum.net), a plain stand-in: a new user id, an advert of the
 *   size it is asked for, and the advert's image stubs/data/advert.png.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServers {
    private static final String DATA_DIR = "stubs/data/";
    private static final String STARTED = "stubs.started";
    private static final Set<String> ADVERT_USERS = ConcurrentHashMap.newKeySet();

    private StubServers() {
    }

    /**
     * Starts the servers once per JVM; a system property marks them started, as Robolectric
     * loads this class again in each of its sandboxes.
     */
    public static synchronized void start() throws IOException {
        if (Boolean.getBoolean(STARTED)) {
            return;
        }
        JsonObject pages = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(DATA_DIR, "news.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api.fc/dobozpage/", exchange -> {
            String page = lastSegment(exchange).replace(".json", "");
            JsonElement categories = pages.get(page);
            if (categories == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                sendJson(exchange, categories);
            }
        });
        server.createContext("/api.fc/search/", exchange -> {
            // The search page is named by the MD5 of the query, in 32 hex digits.
            String query = query(exchange, "q");
            if (!lastSegment(exchange).equals(md5(query) + ".json")) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                sendJson(exchange, search(pages, query));
            }
        });
        server.createContext("/iaur/", exchange -> {
            String userId = UUID.randomUUID().toString();
            ADVERT_USERS.add(userId);
            send(exchange, 200, "text/plain", userId.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ia/", StubServers::advert);
        server.createContext("/img/", exchange ->
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(Paths.get(DATA_DIR, lastSegment(exchange)))));
        server.start();
        System.setProperty(STARTED, "true");
    }

    /** The articles of every page whose title holds the query, case-insensitively. */
    private static JsonArray search(JsonObject pages, String query) {
        JsonArray found = new JsonArray();
        String needle = query.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, JsonElement> page : pages.entrySet()) {
            for (JsonElement category : page.getValue().getAsJsonArray()) {
                for (JsonElement article : category.getAsJsonObject().getAsJsonArray("articles")) {
                    String title = article.getAsJsonObject().get("title").getAsString();
                    if (title.toLowerCase(Locale.ROOT).contains(needle)) {
                        found.add(article);
                    }
                }
            }
        }
        return found;
    }

    /**
     * An advert of the width and height the request asks for, linked to the asking user; a user
     * id this server did not give out is refused.
     */
    private static void advert(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!ADVERT_USERS.contains(request.get("userid").getAsString())) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject advert = new JsonObject();
        advert.addProperty("image", base + "/img/advert.png");
        advert.addProperty("url", base + "/click/" + request.get("userid").getAsString());
        advert.addProperty("width", request.get("width").getAsInt());
        advert.addProperty("height", request.get("height").getAsInt());
        sendJson(exchange, advert);
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
