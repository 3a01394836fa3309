/*
 * One timed lyric line with its text, its word list and a paragraph flag.
 */
package com.cyvorio.rc.base.lyric.model;

import java.util.List;

public class LyricLine {

    private int index;
    private long startTime;
    private int duration;
    /**
     * The parser stores the text here with (!...!) annotations removed.
     */
    private String text = "";

    /**
     * Set when the source line carried a [p] mark. Pagination starts a new page at such lines.
     */
    private boolean paragraph;

    /**
     * Protected so that the page subclass can build the list lazily. It is null until set.
     */
    protected List<LyricWord> words;

    public List<LyricWord> getWords() {
        return words;
    }

    public void setWords(List<LyricWord> words) {
        this.words = words;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The boxed Long is unboxed on assignment, so null must not be passed.
     */
    public void setStartTime(Long time) {
        this.startTime = time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isParagraph() {
        return paragraph;
    }

    public void setParagraph(boolean paragraph) {
        this.paragraph = paragraph;
    }
}
