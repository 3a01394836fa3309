/*
 * Shows six grade options as single-choice TextViews and saves the chosen grade. Each tap moves
 * the selected state to the new view and records its number in selectedGrade. OK sends that number
 * in a GET built by ApiUrls.getSetGradeUrl. On success the grade goes to
 * LoginService.updateLoginState and removeAllFragment is called; on failure a toast appears and
 * the screen stays. The back key is consumed, so the screen can be left only through a successful
 * save.
 */
package com.cyvorio.rc.modules.login.forgetpwd2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class GradeSelectFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{

    private TextView okButton, grade1View, grade2View, grade3View, grade4View, grade5View, grade6View;
    /**
     * Index i holds the view for grade i + 1, so the list order must match the grade numbers set
     * in onClick.
     */
    private ArrayList<TextView> gradeViews;


    /**
     * Zero means nothing has been chosen yet; otherwise it holds a value from 1 to 6.
     */
    private int selectedGrade;

    private LoginService loginService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        // The cast assumes the activity returns a LoginService for this service name.
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_grade_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });
        grade1View = (TextView) view.findViewById(R.id.tv_grade_1);
        grade2View = (TextView) view.findViewById(R.id.tv_grade_2);
        grade3View = (TextView) view.findViewById(R.id.tv_grade_3);
        grade4View = (TextView) view.findViewById(R.id.tv_grade_4);
        grade5View = (TextView) view.findViewById(R.id.tv_grade_5);
        grade6View = (TextView) view.findViewById(R.id.tv_grade_6);

        // Add order fixes the grade-to-index mapping used by selectedGrade - 1.
        gradeViews = new ArrayList<>();
        gradeViews.add(grade1View);
        gradeViews.add(grade2View);
        gradeViews.add(grade3View);
        gradeViews.add(grade4View);
        gradeViews.add(grade5View);
        gradeViews.add(grade6View);

        // All six options share this fragment's onClick; OK has its own listener.
        grade1View.setOnClickListener(this);
        grade2View.setOnClickListener(this);
        grade3View.setOnClickListener(this);
        grade4View.setOnClickListener(this);
        grade5View.setOnClickListener(this);
        grade6View.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any grade tap enables OK.
        okButton.setEnabled(true);
        // Clears the previous choice first. Switching from grade 2 to grade 5 unselects index 1,
        // then selects index 4. Tapping the current grade unselects it and then selects it again.
        if (selectedGrade > 0) {
            gradeViews.get(selectedGrade - 1).setSelected(false);
        }
        switch (v.getId()) {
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
        // The guard prevents a lookup at index -1 when the click matched no grade and none was
        // chosen before.
        if (selectedGrade > 0) {
            gradeViews.get(selectedGrade - 1).setSelected(true);
        }
    }

    @Override
    public DataResponse onProcess(int action, int loadType, Object... results) {
        String url = ApiUrls.getSetGradeUrl(selectedGrade);
        RequestBuilder<DataResponse> builder = new RequestBuilder<>();
        return builder.get(url, new DataResponse(), -1);
    }

    @Override
    public void onGet(int action, int loadType, DataResponse response, Object... results) {
        super.onGet(action, loadType, response, results);
        // The login state changes only after the server accepts the grade.
        loginService.updateLoginState(selectedGrade);
        removeAllFragment();
    }

    @Override
    public void onFail(int action, int loadType, DataResponse response, Object... results) {
        // Unlike onGet, this does not call super; showContent brings the options back so OK can be
        // tapped again.
        showContent();
        ToastUtil.showToast(getActivity(), "获取数据失败!");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so it cannot leave before a grade is saved.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
