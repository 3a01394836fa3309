/*
 * Layout box that also carries two public int values, first and second.
 */
package com.cyvorio.rc.modules.paper.layout;

public class Pair2 extends LayoutBox {
    public int first;
    public int second;

    public Pair2(int width, int height) {
        super(width, height);
    }
}
