/*
 * Builds a grid of feature cells from HomeData.savantList and routes taps on those cells to
 * fragments. bindData drives a fixed sequence: buildGrid lays out one row per distinct group, with
 * a lone item spanning the full width and two items of the same group side by side;
 * bindClickListeners then attaches a handler chosen by item index; bindCellViews fills in each
 * cell's text and artwork. Every cell view carries its SavantItem as its tag, and the later passes
 * and getGuideView read that tag back. enterGradeFlow separately picks a grade destination from
 * per-user preferences.
 */
package com.cyvorio.rc.modules.blockade.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseHomePageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishHomePageFragment;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.modules.arena.ArenaPagerFragment;
import com.cyvorio.rc.modules.blockade2.BlockadeListFragment;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.reading.ReadingRoleInfoFragment;
import com.cyvorio.rc.modules.reading.SelectRoleFragment;
import com.cyvorio.rc.modules.sas.SasGradeListFragment;
import com.cyvorio.rc.modules.sas.SasMainFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class BlockadeGridView extends GridLayout {
    /**
     * False while bindData rebuilds the grid and true once it returns, even when bindData was
     * passed null data and rebuilt nothing.
     */
    private boolean ready = false;
    private HomeData gradeData;
    private BaseFragment fragmentHost;
    /**
     * The item with index 1, recorded by bindCellViews; the index 1 tap handler reads it at tap
     * time to choose between the arena and the blockade list.
     */
    private HomeData.SavantItem firstCell;
    private Activity hostActivity;
    private boolean fromCache = false;
    /**
     * Maps group to item index. getRowAndColumCount and buildGrid each clear it first and use it
     * as scratch state; findPairedCell writes to it as a side effect.
     */
    private HashMap<String, Integer> cellIdMap = new HashMap<String, Integer>();
    /**
     * Read only by enterGradeFlow, which uses its grade and jiaocaiId when no saved grade matches.
     */
    private HomeData.SavantItem pendingCell;


    public BlockadeGridView(Context context) {
        super(context);

    }

    public BlockadeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context. The other two constructors leave hostActivity
        // null, and enterGradeFlow passes it to BaseFragment.newFragment.
        hostActivity = (Activity) context;


    }

    public BlockadeGridView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);


    }

    @Override
    protected void onSizeChanged(
            int w,
            int h,
            int oldw,
            int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean isReady() {
        return ready;
    }


    /**
     * Runs in a fixed order: buildGrid creates the children and their tags, bindClickListeners
     * reads those tags, and bindCellViews fills each view and records firstCell. With null
     * gradeData the previous children and data stay unchanged, yet ready still ends true.
     */
    public void bindData(BaseFragment fragment, HomeData gradeData, boolean fromCache) {
        this.fromCache = fromCache;
        this.fragmentHost = fragment;
        this.ready = false;
        if (gradeData != null) {
            this.gradeData = gradeData;
            buildGrid();
            bindClickListeners(fragment);
            bindCellViews();
        }
        this.ready = true;
        requestLayout();
    }

    /**
     * Counts rows as the number of distinct group values, and columns as 2 once any group repeats,
     * otherwise 1. Groups A, B, B, C give 3 rows and 2 columns; all-distinct groups give one row
     * per item and one column. gradeData must be non-null.
     */
    public int[] getRowAndColumCount() {
        cellIdMap.clear();
        int column = 1;
        for (HomeData.SavantItem subItem : gradeData.savantList) {
            // Only the first index seen for a group is kept; a later item of the same group only
            // marks the need for a second column.
            if (cellIdMap.get(subItem.group) == null) {
                cellIdMap.put(subItem.group, subItem.index);
            } else {
                column = 2;

            }

        }
        int line = cellIdMap.size();
        return new int[]{line, column};
    }

    /**
     * Returns the first other item in list order that has the same group and a different index, or
     * null for null input or when no such item exists. As a side effect it maps the group to the
     * partner's index in cellIdMap, and buildGrid relies on that entry to skip the partner later.
     */
    public HomeData.SavantItem findPairedCell(HomeData.SavantItem savantItem) {
        if (savantItem != null) {
            for (HomeData.SavantItem subItem : gradeData.savantList) {
                // TextUtils.equals treats two null groups as equal. Because index is compared
                // rather than identity, two items that share both group and index are not paired.
                if (TextUtils.equals(savantItem.group, subItem.group) && savantItem.index != subItem.index) {
                    cellIdMap.put(savantItem.group, subItem.index);
                    return subItem;
                }
            }

        }
        return null;

    }

    /**
     * Row height is a share of getMeasuredHeight, which is 0 until the view has been measured, so
     * a grid built before then gets zero-height rows. Cell widths come from the full screen width,
     * not from this view's width.
     */
    public void buildGrid() {
        int rowAndColumCount[] = getRowAndColumCount();
        int row = rowAndColumCount[0];
        int column = rowAndColumCount[1];
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getMeasuredHeight();
        // Integer share of the height per row; for example, 900 px over 3 rows gives 300 px per
        // row.
        int itemHeight = (int) (1.0 * height / row);
        // The counting pass left cellIdMap filled, so it is cleared again and then used to track
        // which groups this loop has already drawn.
        cellIdMap.clear();
        removeAllViews();
        final int padding = DensityUtils.dip2px(7);
        this.setRowCount(row);
        this.setColumnCount(column);
        int curRow = 0;
        // Trace for groups A, B, B. Item 0 has no partner and gets a full-width row 0. Item 1
        // finds item 2 as its partner, so row 1 gets both as half cells. Item 2 finds group B
        // already in cellIdMap and is skipped, because it was drawn as item 1's right half.
        for (int i = 0; i < gradeData.savantList.size(); i++) {
            boolean drawed = false;
            // This check must come before findPairedCell, because that call writes the current
            // item's group into cellIdMap.
            if (cellIdMap.get(gradeData.savantList.get(i).group) != null) {
                drawed = true;
            }
            HomeData.SavantItem pairedCell = findPairedCell(gradeData.savantList.get(i));

            if (pairedCell == null) {
                cellIdMap.put(gradeData.savantList.get(i).group, gradeData.savantList.get(i).index);
                View view = View.inflate(getContext(), R.layout.layout_blockade_content_row_reading, null);
                // Spans every column from column 0, so a lone item fills its row even when other
                // rows are split in two.
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams(spec(curRow, 1), spec(0, column));
                lp.width = width;
                lp.height = (itemHeight == -1) ? ((height * 14) / 25) : itemHeight;
                view.setLayoutParams(lp);
                view.setPadding(padding, padding, padding, 0);
                view.setVisibility(View.VISIBLE);
                // The tag is the item itself; bindClickListeners, bindCellViews and getGuideView
                // cast each child's tag back to SavantItem.
                view.setTag(gradeData.savantList.get(i));
                addView(view, lp);
                curRow++;
            } else {
                // Only the first item of a pair reaches here undrawn, and it draws both halves;
                // its partner later arrives with drawed true and adds nothing.
                if (!drawed) {
                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams(spec(curRow, 1), spec(0, 1));
                    View view = View.inflate(getContext(), R.layout.layout_blockade_content_row_cell_reading, null);
                    // Each half takes half the screen width, and integer division drops any odd
                    // pixel.
                    lp.width = width / 2;
                    lp.height = (itemHeight == -1) ? ((height * 14) / 25) : itemHeight;
                    view.setLayoutParams(lp);
                    // The inner edges get half padding each, so the gap between the two halves is
                    // about one full padding; with a padding of 21 px, each inner side gets 10 px.
                    view.setPadding(padding, padding, padding / 2, 0);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(gradeData.savantList.get(i));
                    addView(view, lp);

                    GridLayout.LayoutParams rightLp = new GridLayout.LayoutParams(spec(curRow, 1), spec(1, 1));
                    View rightView = View.inflate(getContext(), R.layout.layout_blockade_content_row_cell_reading, null);
                    rightLp.width = width / 2;
                    rightLp.height = (itemHeight == -1) ? ((height * 14) / 25) : itemHeight;
                    rightView.setLayoutParams(rightLp);
                    rightView.setPadding(padding / 2, padding, padding, 0);
                    rightView.setVisibility(View.VISIBLE);
                    rightView.setTag(pairedCell);
                    addView(rightView, rightLp);
                    // findPairedCell has already written an entry for this group, so this line
                    // only overwrites its index with the left item's index.
                    cellIdMap.put(gradeData.savantList.get(i).group, gradeData.savantList.get(i).index);
                    curRow++;
                }
            }
        }
    }

    /**
     * Attaches a tap handler to each child according to its item's index. Indexes 1, 2, 5, 7, 8
     * and 9 each open a fragment; any other index, such as -1 or 4, gets no handler. The parameter
     * is the fragment passed to bindData and shadows the field of the same name.
     */
    private void bindClickListeners(final BaseFragment fragmentHost) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            HomeData.SavantItem savantItem = (HomeData.SavantItem) child.getTag();
            switch (savantItem.index) {
                case 1:
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.trackEventName("b_pk_ss");
                            Bundle bundle = new Bundle();
                            // firstCell is read at tap time, not at bind time, so it sees the
                            // value that bindCellViews sets after this loop has finished.
                            if ((firstCell != null) && (firstCell.isArena == 1)) {
                                ArenaPagerFragment fragment = (ArenaPagerFragment) Fragment.instantiate(fragmentHost.getActivity(), ArenaPagerFragment.class.getName(), bundle);
                                fragmentHost.showFragment(fragment);
                            } else {
                                BlockadeListFragment fragment = (BlockadeListFragment) Fragment.instantiate(fragmentHost.getActivity(), BlockadeListFragment.class.getName(), bundle);
                                fragmentHost.showFragment(fragment);
                            }
                        }
                    });
                    break;
                case 2:
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // Passes the whole HomeData to the training plan, under the same key
                            // that enterGradeFlow uses.
                            bundle.putSerializable("bundle_args_online_grade", gradeData);
                            TrainingPlanFragment fragment = (TrainingPlanFragment) Fragment.instantiate(fragmentHost.getActivity(), TrainingPlanFragment.class.getName(), bundle);
                            fragmentHost.showFragment(fragment);
                        }
                    });
                    break;

                case 5:
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.trackEventName("new_books_intro");
                            // The saved role position is stored per user by appending the user
                            // name to the key. The -1 default means no role has been chosen, which
                            // sends the user to role selection.
                            int value = PrefsUtils.getInt("sp_current_role_position" + AppUtils.getUserName(), -1);
                            if (value >= 0) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("args_loading_view_style", 1);
                                ReadingRoleInfoFragment fragment = (ReadingRoleInfoFragment) Fragment.instantiate(fragmentHost.getActivity(), ReadingRoleInfoFragment.class.getName(), bundle);
                                fragmentHost.showFragment(fragment);
                            } else {
                                SelectRoleFragment fragment = (SelectRoleFragment) Fragment.instantiate(fragmentHost.getActivity(), SelectRoleFragment.class.getName());
                                fragmentHost.showFragment(fragment);
                            }
                        }
                    });
                    break;
                case 7:
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.trackEventName("b_sync_math_click");
                            // Opens with null arguments, as the Chinese and English cases below
                            // also do.
                            ExerciseHomePageFragment fragment = (ExerciseHomePageFragment) Fragment.instantiate(fragmentHost.getActivity(), ExerciseHomePageFragment.class.getName(), null);
                            fragmentHost.showFragment(fragment);
                        }
                    });
                    break;
                case 8:
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.trackEventName("b_sync_chinese_click");
                            ExerciseChineseHomePageFragment fragment = (ExerciseChineseHomePageFragment) Fragment.instantiate(fragmentHost.getActivity(), ExerciseChineseHomePageFragment.class.getName(), null);
                            fragmentHost.showFragment(fragment);
                        }
                    });
                    break;
                case 9:
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.trackEventName("b_sync_english_click");
                            ExerciseEnglishHomePageFragment fragment = (ExerciseEnglishHomePageFragment) Fragment.instantiate(fragmentHost.getActivity(), ExerciseEnglishHomePageFragment.class.getName(), null);
                            fragmentHost.showFragment(fragment);
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Runs after bindClickListeners. Records the index 1 item as firstCell and fills every child,
     * whatever its index.
     */
    private void bindCellViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            HomeData.SavantItem savantItem = (HomeData.SavantItem) child.getTag();
            switch (savantItem.index) {
                case 1:
                    firstCell = (HomeData.SavantItem) child.getTag();
                    break;
            }
            fillCellView(child, (HomeData.SavantItem) child.getTag());
        }

    }

    /**
     * Both row layouts must contain all six view ids, because the lookups are used without null
     * checks. For index 4 the title and description keep whatever the layout holds.
     */
    private void fillCellView(View cellView, HomeData.SavantItem savantItem) {
        if (cellView != null) {
            ImageView ivBg = (ImageView) cellView.findViewById(R.id.iv_blockade_content_row_bg);
            ImageView ivIcon = (ImageView) cellView.findViewById(R.id.iv_blockade_content_row_icon);
            ImageView ivNews = (ImageView) cellView.findViewById(R.id.iv_blockade_content_row_new);
            TextView tvTitle = (TextView) cellView.findViewById(R.id.tv_blockade_content_row_title);
            TextView tvDescription = (TextView) cellView.findViewById(R.id.tv_blockade_content_row_describe);
            TextView tvData = (TextView) cellView.findViewById(R.id.tv_blockade_content_row_data);
            if (savantItem.index != 4) {
                tvTitle.setText(savantItem.name);
                tvDescription.setText(savantItem.tips);
            }
            // Indexes outside this switch, such as 4, leave the data line, the artwork and the new
            // badge at their layout defaults.
            switch (savantItem.index) {
                case -1:
                    tvData.setVisibility(View.GONE);
                    ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_new_feature);
                    ivIcon.setImageResource(R.drawable.icon_blockade_cell_new_feature);
                    ivNews.setVisibility(View.GONE);
                    break;
                case 1:
                    tvData.setText(getResources().getString(R.string.self_study_challenge_online_data, savantItem.studentNum));
                    // Only the icon depends on whether the data reports index 5; the background is
                    // the same in both branches.
                    if (gradeData.hasSavantIndex5) {
                        ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_blockade);
                        ivIcon.setImageResource(R.drawable.icon_blockade_cell_blockade_second);
                    } else {
                        ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_blockade);
                        ivIcon.setImageResource(R.drawable.icon_blockade_cell_blockade);
                    }
                    // The new badge shows only when news is non-empty; TextUtils.isEmpty counts
                    // null as empty.
                    ivNews.setVisibility(TextUtils.isEmpty(savantItem.news) ? View.GONE : View.VISIBLE);
                    break;
                case 2:
                    tvData.setText(getResources().getString(R.string.self_study_tranining_online_data, savantItem.studentNum));
                    // Follows the same pattern as index 1, but depends on hasSavantIndex7.
                    if (gradeData.hasSavantIndex7) {
                        ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_training);
                        ivIcon.setImageResource(R.drawable.icon_blockade_cell_training_second);
                    } else {
                        ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_training);
                        ivIcon.setImageResource(R.drawable.icon_blockade_cell_training);
                    }
                    ivNews.setVisibility(TextUtils.isEmpty(savantItem.news) ? View.GONE : View.VISIBLE);
                    break;
                case 5:
                    tvData.setText(getResources().getString(R.string.self_study_tranining_online_data, savantItem.studentNum));
                    ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_training_reading);
                    ivIcon.setImageResource(R.drawable.icon_blockade_cell_reading);
                    ivNews.setVisibility(TextUtils.isEmpty(savantItem.news) ? View.GONE : View.VISIBLE);
                    break;
                case 7:
                    tvData.setText(getResources().getString(R.string.self_study_tranining_online_data, savantItem.studentNum));
                    ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_training_exercise);
                    ivIcon.setImageResource(R.drawable.icon_blockade_cell_exercise);
                    ivNews.setVisibility(TextUtils.isEmpty(savantItem.news) ? View.GONE : View.VISIBLE);
                    break;
                case 8:
                    tvData.setText(getResources().getString(R.string.self_study_tranining_online_data, savantItem.studentNum));
                    ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_exercise_chinese);
                    ivIcon.setImageResource(R.drawable.icon_blockade_cell_exercise_chinese);
                    ivNews.setVisibility(TextUtils.isEmpty(savantItem.news) ? View.GONE : View.VISIBLE);
                    break;
                case 9:
                    tvData.setText(getResources().getString(R.string.self_study_tranining_online_data, savantItem.studentNum));
                    ivBg.setBackgroundResource(R.drawable.bg_blockade_cell_exercise_english);
                    ivIcon.setImageResource(R.drawable.icon_blockade_cell_exercise_english);
                    ivNews.setVisibility(TextUtils.isEmpty(savantItem.news) ? View.GONE : View.VISIBLE);
                    break;

            }


        }
    }

    /**
     * Chooses a destination in three steps. A grade already saved for this user and present in
     * gradeProgressList opens SasMainFragment for that grade. Otherwise an available pendingCell
     * is saved as the user's
     * grade and textbook and then opened the same way. Failing both, the grade list opens.
     */
    public void enterGradeFlow() {
        Bundle bundle = new Bundle();
        // The preference key is per user, with the user name appended. A missing entry comes back
        // as the default, which the isEmpty test below treats as no saved grade.
        String gradeId = PrefsUtils.getString("sp_args_grade_id" + AppUtils.getUserName(), "");
        // The gradeData check runs first, so indexOfGrade never runs on null data. A saved grade
        // that is absent from gradeProgressList falls through to the else branch.
        if ((gradeData != null) && (!TextUtils.isEmpty(gradeId)) && (indexOfGrade(gradeId) >= 0)) {
            HomeData.GradeProgress item = new HomeData.GradeProgress();
            item.grade = gradeId;
            // The condition above has already checked that an entry in gradeProgressList equals
            // item. This step relies on GradeProgress equality matching on grade.
            gradeData.selectedGrade = gradeData.gradeProgressList.get(gradeData.gradeProgressList.indexOf(item));
            bundle.putSerializable("bundle_args_online_grade", gradeData);
            SasMainFragment fragment = BaseFragment.newFragment(hostActivity, SasMainFragment.class);
            fragment.setArguments(bundle);
            fragmentHost.showFragment(fragment);
        } else {
            if(pendingCell!=null&&pendingCell.isAvailable()){
                // Saving the grade and the textbook id makes a later call find this grade in
                // preferences and take the first branch, as long as gradeProgressList still holds
                // it.
                PrefsUtils.putString("sp_args_grade_id" + AppUtils.getUserName(), pendingCell.grade);
                PrefsUtils.putString("sp_args_jiao_cai_id" + AppUtils.getUserName(), "" + pendingCell.jiaocaiId);
                HomeData.GradeProgress item = new HomeData.GradeProgress();
                item.grade = pendingCell.grade;
                // Needs pendingCell.grade to be in gradeProgressList, because the result of
                // indexOf goes straight to get.
                gradeData.selectedGrade = gradeData.gradeProgressList.get(gradeData.gradeProgressList.indexOf(item));
                bundle.putSerializable("bundle_args_online_grade", gradeData);
                SasMainFragment fragment = BaseFragment.newFragment(hostActivity, SasMainFragment.class);
                fragment.setArguments(bundle);
                fragmentHost.showFragment(fragment);
            }else{
                // Opens the grade list with the empty bundle created at the top of the method.
                SasGradeListFragment fragment = (SasGradeListFragment) Fragment.instantiate(fragmentHost.getActivity(), SasGradeListFragment.class.getName(), bundle);
                fragmentHost.showFragment(fragment);
                }
        }

    }

    /**
     * Builds a probe that holds only the grade and lets List.indexOf find it through GradeProgress
     * equality; returns -1 when the grade is absent. gradeData must be non-null.
     */
    private int indexOfGrade(String grade) {
        HomeData.GradeProgress item = new HomeData.GradeProgress();
        item.grade = grade;
        return gradeData.gradeProgressList.indexOf(item);
    }

    /**
     * Returns the first child whose item index is 7, or null when there is none, for example
     * before bindData has built any cells.
     */
    public View getGuideView() {
        View guideView = null;
        for (int i = 0; i < getChildCount(); i++) {
            guideView = getChildAt(i);
            HomeData.SavantItem savantItem = (HomeData.SavantItem) guideView.getTag();
            if (savantItem.index == 7) {
                return guideView;
            }
        }
        return null;
    }
}
