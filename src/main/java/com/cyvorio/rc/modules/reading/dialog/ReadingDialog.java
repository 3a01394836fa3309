/*
 * A configurable dialog with up to two buttons. Most setters only store text, an icon URL and
 * listeners in fields. onViewCreatedImpl then hides every optional view and shows just those whose
 * stored text is non-empty, so these setters must run before the view is created. setSelectedSide,
 * the icon setters, setMidTitleSize and getSubTitleView act on views directly and need
 * onCreateView to have run. The two content views act as a left/right choice recorded in
 * selectedSide. The close button appears only when there is no left button.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class ReadingDialog extends BaseDialog {

    private TextView titleView;
    private TextView subTitleView;
    private TextView midTitleView;
    private ImageView iconView;
    private Button okButton;
    private Button cancelButton;
    private Button closeButton;
    private LinearLayout contentLayout;
    private TextView contentLeftView;
    private TextView contentRightView;
    private LinearLayout subtitleLayout;

    private CharSequence titleText;
    private CharSequence subTitleText;
    /**
     * Shown in the subtitle view instead of subTitleText; it is applied second in
     * onViewCreatedImpl, so it wins when both are set.
     */
    private CharSequence altSubTitleText;

    private CharSequence contentRightText;
    private CharSequence contentLeftText;

    private String iconUrl;
    private String rightButtonText;
    private String leftButtonText;

    private View.OnClickListener rightClickListener;
    private View.OnClickListener leftClickListener;

    private View[] extraViews;
    /**
     * Null or empty means nothing is chosen, "1" means the right content view, and any other value
     * means the left; the icon click handlers write "1" and "2".
     */
    private String selectedSide;
    /**
     * Defaults to true, so a dialog without a left button gets a close button unless this is
     * turned off.
     */
    private boolean showCloseButton = true;

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_reading, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleView = (TextView) rootView.findViewById(R.id.tv_subTitle);
        midTitleView = (TextView) rootView.findViewById(R.id.tv_midTitle);
        cancelButton = (Button) rootView.findViewById(com.cyvorio.dotread.R.id.btn_cancel);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        iconView = (ImageView) rootView.findViewById(R.id.im_icon);
        closeButton = (Button) rootView.findViewById(com.cyvorio.dotread.R.id.btn_close);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.tv_content_layout);
        subtitleLayout = (LinearLayout) rootView.findViewById(R.id.tv_subtitle_layout);
        contentLeftView = (TextView) rootView.findViewById(R.id.tv_content_left);
        contentRightView = (TextView) rootView.findViewById(R.id.tv_content_right);

        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setCanceledOnTouchOutside(false);

        // INVISIBLE rather than GONE keeps the title's space in the layout even when there is no
        // title text.
        titleView.setVisibility(View.INVISIBLE);
        subTitleView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        midTitleView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
            subTitleView.setVisibility(View.VISIBLE);
        }

        // Runs after the subtitle step, so the alternate text replaces the subtitle when both are
        // set.
        if (!TextUtils.isEmpty(altSubTitleText)) {
            subTitleView.setText(altSubTitleText);
            subTitleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(iconUrl, new ImageViewTarget(iconView), R.drawable.default_student, null);
        }

        // Either content text makes the shared content layout visible, so one side can show
        // without the other.
        if (!TextUtils.isEmpty(contentRightText)) {
            contentRightView.setText(contentRightText);
            contentRightView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(contentLeftText)) {
            contentLeftView.setText(contentLeftText);
            contentLeftView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }


        if (!TextUtils.isEmpty(leftButtonText)) {
            cancelButton.setText(leftButtonText);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(leftClickListener);
            // Theme "1" gives a yellow left button, and any other theme gives light blue.
            cancelButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().themeType,"1")
                    ?R.drawable.read_btn_yellow:R.drawable.read_btn_light_blue);
        }

        if (!TextUtils.isEmpty(rightButtonText)) {
            okButton.setText(rightButtonText);
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(rightClickListener);
            if (!TextUtils.isEmpty(leftButtonText)) {
                okButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().themeType, "1")
                        ? R.drawable.read_btn_red : R.drawable.read_btn_blue);
            }else{
                okButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().themeType,"1")
                        ?R.drawable.read_btn_red:R.drawable.read_btn_blue);
            }

        }

        // With no left button text and showCloseButton true, for example after showSingleButton,
        // the close button appears; otherwise it stays hidden.
        if (TextUtils.isEmpty(leftButtonText) && showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        }else{closeButton.setVisibility(View.GONE);}

        refreshSubtitleViews();
    }

    @Override
    public void setTitle(String title) {
        this.titleText = title;
    }


    public String getSelectedSide() {
        return selectedSide;
    }

    /**
     * Updates the selection state of both content views at once, so the views must already exist;
     * an empty value clears both.
     */
    public void setSelectedSide(String selectedSide) {
        this.selectedSide = selectedSide;
        if (TextUtils.isEmpty(this.selectedSide)) {
            contentLeftView.setSelected(false);
            contentRightView.setSelected(false);
        } else if (TextUtils.equals(this.selectedSide, "1")) {
            contentRightView.setSelected(true);
            contentLeftView.setSelected(false);
        } else {
            contentLeftView.setSelected(true);
            contentRightView.setSelected(false);
        }
    }

    public void setContentRightText(CharSequence text) {
        contentRightText = text;
    }

    public void setContentLeftText(CharSequence text) {
        contentLeftText = text;
    }

    /**
     * Puts the icon above the right text and makes the view selectable: a tap records "1", selects
     * the right view and turns the OK button red whatever the theme.
     */
    public void setRightIconRes(int icon) {
        contentRightView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        contentRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSide = "1";
                contentRightView.setSelected(true);
                contentLeftView.setSelected(false);
                okButton.setBackgroundResource(R.drawable.read_btn_red);
            }
        });
    }

    /**
     * Mirrors setRightIconRes for the left view: a tap records "2", selects the left view and
     * turns the OK button blue.
     */
    public void setLeftIconRes(int icon) {
        contentLeftView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        contentLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSide = "2";
                contentLeftView.setSelected(true);
                contentRightView.setSelected(false);
                okButton.setBackgroundResource(R.drawable.read_btn_blue);
            }
        });
    }

    public void setAltSubTitle(CharSequence subTitle) {
        this.altSubTitleText = subTitle;
    }

    public void setSubTitle(CharSequence subTitle) {
        this.subTitleText = subTitle;
    }

    public void setMidTitleSize(float size) {
        midTitleView.setTextSize(12);
    }

    /**
     * Stored for onViewCreatedImpl, where non-empty text makes the OK button visible and attaches
     * this listener.
     */
    public void setRightButton(String okBtnText, View.OnClickListener listener) {
        this.rightButtonText = okBtnText;
        this.rightClickListener = listener;
    }

    /**
     * Leaves only the right button.
     */
    public void showSingleButton() {
        this.leftButtonText = null;
        this.leftClickListener = null;
    }

    public void setShowCloseButton(boolean show) {
        this.showCloseButton = show;
    }

    /**
     * Replaces the subtitle layout's children with extraViews; when there is no layout, or the
     * array is null or empty, the layout is left as it is.
     */
    public void refreshSubtitleViews() {
        if (subtitleLayout != null && extraViews != null && extraViews.length > 0) {
            subtitleLayout.removeAllViews();
            for (int i = 0; i < extraViews.length; i++) {
                subtitleLayout.addView(extraViews[i]);
            }
        }
    }

    public TextView getSubTitleView(){
        return subTitleView;
    }

    public void showDialog() {
        // Passes this dialog itself to the base show method.
        super.show(this);
    }

}
