package com.solsabex.coretext.blocks;

/**
 * Horizontal alignment of the lines of a paragraph.
 */
public enum Alignment {
    LEFT,
    CENTER,
    RIGHT;

    /**
     * Reads "left", "center" or "right"; anything else is LEFT.
     */
    public static Alignment parse(String value) {
        if ("center".equalsIgnoreCase(value)) {
            return CENTER;
        } else if ("right".equalsIgnoreCase(value)) {
            return RIGHT;
        }
        return LEFT;
    }
}
