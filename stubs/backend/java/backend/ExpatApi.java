/*
 * Stand-in for the app's backend server, for local runs and tests: the emigration form records
 * (age/gender, personal, family, documents, address, education, languages) that the update calls
 * write and the get calls read back, and the document wallet.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ExpatApi {
    static final String AGE_GENDER = "gender education_level passport_number worked_abroad_before";
    static final String PERSONAL = "birth_place birth_country_id religion_id date_of_birth weight height";
    static final String FAMILY = "father_name mother_name spouse_name child_names marital_status";
    static final String DOCUMENT = "nid nationality passport_number passport_issue_date passport_expiry_date";
    static final String ADDRESS = "phone email address division_id district_id upazila_id union_id area post_office is_mail_address";
    static final String MAIL_ADDRESS = "mail_address mail_division_id mail_district_id mail_upazila_id mail_union_id mail_area mail_post_office";
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}|\\d{2}[-/]\\d{2}[-/]\\d{4}", NUMBER = "\\d+(\\.\\d+)?";
    /** Address levels: id key, data file, key of the parent id in that file. */
    private static final String[][] PLACES = {{"division_id", "divisions", null}, {"district_id", "districts", "division_id"},
            {"upazila_id", "upazilas", "district_id"}, {"union_id", "unions", "upazila_id"}};

    private static Store store() { return Backend.STORE; }

    // ------------------------------------------------------------------ updates

    static Backend.Resp updateAgeGender(Req r) {
        required(r, "gender education_level worked_abroad_before");
        known(r, "gender", "genders");
        known(r, "education_level", "education_levels");
        if (!r.p("worked_abroad_before").toLowerCase().matches("yes|no|1|0|true|false"))
            throw fail(Backend.E_BAD_INPUT, "worked_abroad_before must be yes or no");
        r.user.records.put("age_gender", record(r, AGE_GENDER));
        return ok("Saved", personalView(r));
    }

    static Backend.Resp updatePersonal(Req r) {
        required(r, "date_of_birth");
        known(r, "birth_country_id", "countries");
        known(r, "religion_id", "religions");
        format(r, "date_of_birth", DATE);
        format(r, "weight", NUMBER);
        format(r, "height", NUMBER);
        r.user.records.put("personal_info", record(r, PERSONAL));
        return ok("Personal information saved", personalView(r));
    }

    static Backend.Resp updateFamily(Req r) {
        required(r, "father_name mother_name marital_status");
        known(r, "marital_status", "marital_statuses");
        r.user.records.put("family_info", record(r, FAMILY));
        return ok("Family information saved", familyView(r));
    }

    /** Multipart: the text fields plus optional nid_img / passport_img files (an empty part keeps the stored image). */
    static Backend.Resp updateDocuments(Req r) {
        known(r, "nationality", "countries");
        format(r, "passport_issue_date", DATE);
        format(r, "passport_expiry_date", DATE);
        for (String key : new String[]{"nid_img", "passport_img"}) {
            Req.FilePart f = r.files.get(key);
            if (f != null && f.present() && Store.imageType(f.bytes) == null) throw fail(Backend.E_BAD_INPUT, key + " must be a JPEG, PNG, GIF or WebP image");
        }
        JsonElement old = r.user.records.get("document_info");
        JsonObject rec = record(r, DOCUMENT);
        for (String key : new String[]{"nid_img", "passport_img"}) {
            Req.FilePart f = r.files.get(key);
            String previous = old == null ? "" : old.getAsJsonObject().get(key).getAsString();
            if (f != null && f.present()) {
                store().images.remove(previous);
                previous = store().putImage(key.replace("_img", "") + "_" + r.user.id, f.bytes);
            }
            rec.addProperty(key, previous);
        }
        r.user.records.put("document_info", rec);
        return ok("Document information saved", documentView(r));
    }

    /** Form: permanent address; the mailing address fields count only when is_mail_address is "no". */
    static Backend.Resp updateAddress(Req r) {
        String mail = r.p("is_mail_address").toLowerCase();
        if (!mail.equals("yes") && !mail.equals("no")) throw fail(Backend.E_BAD_INPUT, "is_mail_address must be yes or no");
        required(r, "division_id district_id");
        places(r, "");
        if (mail.equals("no")) { required(r, "mail_division_id mail_district_id"); places(r, "mail_"); }
        if (!r.p("email").isEmpty() && !Store.normalize(r.p("email")).matches(AuthApi.EMAIL)) throw fail(Backend.E_BAD_INPUT, "Enter a valid email address");
        if (!r.p("phone").isEmpty() && !Store.normalize(r.p("phone")).matches(AuthApi.PHONE)) throw fail(Backend.E_BAD_INPUT, "Enter a valid phone number");
        JsonObject rec = record(r, ADDRESS);
        JsonObject mailing = record(r, MAIL_ADDRESS);
        for (Map.Entry<String, JsonElement> e : mailing.entrySet()) rec.addProperty(e.getKey(), mail.equals("no") ? e.getValue().getAsString() : "");
        r.user.records.put("contact_info", rec);
        return ok("Address saved", addressView(r));
    }

    /** JSON body {listKey: [...], user_id}: replaces the list (education or languages); every item needs requiredKey. */
    static Backend.Handler listAdd(String tag, String listKey, String requiredKey) {
        return r -> {
            JsonElement list = r.json == null ? null : r.json.get(listKey);
            if (list == null || !list.isJsonArray()) throw fail(Backend.E_BAD_INPUT, "A JSON body with a '" + listKey + "' list is expected");
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has(requiredKey) || e.getAsJsonObject().get(requiredKey).getAsString().trim().isEmpty())
                    throw fail(Backend.E_BAD_INPUT, "Every " + listKey + " item needs " + requiredKey);
            }
            r.user.records.put(tag, list.deepCopy());
            return ok("Saved", list);
        };
    }

    // ------------------------------------------------------------------ reads

    static Backend.Resp personal(Req r) { return ok("OK", personalView(r)); }
    static Backend.Resp family(Req r) { return ok("OK", familyView(r)); }
    static Backend.Resp documents(Req r) { return ok("OK", documentView(r)); }
    static Backend.Resp address(Req r) { return ok("OK", addressView(r)); }

    static JsonArray list(Req r, String tag) {
        JsonElement e = r.user.records.get(tag);
        return e == null ? new JsonArray() : e.getAsJsonArray().deepCopy();
    }

    /** Age/gender and personal records with the account's name and contacts, plus titles of the ids. */
    private static JsonObject personalView(Req r) {
        JsonObject o = obj("full_name", r.user.fullName, "email", r.user.email, "mobile", r.user.mobile);
        merge(o, "age_gender", r);
        merge(o, "personal_info", r);
        o.addProperty("gender_title", title(r, "genders", o, "gender", "title"));
        o.addProperty("education_level_title", title(r, "education_levels", o, "education_level", "degree_name"));
        o.addProperty("birth_country", title(r, "countries", o, "birth_country_id", "title"));
        o.addProperty("religion", title(r, "religions", o, "religion_id", "title"));
        return o;
    }

    private static JsonObject familyView(Req r) {
        JsonObject o = merge(new JsonObject(), "family_info", r);
        o.addProperty("marital_status_title", title(r, "marital_statuses", o, "marital_status", "title"));
        return o;
    }

    private static JsonObject documentView(Req r) {
        JsonObject o = merge(new JsonObject(), "document_info", r);
        if (o.has("nid_img")) o.addProperty("nid_img", r.imageUrl(o.get("nid_img").getAsString()));
        if (o.has("passport_img")) o.addProperty("passport_img", r.imageUrl(o.get("passport_img").getAsString()));
        o.addProperty("nationality_title", title(r, "countries", o, "nationality", "nationality"));
        return o;
    }

    private static JsonObject addressView(Req r) {
        JsonObject o = merge(new JsonObject(), "contact_info", r);
        for (String prefix : new String[]{"", "mail_"}) {
            for (String[] level : PLACES) {
                o.addProperty(prefix + level[0].replace("_id", ""), title(r, level[1], o, prefix + level[0], "title"));
            }
        }
        return o;
    }

    // ------------------------------------------------------------------ document wallet

    static Backend.Resp walletList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject d : r.user.wallet.values()) out.add(walletView(d, r));
        return ok(out.size() == 0 ? "No documents yet" : "OK", out);
    }

    /** Multipart: document_type, document_name, optional id (of a stored document to replace) and the image "img". */
    static Backend.Resp walletSave(Req r) {
        String id = r.p("id"), name = r.p("document_name");
        Req.FilePart img = r.files.get("img");
        boolean hasImage = img != null && img.present();
        if (name.isEmpty()) throw fail(Backend.E_BAD_INPUT, "document_name is required");
        if (hasImage && Store.imageType(img.bytes) == null) throw fail(Backend.E_BAD_INPUT, "The document must be a JPEG, PNG, GIF or WebP image");
        JsonObject doc;
        if (id.isEmpty() || id.equals("null")) {
            if (!hasImage) throw fail(Backend.E_BAD_INPUT, "Attach an image of the document");
            doc = obj("id", store().nextDocumentId(), "img", "", "created_at", Backend.now(System.currentTimeMillis()));
            r.user.wallet.put(doc.get("id").getAsInt(), doc);
        } else {
            doc = id.matches("\\d+") ? r.user.wallet.get(Integer.parseInt(id)) : null;
            if (doc == null) throw fail(Backend.E_BAD_INPUT, "Unknown document id " + id);
        }
        doc.addProperty("document_type", r.p("document_type").equals("null") ? "" : r.p("document_type"));
        doc.addProperty("document_name", name);
        doc.addProperty("updated_at", Backend.now(System.currentTimeMillis()));
        if (hasImage) {
            store().images.remove(doc.get("img").getAsString());
            doc.addProperty("img", store().putImage("document_" + r.user.id, img.bytes));
        }
        return ok("Document saved", walletView(doc, r));
    }

    private static JsonObject walletView(JsonObject doc, Req r) {
        JsonObject o = doc.deepCopy();
        o.addProperty("img", r.imageUrl(doc.get("img").getAsString()));
        return o;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject record(Req r, String keys) {
        JsonObject o = new JsonObject();
        for (String k : keys.split(" ")) o.addProperty(k, r.p(k));
        return o;
    }

    private static JsonObject merge(JsonObject into, String tag, Req r) {
        JsonElement rec = r.user.records.get(tag);
        if (rec != null) for (Map.Entry<String, JsonElement> e : rec.getAsJsonObject().entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    private static void required(Req r, String keys) {
        for (String k : keys.split(" ")) if (r.p(k).isEmpty()) throw fail(Backend.E_BAD_INPUT, k + " is required");
    }

    /** A non-empty value must be the id of an item of the data file. */
    private static void known(Req r, String key, String file) {
        if (!r.p(key).isEmpty() && store().item(file, r.lan, r.p(key)) == null) throw fail(Backend.E_BAD_INPUT, "Unknown " + key + " '" + r.p(key) + "'");
    }

    private static void format(Req r, String key, String regex) {
        if (!r.p(key).isEmpty() && !r.p(key).matches(regex)) throw fail(Backend.E_BAD_INPUT, key + " has an invalid format");
    }

    /** Division, district, upazila and union ids must exist and each must lie in the one above it. */
    private static void places(Req r, String prefix) {
        for (String[] level : PLACES) {
            String value = r.p(prefix + level[0]);
            if (value.isEmpty()) continue;
            JsonObject item = store().item(level[1], r.lan, value);
            if (item == null) throw fail(Backend.E_BAD_INPUT, "Unknown " + prefix + level[0] + " '" + value + "'");
            String parent = level[2] == null ? "" : r.p(prefix + level[2]);
            if (!parent.isEmpty() && !item.get(level[2]).getAsString().equals(parent))
                throw fail(Backend.E_BAD_INPUT, prefix + level[0] + " " + value + " does not belong to " + prefix + level[2] + " " + parent);
        }
    }

    private static String title(Req r, String file, JsonObject o, String idKey, String titleKey) {
        String id = o.has(idKey) ? o.get(idKey).getAsString() : "";
        JsonObject item = id.isEmpty() ? null : store().item(file, r.lan, id);
        return item == null ? "" : item.get(titleKey).getAsString();
    }

    private ExpatApi() { }
}
