/*
 * A configurable message dialog whose icon, title, subtitle, description, ok/cancel buttons and
 * extra views are all set through setters before it is shown. The setters only store values in
 * fields. onViewCreatedImpl reads them once: it hides every part, then reveals and fills only the
 * parts that were given. For this reason the setters must be called before the view is created,
 * and later calls do not change a dialog that is already on screen. Custom views are placed into
 * the subtitle layout last.
 */
package com.cyvorio.rc.modules.idiom.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * 弹出对话框
 */

public class MessageDialog extends BaseDialog {

    @AttachViewId(R.id.iv_icon)
    private ImageView iconView;

    @AttachViewId(R.id.tv_title)
    private TextView titleView;

    @AttachViewId(R.id.tv_subTitle)
    private TextView subTitleView;

    @AttachViewId(R.id.tv_desc)
    private TextView descView;

    @AttachViewId(com.cyvorio.dotread.R.id.btn_cancel)
    private Button cancelButton;

    @AttachViewId(R.id.btn_ok)
    private Button okButton;

    @AttachViewId(com.cyvorio.dotread.R.id.btn_close)
    private Button closeButton;

    /**
     * Each listener is passed straight to setOnClickListener, so a null one leaves its button with
     * no click action. Nothing in this class dismisses the dialog on ok or cancel, so the listener
     * has to do that.
     */
    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;
    private View[] customViews;
    /**
     * Has no annotation and is only assigned in onViewCreatedImpl, so addCustomViews does nothing
     * until the view exists.
     */
    private LinearLayout subTitleLayout;

    private int iconRes;
    private CharSequence titleText;
    /**
     * The value -1 means keep the layout's own color or size. As a color int, -1 is opaque white
     * (0xFFFFFFFF), so that exact color is treated as unset.
     */
    private int titleColor = -1;
    private int titleSize = -1;
    private boolean boldTitle = false;

    private CharSequence subTitleText;
    private CharSequence descText;
    private String okText;
    private String cancelText;
    private boolean showClose = true;
    private int okBackgroundRes;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_idiom, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // These explicit lookups assign every view field here, including subTitleLayout, which has
        // no annotation.
        iconView = (ImageView) getView().findViewById(R.id.iv_icon);
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        subTitleView = (TextView) getView().findViewById(R.id.tv_subTitle);
        descView = (TextView) getView().findViewById(R.id.tv_desc);
        cancelButton = (Button) getView().findViewById(com.cyvorio.dotread.R.id.btn_cancel);
        okButton = (Button) getView().findViewById(R.id.btn_ok);
        closeButton = (Button) getView().findViewById(com.cyvorio.dotread.R.id.btn_close);
        subTitleLayout = (LinearLayout) getView().findViewById(R.id.tv_subtitle_layout);
        // Every part starts hidden, and each block below shows a part only when its value was set.
        // A dialog with nothing set therefore shows only the bare layout.
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With an icon, the title's top margin is 60 dp so it sits below the icon; without one it
        // is 15 dp. dip2px converts dp to pixels.
        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.setMargins(0, DensityUtils.dip2px(60f), 0, 0);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.setMargins(0, DensityUtils.dip2px(15f), 0, 0);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            if (titleSize != -1) {
                // setTextSize without a unit treats the value as sp.
                titleView.setTextSize(titleSize);
            }
            if (boldTitle) {
                titleView.getPaint().setFakeBoldText(true);
            }
        }
        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
            subTitleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
            descView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(cancelListener);
        }
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
            if (okBackgroundRes > 0) {
                okButton.setBackgroundResource(okBackgroundRes);
            }
            okButton.setOnClickListener(okListener);
        }
        // The close button takes the place of cancel. An ok-only dialog with showClose left true
        // shows close, but a dialog with a cancel text never does.
        if (TextUtils.isEmpty(cancelText) && showClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // Custom views are added after the fixed parts have been configured.
        addCustomViews();
    }

    public void setIconResource(int iconResource) {
        this.iconRes = iconResource;
    }

    @Override
    public void setTitle(String title) {
        // Both branches store the title for the next view creation; a dialog already on screen is
        // not updated.
        if (title instanceof CharSequence) {
            setTitleText(title);
        } else {
            this.titleText = title;
        }
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setSubTitle(CharSequence subTitle) {
        this.subTitleText = subTitle;
    }

    public void setDesc(CharSequence desc) {
        this.descText = desc;
    }

    public void setOkButton(String okButton, View.OnClickListener listener) {
        okText = okButton;
        okListener = listener;
    }

    /**
     * The background is applied only when this resource id is positive; 0 keeps the layout's
     * default.
     */
    public void setOkButtonWithBackground(String okButton, int background, View.OnClickListener listener) {
        okText = okButton;
        okBackgroundRes = background;
        okListener = listener;
    }

    public void setCancelButton(String cancelButton, View.OnClickListener listener) {
        cancelText = cancelButton;
        cancelListener = listener;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    /**
     * 添加自定义的控件
     *
     * @param customViews
     */
    public void setCustomViews(View... customViews) {
        this.customViews = customViews;
    }

    /**
     * Removes the layout's existing children before adding the views, so calling it again re-adds
     * the same views instead of duplicating them.
     */
    public void addCustomViews() {
        if (subTitleLayout != null && customViews != null && customViews.length > 0) {
            subTitleLayout.removeAllViews();
            for (int i = 0; i < customViews.length; i++) {
                subTitleLayout.addView(customViews[i]);
            }
        }
    }

    public void setTitleStyle(int titleColor, int titleSize, boolean bold) {
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.boldTitle = bold;
    }

    @Override
    public void show(final BaseFragment fragment) {
        super.show(fragment);
    }
}
