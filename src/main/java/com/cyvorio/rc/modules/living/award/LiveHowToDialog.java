/*
 * Shows fixed instructions for watching a live class on a computer, with two of the steps drawn as
 * two-colored text. onCreateImpl turns off sliding and the title bar before the view exists.
 * onViewCreatedImpl then dims the background, wires the close icon, fills the two TextViews and
 * records an analytics event. Tapping the close icon finishes the dialog.
 */
package com.cyvorio.rc.modules.living.award;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.EventStats;
import com.cyvorio.rc.student.pk.R;

/**
 *
 * @Description 观看直播课的操作步骤提示Dialog
 *
 */

public class LiveHowToDialog extends BaseDialog implements View.OnClickListener {

    @AttachViewId(R.id.iv_close)
    private View closeView;

    @AttachViewId(R.id.tv_item_one)
    private TextView itemOneText;

    @AttachViewId(R.id.tv_item_three)
    private TextView itemThreeText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);

    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_look_live_hint, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
        closeView.setOnClickListener(this);

        // Each string is a fixed prefix followed by a value. The prefixes are repeated literally
        // below to find the color boundary, so editing one copy without the other shifts where the
        // color changes.
        String strOne = "1.在电脑浏览器输入链接" + "http://www.eeo.cn";
        String strThree = "3.下载完成后,输入你的账号和密码,账号为你的学习乐园账号,初始密码为" + "123456";
        SpannableStringBuilder sbOne = new SpannableStringBuilder(strOne);
        // The prefix gets a faint translucent black, and the value gets an accent color from the
        // end of the prefix to the end of the string. With SPAN_EXCLUSIVE_INCLUSIVE, any text
        // appended later would take the accent color too.
        sbOne.setSpan(new ForegroundColorSpan(Color.parseColor("#33000000")),
                0, "1.在电脑浏览器输入链接".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sbOne.setSpan(new ForegroundColorSpan(Color.parseColor("#569DFE")),
                "1.在电脑浏览器输入链接".length(), strOne.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        itemOneText.setText(sbOne);

        SpannableStringBuilder sbThree = new SpannableStringBuilder(strThree);
        // Step three uses the same prefix-length split, but with a different accent color on the
        // value.
        sbThree.setSpan(new ForegroundColorSpan(Color.parseColor("#33000000")),
                0, "3.下载完成后,输入你的账号和密码,账号为你的学习乐园账号,初始密码为".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sbThree.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6534")),
                "3.下载完成后,输入你的账号和密码,账号为你的学习乐园账号,初始密码为".length(), strThree.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        itemThreeText.setText(sbThree);

        // Runs every time the view is created, so a recreated view logs the event again.
        EventStats.trackEventName("b_liveclass_task_howclass_load");

    }


    @Override
    public void onPreAction(int action, int showType) {
        // Color 0 is fully transparent, so the default loading indicator appears over the dialog
        // without a backdrop of its own.
        getLoadingView().setBackgroundColor(0);
        getLoadingView().showDefaultLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

}
