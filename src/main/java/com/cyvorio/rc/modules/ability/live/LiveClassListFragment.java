/*
 * Shows the class list of one course that is passed in the fragment arguments rather than fetched.
 * onCreateImpl reads the serialized CourseDetail from the "class_list" key. onViewCreatedImpl then
 * titles the bar with the course name and either fills the adapter from classList or shows the
 * empty view. Pull refresh is disabled and refreshData does nothing, so the list never changes
 * after it is first filled.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.data.DataResponse;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;

import java.util.List;

public class LiveClassListFragment extends BaseListFragment<MainNavigationFragment, CourseDetail.ClassItem> {

    /**
     * Set only from the arguments; it stays null when no arguments or no "class_list" entry were
     * given.
     */
    CourseDetail classInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_BAR);
        Bundle args = getArguments();
        if (args != null) {
            classInfo = (CourseDetail) args.getSerializable("class_list");

        }
    }

    @Override
    protected BaseListAdapter<CourseDetail.ClassItem> createAdapter() {
        return new CourseOutlineAdapter(getContext());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = super.onCreateViewImpl(savedInstanceState);
        // Pull refresh is switched off because the rows come only from the arguments, and
        // refreshData has nothing to reload.
        refreshLayout.setEnabled(false);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Sets the title only when a course was passed, matching the check below.
        if (classInfo != null) {
            getUIFragmentHelper().getTitleBar().setTitle(classInfo.courseName);
        }
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.title_bar_back);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.live_title_bar_color));
        // A missing course, a null list and an empty list all lead to the empty view instead of
        // rows.
        if (classInfo != null && classInfo.classList != null && classInfo.classList.size() > 0) {
            adapter.setItems(classInfo.classList);
        } else {
            showEmptyView();
        }
    }

    /**
     * Ignores the response and returns the list from the arguments; this requires classInfo to be
     * non-null.
     */
    @Override
    public List<CourseDetail.ClassItem> parseResult(DataResponse dataResponse) {
        return classInfo.classList;
    }

    /**
     * Left empty, so any refresh request leaves the list as it is.
     */
    @Override
    public void refreshData() {

    }
}
