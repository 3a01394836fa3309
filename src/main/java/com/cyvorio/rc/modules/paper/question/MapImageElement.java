package com.cyvorio.rc.modules.paper.question;

/**
 * An image on a level map (a "title" element of the map file): its picture, where it stands
 * (x and y, moved right by xOffset; with yCenter its middle sits at that height instead), and the
 * picture that marks it once its stars are won.
 */
public class MapImageElement extends Element2 {
    public String src;
    public String starSrc;
    public int x;
    public int y;
    public int xOffset;
    public int yCenter;

    public MapImageElement(String title, int width, int height) {
        super(title, width, height);
    }

    public int getLeft() {
        return x + xOffset;
    }

    public int getTop() {
        return yCenter != 0 ? yCenter - getWeight() / 2 : y;
    }
}
