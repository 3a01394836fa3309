/*
 * Layout box that also carries public horizontal and vertical scale factors.
 */
package com.cyvorio.rc.modules.paper.layout;

public class Scale extends LayoutBox {
    public float scaleX;
    public float scaleY;

    public Scale(int width, int height) {
        super(width, height);
    }
}
