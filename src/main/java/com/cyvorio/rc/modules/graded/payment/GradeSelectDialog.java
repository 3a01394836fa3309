/*
 * Shows a grade picker with six choices, keeps the chosen grade in selectedGrade (0 while none is
 * chosen), and on confirm sends it to the server. onViewCreatedImpl wires the OK button and the
 * six grade views, and onClick moves the selected highlight between them. The OK handler starts a
 * load only when a grade is chosen. onProcess issues a GET to the update-grade URL built from
 * selectedGrade. onGet then writes the same grade to the UserDao fetched in onCreateImpl and
 * closes the dialog. Back key presses are swallowed, so among the shown paths the dialog closes
 * only after the request succeeds or fails.
 */
package com.cyvorio.rc.modules.graded.payment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class GradeSelectDialog extends BaseDialog implements View.OnClickListener {

    private Button okButton;
    private TextView grade1View;
    private TextView grade2View;
    private TextView grade3View;
    private TextView grade4View;
    private TextView grade5View;
    private TextView grade6View;
    /**
     * Holds the grade views in order, so index selectedGrade - 1 maps a grade number to its view;
     * the order of the add calls below must match the numbering in onClick.
     */
    private ArrayList<TextView> gradeViews;
    /**
     * Starts at 0, meaning no choice yet; once a grade is tapped it holds 1 to 6, and only onClick
     * changes it.
     */
    private int selectedGrade;
    private UserDao gradeCache;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_grade_select, null);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Together with onKeyDown swallowing the back key, this leaves no shown way to cancel the
        // dialog by touch or back.
        setCanceledOnTouchOutside(false);

        // Looked up before any view exists, so it is ready when onGet stores the grade.
        gradeCache = ServiceProvider.getInstance().getService(UserDao.class);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against confirming with the initial 0, which would otherwise pass grade 0
                // to the update URL.
                if (selectedGrade > 0) {
                    // The type argument 2 is not read by onProcess, which builds its request from
                    // selectedGrade alone.
                    loadDefaultData(2);
                } else {
                    // Shows a toast and leaves the dialog open so a grade can still be picked.
                    ToastUtil.showToast(getActivity(), "\u8bf7\u9009\u62e9\u5e74\u7ea7");
                }
            }
        });

        grade1View = (TextView) view.findViewById(R.id.tv_grade_1);
        grade2View = (TextView) view.findViewById(R.id.tv_grade_2);
        grade3View = (TextView) view.findViewById(R.id.tv_grade_3);
        grade4View = (TextView) view.findViewById(R.id.tv_grade_4);
        grade5View = (TextView) view.findViewById(R.id.tv_grade_5);
        grade6View = (TextView) view.findViewById(R.id.tv_grade_6);

        gradeViews = new ArrayList<>();
        gradeViews.add(grade1View);
        gradeViews.add(grade2View);
        gradeViews.add(grade3View);
        gradeViews.add(grade4View);
        gradeViews.add(grade5View);
        gradeViews.add(grade6View);
        grade1View.setOnClickListener(this);
        grade2View.setOnClickListener(this);
        grade3View.setOnClickListener(this);
        grade4View.setOnClickListener(this);
        grade5View.setOnClickListener(this);
        grade6View.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clears the previous highlight before switching; example: with grade 3 chosen, tapping
        // grade 5 unselects index 2, sets selectedGrade to 5 and then selects index 4.
        if (selectedGrade > 0) {
            gradeViews.get(selectedGrade - 1).setSelected(false);
        }

        // An id outside the six leaves selectedGrade unchanged, so the old view is simply
        // reselected below.
        switch (view.getId()) {
            case R.id.tv_grade_1:
                selectedGrade = 1;
                break;
            case R.id.tv_grade_2:
                selectedGrade = 2;
                break;
            case R.id.tv_grade_3:
                selectedGrade = 3;
                break;
            case R.id.tv_grade_4:
                selectedGrade = 4;
                break;
            case R.id.tv_grade_5:
                selectedGrade = 5;
                break;
            case R.id.tv_grade_6:
                selectedGrade = 6;
                break;
        }

        if (selectedGrade > 0) {
            gradeViews.get(selectedGrade - 1).setSelected(true);
        }
    }

    @Override
    public DataResponse onProcess(int type, int id, Object... params) {
        RequestBuilder<DataResponse> builder = new RequestBuilder<>();
        // The URL depends only on selectedGrade, so it carries the grade held at the moment the
        // request is built.
        String url = ApiUrls.getUpdateGradeUrl(selectedGrade);
        return builder.get(url, new DataResponse(), -1L);
    }

    @Override
    public void onGet(int type, int id, DataResponse result, Object... params) {
        super.onGet(type, id, result, params);
        // The local cache is written only on success, after the server call, so a failed request
        // leaves the stored grade untouched.
        gradeCache.updateGrade(selectedGrade);
        finish();
    }

    @Override
    public void onFail(int type, int id, DataResponse result, Object... params) {
        showContent();
        ToastUtil.showToast(getActivity(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25!");
        // Failure also closes the dialog, without storing the grade.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK keeps the back key from closing the dialog; every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
