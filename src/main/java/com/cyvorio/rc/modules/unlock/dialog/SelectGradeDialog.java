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
 * Picks one of the three gmc grade levels. The grade list from the server gives each level's
 * progress; a tap reports the level's row id and its item (an empty one when the list has none).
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
        loadDefaultData(UPDATE_TYPE_DEFAULT);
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
        // row i is the GMC grade level i + 1, named by the layout; its progress is that of item i when the list has it
        for (int i = 0; i < ROW_IDS.length && i < gradeList.gradeList.size(); i++) {
            ((TextView) rootView.findViewById(ROW_IDS[i]).findViewWithTag("progress")).setText(gradeList.gradeList.get(i).progress);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_unlock_close) {
            dismiss();
            return;
        }
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                dismiss();
                if (gradeSelectListener != null) {
                    boolean listed = gradeList != null && gradeList.gradeList != null && i < gradeList.gradeList.size();
                    gradeSelectListener.onGradeSelected(this, ROW_IDS[i], listed ? gradeList.gradeList.get(i) : new GradeListResult.GradeItem());
                }
            }
        }
    }

    public interface OnGradeSelectListener {
        void onGradeSelected(SelectGradeDialog dialog, int viewId, GradeListResult.GradeItem item);
    }
}
