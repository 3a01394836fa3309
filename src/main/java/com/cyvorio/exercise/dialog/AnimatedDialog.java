/*
 * Dialog with an icon, a title, a subtitle, up to two buttons and a Lottie animation view.
 * createContentView looks up the views and makes a tap on the root layout dismiss the dialog.
 * setupDialog fills in content and visibility, and it must run after createContentView because it
 * dereferences those fields. Back key presses are consumed while keyBackBlocked is false.
 */
package com.cyvorio.exercise.dialog;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

public class AnimatedDialog extends BaseDialog {
    private TextView title;
    private TextView subTitle;
    private TextView cancelButton;
    private TextView okButton;
    private LinearLayout buttonLayout;
    private ImageView iconView;
    private View rootLayout;
    /**
     * Defaults to false, and in that state onKeyDown swallows the back key.
     */
    private boolean keyBackBlocked;
    private LottieAnimationView animationView;

    @Override
    public View createContentView() {
        View view = View.inflate(getActivityIn(), R.layout.exercise_dialog_layout, null);
        iconView = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.sub_title);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        buttonLayout = (LinearLayout) view.findViewById(R.id.layout_btn);
        animationView = (LottieAnimationView) view.findViewById(R.id.lav_graded_open_class);
        rootLayout = view.findViewById(R.id.root_layout);
        // A tap anywhere on the root layout closes the dialog, not only a tap on the buttons.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }


    public void setupDialog(int iconResId, String titleLabel, String subTitleLabel, String cancel, String ok,
                               View.OnClickListener listener) {
        // A resource id of 0 hides the icon instead of loading an image.
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(View.GONE);
        }
        title.setText(titleLabel);
        subTitle.setText(subTitleLabel);
        // A null or empty cancel label hides the cancel button; the ok button is never hidden
        // here.
        if (TextUtils.isEmpty(cancel)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancel);
        }
        okButton.setText(ok);
        // The same listener serves cancel, ok and the animation, so the caller tells them apart by
        // view id.
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        animationView.setOnClickListener(listener);
        if (TextUtils.isEmpty(titleLabel)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subTitleLabel)) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so the superclass never sees it while
        // keyBackBlocked is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && !keyBackBlocked) {
             return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
