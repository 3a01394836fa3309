/*
 * Shows a battle-card prompt with an icon, a title, an optional subtitle and one button. All views
 * are bound in createContentView, so the setters work only after the content view exists. The
 * button dismisses by default until setOkListener replaces that listener.
 */
package com.cyvorio.exercise.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;

/**
 * 对战 dialog
 */
public class PkBaseDialog extends BaseDialog {

    private Button okButton;
    private ImageView pkCardView, iconView;
    private TextView pkNumView, titleView, subTitleView;

    @Override
    public View createContentView() {
        View view = View.inflate(getActivityIn(), R.layout.exercise_pk_base_dialog, null);
        pkCardView = (ImageView) view.findViewById(R.id.pk_card);
        pkNumView = (TextView) view.findViewById(R.id.pk_num);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.title);
        subTitleView = (TextView) view.findViewById(R.id.sub_title);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * 设置对战卡的显示
     */
    public void setPkCardVisible(boolean isShow) {
        // This only hides. Passing true leaves the card and its count as they are, so it cannot
        // show them again.
        if (!isShow) {
            pkCardView.setVisibility(View.GONE);
            pkNumView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置内容显示
     *
     * @param resId     icon
     * @param title     标题
     * @param subTitle  子标题
     * @param btnTxt    按钮上的文字
     */
    public void setContent(int resId, String title, String subTitle, String btnTxt) {
        iconView.setImageResource(resId);
        titleView.setText(title);
        // An empty or null subtitle hides the line. A later non-empty subtitle sets the text but
        // does not make the line visible again.
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        }
        subTitleView.setText(subTitle);
        okButton.setText(btnTxt);
    }

    /**
     * 按钮的监听
     */
    public void setOkListener(View.OnClickListener listener) {
        // This replaces the default dismiss listener, so the new listener must dismiss the dialog
        // if that is needed.
        okButton.setOnClickListener(listener);
    }


}
