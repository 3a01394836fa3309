package com.cyvorio.rc.modules.blockade2.core.map;

import com.cyvorio.rc.modules.paper.attrs.Attributes;
import com.cyvorio.rc.modules.paper.question.Layout2;

import java.util.ArrayList;
import java.util.List;

/**
 * A level map as its XML describes it: a title, the number of levels, named attribute styles and
 * the layers (Layout2) with the images and nodes on them, in document order.
 */
public class MapData {
    public String title;
    public int levelCount;
    private final List<Attributes> styles = new ArrayList<Attributes>();
    private final List<Layout2> layouts = new ArrayList<Layout2>();

    public void addStyle(Attributes style) {
        styles.add(style);
    }

    /** The style whose id is name, or null. */
    public Attributes getStyle(String name) {
        for (Attributes style : styles) {
            if (name != null && name.equals(style.getName())) {
                return style;
            }
        }
        return null;
    }

    public void addLayout(Layout2 layout) {
        layouts.add(layout);
    }

    public List<Layout2> getLayouts() {
        return layouts;
    }
}
