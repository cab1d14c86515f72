/*
 * Produces a request signature from a parameter map: generate sorts the entries by key,
 * URL-encodes each key and value in UTF-8, joins them as key=value pairs with "&", and signs the
 * result with HMAC-SHA256 under ANDROID_KEY, inherited from Keys, returning lowercase hex. Sorting
 * first makes the signed string depend only on the map's contents, not on its iteration order. The
 * static map field holds the last sorted map and each call overwrites it, so concurrent calls
 * share it.
 */
package com.jalvozo.root.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GenerateAuthorizationCode implements Keys {
    static Map<String, String> map = new HashMap<>();

    /**
     * For {b="x y", a="1"} the signed string is "a=1&b=x+y", since URLEncoder turns a space into
     * "+"; the result is 64 hex characters.
     */
    public static String generate(Map<String, String> keyValue){

        String secret = ANDROID_KEY;
        String data;

        map = sortbykey(keyValue);
        String modifiedKeyValue = urlEncodeUTF8(map);

        data = GenerateAuthorizationCode.HmacSha1Signature.calculateRFC2104HMAC(modifiedKeyValue,secret);

        return data;
    }

    /**
     * UTF-8 is always supported, so the checked exception is rethrown as unchecked rather than
     * declared.
     */
    static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * A null key or value fails with NullPointerException at toString; an empty map yields an
     * empty string, which generate still signs.
     */
    public static  String urlEncodeUTF8(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
                    urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())
            ));
        }
        return sb.toString();
    }

    /**
     * TreeMap orders keys by String.compareTo, so uppercase ASCII letters sort before lowercase,
     * and a null key throws NullPointerException in putAll. Every pair is printed to standard
     * output.
     */
    public static Map<String,String> sortbykey(Map<String, String> map) {

        // Sort The key value pair in ascending order.

        Map<String,String> treeMap = new TreeMap<String,String>();
        treeMap.putAll(map);

        //Print the map   by key in ascending order
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            System.out.println("Key = " + key + ", Value = " + value);
        }
        return treeMap;
    }


    /**
     * Key bytes come from the platform default charset; any error is printed and an empty string
     * is returned instead of a digest.
     */
    private static String MyHashHmac(String key, String data) {
        String sha256 = "";
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HMACSHA256");
            Mac mac = Mac.getInstance("HMACSHA256");
            mac.init(secretKey);

            byte[] digest = mac.doFinal(data.getBytes());
            sha256 = toHexString(digest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha256;
    }

    /**
     * For a byte, %02x prints the unsigned two-digit value, so -1 becomes "ff" and 10 becomes
     * "0a".
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    /**
     * algo is a Mac algorithm name such as "HmacSHA256". The key is encoded as UTF-8 but the
     * message as ASCII, so non-ASCII characters in msg are replaced before signing; the three
     * checked exceptions are swallowed and null is returned.
     */
    public static String hmacDigest(String msg, String keyString, String algo) {
        String digest = null;
        try {
            SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"), algo);
            Mac mac = Mac.getInstance(algo);
            mac.init(key);

            byte[] bytes = mac.doFinal(msg.getBytes("ASCII"));

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF drops sign extension, and single-digit results are padded so
                // 0x0a prints as "0a".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            digest = hash.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }

    /**
     * Encode a string with the HMAC algorithm.
     */
    public static class HmacSha1Signature {

        /**
         * Whatever the class name, the algorithm used is HMAC-SHA256.
         */
        private static final String HMAC_SHA256_ALGORITHM = "HMACSHA256";

        private static String toHexString(byte[] bytes) {

            Formatter formatter = new Formatter();

            for (byte b : bytes) {
                formatter.format("%02x", b);
            }

            return formatter.toString();
        }

        /**
         * The key is converted with the platform default charset and the data with UTF-8, so a
         * verifier must encode both the same way to match; null is returned if UTF-8 encoding
         * fails.
         */
        public static String calculateRFC2104HMAC(String data, String key) {

            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),
                    HMAC_SHA256_ALGORITHM);

            Mac mac = null;
            try {
                mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            try {
                mac.init(signingKey);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }

            byte[] rawHmac = null;
            try {
                rawHmac = mac.doFinal(data.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            return toHexString(rawHmac);
        }

        /**
         * Prints the HMAC of a sample data string and key for manual checking.
         */
        public static void main(String[] args) throws Exception {
            String data = "data";
            String key = "key";

            String result = calculateRFC2104HMAC(data, key);
            System.out.println(result);
        }

    }


}
