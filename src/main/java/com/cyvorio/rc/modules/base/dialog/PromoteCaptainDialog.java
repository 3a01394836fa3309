/*
 * Captain-promotion notice dialog that spins a sunshine image behind its content and shows the
 * class name from an AppConfig.ClassPkNotice set through setData. Its receive button only
 * dismisses the dialog.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.student.pk.R;

public class PromoteCaptainDialog extends BaseDialog {

    private View sunshineView;
    private TextView classNameText;

    /**
     * Stored by setData; only its className is read.
     */
    private AppConfig.ClassPkNotice promoteInfo;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.receive_atonce_btn:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView() {
        FrameLayout contentView = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_promote_captain, null);
        sunshineView = (ImageView) contentView.findViewById(R.id.dialog_sunshine_img);
        Animation animation = AnimationUtils.loadAnimation(getActivityIn(), R.anim.anim_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        // The rotation uses a linear interpolator, so it turns at constant speed.
        sunshineView.startAnimation(animation);
        classNameText = (TextView) contentView.findViewById(R.id.classname_text);
        contentView.findViewById(R.id.receive_atonce_btn).setOnClickListener(clickListener);
        return contentView;
    }

    /**
     * Writes to classNameText, so it must run after onCreateView. A null notice or a null
     * className leaves the text as laid out, though the field still takes the new value, even when
     * that value is null.
     */
    public void setData(AppConfig.ClassPkNotice promoteInfo) {
        this.promoteInfo = promoteInfo;
        if (this.promoteInfo != null && this.promoteInfo.className != null) {
            classNameText.setText(promoteInfo.className);
        }
    }
}
