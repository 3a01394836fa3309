/*
 * Shows a result page titled 答题结果 whose message comes from the exam result in the arguments when
 * one is given; the back button and the go button both close it through finish, which then calls
 * the inherited notifyCancel.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.cyvorio.framework.app.widget.TitleBar;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.playnative.base.NativeResultFragment;
import com.cyvorio.rc.student.pk.R;

public class ExamWaitingFragment extends NativeResultFragment {

    @AttachViewId(R.id.title_bar_container)
    private ViewGroup titleBarContainer;

    @AttachViewId(R.id.exam_txt)
    private TextView examText;

    private RcTitleBar titleBar;

    private ExamAnswerInfo examResult;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        this.setTitleStyle(TITLE_STYLE_NONE);

        Bundle bundle = getArguments();
        // The result is optional: with no arguments or no bundle_args_exam_result entry,
        // examResult stays null and the layout's own text is kept.
        if (bundle != null && bundle.getSerializable("bundle_args_exam_result") != null) {
            examResult = (ExamAnswerInfo) getArguments().getSerializable("bundle_args_exam_result");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_exam_result_waiting, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Empty text also keeps the layout's default message.
        if (examResult != null && !TextUtils.isEmpty(examResult.text)) {
            examText.setText(examResult.text);
        }

        titleBar = new RcTitleBar(getActivity());
        titleBar.setTitle("答题结果");
        titleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackPressed(View v) {
                finish();
            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });
        titleBarContainer.addView(titleBar);
        titleBar.setTitleBgColor(0);

        // The go button does the same as back: both end in finish, so notifyCancel runs either
        // way.
        view.findViewById(R.id.go_to_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // notifyCancel runs after the base finish on every close path of this page.
        super.finish();
        notifyCancel();
    }
}
