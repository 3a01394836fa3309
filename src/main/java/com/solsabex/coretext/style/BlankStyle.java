package com.solsabex.coretext.style;

/**
 * How a blank shows a given answer: its text and colour, set per blank id on the text environment.
 */
public class BlankStyle {

    private int color;
    private String content;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
