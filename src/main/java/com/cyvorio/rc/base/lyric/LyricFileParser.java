/*
 * Turns a lyric file into a Lyric by reading it as UTF-8 text, asking the factory for a parser,
 * building a header and parsing, then attaching the header to the result. Every failure is logged
 * and ends in a null return instead of an exception.
 */
package com.cyvorio.rc.base.lyric;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.lyric.parser.LyricParser;
import com.cyvorio.rc.base.lyric.parser.LyricParserFactory;

import java.io.File;

/**
 * 歌词文件解析类。
 */
public class LyricFileParser {

    /**
     * 歌词文件
     *
     * @param file
     */
    public Lyric parseFile(File file) {
        Lyric lyric = null;
        try {
            lyric = parseContent(file.getAbsolutePath());
        } catch (Exception e) {
            Logger.e("Parser", String.valueOf(e), e);
        }
        return lyric;
    }

    /**
     * 读取并解析指定路径的歌词文件
     *
     * @param content 歌词文件路径
     */
    private Lyric parseContent(String content) {
        Lyric lyric = null;
        try {
            String c = FileUtils.readFile(new File(content), "utf-8");
            LyricParser parser = LyricParserFactory.getInstance().createParser(content, c);
            LyricParser.LyricHeader header = parser.createHeader(c);
            lyric = parser.parse(header, c);
            lyric.setHeader(header);
        } catch (Throwable ex) {
            Logger.e("Parser", String.valueOf(ex), ex);
        }
        return lyric;
    }

}
