/*
 * Shows a dimmed dialog, with no title and no sliding, asking the student to add their tutor on
 * WeChat. It shows the tutor's nickname, WeChat number and id, plus the power card and coin
 * reward, all taken from CourseInfo.alerts.welcome. setTeacherInfo must be called before the view
 * is created. fillViews fills the views, and enables the copy button, only when that info is
 * present. The copy button puts the WeChat number on the clipboard and shows a toast; the close
 * icon finishes the dialog.
 */
package com.cyvorio.rc.modules.living.award;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.CourseInfo;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class WechatHintFragment extends BaseDialog implements View.OnClickListener {
    private final static String TAG = WechatHintFragment.class.getName();

    @AttachViewId(R.id.iv_close)
    private View closeView;

    @AttachViewId(R.id.tv_live_teacher_name)
    private TextView teacherNameView;

    @AttachViewId(R.id.tv_wechat_number)
    private TextView wechatView;
    @AttachViewId(R.id.tv_copy)
    private View copyView;
    @AttachViewId(R.id.tv_cyvorio_id)
    private TextView cyvorioIdView;
    @AttachViewId(R.id.tv_power_card)
    private TextView powerCardView;
    @AttachViewId(R.id.tv_coin)
    private TextView coinView;
    @AttachViewId(R.id.tv_wechat_number_2)
    private TextView wechatView2;
    @AttachViewId(R.id.tv_cyvorio_id_2)
    private TextView cyvorioIdView2;
    private CourseInfo teacherInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Turns off BaseDialog's sliding and title bar before the view is built.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_add_wechat_hint, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
        closeView.setOnClickListener(this);
        fillViews();
    }

    @Override
    public void onPreAction(int type, int subType) {
        // When BaseDialog starts an action, the loading indicator gets a transparent background,
        // so the dimmed layer behind it stays visible.
        getLoadingView().setBackgroundColor(Color.TRANSPARENT);
        getLoadingView().showDefaultLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_copy: {
                // This branch can only be reached with teacherInfo set, because the copy listener
                // is attached only inside fillViews' non-null branch.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(teacherInfo.alerts.welcome.teacherWx);
                // The toast confirms that the copy succeeded.
                ToastUtil.showToast(getContext(), "复制成功");
            }
            break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    public void setTeacherInfo(CourseInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    /**
     * Both WeChat and id views get the same value; teacherInfo.alerts.welcome is assumed non-null
     * once teacherInfo itself is.
     */
    private void fillViews() {
        // When teacherInfo is null, every view keeps its layout default and the copy button has no
        // click listener.
        if (teacherInfo != null) {
            teacherNameView.setText("我是你的辅导老师" + teacherInfo.alerts.welcome.teacherNickname + ",添加微信后才能上课哦~");
            // Each value is written to two views. The WeChat number goes to both WeChat views, and
            // the id goes to both id views.
            wechatView.setText(teacherInfo.alerts.welcome.teacherWx);
            wechatView2.setText(teacherInfo.alerts.welcome.teacherWx);
            cyvorioIdView.setText(teacherInfo.alerts.welcome.cyvoRioId);
            cyvorioIdView2.setText(teacherInfo.alerts.welcome.cyvoRioId);
            powerCardView.setText("体力卡 +" + teacherInfo.alerts.welcome.powerCard);
            coinView.setText("金币 +" + teacherInfo.alerts.welcome.coin);
            copyView.setOnClickListener(this);
        }
    }
}
