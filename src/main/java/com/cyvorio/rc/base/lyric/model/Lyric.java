/*
 * Holds a parsed lyric: its header, its time-ordered lines and a selected value.
 */
package com.cyvorio.rc.base.lyric.model;

import com.cyvorio.rc.base.lyric.parser.LyricParser;

import java.util.List;

/**
 * 歌词类，存放解析好的信息，是个容器类，不包含解析方法
 */
public class Lyric {

    private LyricParser.LyricHeader header;

    private List<LyricLine> lines = null;

    /**
     * The parser sets this to the last line's start plus its duration, in milliseconds. It is -1
     * until set.
     */
    private int selected = -1;

    public Lyric() {

    }

    public void setLines(List<LyricLine> lines) {
        this.lines = lines;
    }

    public List<LyricLine> getLines() {
        return this.lines;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setHeader(LyricParser.LyricHeader header) {
        this.header = header;
    }

}
