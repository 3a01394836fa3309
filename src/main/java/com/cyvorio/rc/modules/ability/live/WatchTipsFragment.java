/*
 * Shows a dialog of viewing steps. Step 1 comes from an HTML string resource. Step 3 comes from a
 * format string filled with the user's login name and a default password passed in the arguments.
 * The close icon closes the dialog.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.text.HtmlUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class WatchTipsFragment extends BaseDialog implements View.OnClickListener {
    private View closeView;
    private TextView step1View;
    private TextView step3View;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_zlivedetail_watch_tips, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Requires arguments to be set on the dialog. The password comes from key
        // live_course_default_pwd and is null when that key is absent.
        String defaultPwd = getArguments().getString("live_course_default_pwd");
        closeView = view.findViewById(R.id.iv_close);
        step1View = (TextView)view.findViewById(R.id.tv_ability_get_course_step_1);
        step3View = (TextView)view.findViewById(R.id.tv_ability_get_course_step_3);

        closeView.setOnClickListener(this);
        step1View.setText(HtmlUtils
                .fromHtml(getResources()
                .getString(R.string.ability_get_course_step_1)));
        // The format string receives the login name first and the password second, so its
        // placeholders must follow that order.
        step3View.setText(String.format(
                getResources()
                        .getString(R.string.ability_get_course_step_3),
                AppUtils.getUserInfo().loginName, defaultPwd));
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener.
        finish();
    }
}
