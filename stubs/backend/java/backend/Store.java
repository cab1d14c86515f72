/*
 * Stand-in for the app's backend server, for local runs and tests: the in-memory state of one
 * run (users, sessions, one-time codes, social identities, images and per-user records) and the
 * reference lists read from the JSON files in stubs/backend/data.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store {
    static final long OTP_LIFETIME_MS = 10 * 60 * 1000L;
    static final int OTP_MAX_TRIES = 5;

    static final class User {
        final int id;
        String username, fullName = "", email = "", mobile = "", departmentId = "", deviceId = "", lang = "en";
        String salt, passwordHash, image;            // passwordHash null: no password (social-only account)
        int emailVerified, mobileVerified, status, orgId; // status 0: waiting for the sign-up code, 1: active
        final List<Integer> countries = new ArrayList<>(), jobs = new ArrayList<>();
        final Map<String, List<Integer>> favourites = new HashMap<>();
        final Set<Integer> readBulletins = new HashSet<>();
        final Map<String, JsonElement> records = new HashMap<>(); // keyed by form step (view_tag)
        final Map<Integer, JsonObject> wallet = new LinkedHashMap<>();
        final Map<String, String> pushSeen = new HashMap<>();
        User(int id) { this.id = id; }
        List<Integer> favourites(String kind) { List<Integer> l = favourites.get(kind); return l == null ? new ArrayList<Integer>() : l; }
    }

    static final class Otp {
        final String code; final long expires; int tries;
        Otp(String code, long expires) { this.code = code; this.expires = expires; }
    }

    static final class Image {
        final String type; final byte[] bytes;
        Image(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    final File dataDir = findDataDir();
    final long started = System.currentTimeMillis();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();   // session_key -> user id
    final Map<String, Otp> otps = new HashMap<>();           // "userId:purpose" -> code
    final Map<String, Integer> socials = new HashMap<>();    // "media:socialId" -> user id
    final Map<String, Image> images = new HashMap<>();
    private final Map<String, JsonObject> refs = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextImage = 1, nextDocument = 1;

    // ------------------------------------------------------------------ users and sessions

    User newUser(String username) {
        User u = new User(nextUser++);
        u.username = username;
        if (username.contains("@")) u.email = username; else u.mobile = username;
        users.put(u.id, u);
        return u;
    }

    /** The user whose email or mobile number is this user name (any status), or null. */
    User find(String username) {
        String n = normalize(username);
        if (n.isEmpty()) return null;
        for (User u : users.values()) if (n.equals(u.email) || n.equals(u.mobile)) return u;
        return null;
    }

    User byId(String id) {
        try { return users.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
    }

    String newSession(User u) {
        String key = randomHex(16);
        sessions.put(key, u.id);
        return key;
    }

    void dropSessions(User u) { sessions.values().removeIf(id -> id == u.id); }

    /** The signed-in caller a route needs (null for guests where allowed); throws 611 otherwise. */
    User caller(Req r, Backend.Access access) {
        if (access == Backend.Access.PUBLIC || access == Backend.Access.OPTIONAL_USER && r.p("user_id").isEmpty()) return null;
        User u = byId(r.p("user_id"));
        if (u == null || u.status != 1) throw Backend.fail(Backend.E_BAD_SESSION, "Please sign in first");
        Integer owner = sessions.get(r.p("session_key"));
        if (access != Backend.Access.USER_WITHOUT_SESSION && (owner == null || owner != u.id))
            throw Backend.fail(Backend.E_BAD_SESSION, "Your session has expired, please sign in again");
        u.lang = r.lan;
        return u;
    }

    void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passwordHash = sha256(u.salt + password);
    }

    boolean passwordMatches(User u, String password) {
        return u.passwordHash != null && MessageDigest.isEqual(u.passwordHash.getBytes(StandardCharsets.UTF_8),
                sha256(u.salt + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Issues a new 4-digit code; delivery by SMS or email is stood in for by the server log. */
    void issueOtp(User u, String purpose, String sentTo) {
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(u.id + ":" + purpose, new Otp(code, System.currentTimeMillis() + OTP_LIFETIME_MS));
        Backend.log("one-time code for " + sentTo + " (user " + u.id + ", " + purpose + "): " + code);
    }

    /** Checks a code (Bangla digits allowed); consume removes it after a match. Throws 608/609. */
    void checkOtp(User u, String purpose, String otp, boolean consume) {
        String key = u.id + ":" + purpose;
        Otp o = otps.get(key);
        if (o == null || o.expires < System.currentTimeMillis()) {
            otps.remove(key);
            throw Backend.fail(Backend.E_OTP_EXPIRED, "The code has expired or was already used, please ask for a new one");
        }
        if (!o.code.equals(toAsciiDigits(otp.trim()))) {
            if (++o.tries >= OTP_MAX_TRIES) otps.remove(key);
            throw Backend.fail(Backend.E_WRONG_OTP, "The code is not correct");
        }
        if (consume) otps.remove(key);
    }

    // ------------------------------------------------------------------ images

    /** Stores an image under a new name and returns the name; the type comes from the bytes. */
    String putImage(String prefix, byte[] bytes) {
        String type = imageType(bytes);
        String name = prefix + "_" + (nextImage++) + "." + type.substring(type.indexOf('/') + 1);
        images.put(name, new Image(type, bytes));
        return name;
    }

    /** MIME type of a JPEG, PNG, GIF or WebP image, or null for anything else. */
    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return null;
    }

    /** A plain PNG of one colour (used for the onboarding slides). */
    static byte[] solidPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width); h.writeInt(height); h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    int nextDocumentId() { return nextDocument++; }

    // ------------------------------------------------------------------ reference data

    /** The "en" or "bn" part of data/<name>.json. */
    JsonElement ref(String name, String lan) {
        JsonObject file = refs.get(name);
        if (file == null) {
            File f = new File(dataDir, name + ".json");
            try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                file = JsonParser.parseReader(in).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw Backend.fail(500, "Reference data " + f + " could not be read: " + e.getMessage());
            }
            refs.put(name, file);
        }
        return (file.has(lan) ? file.get(lan) : file.get("en")).deepCopy();
    }

    JsonArray list(String name, String lan) { return ref(name, lan).getAsJsonArray(); }

    /** The item of a reference list with this id, or null. */
    JsonObject item(String name, String lan, String id) {
        for (JsonElement e : list(name, lan)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id.trim())) return o;
        }
        return null;
    }

    private static File findDataDir() {
        String configured = System.getProperty("backend.data", System.getenv("BACKEND_DATA"));
        if (configured != null) return new File(configured);
        List<File> candidates = new ArrayList<>(Arrays.asList(new File("stubs/backend/data"), new File("backend/data"), new File("data")));
        try {
            for (File d = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()); d != null; d = d.getParentFile()) {
                candidates.add(new File(d, "stubs/backend/data"));
                candidates.add(new File(d, "data"));
            }
        } catch (Exception ignored) {
            // no code source (unusual class loader): the working-directory candidates remain
        }
        for (File f : candidates) if (new File(f, "genders.json").isFile()) return f;
        return candidates.get(0);
    }

    // ------------------------------------------------------------------ small helpers

    /**
     * Lower-case email, or a phone number without spaces, dashes and brackets (Bangla digits made
     * ASCII); Bangladeshi mobile numbers get the +880 prefix (01711000000 = +8801711000000).
     */
    static String normalize(String username) {
        String s = toAsciiDigits(username == null ? "" : username.trim());
        if (s.contains("@")) return s.toLowerCase(Locale.ROOT);
        s = s.replaceAll("[\\s()\\-]", "");
        return s.matches("0?1\\d{9}") ? "+880" + s.substring(s.length() - 10) : s.matches("8801\\d{9}") ? "+" + s : s;
    }

    static String toAsciiDigits(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) b.append(c >= '\u09E6' && c <= '\u09EF' ? (char) ('0' + c - '\u09E6') : c);
        return b.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
