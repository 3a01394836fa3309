/*
 * Layout box that also carries a public x and y position.
 */
package com.cyvorio.rc.modules.paper.layout;

public class Offset extends LayoutBox {
    public int x;
    public int y;

    public Offset(int width, int height) {
        super(width, height);
    }
}
