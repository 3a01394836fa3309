package com.solsabex.framework.app.fragment.menu;

import com.solsabex.framework.app.fragment.bean.MenuItem;

/**
 * A title bar menu item under an older name: the same as MenuItem.
 */
public class TitleMenuItem extends MenuItem {

    private static final long serialVersionUID = 1L;

    public TitleMenuItem(int id, String title) {
        super(id, title);
    }
}
