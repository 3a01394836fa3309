/*
 * Base adapter for VerticalViewPager with the same callback set as the support PagerAdapter.
 * ViewGroup-typed callbacks go on to View-typed overloads, and a subclass must override
 * instantiateItem and destroyItem in one form, since the View forms throw. It also declares
 * scroll-view hooks that do nothing by default; InnerScrollAdapter overrides them.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

abstract public class VerticalPagerAdapter {

    private final DataSetObservable observable = new DataSetObservable();
    private DataSetObserver observer;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    VerticalPagerAdapter() {
    }

    public abstract int getCount();

    public void startUpdate(ViewGroup container){
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container,int position){
        return instantiateItem(((View)container),position);
    }

     public void destroyItem(ViewGroup container,int position,Object object){
         destroyItem((View)container,position,object);
     }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    @Deprecated
    public void startUpdate(View container) {
    }


    @Deprecated
    public Object instantiateItem(View container, int position) {
        // Reached when neither instantiateItem overload is overridden.
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    @Deprecated
    public void finishUpdate(View container) {
    }

    public abstract boolean isViewFromObject(View view, Object o);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader reader) {
    }

    public int getItemPosition(Object object){
        // The same value as PagerAdapter.POSITION_UNCHANGED.
        return -1;
    }

    void setViewPagerObserver(DataSetObserver observer){
        synchronized (this){
            this.observer = observer;
        }
    }

    public float getPageWidth(int position){
        return 1.f;
    }

    /** The scrolling view of a page; plain pages have none. */
    public InnerScrollView getScrollView(int position) {
        return null;
    }

    /** Told of the scrolling inside the pages; plain pages do not scroll. */
    public void setScrollListener(PageScrollListener scrollListener) {
    }
}
