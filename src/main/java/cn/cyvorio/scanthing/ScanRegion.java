/*
 * Holds a region's edges relative to image size, with a label and a selection flag, and converts
 * them to integer pixels by multiplying by a given size and truncating.
 */
package cn.cyvorio.scanthing;

import java.io.Serializable;

public class ScanRegion implements Serializable {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public String label;
    public boolean selected;

    public int scaledWidth(float width) {
        return (int) ((right - left) * width);
    }

    public int scaledHeight(float height) {
        return (int) ((bottom - top) * height);
    }

    public int scaledLeft(float width) {
        return (int) (left * width);
    }

    public int scaledTop(float height) {
        return (int) (top * height);
    }
}
