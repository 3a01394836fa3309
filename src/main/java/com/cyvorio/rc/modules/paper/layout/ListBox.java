/*
 * Layout box holding an ordered list of Text items, its width derived from them.
 */
package com.cyvorio.rc.modules.paper.layout;

import java.util.ArrayList;
import java.util.List;

public class ListBox extends LayoutBox {
    private List<Text> items;

    public ListBox(int width, int height) {
        super(width, height);
    }

    /**
     * Sum of the item widths, ignoring the constructor width: 0 with no items, and items of 30 and
     * 50 give 80. Height still comes from the constructor.
     */
    @Override
    public int getWidth() {
        int width = 0;
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                width += this.items.get(i).getWidth();
            }
        }
        return width;
    }

    public void addItem(Text item) {
        if (this.items == null) {
            this.items = new ArrayList<Text>();
        }

        this.items.add(item);
    }

    public List<Text> getItems() {
        return this.items;
    }
}
