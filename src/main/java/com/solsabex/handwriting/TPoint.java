/*
 * A mutable point of a stroke; distance is the straight-line length, so (0,0) to (3,4) gives 5.
 */
package com.solsabex.handwriting;

/**
 * A point of a handwriting stroke.
 */
public class TPoint {

    public float x;
    public float y;

    public TPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public double distance(TPoint other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
