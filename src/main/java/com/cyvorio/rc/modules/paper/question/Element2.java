/*
 * Base type for the paper elements: title, code and weight are fixed at construction, while start
 * and end index, scale, level and tag are set afterwards. TextLine reads getStartIndex, getCode
 * and getEndIndex as coordinates when placing itself beside an anchor element. Attached layout
 * shapes go in a list created on the first addShape.
 */
package com.cyvorio.rc.modules.paper.question;

import java.util.ArrayList;
import java.util.List;

import com.cyvorio.rc.modules.paper.layout.LayoutBox;

public class Element2 {
    private String title;
    private int code;
    private int weight;
    private int startIndex;
    private int endIndex;
    /**
     * Both scale factors start at 0 rather than 1 until set.
     */
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    private int level;
    private String tag;
    public List<LayoutBox> shapes;

    public Element2(String title, int code, int weight) {
        this.title = title;
        this.code = code;
        this.weight = weight;
    }

    public void addShape(LayoutBox shape) {
        if (this.shapes == null) {
            this.shapes = new ArrayList<LayoutBox>();
        }

        this.shapes.add(shape);
    }

    /**
     * Null until the first addShape; afterwards the same list the public shapes field exposes, so
     * either route changes it.
     */
    public List<LayoutBox> getShapes() {
        return this.shapes;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTitle() {
        return this.title;
    }

    public int getCode() {
        return this.code;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
