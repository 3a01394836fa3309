/*
 * Base box for the paper layout shapes; width and height are fixed at construction and have no
 * setters.
 */
package com.cyvorio.rc.modules.paper.layout;

public class LayoutBox {
    private int width, height;

    public LayoutBox(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
