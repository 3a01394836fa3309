/*
 * Describes one layout: size, kind, ratio, name and an ordered list of elements. There is no
 * constructor, so all numbers start at 0 and the name and list at null.
 */
package com.cyvorio.rc.modules.paper.question;

import java.util.ArrayList;
import java.util.List;

public class Layout2 {
    private int width, height;
    private int kind;
    private float ratio;
    private List<Element2> elements;
    private String name;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return this.kind;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return this.ratio;
    }

    public void addElement(Element2 element) {
        if (this.elements == null) {
            this.elements = new ArrayList<Element2>();
        }
        this.elements.add(element);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null until the first addElement; afterwards the live list in insertion order.
     */
    public List<Element2> getElements() {
        return this.elements;
    }
}
