/*
 * A book picker with two synchronized pagers: a tab strip of catalog groups and a page of books
 * for each group. onProcess fetches a BookListInfo2. onGet builds a BookFragmentFactory for the
 * book pages, giving it this fragment as callback and an optional defaultBookId. It then builds a
 * TabPagerAdapter over the same catalogs and opens the group whose id matches selectedGroupId. A
 * page listener on each pager moves the other pager and updates the tab highlight, so both stay on
 * the same index.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.BookListInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.graded.ui.BookFragmentFactory;
import com.cyvorio.rc.modules.graded.ui.TabPagerAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SuperViewPager.SuperViewPager;

/**
 * 选书：每个书目分组一页 BookListFragment，选中一本后由它通知任务页并关闭本页
 */
public class GradedSelectBookFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.iv_back)
    View backButton;
    @AttachViewId(R.id.svp_tabs)
    SuperViewPager tabPager;
    @AttachViewId(R.id.vp_books)
    ViewPager bookPager;

    /**
     * Kept as a field because both page listeners update its selection.
     */
    private TabPagerAdapter tabAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_select_book, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int id, int what, Object... params) {
        // The first page of every group carries the whole catalog and the selected group.
        return new RequestBuilder<BookListInfo2>().get(ApiUrls.getOptionalBookListUrl(-1, "", 0), new BookListInfo2(), -1);
    }

    @Override
    public void onGet(int id, int what, DataResponse response, Object... params) {
        super.onGet(id, what, response, params);
        BookListInfo2 info = (BookListInfo2) response;
        BookFragmentFactory pageFactory = new BookFragmentFactory(getActivity(), getChildFragmentManager(), info.catalogs);
        pageFactory.setCallback(this);
        // The arguments are optional; without them defaultBookId is null.
        pageFactory.setDefaultBookId(getArguments() != null ? getArguments().getString("defaultBookId") : null);
        bookPager.setAdapter(pageFactory);

        tabAdapter = new TabPagerAdapter(getContext(), info.catalogs);
        // selectedGroupId is turned into a string with String.valueOf before it is compared with
        // each groupId. If nothing matches, the index stays 0. With selectedGroupId 7 and groups
        // "3", "7", the index becomes 1.
        int selectedIndex = 0;
        for (int i = 0; i < info.catalogs.size(); i++) {
            if (String.valueOf(info.selectedGroupId).equals(info.catalogs.get(i).groupId)) {
                selectedIndex = i;
                break;
            }
        }
        // An empty catalog list has no tab to select, and get(0) would fail.
        if (!info.catalogs.isEmpty()) {
            tabAdapter.setSelectedTab(info.catalogs.get(selectedIndex));
        }
        tabPager.setAdapter(tabAdapter);
        // Both adapters are built from the same catalogs, so a tab position is also the matching
        // book page position.
        tabPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.updateSelection(position);
                bookPager.setCurrentItem(position);
            }
        });
        bookPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.updateSelection(position);
                tabPager.setCurrentItem(position);
            }
        });
        // This is set after both listeners are attached, so moving the book pager can carry the
        // tab pager along with it.
        bookPager.setCurrentItem(selectedIndex);
    }
}
