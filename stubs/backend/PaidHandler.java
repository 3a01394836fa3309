package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the backend stand-in: the requests of paid areas (part 9): products, orders and rewards; nothing is ever paid.
 * The pay requests ("ss/<kind>/...") come encrypted: an AES key and IV under the stand-in's own RSA key (its public
 * part ships as the app's asset id_rsa_pub.key), the order under that AES key, and a signature of its fields. Each
 * order is kept with its charge; verifying a charge always answers unpaid (status 20000).
 */
public class PaidHandler {
    /** The private part of the stand-in's key pair (PKCS#8, Base64); made for this stand-in only. */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCvfl+dS3DkRhWz+SeeVCXL2NkKXiW9cqkXYI1PB0mN/5RM16kh" +
            "4yOk8gGFt7jiZfC8Ef1XPr+LR3HRAwM9nCqIxlENRZYiqQejqYcTw5xw/G49VyrFkV05Uh1vo/PWoRSNs1GxMa2Z2hrlm1IAGCcY" +
            "Fl+H65qPpGw2d4ktUfBYAHtT2Xu4vM+RWphklLM2KttA431Gc5jnXvX1QKj36NbZHtMzDnk5LLEEsYsAtr8bfif7Ur+6nYb9e2AP" +
            "ebLtplnDh2LfeA7q6YZ3Io/UC7HC1lUto1owhVZ7Ogv2REezNHYX0wBBnB9o81jzd7Dg0mmIcttOF/MYXNeZ5aMDUkWHAgMBAAEC" +
            "ggEAD7J4DvO+h0yViGGS36CbON6Om1TMf2OQKF0khpsaQy9HLpBjuno8p/ZVmIZUbTu9CrV5OaKNM4ISdiWU1p/vVgiXG17MDRGd" +
            "c1AomuX2Skzp92ailsVn10a3B1Nc7ie+VOZjOjw9UPOnUD5SWVvPs2Hc7aVvT8XfQAf1Jy6bFuPd0TvrB/s1kR7W95Q3WuRuwC+9" +
            "WY28NWMif9XrW0kF0jJpNqQQP6pX7HdZKSPEvV7W01pJ8emL3Z7X8NmnKVIiBz6VA8VmTOEymwzgMkNkDbhjdjvTjGtSYQhM3YQR" +
            "GXRj2az0eZeo6eBehTZK/yW5p8s2ck/cyvDuXvkWfh38sQKBgQD1UUrxUpJlUAqV7ezRrN8HipHSSqNIZRlGAVZga6r+d1fAyzCV" +
            "C0GlThniKPhJNrrMt7XnaP+ZTbhujV9KijrpclZ0PE+QszP4uxMYoX/QtmpKOm+V+QCRUFVKsAOYANYo42FpcOceKXyoxk0pkoiU" +
            "pxEr1HgwixPP81wFD7sklQKBgQC3IrXVQXixgxA++S5ChmxVecT62GSLanTbaCY8RG4Cg9S5GJd0ZKflxXjubuSMB153urLiyoVO" +
            "wpiwXUMyMZP+czpak641+TGwfGkckucjSvCTnQbLdJ7DZ73OCM92xUGvBndvOa++A8C8r0U/AssQHpIQAk0WBBUtvGWRaLH+qwKB" +
            "gF0+LuwW5IoZqExgiNkRihxFsTNrJzEHLFoNfBVeFzpthi9DjA26n5MDYpcx112MrefOFBgHMs/EWMu8dHHSpJ3C1dWMbvmjA6gR" +
            "Aysjh39/NltMZslsQaj6DdE7ocIO31ffRVFclpxCTJ2h8gZRKhTGg6JTOfPJiRhLebh6yDkZAoGAFUpYv1EcOe7Vvax0X1GHWKyO" +
            "ZOcxUS/wI+3IvCrsayhuW5JrUSG+jyzU8Us9ELZumha/YzROKSjgXWiKPlSbMvKsbwlKMIYm67Ca+7JsYqL8svyHZLHLH0Z5P3Gw" +
            "xMsL5tAmpGydbMa86nKp5zho6RfUvT23Pn79A1Mqr6vvPX8CgYEAlejGAxY6cs6Gvg6GZ57MCkcCne4EFzNcrzFumf3DCan0Sxol" +
            "07ChDPrTz9V5ebGKVjY0Gf+QiuCQAGlo0Xtchlg0dWqUEVALV9MeRHj5mGBE/+WKqW1CDSZrQshuVLtSJDwv3qkAQilAMNjY/jM3" +
            "R9YGvVw79PjRPr1/Gj83EbM=";
    private static final String[] ORDER_FIELDS = {"token", "identity", "userSource", "productID", "payChannel", "bill",
            "charge", "clientChannel", "clientVersion", "deviceBrand", "deviceModel", "OSName", "OSVersion"};
    private static final String[] VERIFY_FIELDS = {"token", "identity", "chargeId", "chargeContent", "type"};

    private final Store store;
    /** The orders by their id: the product, channel and pupil; none is ever paid. */
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    PaidHandler(BackendServer server) {
        this.store = server.store();
        for (String kind : new String[]{"unlock", "vip", "live", "parse-package"}) {
            server.on("/ss/" + kind + "/" + (kind.equals("unlock") || kind.equals("parse-package") ? "unlock"
                    : kind.equals("vip") ? "pay-vip" : "pay-live"), r -> order(r, kind));
            server.on("/ss/" + kind + "/pay-verify", this::verify);
        }
    }

    /** Places an order for the product and answers its charge, which the payment SDK is handed. */
    private JSONObject order(Request r, String kind) throws JSONException {
        Secure secure = open(r, ORDER_FIELDS);
        if (secure == null) {
            return BackendServer.failure("bad signature");
        }
        String id = "ch_" + (orders.size() + 1);
        JSONObject order = new JSONObject().put("id", id).put("object", "charge").put("kind", kind)
                .put("order_no", secure.data.optString("orderId", id)).put("productID", secure.data.optString("productID"))
                .put("channel", secure.data.optString("payChannel")).put("paid", false)
                .put("token", secure.data.optString("token")).put("status", "10000");
        orders.put(id, order);
        return secure.answer(order);
    }

    private JSONObject verify(Request r) throws JSONException {
        Secure secure = open(r, VERIFY_FIELDS);
        if (secure == null) {
            return BackendServer.failure("bad signature");
        }
        JSONObject order = orders.get(secure.data.optString("chargeId"));
        if (order == null) {
            return BackendServer.failure("no such order");
        }
        return secure.answer(new JSONObject().put("id", order.getString("id")).put("status", "20000")
                .put("message", "unpaid"));
    }

    /** A request's decrypted order with the AES key and IV that its answer goes back under; null when it doesn't verify. */
    private static Secure open(Request r, String[] signed) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            JSONObject secret = new JSONObject(new String(rsa.doFinal(Base64.getDecoder().decode(r.json.getString("key"))),
                    StandardCharsets.UTF_8));
            Secure secure = new Secure(secret.getString("key"), secret.getString("iv"));
            secure.data = new JSONObject(secure.aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(r.json.getString("data"))));
            StringBuilder text = new StringBuilder();
            for (String field : signed) {
                text.append(field).append(secure.data.optString(field));
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.append(secure.key).toString().getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b));
            }
            String signature = secure.aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(r.json.getString("signature")));
            return md5.toString().equalsIgnoreCase(signature) ? secure : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static class Secure {
        final String key;
        final String iv;
        JSONObject data;

        Secure(String key, String iv) {
            this.key = key;
            this.iv = iv;
        }

        String aes(int mode, byte[] bytes) throws Exception {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(aes.doFinal(bytes), StandardCharsets.UTF_8);
        }

        /** The answer: the envelope with "resp", the result encrypted under the request's key. */
        JSONObject answer(JSONObject result) throws JSONException {
            try {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
                return BackendServer.success().put("resp", Base64.getEncoder().encodeToString(
                        aes.doFinal(result.toString().getBytes(StandardCharsets.UTF_8))));
            } catch (Exception e) {
                return BackendServer.failure(e.getMessage());
            }
        }
    }
}
