/*
 * A dialog with an optional icon, a title, a subtitle, two text buttons and a LottieAnimationView,
 * all taken from one inflated layout. setContent, showLottieAnimation, clearRootClick and the
 * getters use the view fields that onCreateView assigns, so they depend on it having run first. A
 * click on the root layout dismisses the dialog until clearRootClick removes that listener, and
 * onKeyDown handles back according to backKeyLocked.
 */
package com.cyvorio.rc.modules.exercise.answer;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;

public class ExerciseDialog extends BaseDialog {
    private ImageView icon;
    private TextView titleView;
    private TextView subTitleView;
    private TextView cancelButton;
    private TextView okButton;
    private LinearLayout buttonLayout;
    private LottieAnimationView lottieView;
    private View rootLayout;
    /**
     * True by default, so the back key is consumed until setBackKeyLocked(false) is called.
     */
    private boolean backKeyLocked = true;

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), com.cyvorio.rc.student.pk.R.layout.exercise_dialog_layout, null);
        icon = (ImageView) rootView.findViewById(com.rjsz.booksdk.R.id.icon);
        titleView = (TextView) rootView.findViewById(com.airbnb.lottie.R.id.title);
        subTitleView = (TextView) rootView.findViewById(com.cyvorio.rc.student.pk.R.id.sub_title);
        cancelButton = (TextView) rootView.findViewById(com.cyvorio.dotread.R.id.btn_cancel);
        okButton = (TextView) rootView.findViewById(com.cyvorio.rc.student.pk.R.id.btn_ok);
        buttonLayout = (LinearLayout) rootView.findViewById(com.cyvorio.rc.student.pk.R.id.layout_btn);
        lottieView = (LottieAnimationView) rootView.findViewById(com.cyvorio.rc.student.pk.R.id.lav_graded_open_class);
        rootLayout = rootView.findViewById(com.cyvorio.rc.student.pk.R.id.root_layout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
    /**
     * Can be changed at any time, because onKeyDown reads the flag on each key press.
     */
    public void setBackKeyLocked(boolean backKeyLocked) {
        this.backKeyLocked = backKeyLocked;
    }

    /**
     * Both getters return null before onCreateView has run.
     */
    public TextView getOkButton() {
        return okButton;
    }
    public TextView getTitleView() {
        return titleView;
    }
    /**
     * An iconRes of 0 hides the icon and an empty cancel text hides the cancel button. Neither
     * branch makes those views visible again on a later call, unlike the title and subtitle, which
     * are shown or hidden on every call. One listener serves cancel, ok and the animation view, so
     * it has to tell them apart by the clicked view.
     */
    public void setContent(int iconRes, String title, String subTitle, String cancelBtnContent, String okBtnContent, View.OnClickListener onclickListener) {
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        titleView.setText(title);
        subTitleView.setText(subTitle);
        if (TextUtils.isEmpty(cancelBtnContent)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelBtnContent);
        }

        // The ok text has no emptiness check, so the ok button always stays visible.
        okButton.setText(okBtnContent);

        cancelButton.setOnClickListener(onclickListener);
        okButton.setOnClickListener(onclickListener);
        lottieView.setOnClickListener(onclickListener);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void showLottieAnimation() {
        // Draws the animation at half scale, hides the whole button row and shows the animation in
        // its place; the animation view keeps the listener given to setContent.
        lottieView.setScale(0.5f);
        buttonLayout.setVisibility(View.GONE);
        lottieView.setVisibility(View.VISIBLE);
    }
    /**
     * Afterwards a click on the root layout no longer dismisses the dialog.
     */
    public void clearRootClick() {
        rootLayout.setOnClickListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while backKeyLocked is true, which is the default; setting it to false
        // passes back to the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyLocked) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
