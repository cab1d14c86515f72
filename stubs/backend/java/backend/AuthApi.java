/*
 * Stand-in for the app's backend server, for local runs and tests: sign-in, social sign-in,
 * sign-up with a one-time code, and password reset with a one-time code.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.google.gson.JsonObject;

final class AuthApi {
    static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$", PHONE = "^\\+?[0-9]{6,15}$";
    private static final String SIGN_UP = "sign-up", RESET = "password reset";

    private static Store store() { return Backend.STORE; }

    /** Normalised phone number or email; 406 for anything else. */
    static String validUsername(String raw) {
        String n = Store.normalize(raw);
        if (!n.matches(EMAIL) && !n.matches(PHONE)) throw fail(Backend.E_BAD_INPUT, "Enter a valid mobile number or email address");
        return n;
    }

    /** The "data" of login, social login and sign-up completion (the app's UserData / SocialLoginData / UserSignUpData). */
    static JsonObject userData(Store.User u, String sessionKey, String loginId, Req r) {
        return obj("user_id", u.id, "session_key", sessionKey, "login_id", loginId, "full_name", u.fullName,
                "email", u.email, "mobile", u.mobile, "img", r.imageUrl(u.image),
                "email_verified", u.emailVerified, "mobile_verified", u.mobileVerified,
                "country_selected", u.countries.isEmpty() ? 0 : 1, "job_selected", u.jobs.isEmpty() ? 0 : 1,
                "has_password", u.passwordHash != null, "org_id", u.orgId, "org_verified", 0, "status", u.status,
                "user_setting", obj("lang_code", r.lan, "calendar_sync", 0, "currency", "BDT", "email_notification", 1, "gps_tracking", 0));
    }

    static Backend.Resp login(Req r) {
        String username = r.p("username"), password = r.raw("password");
        if (username.isEmpty() || password.isEmpty()) throw fail(Backend.E_BAD_INPUT, "Enter your user name and password");
        Store.User u = store().find(username);
        if (u == null || u.status != 1) throw fail(Backend.E_NO_USER, "No account was found for " + username + ", please sign up");
        if (u.passwordHash == null) throw fail(Backend.E_NO_PASSWORD, "This account has no password yet; set one with a code we send you");
        if (!store().passwordMatches(u, password)) throw fail(Backend.E_WRONG_CREDENTIALS, "Wrong user name or password");
        u.deviceId = r.p("device_id");
        return ok("Signed in", userData(u, store().newSession(u), Store.normalize(username), r));
    }

    /** Known identity: success. Otherwise 601 (linked to the account with that email) or 602 (new account), both with data. */
    static Backend.Resp socialLogin(Req r) {
        String media = r.p("social_media").toLowerCase(), socialId = r.p("social_id"), name = r.p("full_name");
        String email = Store.normalize(r.p("email"));
        if (!media.matches("facebook|google|linkedin") || socialId.isEmpty())
            throw fail(Backend.E_BAD_INPUT, "Unknown social account");
        if (!email.isEmpty() && !email.matches(EMAIL)) throw fail(Backend.E_BAD_INPUT, "The social account has an invalid email address");
        Integer known = store().socials.get(media + ":" + socialId);
        Store.User u = known != null ? store().users.get(known) : email.isEmpty() ? null : store().find(email);
        int code;
        String message;
        if (known != null) {
            code = 0;
            message = "Signed in";
        } else if (u != null) {
            code = Backend.E_EXISTS;
            message = "An account with " + email + " already exists; your " + media + " account is now linked to it";
        } else {
            if (name.isEmpty()) throw fail(Backend.E_BAD_INPUT, "The social account has no name");
            u = store().newUser(email);
            code = Backend.E_NEW_SOCIAL;
            message = "Your account has been created";
        }
        if (u.fullName.isEmpty()) u.fullName = name;
        if (!email.isEmpty() && email.equals(u.email)) u.emailVerified = 1; // the provider vouches for the address
        u.status = 1;
        u.deviceId = r.p("device_id");
        store().socials.put(media + ":" + socialId, u.id);
        JsonObject data = userData(u, store().newSession(u), socialId, r);
        return code == 0 ? ok(message, data) : new Backend.Resp(false, code, message, data);
    }

    static Backend.Resp register(Req r) {
        String username = validUsername(r.p("username")), name = r.p("full_name"), password = r.raw("password");
        if (name.length() < 3) throw fail(Backend.E_BAD_INPUT, "The full name needs at least 3 characters");
        if (password.length() < 4) throw fail(Backend.E_BAD_INPUT, "The password needs at least 4 characters");
        Store.User u = store().find(username);
        if (u != null && u.status == 1) throw fail(Backend.E_EXISTS, "An account with " + username + " already exists, please sign in");
        if (u == null) u = store().newUser(username);
        u.fullName = name;
        store().setPassword(u, password);
        store().issueOtp(u, SIGN_UP, username);
        return ok("We have sent a 4-digit code to " + username, obj("user_id", u.id, "username", username));
    }

    /** The account named by user_id, if username is its email or mobile number; 605 (or 404) otherwise. */
    private static Store.User account(Req r, int unknownCode) {
        Store.User u = store().byId(r.p("user_id"));
        if (u == null || store().find(r.p("username")) != u) throw fail(unknownCode, "Unknown account, please sign up");
        return u;
    }

    static Backend.Resp submitSignUpOtp(Req r) {
        Store.User u = account(r, Backend.E_NO_USER);
        if (u.status == 1) throw fail(Backend.E_EXISTS, "This account is already verified, please sign in");
        store().checkOtp(u, SIGN_UP, r.p("otp"), true);
        u.status = 1;
        verifyChannel(u, r.p("username"));
        u.deviceId = r.p("device_id");
        return ok("Your registration is complete", userData(u, store().newSession(u), Store.normalize(r.p("username")), r));
    }

    static Backend.Resp resendSignUpOtp(Req r) {
        Store.User u = account(r, Backend.E_NO_USER);
        if (u.status == 1) throw fail(Backend.E_EXISTS, "This account is already verified, please sign in");
        store().issueOtp(u, SIGN_UP, Store.normalize(r.p("username")));
        return ok("A new code has been sent", null);
    }

    static Backend.Resp forgotSendOtp(Req r) {
        String username = validUsername(r.p("username"));
        Store.User u = store().find(username);
        if (u == null || u.status != 1) throw fail(Backend.E_NOT_FOUND, "No account was found for " + username + ", please sign up");
        store().issueOtp(u, RESET, username);
        return ok("We have sent a 4-digit code to " + username, obj("user_id", u.id, "username", username));
    }

    static Backend.Resp forgotCheckOtp(Req r) {
        Store.User u = activeAccount(r);
        store().checkOtp(u, RESET, r.p("otp"), false);
        return ok("The code is correct, please choose a new password", null);
    }

    static Backend.Resp forgotResendOtp(Req r) {
        Store.User u = activeAccount(r);
        store().issueOtp(u, RESET, Store.normalize(r.p("username")));
        return ok("A new code has been sent", null);
    }

    static Backend.Resp forgotSetPassword(Req r) {
        Store.User u = activeAccount(r);
        String password = r.raw("password");
        if (password.length() < 4) throw fail(Backend.E_BAD_INPUT, "The password needs at least 4 characters");
        store().checkOtp(u, RESET, r.p("otp"), true);
        store().setPassword(u, password);
        verifyChannel(u, r.p("username"));
        store().dropSessions(u);
        return ok("Your password has been changed, please sign in", null);
    }

    private static Store.User activeAccount(Req r) {
        Store.User u = account(r, Backend.E_NOT_FOUND);
        if (u.status != 1) throw fail(Backend.E_NOT_FOUND, "Unknown account, please sign up");
        return u;
    }

    /** A correct code proves the address or number it was sent to. */
    private static void verifyChannel(Store.User u, String username) {
        if (Store.normalize(username).contains("@")) u.emailVerified = 1; else u.mobileVerified = 1;
    }

    private AuthApi() { }
}
