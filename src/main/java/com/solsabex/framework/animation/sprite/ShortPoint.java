/*
 * Stores a point as shorts; ints outside short range wrap when cast.
 */
package com.solsabex.framework.animation.sprite;

public class ShortPoint {
    public short x;
    public short y;

    public ShortPoint(int ax, int ay) {
        this.x = (short) ax;
        this.y = (short) ay;
    }
}
