/*
 * Hosts one main page in a main container and stacks sub pages over it in a second container.
 * replacePage swaps the main page, and openSubPage adds a page on top and hides the one below.
 * closeSubPage and closeAllSubPages remove sub pages, and the sub page container is shown only
 * while the stack holds pages. pageStack, not the fragment back stack, decides which page gets key
 * events, so the back key closes the top sub page unless that page handles the key itself.
 */
package com.cyvorio.framework.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.cyvorio.framework.app.PageNavigator;
import com.cyvorio.framework.app.page.BasePage;
import com.cyvorio.framework.utils.ResUtils;

import java.util.Iterator;
import java.util.Stack;

public abstract class NavigativeActivity extends BaseActivity implements PageNavigator{

    private int layoutId;
    private int mainContainerId;
    private int subPageContainerId;

    private BasePage currentPage;

    /**
     * Raw stack of open sub pages, with the top page last; it stays null until the first
     * openSubPage.
     */
    private Stack pageStack;

    private View subPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name, so the activity_main layout must hold views named
        // main_container and main_subpage_container.
        layoutId = ResUtils.getLayoutId("activity_main");
        mainContainerId = ResUtils.getViewId("main_container");
        subPageContainerId = ResUtils.getViewId("main_subpage_container");
        setContentView(layoutId);
        subPageView = findViewById(subPageContainerId);
    }

    public BasePage getCurrentPage(){
        return currentPage;
    }

    public void replacePage(BasePage page){
        if(isFinishing()){
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // This four-argument form uses the page's enter and exit animations both for this change
        // and for popping it.
        ft.setCustomAnimations(page.getEnterAnim(),page.getExitAnim(),page.getEnterAnim(),page.getExitAnim());
        ft.replace(mainContainerId,page);
        ft.commit();
        this.currentPage = page;
    }

    public void removeCurrentPage(){
        if(isFinishing()){
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(currentPage);
        ft.commit();
    }

    @Override
    public void openSubPage(BasePage fragment) {
        if(isFinishing()){
            return;
        }
        // Only the top page is compared, so opening a page equal to it (same class, same params
        // text) does nothing, while an equal page deeper in the stack can still be opened again.
        if (pageStack != null && pageStack.size() > 0) {
            BasePage lastPage = (BasePage)pageStack.peek();
            if (isSamePage(lastPage, fragment)) {
                return;
            }
        }

        subPageView.setVisibility(View.VISIBLE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(fragment.getEnterAnim(), fragment.getExitAnim());
        ft.add(subPageContainerId, fragment);
        // The transaction is not put on the fragment back stack; pageStack tracks the pages
        // for the back key and for visibility.
        ft.commit();

        if (pageStack == null) {
            pageStack = new Stack();
        }
        if (pageStack.size() > 0) {
            BasePage lastPage = (BasePage) pageStack.peek();
            lastPage.setPageVisible(false);
        }
        pageStack.add(fragment);
    }

    @Override
    public void closeAllSubPages() {
        if(isFinishing()){
            return;
        }

        if (pageStack == null) {
            return;
        }

        if (currentPage != null) {
            currentPage.setPageVisible(true);
        }

        subPageView.setVisibility(View.GONE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Stack iteration runs from bottom to top; every page is removed in the one transaction
        // and marked hidden, and then the stack is emptied.
        Iterator iterator = pageStack.iterator();
        while(iterator.hasNext()) {
            BasePage page = (BasePage) iterator.next();
            ft.remove(page);
            page.setPageVisible(false);
        }
        ft.commit();
        pageStack.clear();

        if (pageStack == null || pageStack.isEmpty()) {
            subPageView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断2个Page是不是同一个页面
     */
    private boolean isSamePage(BasePage targetPage, BasePage currentPage) {
        boolean sameClz = false;
        boolean sameParams = false;
        if (targetPage == null || currentPage == null) {
            return false;
        }
        // Example: two pages of the same class whose params both print as {id=5} match; if one
        // page has null params and the other does not, they differ.
        sameClz = targetPage.getClass().getName().equals(currentPage.getClass().getName());
        if (targetPage.getPageParams() == null || currentPage.getPageParams() == null) {
            if (targetPage.getPageParams() == null && currentPage.getPageParams() == null) {
                sameParams = true;
            }
        } else {
            String targetParams = targetPage.getPageParams().toString();
            if (targetParams.equals(currentPage.getPageParams().toString())) {
                sameParams = true;
            }
        }
        return sameClz && sameParams;
    }

    @Override
    public void closeSubPage(BasePage page) {
        if(isFinishing()){
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(page.getEnterAnim(), page.getExitAnim());
        ft.remove(page);
        ft.commit();
        if (pageStack != null && !pageStack.isEmpty()) {
            // Removes the first equal entry wherever it sits in the stack; a page that is not in
            // the stack leaves it unchanged.
            pageStack.remove(page);
        }

        // Example: with stack A,B,C, closing C leaves A,B and shows B; closing the last page hides
        // the container and shows the main page again.
        if (pageStack != null && pageStack.size() > 0) {
            BasePage lastPage = (BasePage) pageStack.peek();
            lastPage.setPageVisible(true);
        }
        if (pageStack == null || pageStack.isEmpty()) {
            subPageView.setVisibility(View.GONE);
            if (currentPage != null) {
                currentPage.setPageVisible(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pageStack != null && !pageStack.isEmpty()) {
            BasePage currPage = (BasePage) pageStack.peek();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                boolean handle = currPage.onKeyDown(keyCode, event);
                if (handle) {
                    return true;
                }
                closeSubPage(currPage);
                return true;
            }
            // Other keys go to the top sub page alone and its answer is returned, so they never
            // reach the main page or the activity while sub pages are open.
            return currPage.onKeyDown(keyCode, event);
        } else {
            if (currentPage != null && currentPage.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
