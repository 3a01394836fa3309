/*
 * Mutable pair whose constructor stores x in left and y in top.
 */
package com.cyvorio.dotread.model;

public class Position {
    public int left;
    public int top;
    public Position(int x, int y) {
        left = x;
        top = y;
    }
}
