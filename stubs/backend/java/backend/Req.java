/*
 * Stand-in for the app's backend server, for local runs and tests: one parsed request.
 * Parameters are merged from the query string and the body (form, multipart or JSON), and the
 * Authorization signature is checked the way the app computes it (HMAC-SHA256 over sorted,
 * form-encoded key=value pairs, lowercase hex).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Req {
    /** The app's shared signing key (Keys.ANDROID_KEY); can be overridden with -Dbackend.key. */
    static final String KEY = System.getProperty("backend.key", "YOUR_ANDROID_KEY");
    static final String STD5 = "device_type device_key device_id session_key user_id";
    /** The app signs JSON lists with a default Gson (HTML-safe escaping), so they are re-serialised the same way. */
    private static final Gson SIGN_GSON = new Gson();
    private static final int MAX_BODY = 16 << 20;

    static final class FilePart {
        final String filename; final byte[] bytes;
        FilePart(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
        boolean present() { return bytes.length > 0 && !filename.isEmpty(); }
    }

    final String lan, host;
    final Map<String, String> params = new HashMap<>();
    final Map<String, FilePart> files = new HashMap<>();
    JsonObject json;
    String auth = "";
    Store.User user;

    private Req(String lan, String host) { this.lan = lan; this.host = host == null ? "localhost" : host; }

    /** Trimmed parameter value, "" when absent. */
    String p(String key) { String v = params.get(key); return v == null ? "" : v.trim(); }
    /** Untrimmed parameter value (passwords), "" when absent. */
    String raw(String key) { String v = params.get(key); return v == null ? "" : v; }
    boolean has(String key) { return params.containsKey(key); }
    int intParam(String key, int fallback) {
        try { return Integer.parseInt(p(key)); } catch (NumberFormatException e) { return fallback; }
    }
    /** Absolute URL of a stored image on this server, "" for none. */
    String imageUrl(String name) { return name == null || name.isEmpty() ? "" : "http://" + host + "/v1/images/" + name; }

    static Req parse(HttpExchange ex, String lan) throws IOException {
        Req r = new Req(lan, ex.getRequestHeaders().getFirst("Host"));
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) r.auth = header.trim();
        parseForm(ex.getRequestURI().getRawQuery(), r.params, false);
        byte[] body = readBody(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) return r;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params, true);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!m.find()) throw Backend.fail(Backend.E_BAD_INPUT, "Multipart body without boundary");
            r.parseMultipart(body, m.group(1));
        } else if (type.startsWith("application/json")) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw Backend.fail(Backend.E_BAD_INPUT, "JSON body must be an object");
                r.json = e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw Backend.fail(Backend.E_BAD_INPUT, "Malformed JSON body");
            }
            // top-level fields become parameters; lists and objects as the compact JSON the app signs
            for (Map.Entry<String, JsonElement> f : r.json.entrySet()) {
                JsonElement v = f.getValue();
                if (v.isJsonNull()) continue;
                r.params.put(f.getKey(), v.isJsonPrimitive() ? v.getAsString() : SIGN_GSON.toJson(v));
            }
        }
        return r;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) throw Backend.fail(Backend.E_BAD_INPUT, "Request body too large");
        }
        return out.toByteArray();
    }

    /** Decodes k=v&k=v; the query keeps the first value of a key, a body overrides the query. */
    private static void parseForm(String s, Map<String, String> into, boolean override) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (override) into.put(k, v); else into.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException | IllegalArgumentException e) { return s; }
    }

    /** Text parts become parameters (a part named Authorization carries the signature); file parts are kept as bytes. */
    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) break;
            start = all.indexOf("\r\n", start);
            int end = start < 0 ? -1 : all.indexOf("\r\n" + delimiter, start + 2);
            if (end < 0) break;
            String part = all.substring(start + 2, end);
            int split = part.indexOf("\r\n\r\n");
            String head = new String((split < 0 ? part : part.substring(0, split)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = (split < 0 ? "" : part.substring(split + 4)).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (name != null) {
                if (filename != null) files.put(name, new FilePart(filename, content));
                else if (name.equals("Authorization")) auth = new String(content, StandardCharsets.UTF_8).trim();
                else params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("(?i);\\s*" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Checks the signature against a spec of signed keys. Tokens: "std5" (the five identity keys),
     * "k" (signed when sent, even empty), "k?" (signed when sent and not empty or "[]"),
     * "k=null" (signed as "null" when not sent), "k#" (a file part, signed as its file name when a
     * non-empty file is sent; a signature that leaves the file keys out is accepted too).
     */
    boolean verify(String spec) {
        if (auth.isEmpty()) return false;
        TreeMap<String, String> withFiles = new TreeMap<>(), withoutFiles = new TreeMap<>();
        boolean sentFiles = false;
        for (String token : spec.replace("std5", STD5).trim().split("\\s+")) {
            if (token.endsWith("#")) {
                String key = token.substring(0, token.length() - 1);
                FilePart f = files.get(key);
                if (f != null && f.present()) { withFiles.put(key, f.filename); sentFiles = true; }
                continue;
            }
            String key = token.replaceAll("(\\?|=null)$", ""), value = params.get(key);
            if (value == null && token.endsWith("=null")) value = "null";
            if (value == null || token.endsWith("?") && (value.isEmpty() || value.equals("[]"))) continue;
            withFiles.put(key, value);
            withoutFiles.put(key, value);
        }
        return matches(withFiles) || sentFiles && matches(withoutFiles);
    }

    private boolean matches(TreeMap<String, String> signed) {
        return MessageDigest.isEqual(sign(signed).getBytes(StandardCharsets.UTF_8), auth.toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    /** The app's signature of a parameter map (GenerateAuthorizationCode.generate). */
    static String sign(Map<String, String> params) {
        try {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                if (data.length() > 0) data.append('&');
                data.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
