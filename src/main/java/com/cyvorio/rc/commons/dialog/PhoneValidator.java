package com.cyvorio.rc.commons.dialog;

import android.widget.TextView;

import java.util.Arrays;

/**
 * Checks of what a pupil types (phone numbers, passwords) and the tidying of choice answers.
 */
public class PhoneValidator {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 6 to 16 letters and digits. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[0-9A-Za-z]{6,16}");
    }

    /** The letters of a choice answer, each once, in order ("CAB" and "ACB" both give "ABC"). */
    public static String normalize(String answer) {
        if (answer == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char[] chars = answer.toCharArray();
        Arrays.sort(chars);
        for (char c : chars) {
            if (sb.length() == 0 || sb.charAt(sb.length() - 1) != c) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static boolean matches(String[] values, String value) {
        return value != null && values != null && Arrays.asList(values).contains(value);
    }

    /** Shows a text that may be missing. */
    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }
}
