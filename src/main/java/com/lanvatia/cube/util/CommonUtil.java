/*
 * Static text helpers: a release-build check, a word count, and removal of punctuation,
 * whitespace, slashes and brackets.
 */
package com.lanvatia.cube.util;

import com.lanvatia.core.SDKControl;

import java.io.UnsupportedEncodingException;

public class CommonUtil {


    public static boolean isRelease(){

        if (SDKControl.sdkVersion == Version.release)
            return true;

        return false;
    }

    public static long getWordCount(String text) {
        text = text.replaceAll("[，。；’‘“”？！：、]*", "");
        text = text.replaceAll("[,.;\'\"?!:]*", "");
        // With any character in U+4E00–U+9FA5 present, every remaining UTF-16 unit counts, spaces
        // and letters too, so "你好，世界" gives 4; otherwise "hello, world" splits into 2.
        if (text.matches(".*[\\u4e00-\\u9fa5].*")) {
            try {
                return text.getBytes("UTF-16BE").length / 2;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return text.trim().split("\\W+").length;
    }

    public static String getPureChinese(String text) {
        String puredText = text.replaceAll("[，。；’‘“”？！：、\\s\\\\,.;\'/\"?!:()\\[\\]{}]*", "");
        return puredText;
    }
}
