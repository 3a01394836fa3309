/*
 * Supplies the pages for a catalog-based fragment adapter. For each catalog item, the base adapter
 * asks for a fragment and its arguments; this class answers with a new BookListFragment and a
 * Bundle holding the item and the default book id. The callback and the default book id are read
 * only when those pages are built, so both setters must run before the adapter creates its
 * fragments.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.cyvorio.rc.base.bean.BookListInfo2;
import com.cyvorio.rc.modules.analysis.BaseFragmentAdapter;
import com.cyvorio.rc.modules.graded.BookListFragment;
import com.cyvorio.rc.modules.graded.GradedSelectBookFragment;

import java.util.List;

public class BookFragmentFactory extends BaseFragmentAdapter<BookListInfo2.CatalogItem> {

    private GradedSelectBookFragment callback;
    private String defaultBookId;

    public BookFragmentFactory(Context context, FragmentManager fm, List<BookListInfo2.CatalogItem> items) {
        super(context, fm, items);
    }

    @Override
    public BaseSubFragment createFragment(BookListInfo2.CatalogItem item, int position) {
        // The context given to the constructor must be an Activity, since it is cast here and
        // again on the next line.
        BookListFragment fragment = BaseFragment.newFragment((Activity) getContext(), BookListFragment.class);
        fragment.setParent((Activity) getContext(), callback);
        return fragment;
    }

    @Override
    public Bundle createArguments(BookListInfo2.CatalogItem item, int position) {
        Bundle args = new Bundle();
        args.putSerializable("book_catagory", item);
        args.putString("defaultBookId", defaultBookId);
        return args;
    }

    public void setDefaultBookId(String defaultBookId) {
        this.defaultBookId = defaultBookId;
    }

    public void setCallback(GradedSelectBookFragment callback) {
        this.callback = callback;
    }


}
