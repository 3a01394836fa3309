/*
 * Dialog that leads the user to the VIP center. It inflates its layout, replaces the description
 * when a resource id was set, and starts the frame animation held by the stars image. Both close
 * and jump stop that animation before dismissing; jump first opens VipCenterFragment. The exit
 * animator slides the content panel up by a full screen height.
 */
package com.cyvorio.rc.modules.attendance;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.student.pk.R;

public class AttendanceVipGuideFragment extends BaseDialog implements View.OnClickListener {

    private View closeView;
    private View jumpView;
    private ImageView starsView;
    private TextView descText;
    private AnimationDrawable starsAnimation;
    private int descResId;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.layout_attendance_vip_guide, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        closeView = view.findViewById(R.id.iv_close);
        jumpView = view.findViewById(R.id.tv_attendance_vip_guide_jump);
        starsView = (ImageView) view.findViewById(R.id.iv_attendance_vip_guide_stars);
        descText = (TextView) view.findViewById(R.id.tv_attendance_vip_guide_desc);

        // 0, the default, keeps the layout's own text; setDescResId must be called before the view
        // is created for its text to apply.
        if (descResId > 0) {
            descText.setText(descResId);
        }

        closeView.setOnClickListener(this);
        jumpView.setOnClickListener(this);

        // The stars image's drawable is cast to AnimationDrawable; if it is null, the null checks
        // in start and stop skip the animation.
        starsAnimation = (AnimationDrawable) starsView.getDrawable();
        startStarsAnimation();
    }

    public void setDescResId(int descResId) {
        this.descResId = descResId;
    }

    private void startStarsAnimation() {
        if (starsAnimation != null) {
            starsAnimation.start();
        }
    }

    private void stopStarsAnimation() {
        // Stops the animation only while it runs, so closing after it has stopped does nothing
        // extra.
        if (starsAnimation != null && starsAnimation.isRunning()) {
            starsAnimation.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                stopStarsAnimation();
                dismiss();
                break;
            case R.id.tv_attendance_vip_guide_jump:
                stopStarsAnimation();
                VipCenterFragment vipCenterFragment = newFragment(getActivity(), VipCenterFragment.class);
                showFragment(vipCenterFragment);
                dismiss();
                break;
        }
    }

    @Override
    public Animator getOutAnimator() {
        // Moves the panel from 0 to minus the screen height in 200 ms, so it ends fully above the
        // top edge; on a 1920 px screen it ends at −1920 px.
        int screenHeight = DensityUtils.getScreenHeight(getActivity());
        Animator outAnimator2 = ObjectAnimator.ofFloat(mContentPanel, "translationY", 0f, -screenHeight);
        outAnimator2.setDuration(200);
        outAnimator2.setInterpolator(new AccelerateInterpolator());
        return outAnimator2;
    }
}
