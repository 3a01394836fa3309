/*
 * Mutable start and end pair; the constructor does not check that start comes before end.
 */
package com.cyvorio.dotread.model;

public class Range {
    public int start;
    public int end;
    public Range(int s, int e) {
        start = s;
        end = e;
    }
}
