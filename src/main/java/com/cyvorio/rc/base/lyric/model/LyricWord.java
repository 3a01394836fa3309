/*
 * One word or fragment of a line, with its timing, its annotation and a weight.
 */
package com.cyvorio.rc.base.lyric.model;

public class LyricWord {

    private int index;
    /**
     * This stays 0, as does duration, unless the line has at least one annotated word.
     */
    private long startTime;
    private int duration;
    /**
     * The parser stores the index of the containing line here.
     */
    private int weight;

    private String text;

    /**
     * Text found inside (!...!) after the word. It is empty for pieces split off at punctuation or
     * digits.
     */
    private String annotation;

    public LyricWord() {

    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnnotation() {
        return this.annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long time) {
        this.startTime = time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

}
