package pro.mitaza.takemeout.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside servers the app talks to, on plain HTTP on loopback, in one process:
 * <ul>
 * <li>the app's backend, its "mainandroid" endpoint
 * (POST /TMOBackend/index.php/SWITCH/SWITCHBOARD/mainandroid, see {@link Backend});</li>
 * <li>the Yelp Fusion v3 API (GET /v3/autocomplete, /v3/businesses/search, /v3/businesses/{id},
 * see {@link Yelp});</li>
 * <li>the Google Places web autocomplete (GET /maps/api/place/autocomplete/json);</li>
 * <li>the photo URLs the data names and the photos uploaded to the backend, as small images.</li>
 * </ul>
 * State is kept in memory, seeded from standin/backend.json, standin/yelp.json and
 * standin/places.json on the class path. The app reaches it when the system property
 * takemeout.server holds its address (common.networking.ServerHost).
 * Start: {@code java pro.mitaza.takemeout.standin.StandInServer [port]} (default 8089).
 */
public class StandInServer {

    public static final String BACKEND_PATH = "/TMOBackend/index.php/SWITCH/SWITCHBOARD/mainandroid";

    private final HttpServer server;
    private Backend backend;
    private Yelp yelp;
    private JsonArray cities;
    /** Photos uploaded to the backend, by path. */
    final Map<String, byte[]> uploads = new HashMap<>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "application/json", "{\"status\":\"500\"}".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        reset();
    }

    private static StandInServer shared;

    /**
     * One running server for the whole test run, with takemeout.server pointing at it. Tests that
     * reach the servers call this before the app first builds its Retrofit clients (they keep the
     * address they were built with).
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        // the property is one for the whole JVM; each Robolectric sandbox has its own server
        System.setProperty("takemeout.server", shared.getBaseUrl());
        return shared;
    }

    /** Starts a server on a free loopback port. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(0);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer s = new StandInServer(port);
        s.server.start();
        System.out.println("Stand-in servers on " + s.getBaseUrl() + "  (run the app with -Dtakemeout.server=" + s.getBaseUrl() + ")");
    }

    /** The address to put in the system property takemeout.server, e.g. http://127.0.0.1:8089 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Drops every change and reloads the seed data. */
    public synchronized void reset() {
        backend = new Backend(readJson("backend.json"), this);
        yelp = new Yelp(readJson("yelp.json"));
        cities = readJson("places.json").getAsJsonArray("cities");
        uploads.clear();
    }

    public Backend getBackend() {
        return backend;
    }

    private static JsonObject readJson(String name) {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
        if (in == null) throw new IllegalStateException("missing data file standin/" + name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.equals(BACKEND_PATH) && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            JsonObject reply = backend.handle(form.get("ABCDE"), form.get("GHIJK"), form.get("LMNOP"), base);
            sendJson(ex, 200, reply);
        } else if (path.startsWith("/v3/")) {
            // Yelp answers only requests carrying the token the backend's constants hand out.
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.equals("Bearer " + backend.yelpToken())) {
                sendJson(ex, 401, Yelp.error("TOKEN_INVALID", "Invalid access token"));
                return;
            }
            Yelp.Reply reply = yelp.handle(path.substring(4), query, base);
            sendJson(ex, reply.code, reply.body);
        } else if (path.equals("/maps/api/place/autocomplete/json")) {
            sendJson(ex, 200, placesAutocomplete(query));
        } else if (path.startsWith("/biz/")) {
            // The page a place's "url" opens in the browser.
            String page = "<html><body><h1>" + path.substring(5) + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/photos/") || path.startsWith("/backend/upload/")) {
            byte[] image = uploads.containsKey(path) ? uploads.get(path) : placeholder(path);
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Cities whose description contains the input, as the Places web autocomplete answers. */
    private JsonObject placesAutocomplete(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        JsonArray predictions = new JsonArray();
        reply.add("predictions", predictions);
        String key = query.get("key");
        if (key == null || key.isEmpty()) {
            reply.addProperty("status", "REQUEST_DENIED");
            return reply;
        }
        String input = query.containsKey("input") ? query.get("input").trim().toLowerCase() : "";
        for (int i = 0; i < cities.size(); i++) {
            JsonObject city = cities.get(i).getAsJsonObject();
            if (!input.isEmpty() && city.get("description").getAsString().toLowerCase().contains(input)) {
                JsonObject p = new JsonObject();
                p.addProperty("description", city.get("description").getAsString());
                p.addProperty("place_id", city.get("place_id").getAsString());
                predictions.add(p);
            }
        }
        reply.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return reply;
    }

    /** A small solid PNG whose colour follows from the path. */
    static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (body == null || body.isEmpty()) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
