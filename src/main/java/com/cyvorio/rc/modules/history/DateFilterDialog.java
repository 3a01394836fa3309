/*
 * Shows four date-range choices as text views, marks the preselected one when its view is built,
 * and on any tap reports the tapped view's id to a registered listener and then dismisses itself.
 * Callers set the selection and the listener before showing it, since the selection is applied
 * only while the view is created and the listener is read only on click.
 */
package com.cyvorio.rc.modules.history;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class DateFilterDialog extends BaseDialog implements View.OnClickListener {
    private TextView todayView;
    private TextView weekView;
    private TextView monthView;
    private TextView allView;

    private DateSelectListener dateSelectListener;
    /**
     * Defaults to the "all" choice; callers overwrite it through setSelectedId before the view is
     * built, because it is read only in onViewCreatedImpl.
     */
    private Integer selectedId = R.id.tv_all;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_class_report_date, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        todayView = (TextView) view.findViewById(R.id.tv_today);
        weekView = (TextView) view.findViewById(com.cyvorio.exercise.R.id.tv_week);
        monthView = (TextView) view.findViewById(com.cyvorio.dotread.R.id.tv_month);
        allView = (TextView) view.findViewById(R.id.tv_all);

        todayView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        allView.setOnClickListener(this);

        // A null id falls back to marking the "all" view; a non-null id is looked up in this
        // inflated view, so it has to be one of the four ids above.
        if (selectedId != null) {
            view.findViewById(selectedId).setSelected(true);
        } else {
            allView.setSelected(true);
        }
    }

    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void onClick(View v) {
        // Any tap dismisses the dialog, but only the four known ids reach the listener, and it
        // receives the raw view id rather than a range, so the receiver maps ids to ranges itself.
        switch (v.getId()) {
            case R.id.tv_today:
            case com.cyvorio.exercise.R.id.tv_week:
            case com.cyvorio.dotread.R.id.tv_month:
            case R.id.tv_all:
                if (dateSelectListener != null) {
                    dateSelectListener.onDateSelected(v.getId());
                }
                break;
        }
        dismiss();
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public interface DateSelectListener {
        void onDateSelected(int dateId);
    }
}
