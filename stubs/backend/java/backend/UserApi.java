/*
 * Stand-in for the app's backend server, for local runs and tests: the signed-in user's own
 * state - bulletins and their read state, desired countries and jobs, favourites, profile and
 * photo, push-counter acknowledgements and the home task status.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class UserApi {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static Store store() { return Backend.STORE; }

    // ------------------------------------------------------------------ bulletins

    /** {bulletins[], page_info}: filtered by "text", unread first then newest first, paged by limit/page. */
    static Backend.Resp bulletins(Req r) {
        int limit = Math.min(Math.max(r.intParam("limit", 10), 1), 100), page = Math.max(r.intParam("page", 1), 1);
        String text = r.p("text").toLowerCase(Locale.ROOT);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store().list("bulletins", r.lan)) {
            JsonObject b = e.getAsJsonObject();
            if (!text.isEmpty() && !b.get("details").getAsString().toLowerCase(Locale.ROOT).contains(text)) continue;
            boolean read = r.user != null && r.user.readBulletins.contains(b.get("id").getAsInt());
            items.add(obj("id", b.get("id"), "details", b.get("details"), "read_status", read ? 1 : 0,
                    "created_at", Backend.now(store().started - b.get("age_days").getAsLong() * DAY_MS),
                    "bulletin_type", read ? "PreviousBulletin" : "NewBulletin"));
        }
        items.sort((a, b) -> a.get("read_status").getAsInt() != b.get("read_status").getAsInt()
                ? a.get("read_status").getAsInt() - b.get("read_status").getAsInt()
                : b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        int total = items.size(), pages = (total + limit - 1) / limit;
        List<JsonObject> pageItems = items.subList(Math.min((page - 1) * limit, total), Math.min(page * limit, total));
        return ok(total == 0 ? "No bulletins" : "OK", obj("bulletins", pageItems, "page_info", RefApi.pageInfo(page, limit, total, pages)));
    }

    /** Marks every bulletin read for the caller (guests have no read state to change). */
    static Backend.Resp markBulletinsRead(Req r) {
        if (r.user == null) return ok("Nothing to update for a guest", obj("marked", 0));
        int marked = 0;
        for (JsonElement e : store().list("bulletins", r.lan)) if (r.user.readBulletins.add(e.getAsJsonObject().get("id").getAsInt())) marked++;
        return ok("Bulletins marked as read", obj("marked", marked));
    }

    // ------------------------------------------------------------------ desired countries and jobs

    /** Destination countries {id, title, code, ...} with is_selected for the caller. */
    static Backend.Resp desiredCountries(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store().list("countries", r.lan)) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("destination").getAsBoolean()) continue;
            c.addProperty("is_selected", r.user != null && r.user.countries.contains(c.get("id").getAsInt()) ? 1 : 0);
            out.add(c);
        }
        return ok("OK", out);
    }

    static Backend.Resp desiredJobs(Req r) {
        JsonArray out = store().list("jobs", r.lan);
        for (JsonElement e : out) {
            JsonObject j = e.getAsJsonObject();
            j.addProperty("is_selected", r.user != null && r.user.jobs.contains(j.get("id").getAsInt()) ? 1 : 0);
        }
        return ok("OK", out);
    }

    /** Replaces the caller's desired countries (body {country:[{country_id}], user_id}) or jobs ({job:[{job_id}]}). */
    static Backend.Handler desiredAdd(String listKey, String idKey, boolean countries) {
        return r -> {
            List<Integer> ids = ids(r, listKey, idKey, countries ? "countries" : "jobs");
            if (countries) {
                for (Integer id : ids) {
                    if (!store().item("countries", r.lan, id.toString()).get("destination").getAsBoolean())
                        throw fail(Backend.E_BAD_INPUT, "Country " + id + " is not a destination country");
                }
            }
            List<Integer> target = countries ? r.user.countries : r.user.jobs;
            target.clear();
            target.addAll(ids);
            return ok(countries ? "Desired countries saved" : "Desired jobs saved", skillsAndCountries(r));
        };
    }

    /** {expat_desired_country:[{country_id,title,code}], expat_desired_job:[{job_id,title}]} of the caller. */
    static JsonObject skillsAndCountries(Req r) {
        JsonArray countries = new JsonArray(), jobs = new JsonArray();
        for (Integer id : r.user.countries) {
            JsonObject c = store().item("countries", r.lan, id.toString());
            countries.add(obj("country_id", id, "title", c.get("title"), "code", c.get("code")));
        }
        for (Integer id : r.user.jobs) jobs.add(obj("job_id", id, "title", store().item("jobs", r.lan, id.toString()).get("title")));
        return obj("expat_desired_country", countries, "expat_desired_job", jobs);
    }

    // ------------------------------------------------------------------ favourites

    /** Replaces the caller's favourites of one kind with the ids in the JSON body list (an absent list clears them). */
    static Backend.Handler favouritesAdd(String kind, String listKey, String idKey) {
        return r -> {
            List<Integer> ids = ids(r, listKey, idKey, RefApi.KINDS.get(kind).file);
            r.user.favourites.put(kind, ids);
            return ok("Favourites saved", obj(listKey, ids));
        };
    }

    /** Distinct ids of a JSON body list whose elements are {idKey: n} (or {id: n}, or plain numbers), checked against a data file. */
    private static List<Integer> ids(Req r, String listKey, String idKey, String file) {
        if (r.json == null) throw fail(Backend.E_BAD_INPUT, "A JSON body is expected");
        JsonElement list = r.json.get(listKey);
        if (list != null && !list.isJsonNull() && !list.isJsonArray()) throw fail(Backend.E_BAD_INPUT, listKey + " must be a list");
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : list == null || list.isJsonNull() ? new JsonArray() : list.getAsJsonArray()) {
            JsonElement id = e.isJsonObject() ? (e.getAsJsonObject().has(idKey) ? e.getAsJsonObject().get(idKey) : e.getAsJsonObject().get("id")) : e;
            String value = id == null || !id.isJsonPrimitive() ? "" : id.getAsString();
            if (!value.matches("\\d+") || store().item(file, r.lan, value) == null) throw fail(Backend.E_BAD_INPUT, "Unknown " + idKey + " in " + e);
            if (!ids.contains(Integer.valueOf(value))) ids.add(Integer.valueOf(value));
        }
        return ids;
    }

    // ------------------------------------------------------------------ notifications and status

    /** Records that the caller has seen the push notifications of one type. */
    static Backend.Resp pushStatusSeen(Req r) {
        if (!r.p("type").matches("\\d+")) throw fail(Backend.E_BAD_INPUT, "type must be a number");
        String at = Backend.now(System.currentTimeMillis());
        r.user.pushSeen.put(r.p("type"), at);
        return ok("Notification status updated", obj("type", Integer.parseInt(r.p("type")), "seen_at", at));
    }

    /** {bmet_registration, medical_center, passport_office, select_agency, training_center}: "Done" or "Pending";
     *  a guest (no user_id) has done nothing yet. */
    static Backend.Resp featureStatus(Req r) { return ok("OK", status(r)); }

    static JsonObject status(Req r) {
        Store.User u = r.user == null ? new Store.User(0) : r.user;
        boolean formDone = true;
        for (JsonElement step : store().list("application_steps", r.lan)) formDone &= stepDone(u, step.getAsJsonObject().get("view_tag").getAsString());
        boolean passport = !u.favourites("passport").isEmpty() || hasPassportNumber(u, "age_gender") || hasPassportNumber(u, "document_info");
        return obj("bmet_registration", done(formDone), "medical_center", done(!u.favourites("medical").isEmpty()),
                "passport_office", done(passport), "select_agency", done(!u.favourites("agency").isEmpty()),
                "training_center", done(!u.favourites("training").isEmpty()));
    }

    /** {feature_list: [step + stepStatus], feature_status: as homepage_feat_stat}. */
    static Backend.Resp applicationSteps(Req r) {
        JsonArray steps = store().list("application_steps", r.lan);
        for (JsonElement e : steps) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("stepStatus", done(stepDone(r.user, s.get("view_tag").getAsString())));
        }
        return ok("OK", obj("feature_list", steps, "feature_status", status(r)));
    }

    private static boolean stepDone(Store.User u, String viewTag) {
        JsonElement record = u.records.get(viewTag);
        return record != null && !(record.isJsonArray() && record.getAsJsonArray().size() == 0);
    }

    private static boolean hasPassportNumber(Store.User u, String tag) {
        JsonElement record = u.records.get(tag);
        return record != null && !record.getAsJsonObject().get("passport_number").getAsString().isEmpty();
    }

    private static String done(boolean done) { return done ? "Done" : "Pending"; }

    // ------------------------------------------------------------------ profile

    static JsonObject profileData(Req r) {
        Store.User u = r.user;
        return obj("user_id", u.id, "userId", u.id, "full_name", u.fullName, "fullName", u.fullName, "email", u.email,
                "mobile", u.mobile, "img", r.imageUrl(u.image), "email_verified", u.emailVerified,
                "mobile_verified", u.mobileVerified, "has_password", u.passwordHash != null,
                "org_id", u.orgId, "department_id", u.departmentId);
    }

    /**
     * Profile details and/or photo (multipart): non-empty fields are applied after all are checked.
     * A new email or mobile number loses its verified flag; a password change needs old_password
     * when the account has one (607 when wrong).
     */
    static Backend.Resp updateProfile(Req r) {
        Store.User u = r.user;
        Req.FilePart photo = r.files.get("img");
        boolean hasPhoto = photo != null && photo.present();
        String name = r.p("full_name"), email = Store.normalize(r.p("email")), mobile = Store.normalize(r.p("mobile"));
        String password = r.raw("password"), orgId = r.p("org_id");
        if (!email.isEmpty() && !email.matches(AuthApi.EMAIL)) throw fail(Backend.E_BAD_INPUT, "Enter a valid email address");
        if (!mobile.isEmpty() && !mobile.matches(AuthApi.PHONE)) throw fail(Backend.E_BAD_INPUT, "Enter a valid mobile number");
        for (String contact : new String[]{email, mobile}) {
            Store.User other = store().find(contact);
            if (other != null && other != u) throw fail(Backend.E_EXISTS, contact + " is already used by another account");
        }
        if (!orgId.isEmpty() && !orgId.matches("\\d+")) throw fail(Backend.E_BAD_INPUT, "org_id must be a number");
        if (!password.isEmpty()) {
            if (password.length() < 4) throw fail(Backend.E_BAD_INPUT, "The password needs at least 4 characters");
            if (u.passwordHash != null && !store().passwordMatches(u, r.raw("old_password")))
                throw fail(Backend.E_WRONG_CREDENTIALS, "The current password is wrong");
        }
        if (hasPhoto && Store.imageType(photo.bytes) == null) throw fail(Backend.E_BAD_INPUT, "The photo must be a JPEG, PNG, GIF or WebP image");

        if (!name.isEmpty()) u.fullName = name;
        if (!email.isEmpty() && !email.equals(u.email)) { u.email = email; u.emailVerified = 0; }
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) { u.mobile = mobile; u.mobileVerified = 0; }
        if (!orgId.isEmpty()) u.orgId = Integer.parseInt(orgId);
        if (!r.p("department_id").isEmpty()) u.departmentId = r.p("department_id");
        if (!password.isEmpty()) store().setPassword(u, password);
        if (hasPhoto) {
            if (u.image != null) store().images.remove(u.image);
            u.image = store().putImage("profile_" + u.id, photo.bytes);
        }
        return ok(hasPhoto ? "Profile photo updated" : "Profile updated", profileData(r));
    }

    private UserApi() { }
}
