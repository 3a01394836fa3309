/*
 * Layout box that holds an ordered list of child boxes.
 */
package com.cyvorio.rc.modules.paper.layout;

import java.util.ArrayList;
import java.util.List;

public class Group extends LayoutBox {
    private List<LayoutBox> children;

    public Group(int width, int height) {
        super(width, height);
    }

    public void addChild(LayoutBox child) {
        if (this.children == null) {
            this.children = new ArrayList<LayoutBox>();
        }

        this.children.add(child);
    }

    /**
     * Null until the first addChild; afterwards the live list, so changes made through it affect
     * this group.
     */
    public List<LayoutBox> getChildren() {
        return this.children;
    }
}
