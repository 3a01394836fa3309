/*
 * Holds the style values a paragraph is laid out with: a name fixed at construction, and an
 * alignment, text size, text colour and bottom margin that setters may change afterwards. The
 * getters and setters are plain and check no values.
 */
package com.solsabex.coretext.blocks;

/**
 * Style of a paragraph: the blocks between a para_begin and its para_end are laid out with it.
 */
public class TextStyle {

    private String styleName;
    /**
     * The only constructor assigns this too, so the LEFT default never survives construction, and
     * passing null leaves the alignment null.
     */
    private Alignment alignment = Alignment.LEFT;
    private int textSize;
    private int textColor;
    private int marginBottom;

    public TextStyle(String styleName, Alignment alignment, int textSize, int textColor, int marginBottom) {
        this.styleName = styleName;
        this.alignment = alignment;
        this.textSize = textSize;
        this.textColor = textColor;
        this.marginBottom = marginBottom;
    }

    public String getStyleName() {
        return styleName;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }
}
