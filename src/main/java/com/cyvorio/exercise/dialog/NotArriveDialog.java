/*
 * Shows a notice dialog when a request fails with one particular error code, with a two-frame star
 * animation that runs while the dialog is resumed. The static showForCode entry point checks the
 * code, gets the dialog from BaseDialog.showAlignedDialog, makes its OK button dismiss it and
 * shows it. createContentView fills the button and image fields, so the other methods depend on it
 * having run. onResumeImpl starts the star animation and onPauseImpl stops it, so the animation
 * starts again on every resume.
 */
package com.cyvorio.exercise.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.FrameAnimator;

/**
 * 作业顺序没到的提示
 */
public class NotArriveDialog extends BaseDialog {
    /**
     * 我知道了按钮
     */
    private Button okBtn;
    /**
     * 跳动的星
     */
    private ImageView starImg;
    /**
     * 动画
     */
    FrameAnimator starAnim;
    /**
     * Frames that the star animation alternates between; the first one is also the still image put
     * back when the animation stops.
     */
    private int[] starImages = new int[] { R.drawable.exercise_dialog_star1, R.drawable.exercise_dialog_star2 };

    @Override
    public View createContentView() {
        View contentView = View.inflate(getActivityIn(), R.layout.exercise_not_arrive_dialog, null);
        okBtn = (Button) contentView.findViewById(R.id.btn_ok);
        starImg = (ImageView) contentView.findViewById(R.id.star_img);
        return contentView;
    }

    /**
     * 设置ok btn 监听
     *
     * @param listener
     */
    public void setOkListener(View.OnClickListener listener) {
        // okBtn is only assigned in createContentView, so this needs the content view to exist
        // already.
        okBtn.setOnClickListener(listener);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        startStarAnim();
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        stopStarAnim();
    }

    /**
     * 开始星星动画
     */
    private void startStarAnim() {
        // A fresh animator is built on each resume and replaces the one kept from the previous
        // resume.
        starAnim = new FrameAnimator(starImg, starImages, 1000, false);
        starAnim.start();
    }

    /**
     * 停止星星动画
     */
    private void stopStarAnim() {
        // Guards a pause that comes before any resume, when no animator has been built yet.
        if (starAnim != null) {
            // Puts back the first star frame as a still image and releases the animator.
            starAnim.setImageResourceAndRelease(R.drawable.exercise_dialog_star1);
        }
    }

    /**
     * 出错时，根据错误码判断是否展示该dialog
     * 
     * @param activity
     * @param errorCode 错误码
     */
    public static boolean showForCode(Activity activity, String errorCode) {
        boolean show = false;
        // Only this exact code shows the dialog; calling equals on the literal means a null
        // errorCode just falls through to false.
        if ("31833".equals(errorCode)) {
            // Zero offsets and the drop animation style; the cast is needed because
            // showAlignedDialog returns the base type, and a null result skips the setup below.
            final NotArriveDialog dialog = (NotArriveDialog) BaseDialog.showAlignedDialog(activity, NotArriveDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
            if (dialog != null) {
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show(null);
            }
            // Set whenever the code matches, even if no dialog came back, so the result only tells
            // whether the code was handled here.
            show = true;
        }
        return show;
    }
}
