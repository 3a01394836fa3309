package com.lanvatia.core;

/**
 * Receives the pinyin of a Chinese word.
 */
public interface PhoneticCallback {

    void callback(String word, String phonetic);
}
