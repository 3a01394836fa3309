/*
 * The completion page for the ability test. It shows a report button only when the arguments carry
 * a params_h5_url, opens that address in a web page when tapped, and closes on any click. finish
 * is overridden, so every close path calls notifyCancel after the base finish.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.modules.playnative.base.NativeResultFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 能力测试完成：可查看测试报告
 */
public class GradedTestDoneFragment extends NativeResultFragment implements View.OnClickListener {

    @AttachViewId(R.id.tv_report)
    TextView reportButton;
    @AttachViewId(R.id.tv_close)
    TextView closeButton;

    private String reportUrl;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_test_done, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        reportUrl = getArguments().getString("params_h5_url");
        // A missing or empty address hides the button, so the report page is never opened without
        // an address.
        reportButton.setVisibility(TextUtils.isEmpty(reportUrl) ? View.GONE : View.VISIBLE);
        reportButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The report button opens the web page and then falls through to finish, so this page
        // closes as well.
        if (v.getId() == R.id.tv_report) {
            Bundle args = new Bundle();
            args.putString("weburl", reportUrl);
            getUIFragmentHelper().openWebPage(args);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        notifyCancel();
    }
}
