/*
 * General-purpose dialog with an icon, a title, a subtitle, a cancel/ok pair, a single button and
 * a close icon. createContentView binds these views, and the caller then picks a layout with one
 * of the setup methods. Each setup method dereferences the view fields, so it must run after
 * createContentView. finish calls the superclass and then notifies the optional DismissListener.
 */
package com.cyvorio.exercise.dialog;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

/**
 * 最基础的Dialog，可以通用模拟各种业务场景的dialog
 */

public class ExerciseBaseDialog extends BaseDialog {

    private TextView titleView;
    private TextView subTitleView;
    private ImageView iconView;
    private Button cancelButton;
    private Button okButton;
    private Button singleButton;
    private ImageView closeButton;

    @Override
    public View createContentView() {
        View view = View.inflate(getActivityIn(), R.layout.exercise_base_dialog_layout, null);
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.title);
        subTitleView = (TextView) view.findViewById(R.id.sub_title);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        singleButton = (Button) view.findViewById(R.id.btn_single);
        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        return view;
    }

    /**
     * 设置Icon，Title，subTitle，以及两个按钮（Cancel和OK）
     * @param iconResId Icon的资源Id
     * @param titleLabel 标题
     * @param subTitleLabel 副标题
     * @param cancel 取消按钮文字
     * @param ok 确定按钮文字
     * @param listener  按钮的监听事件
     */
    public void setupDualButtons(int iconResId, String titleLabel, String subTitleLabel, String cancel, String ok,
                                View.OnClickListener listener) {
        iconView.setImageResource(iconResId);
        titleView.setText(titleLabel);
        subTitleView.setText(subTitleLabel);
        cancelButton.setText(cancel);
        okButton.setText(ok);
        // One listener serves cancel, ok and close, so callers distinguish them by view id. The
        // single button's visibility is not touched, so it keeps whatever visibility it already
        // has.
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);

        // Null or empty labels hide their view and non-empty ones show it again, so reusing the
        // dialog restores a title that an earlier call hid.
        if (TextUtils.isEmpty(titleLabel)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subTitleLabel)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Icon，Title，subTitle，以及唯一一个按钮
     * @param iconResId Icon的资源Id
     * @param titleLabel 标题
     * @param subTitleLabel 副标题
     * @param single 唯一一个按钮文案，如果不填，就不要这个按钮
     * @param drawable 按钮背景
     * @param listener  按钮的监听事件
     */
    public void setupSingleButton(int iconResId, String titleLabel, String subTitleLabel, String single, Drawable drawable,
                                 View.OnClickListener listener) {
        iconView.setImageResource(iconResId);
        titleView.setText(titleLabel);
        subTitleView.setText(subTitleLabel);
        singleButton.setText(single);
        // A null drawable keeps the button's current background.
        if (drawable !=null) {
            singleButton.setBackgroundDrawable(drawable);
        }
        singleButton.setOnClickListener(listener);
        // Hides the cancel/ok pair; if `single` is also empty, the close icon is the only control
        // left.
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(listener);

        if (TextUtils.isEmpty(titleLabel)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subTitleLabel)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
        // The text is set before this check, so an empty label both blanks the button and hides
        // it.
        if (TextUtils.isEmpty(single)) {
            singleButton.setVisibility(View.GONE);
        } else {
            singleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Icon，Title，subTitle，以及唯一一个按钮
     * @param iconResId Icon的资源Id
     * @param titleLabel 标题
     * @param subTitleLabel 副标题
     * @param single 唯一一个按钮文案，如果不填，就不要这个按钮
     * @param drawable 按钮背景
     * @param listener  按钮的监听事件
     */
    public void setupSingleButtonStyled(int iconResId, String titleLabel, String subTitleLabel, String single, Drawable drawable,
                                  View.OnClickListener listener) {
        // Performs the same steps, in the same order, as setupSingleButton.
        iconView.setImageResource(iconResId);
        titleView.setText(titleLabel);
        subTitleView.setText(subTitleLabel);
        singleButton.setText(single);
        if (drawable !=null) {
            singleButton.setBackgroundDrawable(drawable);
        }
        singleButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(listener);


        if (TextUtils.isEmpty(titleLabel)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subTitleLabel)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(single)) {
            singleButton.setVisibility(View.GONE);
        } else {
            singleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Icon，Title，subTitle，以及两个按钮（Cancel和OK），由调用者填充样式信息
     * @param iconResId Icon的资源Id
     * @param cancelBgResId 按钮的背景
     * @param okBgResId 按钮的背景
     * @param cancelTxtColor 按钮文字颜色
     * @param okTxtColor 按钮文字颜色
     * @param titleLabel 标题
     * @param subTitleLabel 副标题
     * @param cancel 取消按钮文字
     * @param ok 确定按钮文字
     * @param listener  按钮的监听事件
     */
    public void setupColoredButtons(int iconResId, int cancelBgResId, int okBgResId,
                                    int cancelTxtColor, int okTxtColor, String titleLabel, String subTitleLabel, String cancel, String ok,
                                    View.OnClickListener listener) {

        // setTextColor takes a colour value rather than a resource id, so callers must resolve
        // colours before passing them; the background arguments are resource ids.
        iconView.setImageResource(iconResId);
        cancelButton.setBackgroundResource(cancelBgResId);
        okButton.setBackgroundResource(okBgResId);
        cancelButton.setTextColor(cancelTxtColor);
        okButton.setTextColor(okTxtColor);
        titleView.setText(titleLabel);
        subTitleView.setText(subTitleLabel);
        // Like setupDualButtons, this leaves the single button's visibility unchanged.
        cancelButton.setText(cancel);
        okButton.setText(ok);
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);

        if (TextUtils.isEmpty(titleLabel)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subTitleLabel)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
    }

    //隐藏或者显示关闭按钮
    public void setCloseVisibility(int visibility) {
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        closeButton.setVisibility(visibility);
    }

    public interface DismissListener {
        public void onDismiss();
    }

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The listener runs after the superclass finish, and only when the dialog is closed through
     * this method.
     */
    @Override
    public void finish() {
        super.finish();
        if (dismissListener!=null) {
            dismissListener.onDismiss();
        }
    }
}
