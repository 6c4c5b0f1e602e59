/*
 * Stand-in for Google's web services (Places, Directions, Distance Matrix), which can't be had
 * here: a small HTTP server on 127.0.0.1 that answers the requests the app sends, in the services'
 * JSON, computed from places.json beside it and from the places added through it, and the place
 * icons it names with the placeholder icon.png.
 */
package standin;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class MapsServer {

    private final HttpServer mServer;
    private final List<JSONObject> mPlaces = new ArrayList<>();
    /** icon.png beside this file, the image for every icon URL that results name. */
    private final byte[] mIcon;

    private MapsServer() throws IOException, JSONException {
        JSONArray data = new JSONArray(read(MapsServer.class.getResourceAsStream("places.json")));
        for (int i = 0; i < data.length(); i++) {
            mPlaces.add(data.getJSONObject(i));
        }
        java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
        try (InputStream in = MapsServer.class.getResourceAsStream("icon.png")) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                image.write(buffer, 0, n);
            }
        }
        mIcon = image.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/maps/api/", this::handle);
        mServer.createContext("/maps/api/icons/", this::icon);
        mServer.start();
    }

    /** Starts a server on a free port of this machine. */
    public static MapsServer start() throws IOException, JSONException {
        return new MapsServer();
    }

    /** The address that the app's "api_url" preference takes. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/maps/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * No API key is checked, while the real services answer REQUEST_DENIED without a valid key.
     * Any failure is answered as INVALID_REQUEST carrying the exception's text.
     */
    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath().substring("/maps/api/".length());
            String service = path.substring(0, path.lastIndexOf("/json"));
            answer = answer(service, query, read(exchange.getRequestBody()));
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("status", "INVALID_REQUEST").put("error_message", String.valueOf(e));
            } catch (JSONException ignored) {
                // a literal key and a string value
            }
        }
        send(exchange, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The icon URLs that results name: the same placeholder image for every type. */
    private void icon(HttpExchange exchange) throws IOException {
        send(exchange, "image/png", mIcon);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String service, Map<String, String> query, String body) throws JSONException {
        switch (service) {
            case "place/nearbysearch":
            case "place/radarsearch":
            case "place/textsearch":
                return search(service, query);
            case "place/details":
                synchronized (mPlaces) {
                    for (JSONObject place : mPlaces) {
                        if (place.getString("place_id").equals(query.get("placeid"))) {
                            return ok().put("result", result(place, true, false));
                        }
                    }
                }
                return new JSONObject().put("status", "NOT_FOUND");
            case "place/add":
                return add(new JSONObject(body));
            case "directions":
                return directions(query);
            case "distancematrix":
                return matrix(query);
            default:
                return new JSONObject().put("status", "INVALID_REQUEST").put("error_message", "Unknown service " + service);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    private static LatLng latLng(String value) {
        String[] parts = value.split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private static LatLng position(JSONObject place) throws JSONException {
        return new LatLng(place.getDouble("lat"), place.getDouble("lng"));
    }

    /**
     * Places of any of the given types (all without types), within the radius when there is one,
     * matching every word of the query when there is one, nearest first; 20 at most, as a page.
     */
    private JSONObject search(String service, Map<String, String> query) throws JSONException {
        final LatLng location = query.containsKey("location") ? latLng(query.get("location")) : null;
        // With no radius, the search has no limit here; the real nearby search needs a radius
        // unless it ranks by distance.
        double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : Double.MAX_VALUE;
        List<String> types = query.containsKey("types") ? Arrays.asList(query.get("types").split("\\|")) : null;
        String[] words = query.containsKey("query") ? query.get("query").toLowerCase().split("\\s+") : new String[0];
        List<JSONObject> found = new ArrayList<>();
        synchronized (mPlaces) {
            for (JSONObject place : mPlaces) {
                String text = (place.getString("name") + " " + place.getJSONArray("types").join(" ") + " "
                        + place.optString("formatted_address")).toLowerCase();
                boolean matches = location == null
                        || SphericalUtil.computeDistanceBetween(location, position(place)) <= radius;
                // Every word must occur as a substring, whereas the real text search also returns
                // looser matches ranked by relevance.
                for (String word : words) {
                    matches &= text.contains(word);
                }
                if (types != null) {
                    boolean typed = false;
                    for (int i = 0; i < place.getJSONArray("types").length(); i++) {
                        typed |= types.contains(place.getJSONArray("types").getString(i));
                    }
                    matches &= typed;
                }
                if (matches) {
                    found.add(place);
                }
            }
        }
        if (location != null) {
            // Results come nearest first whenever a location is sent; the real service ranks by
            // prominence unless it is asked to rank by distance.
            found.sort((a, b) -> {
                try {
                    return Double.compare(SphericalUtil.computeDistanceBetween(location, position(a)),
                            SphericalUtil.computeDistanceBetween(location, position(b)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        if (found.isEmpty()) {
            return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        }
        JSONArray results = new JSONArray();
        // At most 20 results and no next_page_token, so there is never a further page; the real
        // radar search returned up to 200.
        for (JSONObject place : found.subList(0, Math.min(20, found.size()))) {
            results.put(result(place, false, service.equals("place/radarsearch")));
        }
        return ok().put("results", results);
    }

    /** A place as the service gives it: radar results hold only the id and the position. */
    private JSONObject result(JSONObject place, boolean details, boolean radar) throws JSONException {
        JSONObject result = new JSONObject().put("place_id", place.getString("place_id"))
                .put("geometry", new JSONObject().put("location", new JSONObject()
                        .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
        if (radar) {
            return result;
        }
        for (String key : new String[]{"name", "vicinity", "formatted_address", "rating", "types"}) {
            result.putOpt(key, place.opt(key));
        }
        // Every icon URL points to this server and yields the same image, whatever the type.
        result.put("icon", url() + "icons/" + place.getJSONArray("types").getString(0) + ".png");
        JSONObject hours = new JSONObject();
        if (place.has("open_now")) {
            hours.put("open_now", place.getBoolean("open_now"));
        }
        if (details) {
            result.put("scope", place.getString("place_id").startsWith("added") ? "APP" : "GOOGLE");
            for (String key : new String[]{"formatted_phone_number", "website", "reviews"}) {
                result.putOpt(key, place.opt(key));
            }
            JSONArray times = place.optJSONArray("hours");
            if (times != null) {
                JSONArray periods = new JSONArray();
                // Each of the seven days gets the same opening and closing times, whereas real
                // periods can differ by day.
                for (int day = 0; day < 7; day++) {
                    periods.put(new JSONObject()
                            .put("open", new JSONObject().put("day", day).put("time", times.getString(0)))
                            .put("close", new JSONObject().put("day", day).put("time", times.getString(1))));
                }
                hours.put("periods", periods);
            }
        }
        return hours.length() > 0 ? result.put("opening_hours", hours) : result;
    }

    /** Keeps a place sent by the app, so that later searches and details find it. */
    private JSONObject add(JSONObject input) throws JSONException {
        JSONObject location = input.getJSONObject("location");
        JSONObject place = new JSONObject().put("name", input.getString("name"))
                .put("lat", location.getDouble("lat")).put("lng", location.getDouble("lng"))
                .put("types", input.getJSONArray("types"));
        for (String key : new String[]{"formatted_phone_number", "website", "formatted_address"}) {
            place.putOpt(key, input.opt(key));
        }
        place.put("vicinity", input.optString("formatted_address",
                String.format("%.5f, %.5f", place.getDouble("lat"), place.getDouble("lng"))));
        synchronized (mPlaces) {
            // Ids are "added" followed by the list size, so the first added place is "added" plus
            // the count of places from places.json.
            place.put("place_id", "added" + mPlaces.size());
            mPlaces.add(place);
        }
        return ok().put("place_id", place.getString("place_id"));
    }

    /** A route of ten straight steps from the origin to the destination. */
    private static JSONObject directions(Map<String, String> query) throws JSONException {
        LatLng from = latLng(query.get("origin"));
        LatLng to = latLng(query.get("destination"));
        List<LatLng> points = new ArrayList<>();
        // Eleven points on the great circle make the route, and only overview_polyline is given;
        // real routes follow roads and include legs.
        for (int i = 0; i <= 10; i++) {
            points.add(SphericalUtil.interpolate(from, to, i / 10.0));
        }
        return ok().put("routes", new JSONArray().put(new JSONObject()
                .put("overview_polyline", new JSONObject().put("points", PolyUtil.encode(points)))));
    }

    /** The trip's duration at the mode's speed over the great-circle distance. */
    private static JSONObject matrix(Map<String, String> query) throws JSONException {
        double metres = SphericalUtil.computeDistanceBetween(latLng(query.get("origins")), latLng(query.get("destinations")));
        String mode = query.containsKey("mode") ? query.get("mode") : "driving";
        double kmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : 50;
        // Great-circle distance at a fixed speed, for example 14.03 km driving at 50 km/h gives
        // 16.8, rounded to 17 mins; real durations follow roads and traffic.
        long minutes = Math.max(1, Math.round(metres / 1000 / kmh * 60));
        String duration = minutes < 60 ? minutes + " mins" : minutes / 60 + " hours " + minutes % 60 + " mins";
        String distance = "imperial".equals(query.get("units"))
                ? String.format("%.1f mi", metres / 1609.344) : String.format("%.1f km", metres / 1000);
        JSONObject element = new JSONObject().put("status", "OK")
                .put("duration", new JSONObject().put("text", duration).put("value", minutes * 60))
                .put("distance", new JSONObject().put("text", distance).put("value", Math.round(metres)));
        return ok().put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element))));
    }
}
