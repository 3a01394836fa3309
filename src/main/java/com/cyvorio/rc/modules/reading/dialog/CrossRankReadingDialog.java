/*
 * Tells the reader that a book needs a higher level. onCreateView inflates the layout and caches
 * its views, and the setters write title, subtitles, level sentence and book cover straight into
 * those views. onViewCreatedImpl blocks cancel on outside touch, attaches the OK listener and logs
 * a preview analytics event carrying the current role. Because the setters touch views, they need
 * onCreateView to have run. setOkButton must also come before onViewCreatedImpl for its listener
 * to be attached.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.BookCardView;
import com.cyvorio.rc.widgets.LinkTextBuilder;

import java.util.HashMap;

public class CrossRankReadingDialog extends BaseDialog {

    private TextView titleView;
    private TextView subTitleView;
    private TextView levelNameView;
    private BookCardView bookCover;
    private Button okButton;
    private TextView midTitleView;

    /**
     * Kept until onViewCreatedImpl attaches it; a later setOkButton call still changes the text
     * and background but not the attached handler.
     */
    private View.OnClickListener okClickListener;

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_cross_rank_reading, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleView = (TextView) rootView.findViewById(R.id.tv_subTitle);
        midTitleView = (TextView) rootView.findViewById(R.id.tv_midTitle);
        bookCover = (BookCardView) rootView.findViewById(R.id.book_cover);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        levelNameView = (TextView) rootView.findViewById(R.id.level_name);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setCanceledOnTouchOutside(false);

        okButton.setOnClickListener(okClickListener);

        HashMap<String,String> params = new HashMap<>();
        // The role id comes from preferences under a key suffixed with the user id, and is an
        // empty string when absent.
        params.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("new_books_preview",params);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setMidTitle(CharSequence midTitle){
        midTitleView.setText(midTitle);
    }

    /**
     * Builds a three-part sentence, with the level name at 17dp in a darker colour between two
     * 12dp fragments, then applies it to the level view; levelName must not be null because
     * toString is called on it.
     */
    public void setLevelName(CharSequence levelName) {
        LinkTextBuilder builder = new LinkTextBuilder();
        builder.append("你必须成为  ", DensityUtils.dip2px(12.0F),
                getActivityIn().getResources().getColor(R.color.color_b6c6d4));
        builder.append(levelName.toString(), DensityUtils.dip2px(17.0F),
                getActivityIn().getResources().getColor(R.color.color_899fb3));
        builder.append("  才能阅读，请继续进修，加油吧", DensityUtils.dip2px(12.0F),
                getActivityIn().getResources().getColor(R.color.color_b6c6d4));
        builder.applyTo(levelNameView);
    }

    public void setBookCoverUrl(String url) {
        bookCover.setImageUrl(url);
    }

    public void setBookCardType(int bookType)
    {
        bookCover.setCardType(bookType);
    }


    public void setOkButton(String okBtnText, View.OnClickListener listener) {
        okButton.setText(okBtnText);
        // Theme type "1" selects the red background, and any other value selects blue.
        okButton.setBackgroundResource(TextUtils.equals(AppUtils.getUserInfo().themeType,"1")
                ?R.drawable.read_btn_red:R.drawable.read_btn_blue);
        okClickListener = listener;
    }

    @Override
    public void show(BaseFragment fragment) {
        super.show(fragment);
    }


}
