/*
 * Shows a grade picker as a dialog, filling a vertical list with one row per entry of
 * MainLiveCourseFragment.sGradeNameMap and highlighting the row that matches selectedGrade.
 * Callers set selectedGrade and arrowTopMargin before the view is created, because
 * onViewCreatedImpl reads them once to color the rows and place the arrow. Tapping a row's content
 * layout reports that row's grade to the OnGradeSelectListener and dismisses. Tapping the
 * background or a row's outer frame only dismisses.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * 选择年级
 *
 */
public class GradeSelectDialog extends BaseDialog implements View.OnClickListener {

    private GradeSelectDialog.OnGradeSelectListener listener;
    /**
     * Read only while the view is built, so changing it later does not recolor the rows.
     */
    public int selectedGrade = 0;
    public int arrowTopMargin = 0;
    private View parentView;
    private View arrowView;
    private LinearLayout gradeLayout;

    public void setOnGradeSelectListener(GradeSelectDialog.OnGradeSelectListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        GradeSelectDialog.this.dismiss();
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_live_select_grade, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
	    parentView = view.findViewById(R.id.parent);
        arrowView = view.findViewById(R.id.arrow_top);
        gradeLayout = (LinearLayout) view.findViewById(R.id.ll);
        // A tap on the background outside the list closes the dialog without reporting a grade.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GradeSelectDialog.this.dismiss();
            }
        });
        ((LinearLayout.LayoutParams) arrowView.getLayoutParams()).topMargin = arrowTopMargin;
        fillGrades(gradeLayout, selectedGrade);
    }

    /**
     * Clamps the highlighted grade into 0..6, so 9 becomes 6 and -1 becomes 0. It then adds keys 1
     * up to size-1 before key 0, which puts entry 0 last. With a map of 7 entries the rows appear
     * in the order 1, 2, 3, 4, 5, 6, 0.
     */
    private void fillGrades(LinearLayout ll, int grade) {
        if (grade < 0) {
            grade = 0;
        }
        if (grade > 6) {
            grade = 6;
        }
        for (int i = 1; i < MainLiveCourseFragment.sGradeNameMap.size(); i++) {
            addGradeItem(ll, i, grade);
        }
        addGradeItem(ll, 0, grade);
    }

    private void addGradeItem(LinearLayout ll, int key, int grade) {
        ll.addView(createGradeItem(key, grade));
    }

    /**
     * The grade is stored as the content layout's tag and read back on click, so the listener
     * receives the key this row was built for.
     */
    private View createGradeItem(final int grade, final int selected) {
        View contentView = View.inflate(getActivityIn(), R.layout.layout_live_select_grade_item_new, null);
        // A tap on the row's outer frame goes to this dialog's onClick, which only dismisses.
        contentView.setOnClickListener(this);
        final RelativeLayout contentLayout = (RelativeLayout) contentView.findViewById(R.id.content_layout);
        final TextView gradeNameView = (TextView) contentLayout.findViewById(R.id.live_grade_name);
        if (grade == selected) {
            gradeNameView.setTextColor(getResources().getColor(R.color.color_6435db));
        } else {
            gradeNameView.setTextColor(getResources().getColor(R.color.black));
        }
        gradeNameView.setText(MainLiveCourseFragment.sGradeNameMap.get(grade));
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting the grade and dismissing both happen only when a listener has been
                // set.
                if (GradeSelectDialog.this.listener != null) {
                    GradeSelectDialog.this.listener.onGradeSelected((int)contentLayout.getTag());
                    GradeSelectDialog.this.dismiss();
                }
            }
        });
        contentLayout.setTag(grade);
        return contentView;
    }

    public interface OnGradeSelectListener {
        void onGradeSelected(int grade);
    }

}
