package com.solsabex.framework.codec;

import android.util.Base64;

/**
 * The text form of binary request and answer fields: Base64 without line breaks.
 */
public class ResponseDecoder {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
