/*
 * Stand-in for the app's backend server, for local runs and tests: reference lists, onboarding
 * slides, office lists (split into the caller's favourites and the rest) and map locations, all
 * computed from the JSON files in stubs/backend/data.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RefApi {

    /** One kind of office: its data file and the keys of its name and phone number. */
    static final class Kind {
        final String file, nameKey, phoneKey;
        Kind(String file, String nameKey, String phoneKey) { this.file = file; this.nameKey = nameKey; this.phoneKey = phoneKey; }
    }

    static final Map<String, Kind> KINDS = new LinkedHashMap<>();
    static {
        KINDS.put("agency", new Kind("agencies", "agency_name", "mobile"));
        KINDS.put("training", new Kind("training_centres", "office_name", "mobile"));
        KINDS.put("passport", new Kind("passport_offices", "passport_name", "phone"));
        KINDS.put("medical", new Kind("medical_centres", "medical_center_name", "phone"));
        KINDS.put("demo", new Kind("demo_offices", "office_name", "phone"));
        KINDS.put("embassy", new Kind("embassies", "mission_name", "phone_no"));
    }

    private static Store store() { return Backend.STORE; }

    static Backend.Handler list(String name) { return r -> ok("OK", store().ref(name, r.lan)); }

    static Kind kind(String type) {
        Kind k = KINDS.get(type.trim().toLowerCase(Locale.ROOT));
        if (k == null) throw fail(Backend.E_BAD_INPUT, "Unknown location type '" + type + "'; use one of " + KINDS.keySet());
        return k;
    }

    /** Slides {id, sliderImage, sliderTitle, sliderDesc} (SliderData has no @SerializedName); each image is a plain PNG of the slide's colour. */
    static Backend.Resp onboarding(Req r) {
        JsonArray slides = new JsonArray();
        for (JsonElement e : store().list("onboarding", r.lan)) {
            JsonObject s = e.getAsJsonObject();
            String name = "onboarding_" + s.get("id").getAsString() + ".png";
            if (!store().images.containsKey(name)) {
                try {
                    int rgb = Integer.parseInt(s.get("color").getAsString().replace("#", ""), 16);
                    store().images.put(name, new Store.Image("image/png", Store.solidPng(360, 240, rgb)));
                } catch (IOException e2) {
                    throw new IllegalStateException(e2);
                }
            }
            slides.add(obj("id", s.get("id"), "sliderImage", r.imageUrl(name), "sliderTitle", s.get("sliderTitle"), "sliderDesc", s.get("sliderDesc")));
        }
        return ok("OK", slides);
    }

    /** Divisions; with a location type, only those that have an office of that type. */
    static Backend.Resp divisions(Req r) {
        JsonArray all = store().list("divisions", r.lan);
        if (r.p("type").isEmpty()) return ok("OK", all);
        JsonArray offices = store().list(kind(r.p("type")).file, r.lan), used = new JsonArray();
        for (JsonElement d : all) {
            for (JsonElement o : offices) {
                if (o.getAsJsonObject().get("division_id").equals(d.getAsJsonObject().get("id"))) { used.add(d); break; }
            }
        }
        return ok("OK", used);
    }

    /**
     * Map locations of one type, {"divisionId": [MapLocation]} sorted by distance from latitude/longitude;
     * without a division id (absent, "null" or -1) every division plus "-1" (all of them).
     */
    static Backend.Resp nearby(Req r) {
        Kind k = kind(r.p("type"));
        String id = r.p("id");
        boolean all = id.isEmpty() || id.equals("null") || id.equals("-1");
        double lat = number(r.p("latitude")), lng = number(r.p("longitude"));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        if (all) groups.put("-1", new ArrayList<JsonObject>()); else groups.put(id, new ArrayList<JsonObject>());
        for (JsonElement e : store().list(k.file, r.lan)) {
            JsonObject o = e.getAsJsonObject();
            String division = o.get("division_id").getAsString();
            if (!all && !division.equals(id)) continue;
            double distance = Double.isNaN(lat) || Double.isNaN(lng) ? Double.NaN
                    : kilometres(lat, lng, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble());
            JsonObject location = obj("data_id", o.get("id"), "title", o.get(k.nameKey), "address", o.get("address"),
                    "webAddress", o.get("web_address"), "email", o.get("email"), "latitude", o.get("latitude"),
                    "longitude", o.get("longitude"), "mobile", o.get(k.phoneKey),
                    "distance", Double.isNaN(distance) ? null : Math.round(distance * 10) / 10.0);
            groups.get(all ? "-1" : id).add(location);
            if (all) {
                if (!groups.containsKey(division)) groups.put(division, new ArrayList<JsonObject>());
                groups.get(division).add(location);
            }
        }
        Comparator<JsonObject> byDistance = Comparator.comparingDouble(o -> o.get("distance").isJsonNull() ? 0 : o.get("distance").getAsDouble());
        for (List<JsonObject> g : groups.values()) g.sort(byDistance);
        return ok(groups.get(all ? "-1" : id).isEmpty() ? "No locations found" : "OK", groups);
    }

    /**
     * An office list as {favourite[], not_favourite[], page_info}: filtered by "text" (name or address)
     * and, for medical centres, by test_id ("all" or empty for every test); favourites first, then paged by
     * limit/page (page 1 and everything when absent).
     */
    static Backend.Resp offices(Req r, String kindName, String testId) {
        Kind k = KINDS.get(kindName);
        List<Integer> favourites = r.user == null ? Collections.<Integer>emptyList() : r.user.favourites(kindName);
        String text = r.p("text").toLowerCase(Locale.ROOT);
        if (testId != null && !testId.isEmpty() && !testId.equals("all") && !testId.matches("\\d+"))
            throw fail(Backend.E_BAD_INPUT, "test_id must be a number or 'all'");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store().list(k.file, r.lan)) {
            JsonObject o = e.getAsJsonObject();
            String haystack = (o.get(k.nameKey).getAsString() + " " + o.get("address").getAsString()).toLowerCase(Locale.ROOT);
            if (!text.isEmpty() && !haystack.contains(text)) continue;
            if (testId != null && testId.matches("\\d+") && !o.getAsJsonArray("test_ids").contains(new JsonPrimitive(Integer.parseInt(testId)))) continue;
            items.add(o);
        }
        items.sort(Comparator.comparingInt(o -> favourites.contains(o.get("id").getAsInt()) ? 0 : 1));
        int total = items.size(), limit = r.intParam("limit", 0), page = Math.max(1, r.intParam("page", 1));
        if (limit <= 0) limit = Math.max(total, 1);
        int pages = (total + limit - 1) / limit;
        JsonArray favourite = new JsonArray(), other = new JsonArray();
        for (JsonObject o : items.subList(Math.min((page - 1) * limit, total), Math.min(page * limit, total))) {
            (favourites.contains(o.get("id").getAsInt()) ? favourite : other).add(o);
        }
        return ok(total == 0 ? "Nothing found" : "OK", obj("favourite", favourite, "not_favourite", other,
                "page_info", pageInfo(page, limit, total, pages)));
    }

    static JsonObject pageInfo(int page, int limit, int total, int pages) {
        return obj("page", String.valueOf(page), "per_page", String.valueOf(limit), "total", total, "total_pages", pages);
    }

    private static double number(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private RefApi() { }
}
