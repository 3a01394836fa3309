/*
 * Contract for a parser that first builds a header from the lyric text, then parses the text into
 * a Lyric with it. Also defines helper types for lines whose timing is not yet resolved.
 */
package com.cyvorio.rc.base.lyric.parser;

import com.cyvorio.rc.base.lyric.model.Lyric;

import java.util.ArrayList;

public interface LyricParser {

    public Lyric parse(LyricHeader header, String lyricContent);

    public LyricHeader createHeader(String lyricContent);

    public static class LyricHeader {
        public LyricHeader() {

        }
    }

    /**
     * A line before timing is worked out: one start tag, its text, the following tag and the
     * paragraph flag.
     */
    public static class RawLine {
        public String timeTag;
        public String text;
        public String endTag;
        public boolean paragraph;
    }

    // 相邻两句文本相同时合并为一句，保留前一句的起始时间标签
    public static class SentenceList extends ArrayList {

        private RawLine last;

        @Override
        public boolean add(Object object) {
            RawLine line = (RawLine) object;
            return addEntry(line);
        }

        /**
         * Example: "Hi" at 10 s then "Hi" at 12 s leaves one entry, the later object carrying the
         * 10 s tag. The merged line then runs from 10 s to the next line's tag.
         */
        public boolean addEntry(RawLine line) {
            if (last != null && line != null && line.text != null
                    && line.text.equals(last.text)) {
                RawLine remove = (RawLine) remove(size() - 1);
                line.timeTag = remove.timeTag;
            }
            last = line;
            return super.add(line);
        }
    }

}
