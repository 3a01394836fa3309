package com.cyvorio.rc.modules.unlock.dialog;

import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.GradeListResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * Picks one of the three gmc grades. The grade list (name and progress of each) comes from the
 * server; a tap reports the grade's row id and its item to the listener.
 */
public class SelectGradeDialog extends BaseDialog implements View.OnClickListener {

    private static final int[] ROW_IDS = {R.id.gmc_select_grade_layout_first,
            R.id.gmc_select_grade_layout_second, R.id.gmc_select_grade_layout_third};

    private OnGradeSelectListener gradeSelectListener;

    private GradeListResult gradeList;

    private View rootView;

    public void setGradeSelectListener(OnGradeSelectListener listener) {
        this.gradeSelectListener = listener;
    }

    @Override
    public View onCreateView() {
        rootView = View.inflate(getActivityIn(), R.layout.dialog_gmc_select_grade, null);
        for (int id : ROW_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        rootView.findViewById(R.id.btn_unlock_close).setOnClickListener(this);
        loadDefaultData(1);
        return rootView;
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... params) {
        return new RequestBuilder<GradeListResult>().get(ApiUrls.getRecreationGradeListUrl(), new GradeListResult(), -1);
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... params) {
        super.onGet(action, type, result, params);
        gradeList = (GradeListResult) result;
        if (gradeList.gradeList == null) {
            return;
        }
        for (int i = 0; i < ROW_IDS.length && i < gradeList.gradeList.size(); i++) {
            GradeListResult.GradeItem item = gradeList.gradeList.get(i);
            View row = rootView.findViewById(ROW_IDS[i]);
            ((TextView) row.findViewWithTag("name")).setText(item.name);
            ((TextView) row.findViewWithTag("progress")).setText(item.progress);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_unlock_close) {
            dismiss();
            return;
        }
        for (int i = 0; i < ROW_IDS.length; i++) {
            // A row is taken only once its grade has arrived.
            if (v.getId() == ROW_IDS[i] && gradeList != null && gradeList.gradeList != null
                    && i < gradeList.gradeList.size()) {
                dismiss();
                if (gradeSelectListener != null) {
                    gradeSelectListener.onGradeSelected(this, ROW_IDS[i], gradeList.gradeList.get(i));
                }
            }
        }
    }

    public interface OnGradeSelectListener {
        void onGradeSelected(SelectGradeDialog dialog, int viewId, GradeListResult.GradeItem item);
    }
}
