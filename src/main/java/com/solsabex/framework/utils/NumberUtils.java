/*
 * Turns text into numbers, with 0 in place of any failure. parseInt and parseFloat trim first and
 * catch every RuntimeException, so null text also gives 0. evaluate runs a small recursive-descent
 * Parser: sum handles + and -, product handles * and /, and factor handles unary minus, brackets
 * and plain numbers, all sharing the position pos.
 */
package com.solsabex.framework.utils;

/**
 * Numbers from text: 0 for text that is no number, and simple arithmetic.
 */
public class NumberUtils {

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    /**
     * The whole part of an arithmetic expression of numbers, + - * /, and brackets, such as
     * "(1080-40)/2"; 0 when it is no such expression.
     */
    public static int evaluate(String expression) {
        try {
            Parser p = new Parser(expression.replace(" ", ""));
            double v = p.sum();
            // Leftover text means the parse stopped early, as "2)3" does after the 2, so it gives
            // 0. The cast truncates toward zero, so "7/2" gives 3 and "-7/2" gives -3.
            return p.pos == p.text.length() ? (int) v : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static class Parser {
        final String text;
        int pos;

        Parser(String text) {
            this.text = text;
        }

        double sum() {
            double v = product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                char op = text.charAt(pos++);
                double r = product();
                v = op == '+' ? v + r : v - r;
            }
            return v;
        }

        double product() {
            double v = factor();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                char op = text.charAt(pos++);
                double r = factor();
                // Division is in double, so "1/0" makes Infinity, which the int cast in evaluate
                // turns into Integer.MAX_VALUE.
                v = op == '*' ? v * r : v / r;
            }
            return v;
        }

        double factor() {
            char c = text.charAt(pos);
            if (c == '-') {
                pos++;
                return -factor();
            }
            if (c == '(') {
                pos++;
                double v = sum();
                // For an unclosed bracket, charAt past the end throws, and evaluate turns that
                // into 0 as well.
                if (text.charAt(pos++) != ')') {
                    throw new IllegalArgumentException(text);
                }
                return v;
            }
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            // An empty run, as in "*3", makes parseDouble throw NumberFormatException, which
            // evaluate turns into 0.
            return Double.parseDouble(text.substring(start, pos));
        }
    }
}
