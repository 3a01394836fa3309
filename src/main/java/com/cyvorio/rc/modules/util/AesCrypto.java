/*
 * Wraps javax.crypto for AES/CBC/PKCS5: randomAlphanumeric makes key and IV bytes, and encrypt and
 * decrypt each build a fresh Cipher through cipher. No Cipher state is shared between calls, so
 * they may interleave freely. Decrypting needs the same key and IV that encrypted the data.
 */
package com.cyvorio.rc.modules.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, as the secure requests and their answers use it: a random
 * key and IV per request, sent along RSA-encrypted.
 */
public class AesCrypto {
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each byte is the ASCII code of one letter or digit, picked by SecureRandom; for example,
     * length 16 fits an AES-128 key or a CBC IV.
     */
    public static byte[] randomAlphanumeric(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length()));
        }
        return bytes;
    }

    public static byte[] encrypt(byte[] key, byte[] iv, String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("utf-8"));
    }

    public static String decrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), "utf-8");
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        // Init throws unless the key is 16, 24 or 32 bytes and the IV is 16 bytes; text is UTF-8
        // on both sides.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
