/*
 * Shows a grid of grades for the player to pick from, highlighting the selected one. The owner
 * passes the grade list, the selected grade and an item-click listener through setters before the
 * view is created. onViewCreatedImpl then wires the adapter and that listener to the grid. Each
 * cell shows a grade's title, description and cups, with an icon chosen by its position.
 */
package com.cyvorio.rc.modules.arena;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ResourceUtils;
import com.cyvorio.rc.base.bean.OnlinePkArenaMainInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class GradeSelectFragment extends BaseFragment<MainNavigationFragment> {

    private GridView gridView;

    private ArrayList<OnlinePkArenaMainInfo.GradeInfo> grades;

    /**
     * One-based grade number. getView highlights position selectedGrade - 1.
     */
    private int selectedGrade;

    /**
     * Read only once, in onViewCreatedImpl, so it must be set before the view is created to have
     * any effect.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    protected Animation getAnimationIn() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    protected Animation getAnimationOut() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.grade_gridView);
        gridView.setAdapter(new GradeAdapter());
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_arena_grade_select, null);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedGrade(int grade) {
        this.selectedGrade = grade;
    }


    public void setGrades(ArrayList<OnlinePkArenaMainInfo.GradeInfo> grades) {
        // A null list is replaced with an empty one, so the grid shows no cells.
        if (grades == null) {
            this.grades = new ArrayList<>();
        } else {
            this.grades = grades;
        }
    }


    private class GradeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // grades is only assigned in setGrades, so that setter must run before the grid asks
            // for its count.
            return grades.size();
        }

        @Override
        public Object getItem(int i) {
            return grades.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GradeItemHolder holder = null;
            // Holder reuse: a new view and its child lookups happen only when there is no recycled
            // view.
            if (view == null) {
                holder = new GradeItemHolder();
                view = View.inflate(getActivity(), R.layout.arena_grade_select_item, null);
                holder.bgLayout = (LinearLayout) view.findViewById(R.id.arena_grade_select_bg);
                holder.iconView = (ImageView) view.findViewById(R.id.arena_grade_select_item_icon);
                holder.titleView = (TextView) view.findViewById(R.id.arena_grade_select_item_title);
                holder.cupsView = (TextView) view.findViewById(R.id.arena_grade_select_item_cups);
                holder.desView = (TextView) view.findViewById(R.id.arena_grade_select_item_des);
                view.setTag(holder);
            } else {
                holder = (GradeItemHolder) view.getTag();
            }
            // The bounds check means a stale position only leaves the recycled view's old content
            // in place.
            if (grades != null && i < grades.size()) {
                OnlinePkArenaMainInfo.GradeInfo grade = grades.get(i);
                holder.titleView.setText(grade.title);
                // The icon resource name comes from the one-based position, so position 0 loads
                // "pk_arena_select_grade_item_icon_1".
                int imageId = ResourceUtils.getDrawableId(GradeSelectFragment.this.getContext(), "pk_arena_select_grade_item_icon_" + (i + 1));
                holder.iconView.setImageResource(imageId);
                holder.desView.setText(grade.description);
                holder.cupsView.setText(grade.cups);
                // With selectedGrade 3, only position 2 gets the selected state. Every other cell
                // is set unselected, which clears the highlight on recycled views.
                holder.bgLayout.setSelected(i == (selectedGrade - 1));
            }
            return view;
        }
    }

    static class GradeItemHolder {

        LinearLayout bgLayout;

        TextView titleView;

        ImageView iconView;

        TextView cupsView;

        TextView desView;
    }

}
