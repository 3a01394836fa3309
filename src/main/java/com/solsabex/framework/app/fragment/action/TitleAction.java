package com.solsabex.framework.app.fragment.action;

import com.solsabex.framework.app.fragment.bean.MenuItem;

/**
 * A title bar menu item under an older name: the same as MenuItem.
 */
public class TitleAction extends MenuItem {

    private static final long serialVersionUID = 1L;

    public TitleAction(int id, String title) {
        super(id, title);
    }
}
