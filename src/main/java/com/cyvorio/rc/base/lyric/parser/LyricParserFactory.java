/*
 * Hands out one shared factory whose createParser ignores both arguments and returns a fresh LRC
 * parser on each call.
 */
package com.cyvorio.rc.base.lyric.parser;

public class LyricParserFactory {

    private static LyricParserFactory instance = null;

    private LyricParserFactory() {

    }

    public static LyricParserFactory getInstance() {
        if (instance == null) {
            instance = new LyricParserFactory();
        }
        return instance;
    }

    /**
     * 目前总是返回LRC格式的解析器
     */
    public LyricParser createParser(String lyricURL, String lyricContent) {
        return new LyricParserImpl();
    }

}
