package com.cyvorio.framework.app;

import com.cyvorio.framework.app.page.BasePage;

/**
 * Opens and closes the sub pages that stack above the main page.
 */
public interface PageNavigator {

    void openSubPage(BasePage page);

    void closeSubPage(BasePage page);

    void closeAllSubPages();
}
