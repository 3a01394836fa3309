package com.solsabex.framework.app.fragment.bean;

import java.io.Serializable;

/**
 * An item of a title bar's menu: an id the page tells items apart by, an icon or a title.
 */
public class MenuItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public int iconResId;
    public String title;

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public MenuItem(int id, int iconResId, String title) {
        this.id = id;
        this.iconResId = iconResId;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
