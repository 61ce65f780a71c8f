package pro.mitaza.takemeout.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Yelp Fusion v3 API over the places of standin/yelp.json: autocomplete,
 * businesses/search (term with latitude/longitude or a location, optional price, limit) and
 * businesses/{id}. Photo paths in the data are answered as URLs on this server.
 */
class Yelp {

    /** How far a search by coordinates reaches, in metres. */
    private static final double SEARCH_RADIUS = 40000;

    static class Reply {
        final int code;
        final JsonObject body;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private final List<JsonObject> businesses = new ArrayList<>();

    Yelp(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("businesses")) {
            businesses.add(e.getAsJsonObject());
        }
    }

    static JsonObject error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("description", description);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    /** path is relative to /v3/, e.g. "businesses/search". */
    Reply handle(String path, Map<String, String> query, String base) {
        if (path.equals("autocomplete")) {
            return new Reply(200, autocomplete(query));
        }
        if (path.equals("businesses/search")) {
            return search(query, base);
        }
        if (path.startsWith("businesses/")) {
            String id = path.substring("businesses/".length());
            for (JsonObject b : businesses) {
                if (b.get("id").getAsString().equals(id)) {
                    return new Reply(200, withUrls(b, base, -1));
                }
            }
            return new Reply(404, error("BUSINESS_NOT_FOUND", "The requested business could not be found."));
        }
        return new Reply(404, error("NOT_FOUND", "Resource could not be found."));
    }

    private Reply search(Map<String, String> query, String base) {
        final boolean byCoordinates = query.containsKey("latitude") && query.containsKey("longitude");
        String location = query.get("location");
        if (!byCoordinates && (location == null || location.trim().isEmpty())) {
            return new Reply(400, error("VALIDATION_ERROR", "Please specify a location or a latitude and longitude"));
        }
        String term = query.containsKey("term") ? query.get("term").trim().toLowerCase() : "";
        Set<Integer> prices = new HashSet<>();
        if (query.containsKey("price") && !query.get("price").isEmpty()) {
            for (String p : query.get("price").split(",")) {
                prices.add(Integer.parseInt(p.trim()));
            }
        }
        int limit = query.containsKey("limit") ? Math.min(50, Integer.parseInt(query.get("limit"))) : 20;

        final List<JsonObject> found = new ArrayList<>();
        final List<Double> distances = new ArrayList<>();
        for (JsonObject b : businesses) {
            if (!term.isEmpty() && !matchesTerm(b, term)) continue;
            if (!prices.isEmpty() && (!b.has("price") || !prices.contains(b.get("price").getAsString().length()))) continue;
            double distance = -1;
            if (byCoordinates) {
                JsonObject c = b.getAsJsonObject("coordinates");
                distance = Backend.distanceKm(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")),
                        c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble()) * 1000;
                if (distance > SEARCH_RADIUS) continue;
            } else {
                String city = b.getAsJsonObject("location").get("city").getAsString().toLowerCase();
                String wanted = location.toLowerCase();
                // The location matches only by comparing its text with each place's city name,
                // whereas Yelp geocodes the location, so an address or postal code that does not
                // contain a seeded city's name finds nothing here.
                if (!wanted.contains(city) && !city.contains(wanted.split(",")[0].trim())) continue;
            }
            found.add(b);
            distances.add(distance);
        }
        // Nearest first by coordinates; best rated first by location.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) order.add(i);
        // Results come nearest first for a search by coordinates and highest rated first for a
        // search by location, whereas Yelp orders by best match unless sort_by asks otherwise.
        // This stub reads no sort_by and no offset, so only the first page of results can be
        // fetched.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                if (byCoordinates) return Double.compare(distances.get(a), distances.get(b));
                return Double.compare(found.get(b).get("rating").getAsDouble(), found.get(a).get("rating").getAsDouble());
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < order.size() && i < limit; i++) {
            list.add(withUrls(found.get(order.get(i)), base, distances.get(order.get(i))));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", found.size());
        reply.add("businesses", list);
        return new Reply(200, reply);
    }

    private static boolean matchesTerm(JsonObject b, String term) {
        if (b.get("name").getAsString().toLowerCase().contains(term)) return true;
        for (JsonElement c : b.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            if (category.get("title").getAsString().toLowerCase().contains(term) || term.contains(category.get("alias").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject autocomplete(Map<String, String> query) {
        String text = query.containsKey("text") ? query.get("text").trim().toLowerCase() : "";
        Set<String> terms = new LinkedHashSet<>();
        JsonArray names = new JsonArray();
        JsonArray categories = new JsonArray();
        Set<String> categoryTitles = new HashSet<>();
        if (!text.isEmpty()) {
            for (JsonObject b : businesses) {
                String name = b.get("name").getAsString();
                if (name.toLowerCase().contains(text)) {
                    JsonObject n = new JsonObject();
                    n.addProperty("name", name);
                    n.addProperty("id", b.get("id").getAsString());
                    names.add(n);
                    terms.add(name);
                }
                for (JsonElement c : b.getAsJsonArray("categories")) {
                    String title = c.getAsJsonObject().get("title").getAsString();
                    if (title.toLowerCase().contains(text) && categoryTitles.add(title)) {
                        categories.add(c.getAsJsonObject());
                        terms.add(title);
                    }
                }
            }
        }
        JsonArray termList = new JsonArray();
        for (String t : terms) {
            JsonObject o = new JsonObject();
            o.addProperty("text", t);
            termList.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("terms", termList);
        reply.add("businesses", names);
        reply.add("categories", categories);
        return reply;
    }

    /** A copy of the business with its photo paths as URLs on this server and, when known, its distance. */
    private static JsonObject withUrls(JsonObject b, String base, double distance) {
        JsonObject copy = b.deepCopy();
        copy.addProperty("image_url", base + b.get("image_url").getAsString());
        JsonArray photos = new JsonArray();
        for (JsonElement p : b.getAsJsonArray("photos")) photos.add(base + p.getAsString());
        copy.add("photos", photos);
        copy.addProperty("url", base + "/biz/" + b.get("id").getAsString());
        if (distance >= 0) copy.addProperty("distance", distance);
        return copy;
    }
}
