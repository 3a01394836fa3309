/*
 * Mutable row and column pair; the constructor stores its two arguments in order, without checks.
 */
package com.cyvorio.dotread.model;

public class Offset {
    public int row;
    public int column;
    public Offset(int r, int c) {
        row = r;
        column = c;
    }
}
