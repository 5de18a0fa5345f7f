/*
 * Stand-in for the app's backend (stub server): a small working replacement of the Google Places
 * web service (text search, nearby search, details) and of zip geocoding, answering from the
 * place data file places.json beside this class, in the reply shapes the app's clients parse.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GooglePlaces {
    private static final String ICON_BASE = "https://maps.googleapis.com/maps/api/place/icons/";
    private final JSONArray places;
    private final JSONArray zips;

    GooglePlaces() throws IOException, JSONException {
        InputStream in = GooglePlaces.class.getResourceAsStream("places.json");
        if (in == null) throw new IOException("stubserver/places.json is not on the class path");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        JSONObject data = new JSONObject(bytes.toString("UTF-8"));
        places = data.getJSONArray("places");
        zips = data.getJSONArray("zips");
    }

    /** Answers a maps.googleapis.com path; null if it is not one of the four endpoints. */
    JSONObject answer(String path, Store.Params p) throws JSONException {
        // The key parameter is never read, so a request without one is still answered, unlike the
        // Places web service, which gives REQUEST_DENIED.
        if (path.equals("/maps/api/place/textsearch/json")) return search(p, true);
        if (path.equals("/maps/api/place/nearbysearch/json")) return search(p, false);
        if (path.equals("/maps/api/place/details/json")) {
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (place.getString("reference").equals(p.str("reference"))) {
                    return new JSONObject().put("result", details(place)).put("status", "OK");
                }
            }
            return new JSONObject().put("status", "NOT_FOUND");
        }
        if (path.equals("/maps/api/geocode/json")) return geocode(p.str("address").trim());
        return null;
    }

    /** Text search: every word of the query (spaces or quotes between words) in the name, address or types;
     *  with a location, only those within the radius, nearest first. Nearby search: within the radius, nearest first. */
    private JSONObject search(Store.Params p, boolean text) throws JSONException {
        String[] loc = p.str("location").split(",");
        final boolean hasLocation = loc.length == 2;
        final double lat = hasLocation ? Double.parseDouble(loc[0]) : 0;
        final double lng = hasLocation ? Double.parseDouble(loc[1]) : 0;
        // A missing radius falls back to 250 metres in this stub, unlike the Places nearby search,
        // which answers INVALID_REQUEST when neither radius nor rankby=distance is given.
        double radius = p.dbl("radius") > 0 ? p.dbl("radius") : 250;
        String[] words = p.str("query").toLowerCase(Locale.US).split("[\\s\"+]+");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (text) {
                String all = (place.getString("name") + " " + address(place) + " " + place.getJSONArray("types"))
                        .toLowerCase(Locale.US).replace('_', ' ');
                boolean match = p.str("query").trim().length() > 0;
                for (String w : words) match &= all.contains(w);
                if (!match) continue;
            } else if (!hasLocation) {
                continue;
            }
            if (hasLocation && distance(lat, lng, place.getDouble("lat"), place.getDouble("lng")) > radius) continue;
            found.add(place);
        }
        // Matches are ordered nearest first in this stub, whereas the Places web service ranks by
        // prominence or relevance unless rankby=distance is asked for.
        if (hasLocation) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(distance(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
                            distance(lat, lng, b.optDouble("lat"), b.optDouble("lng")));
                }
            });
        }
        // Every match comes back in one reply with no next_page_token, unlike the Places web
        // service, which returns at most twenty results per page.
        JSONArray results = new JSONArray();
        for (JSONObject place : found) {
            JSONObject r = summary(place);
            if (text) r.put("formatted_address", address(place));
            else r.put("vicinity", place.getString("street") + ", " + city(place).getString("city"));
            results.put(r);
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private JSONObject summary(JSONObject place) throws JSONException {
        JSONObject location = new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
        return new JSONObject().put("geometry", new JSONObject().put("location", location))
                .put("icon", ICON_BASE + place.getJSONArray("types").getString(0) + ".png")
                .put("id", place.getString("id")).put("name", place.getString("name"))
                .put("rating", place.getInt("rating")).put("reference", place.getString("reference"))
                .put("types", place.getJSONArray("types"));
    }

    private JSONObject details(JSONObject place) throws JSONException {
        JSONObject d = summary(place).put("formatted_address", address(place))
                .put("vicinity", place.getString("street") + ", " + city(place).getString("city"))
                .put("url", "https://maps.googleapis.com/maps/place?cid=" + place.getString("id"));
        if (place.has("phone")) {
            d.put("formatted_phone_number", place.getString("phone"))
                    .put("international_phone_number", "+1 " + place.getString("phone").replace("(", "").replace(") ", "-"));
        }
        if (place.has("website")) d.put("website", place.getString("website"));
        if (place.has("days")) {
            String days = place.getString("days");
            int open = place.getInt("open"), close = place.getInt("close");
            Calendar now = Calendar.getInstance();
            int today = now.get(Calendar.DAY_OF_WEEK) - 1, yesterday = (today + 6) % 7;
            int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
            boolean overnight = close <= open;
            boolean openNow = days.indexOf('0' + today) >= 0 && time >= open && (overnight || time < close)
                    || overnight && days.indexOf('0' + yesterday) >= 0 && time < close;
            JSONArray periods = new JSONArray();
            for (char c : days.toCharArray()) {
                int day = c - '0';
                periods.put(new JSONObject().put("open", new JSONObject().put("day", day).put("time", open))
                        .put("close", new JSONObject().put("day", overnight ? (day + 1) % 7 : day).put("time", close)));
            }
            d.put("opening_hours", new JSONObject().put("open_now", openNow).put("periods", periods));
        }
        return d;
    }

    /** address=<zip>: city, state and zip as address components. */
    private JSONObject geocode(String zip) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < zips.length(); i++) {
            JSONObject z = zips.getJSONObject(i);
            if (!z.getString("zip").equals(zip)) continue;
            JSONArray components = new JSONArray()
                    .put(component(zip, zip, "postal_code"))
                    .put(component(z.getString("city"), z.getString("city"), "locality"))
                    .put(component(z.getString("state_name"), z.getString("state"), "administrative_area_level_1"))
                    .put(component("United States", "US", "country"));
            JSONObject location = new JSONObject().put("lat", z.getDouble("lat")).put("lng", z.getDouble("lng"));
            results.put(new JSONObject().put("address_components", components)
                    .put("formatted_address", z.getString("city") + ", " + z.getString("state") + " " + zip + ", USA")
                    .put("geometry", new JSONObject().put("location", location))
                    .put("types", new JSONArray().put("postal_code")));
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject component(String longName, String shortName, String type) throws JSONException {
        return new JSONObject().put("long_name", longName).put("short_name", shortName)
                .put("types", new JSONArray().put(type));
    }

    private JSONObject city(JSONObject place) throws JSONException {
        for (int i = 0; i < zips.length(); i++) {
            if (zips.getJSONObject(i).getString("zip").equals(place.getString("zip"))) return zips.getJSONObject(i);
        }
        throw new JSONException("no zip entry for " + place.getString("name"));
    }

    private String address(JSONObject place) throws JSONException {
        JSONObject z = city(place);
        return place.getString("street") + ", " + z.getString("city") + ", " + z.getString("state") + " "
                + place.getString("zip") + ", United States";
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
