/*
 * Mutable holder pairing text with an integer position and a visibility flag, starting at position
 * -1 and visible; nothing is validated, so text may be null and the index any value.
 */
package com.solsabex.coretext.model;

/**
 * Text with an index and a visibility flag.
 */
public class TextSpanInfo  {

    /**
     * Stays -1 until a constructor taking begin or setIndex sets it.
     */
    private int index = -1;
    private String text;
    private boolean visible = true;

    public TextSpanInfo() {
    }

    public TextSpanInfo(int begin, String text) {
        this.index = begin;
        this.text = text;
    }

    public TextSpanInfo(int begin, String text, boolean visible) {
        this.index = begin;
        this.text = text;
        this.visible = visible;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

}
