/*
 * Stand-in for the app's backend server, for local runs and tests (not the real service).
 * Plain JDK HTTP server on the loopback address; state lives in memory for one run.
 * Paths: /v1/{lan}/{endpoint} (lan = en | bn) and /v1/images/{name} for uploaded/generated images.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /** Who may call a route: anyone with a valid signature, a signed-in user if user_id is given, or a signed-in user. */
    enum Access { PUBLIC, OPTIONAL_USER, USER, USER_WITHOUT_SESSION }

    interface Handler { Resp handle(Req r); }

    /** Gives the signed-key spec of a route (see Req.verify); most routes use a fixed one. */
    interface SignSpec { String keys(Req r); }

    static final class Route {
        final String method; final Access access; final SignSpec sign; final Handler handler;
        Route(String method, Access access, SignSpec sign, Handler handler) {
            this.method = method; this.access = access; this.sign = sign; this.handler = handler;
        }
    }

    /** One answer in the envelope the app parses: {success, message, error_code, status, data}. */
    static final class Resp {
        final boolean success; final int code; final String message; final Object data; int http = 200;
        Resp(boolean success, int code, String message, Object data) {
            this.success = success; this.code = code; this.message = message; this.data = data;
        }
    }

    /** Thrown by handlers for an error envelope; nothing has been changed when it is thrown. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    // Error codes of this server (the 6xx auth codes are the ones the app's screens branch on).
    static final int E_NOT_FOUND = 404, E_BAD_INPUT = 406, E_EXISTS = 601, E_NEW_SOCIAL = 602,
            E_NO_USER = 605, E_NO_PASSWORD = 606, E_WRONG_CREDENTIALS = 607, E_WRONG_OTP = 608,
            E_OTP_EXPIRED = 609, E_BAD_SIGNATURE = 610, E_BAD_SESSION = 611;

    static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Store STORE = new Store();
    static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Pattern API_PATH = Pattern.compile("^/v1/([^/]+)/(.+?)/?$");
    private static HttpServer server;

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    /** Starts the server once; later calls, or a port already held by another copy, are logged and ignored. */
    public static synchronized void start(int port) {
        if (server != null) { log("already running on port " + server.getAddress().getPort()); return; }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            s.createContext("/", Backend::exchange);
            s.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread t = new Thread(runnable, "backend-worker");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            log("listening on http://localhost:" + port + "/v1/ (data files: " + STORE.dataDir.getAbsolutePath() + ")");
        } catch (BindException e) {
            log("port " + port + " is already in use; assuming another copy of the server holds it");
        } catch (IOException e) {
            log("could not start on port " + port + ": " + e);
        }
    }

    /** Stops the server started by this class (state is kept). */
    public static synchronized void stop() {
        if (server != null) { server.stop(0); server = null; log("stopped"); }
    }

    /** The live one-time code (sign-up or password reset) of this user name, or null; tests read it in place of the SMS or mail. */
    public static String lastOtp(String username) {
        synchronized (STORE) {
            Store.User u = STORE.find(username);
            for (Map.Entry<String, Store.Otp> e : STORE.otps.entrySet())
                if (u != null && e.getKey().startsWith(u.id + ":")) return e.getValue().code;
            return null;
        }
    }

    // ------------------------------------------------------------------ routing table

    private static void route(String method, String path, Access access, SignSpec sign, Handler h) {
        ROUTES.put(path, new Route(method, access, sign, h));
    }
    private static void get(String path, Access access, String sign, Handler h) { route("GET", path, access, r -> sign, h); }
    private static void post(String path, Access access, String sign, Handler h) { route("POST", path, access, r -> sign, h); }

    static {
        Access P = Access.PUBLIC, O = Access.OPTIONAL_USER, U = Access.USER;
        String creds = "device_type device_key";
        // sign-in, sign-up, one-time codes
        post("login", P, creds + " device_id username password", AuthApi::login);
        post("social_login", P, creds + " device_id social_media social_id full_name email", AuthApi::socialLogin);
        post("registration/send_otp", P, creds + " username full_name password", AuthApi::register);
        post("registration/submit_otp_login", P, creds + " user_id username otp device_id", AuthApi::submitSignUpOtp);
        post("registration/resend_otp", P, creds + " user_id username", AuthApi::resendSignUpOtp);
        post("forgot_password/send_otp", P, creds + " username", AuthApi::forgotSendOtp);
        post("forgot_password/check_otp", P, creds + " user_id username otp", AuthApi::forgotCheckOtp);
        post("forgot_password/resend_otp", P, creds + " user_id username", AuthApi::forgotResendOtp);
        post("forgot_password/submit_otp_and_password", P, creds + " user_id password username otp", AuthApi::forgotSetPassword);
        get("registration/onboarding", P, creds, RefApi::onboarding);
        // reference lists (signed std5, no session needed)
        String[][] lists = {
                {"expat/gender", "genders"}, {"religion/list", "religions"}, {"expat/maritial_status", "marital_statuses"},
                {"address/district_list", "districts"}, {"address/upazila_list", "upazilas"}, {"address/union_list", "unions"},
                {"education/education_level", "education_levels"}, {"education/education_board", "education_boards"},
                {"education/education_subject", "education_subjects"}, {"education/education_institute", "education_institutes"},
                {"language/languages", "languages"}, {"language/lang_skill_list", "language_skill_levels"},
                {"desired_country/initial_countries", "countries"}, {"destination_reporting/faq", "faq"},
                {"emergency_contact", "emergency_contacts"}, {"home/agency_fees_regulation", "fees_regulations"}};
        for (String[] l : lists) get(l[0], P, "std5", RefApi.list(l[1]));
        get("address/devision_list", P, "std5 type", RefApi::divisions);
        post("location", P, "std5 type latitude longitude id", RefApi::nearby);
        // office lists with the caller's favourites, bulletins, desired country/job lists
        get("recruitment/list1", O, "std5 text? limit page", r -> RefApi.offices(r, "agency", null));
        route("GET", "home/fav_training_center", O, r -> r.has("page") ? "std5 text? limit page" : "std5", r -> RefApi.offices(r, "training", null));
        get("home/fav_passport_office", O, "std5", r -> RefApi.offices(r, "passport", null));
        get("demo/list", O, "std5", r -> RefApi.offices(r, "demo", null));
        get("home/all_medical_center", O, "std5", r -> RefApi.offices(r, "medical", null));
        get("home/medical_by_test", O, "std5", r -> RefApi.offices(r, "medical", r.p("test_id")));
        get("bulletins/get_bulletins", O, "std5 limit page", UserApi::bulletins);
        get("bulletins/update_bulletin_status", O, "std5", UserApi::markBulletinsRead);
        get("desired_country", O, "std5", UserApi::desiredCountries);
        get("desired_job", O, "std5", UserApi::desiredJobs);
        // the signed-in user's own state
        post("desired_country/add", U, "std5", UserApi.desiredAdd("country", "country_id", true));
        post("desired_job/add", U, "std5", UserApi.desiredAdd("job", "job_id", false));
        post("home/add_fav_agency", U, "std5 fav_agency?", UserApi.favouritesAdd("agency", "fav_agency", "agency_id"));
        post("home/add_fav_training_center", U, "std5 fav_ttc?", UserApi.favouritesAdd("training", "fav_ttc", "training_center_id"));
        post("home/add_fav_passport_office", U, "std5 fav_passport_office?", UserApi.favouritesAdd("passport", "fav_passport_office", "passport_office_id"));
        post("home/add_fav_medical", U, "std5 fav_medical?", UserApi.favouritesAdd("medical", "fav_medical", "medical_id"));
        post("demo/add_fav_demo", U, "std5 fav_demo?", UserApi.favouritesAdd("demo", "fav_demo", "demo_id"));
        get("notification/update_push_status", U, "std5", UserApi::pushStatusSeen);
        get("home/homepage_feat_stat", O, "std5", UserApi::featureStatus);
        get("home/homepage_bmet_stat", U, "std5", UserApi::applicationSteps);
        get("profile/get_user_skill_country", U, "std5", r -> ok("OK", UserApi.skillsAndCountries(r)));
        get("profile/get_user_details", U, "std5", r -> ok("OK", UserApi.profileData(r)));
        post("profile", U, "std5 full_name email mobile org_id department_id old_password password img#", UserApi::updateProfile);
        post("expat/update_age_gender", U, "std5 gender education_level passport_number? worked_abroad_before", ExpatApi::updateAgeGender);
        post("expat/update_personal_info", U, "std5 " + ExpatApi.PERSONAL, ExpatApi::updatePersonal);
        post("expat/update_family_info", U, "std5 " + ExpatApi.FAMILY, ExpatApi::updateFamily);
        post("expat/update_document_info", U, "std5 " + ExpatApi.DOCUMENT + " nid_img# passport_img#", ExpatApi::updateDocuments);
        route("POST", "address/add", U, r -> "std5 " + ExpatApi.ADDRESS
                + ("no".equalsIgnoreCase(r.p("is_mail_address")) ? " " + ExpatApi.MAIL_ADDRESS : ""), ExpatApi::updateAddress);
        post("education/add", U, "std5 education", ExpatApi.listAdd("education_info", "education", "degree_name"));
        post("language/add", U, "std5 language", ExpatApi.listAdd("language_info", "language", "language_name"));
        get("expat/get_personal_info", U, "std5", ExpatApi::personal);
        get("expat/get_family_info", U, "std5", ExpatApi::family);
        get("expat/get_document_info", U, "std5", ExpatApi::documents);
        get("address/get", U, "std5", ExpatApi::address);
        get("education/get", U, "std5", r -> ok("OK", ExpatApi.list(r, "education_info")));
        get("language/get", U, "std5", r -> ok("OK", ExpatApi.list(r, "language_info")));
        get("home/get_document", Access.USER_WITHOUT_SESSION, "device_type device_key user_id", ExpatApi::walletList);
        post("home/update_document", U, "std5 document_type=null id=null document_name img#", ExpatApi::walletSave);
    }

    // ------------------------------------------------------------------ request handling

    private static void exchange(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        Resp resp;
        try {
            if (path.startsWith("/v1/images/") && "GET".equals(method)) {
                if (serveImage(ex, path.substring("/v1/images/".length()))) return;
                resp = http(404, failResp(E_NOT_FOUND, "No such image"));
            } else {
                Matcher m = API_PATH.matcher(path);
                Route route = m.matches() ? ROUTES.get(m.group(2)) : null;
                if (route == null) resp = http(404, failResp(E_NOT_FOUND, "Unknown endpoint " + path));
                else if (!route.method.equals(method)) resp = http(405, failResp(405, "Use " + route.method + " for " + path));
                else if (!m.group(1).equals("en") && !m.group(1).equals("bn")) resp = failResp(E_BAD_INPUT, "Unsupported language " + m.group(1));
                else resp = run(route, Req.parse(ex, m.group(1)));
            }
        } catch (Fail f) {
            resp = failResp(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = http(500, failResp(500, "Internal error: " + e));
        }
        log(method + " " + path + " -> " + (resp.success ? "ok" : resp.code + " " + resp.message));
        send(ex, resp.http, "application/json; charset=utf-8", OUT.toJson(envelope(resp)).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp run(Route route, Req r) {
        synchronized (STORE) {
            if (!r.verify(route.sign.keys(r))) return failResp(E_BAD_SIGNATURE, "Invalid or missing authorization signature");
            r.user = STORE.caller(r, route.access);
            return route.handler.handle(r);
        }
    }

    private static boolean serveImage(HttpExchange ex, String name) {
        Store.Image img;
        synchronized (STORE) { img = STORE.images.get(name); }
        if (img == null) return false;
        send(ex, 200, img.type, img.bytes);
        log("GET /v1/images/" + name + " -> ok");
        return true;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } catch (IOException e) {
            log("could not send the answer: " + e);
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ envelope helpers

    static Resp ok(String message, Object data) { return new Resp(true, 0, message, data); }
    static Resp failResp(int code, String message) { return new Resp(false, code, message, null); }
    static Fail fail(int code, String message) { return new Fail(code, message); }
    private static Resp http(int status, Resp r) { r.http = status; return r; }

    private static JsonObject envelope(Resp r) {
        JsonObject o = obj("success", r.success, "message", r.message, "error_code", r.code,
                "status", r.success ? "success" : "error");
        o.add("data", r.data == null ? JsonNull.INSTANCE : OUT.toJsonTree(r.data));
        return o;
    }

    /** Builds a JSON object from key/value pairs; values may be JSON elements, strings, numbers, lists, maps. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : OUT.toJsonTree(v));
        }
        return o;
    }

    static String now(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    static void log(String line) { System.out.println("[backend " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + line); }

    private Backend() { }
}
