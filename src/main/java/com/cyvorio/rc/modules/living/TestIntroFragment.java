/*
 * Shows an intro screen for a grade test: it fetches banner data for the saved grade and fills the
 * action button text and the background from it. The button then either starts grade play or, if
 * the user has already joined, shows a toast and closes. First-time users also see a tap-through
 * series of three hint images, after which a per-user preference stops the series from appearing
 * again.
 */
package com.cyvorio.rc.modules.living;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.JoinBanner;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class TestIntroFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {
    private static final String TAG = TestIntroFragment.class.getName();

    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_btn)
    private TextView actionButton;
    @AttachViewId(R.id.iv_bg)
    private ImageView backgroundImage;
    @AttachViewId(R.id.iv_popop)
    private ImageView popupImage;

    /**
     * Null until onGet succeeds, so taps on the action button do nothing before the data arrives.
     */
    private JoinBanner testInfo;
    /**
     * Set from the saved grade in onProcess and reused when grade play starts; 1 is the fallback.
     */
    private int grade = 1;

    private int[] hintIcons = new int[]{
            R.drawable.living_test_hint_icon_1,
            R.drawable.living_test_hint_icon_2,
            R.drawable.living_test_hint_icon_3
    };

    /**
     * Index of the next hint to show; reaching hintIcons.length means the series is done.
     */
    private int hintIndex = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
        setEnableScroll(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.layout_living_test_intro, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The request runs in onProcess, and the response arrives in onGet.
        loadDefaultData(2);
        StatsReporter.sendStats("s07a", null, false);
        // The first hint is shown here, leaving hintIndex at 1; taps then show hints 2 and 3, and
        // the fourth tap hides the image and clears the flag.
        if(PrefsUtils.getBoolean("living_isfirst_show_test_intro" + AppUtils.getUserInfo().userId, true)) {
            popupImage.setVisibility(View.VISIBLE);
            popupImage.setBackgroundResource(hintIcons[hintIndex]);
            hintIndex++;
            popupImage.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_popop:
                if(hintIndex < hintIcons.length) {
                    popupImage.setBackgroundResource(hintIcons[hintIndex]);
                    hintIndex++;
                } else {
                    popupImage.setVisibility(View.GONE);
                    PrefsUtils.putBoolean("living_isfirst_show_test_intro" + AppUtils.getUserInfo().userId, false);
                }
                break;
            case R.id.tv_btn:
                if (testInfo != null) {
                    StatsReporter.sendStats("s07b", null, false);
                    // A user who has already joined gets a toast and the screen closes; the break
                    // skips starting grade play.
                    if (testInfo.isJoin) {
                        ToastUtil.showToast(getContext(), "一个人只能测试一次哦~");
                        finish();
                        break;
                    }
                    // Passes the same grade the intro was loaded with, and no result callback is
                    // used.
                    getUIFragmentHelper().openGradePlay(String.valueOf(grade), (MainNavigationFragment.ResultCallback) null);
                    finish();
                }
                break;
        }
    }

    @Override
    public DataResponse onProcess(int type, int page, Object... params) {
        // Reads the saved grade on every request, defaulting to 1 when none is stored.
        grade = PrefsUtils.getInt("living_course_grade", 1);
        String url = ApiUrls.getTestIntroUrl(grade);
        return new RequestBuilder<DataResponse>().get(url, new JoinBanner(), -1L);
    }

    @Override
    public void onGet(int type, int page, DataResponse dataResponse, Object... params) {
        super.onGet(type, page, dataResponse, params);
        testInfo = (JoinBanner) dataResponse;
        refreshTestInfo();
    }

    private void refreshTestInfo() {
        if (testInfo != null) {
            actionButton.setText(testInfo.btnText);
            // The bundled background drawable is passed to the loader alongside the remote image
            // URL.
            ImageLoader.getInstance().loadImage(testInfo.bgImg, backgroundImage, R.drawable.living_test_intro_bg);
        }
    }
}
