/*
 * Pages through the books of an experience mission, one GradedBookItemFragment per book.
 * setTaskInfo discards the old pages and builds new ones, each given its book and the whole
 * mission in its arguments, then triggers a refresh.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.modules.graded.GradedBookItemFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> fragments = new ArrayList<>();
    private ExperienceMissionInfo taskInfo;
    private List<ExperienceMissionInfo.ReadBookItem> taskBooks = new ArrayList<>();
    private GradedBookItemFragment.OnBookActionListener pageFactory;
    private Context context;

    public TaskPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * info and its bookList must be non-null. The listener from setPageFactory is attached while
     * the pages are built, so it must be set first; later calls to setPageFactory do not reach
     * existing pages.
     */
    public void setTaskInfo(ExperienceMissionInfo info) {
        taskInfo = info;
        fragments.clear();
        taskBooks = info.bookList;
        for (int i = 0; i < taskBooks.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("book_info", taskBooks.get(i));
            bundle.putSerializable("params_task_info", taskInfo);
            GradedBookItemFragment fragment = BaseFragment.newFragment((Activity) context, GradedBookItemFragment.class);
            fragment.setArguments(bundle);
            fragment.setOnBookActionListener(pageFactory);
            fragments.add(fragment);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop every old page after setTaskInfo and ask
        // getItem again, so the rebuilt fragments are shown.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The count equals the number of built pages, which is zero before setTaskInfo.
        return fragments.size() == 1?1:fragments.size();
    }

    public void setPageFactory(GradedBookItemFragment.OnBookActionListener pageFactory) {
        this.pageFactory = pageFactory;
    }
}
