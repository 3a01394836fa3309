/*
 * Base adapter that copies the support PagerAdapter callbacks and sends each ViewGroup-typed
 * callback on to a View-typed overload, so a subclass can override either form. A subclass
 * supplies getCount and isViewFromObject. It must also override instantiateItem and destroyItem in
 * one of the two forms, because the View forms throw by default. notifyDataSetChanged pushes a
 * data change first to an optional pager observer, then to the local observable, then to the
 * support base class.
 */
package com.cyvorio.rc.widgets.SuperViewPager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class SuperPagerAdapter extends PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();
    private DataSetObserver observer;

    public abstract int getCount();

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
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
        // This is reached when neither instantiateItem overload is overridden, because the
        // ViewGroup form delegates here.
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

    public abstract boolean isViewFromObject(View view, Object obj);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader reader) {
    }

    public int getItemPosition(Object object) {
        // -1 is PagerAdapter.POSITION_UNCHANGED, so existing pages keep their positions after a
        // data change.
        return -1;
    }

    public void notifyDataSetChanged() {
        // Holds the same lock as setViewPagerObserver while it reads and calls the observer.
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        this.observable.notifyChanged();
        super.notifyDataSetChanged();
    }

    void setViewPagerObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }

    public float getPageWidth(int position) {
        // 1.0 makes each page as wide as the pager itself.
        return 1.0F;
    }
}
