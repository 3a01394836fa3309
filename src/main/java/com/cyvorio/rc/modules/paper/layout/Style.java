/*
 * Layout box that also carries public edge values, a gap and a font name.
 */
package com.cyvorio.rc.modules.paper.layout;

public class Style extends LayoutBox {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int gap;
    public String fontName;

    public Style(int width, int height) {
        super(width, height);
    }
}
