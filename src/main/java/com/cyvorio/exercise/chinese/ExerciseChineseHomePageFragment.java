/*
 * Fills in the Chinese-subject version of the shared exercise home page. It supplies the
 * background and animation paths, the page URLs, and the pay and parent-letter destinations, and
 * it renders the user's membership state. setData is the main entry: it stores the response and
 * copies payStatus into mPayStatus, which the map and pay pages read as a static field of
 * ExerciseHomePageFragment. It then draws the status badge, the renew button and the promo line.
 * The click hooks route into jumpToPayFragment and jumpToParentReadingFragment, and uMengCount
 * turns a numeric flag into one analytics event, most of them tagged with payStatus minus one.
 */
package com.cyvorio.exercise.chinese;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.model.UserInfoResponse;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：语文首页
 */
@Scene("exerciseChineseHomePage")
public class ExerciseChineseHomePageFragment extends ExerciseHomePageFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    protected void setBgImag() {
        // Only assigns the background drawable, the Lottie JSON path and its image folder; no
        // animation is started here.
        mHomeBgImg.setImageResource(R.drawable.exercise_home_bg_chinese);
        mLottieJsonPath="exercise/bkyw/bukeyuwen.json";
        mLottieAssetPath="exercise/bkyw/images/";
    }

    @Override
    public String getUrl() {
        return ExerciseUrls.getChineseHomeUrl();
    }

    @Override
    protected String getExerciseParentLetterUrl() {
        return ExerciseUrls.getParentsChineseLetterUrl();
    }

    @Override
    public void jumpToSecondaryPage() {
        // A fresh secondary-page fragment is created on every call, and nothing from this page is
        // passed to it.
        showFragment(BaseFragment.newFragment(getActivity(), ExerciseChineseSecondaryHomePageFragment.class));
    }

    @Override
    protected void jumpToPayFragment() {
        // Study-card users, flagged by the isStudyCardUser preference (false when unset), get the
        // study-card pay page; everyone else gets the regular Chinese pay page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExerciseChinesePayPageFragment studyCardExerciseChinesePayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class);
            // A successful card exchange calls loadDefaultData(2) on this page; the regular pay
            // page in the else branch gets no such listener.
            studyCardExerciseChinesePayPageFragment.setExchangeListener(new StudyCardExercisePayPageFragment.ExchangeSuccessListener() {
                @Override
                public void onExchangeSuccess() {
                    loadDefaultData(2);
                }
            });
            showFragment(studyCardExerciseChinesePayPageFragment);
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class));
        }
    }

    @Override
    protected void jumpToParentReadingFragment() {
        Bundle bundle = new Bundle();
        // The reading scene gets a fixed title plus the URL from getExerciseParentLetterUrl, so
        // both this page and the pay page open the same letter.
        bundle.putString("title", "家长必读");
        bundle.putString("weburl", getExerciseParentLetterUrl());
        try {
            getUIFragmentHelper().openScene("exerciseChineseParentReading", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parentLetterClick() {
        jumpToParentReadingFragment();
    }

    @Override
    protected void renewClick() {
        // Renew and the VIP info area both lead to the same pay-page choice.
        jumpToPayFragment();
    }

    @Override
    protected void vipInfoClick() {
        jumpToPayFragment();
    }

    @Override
    public void setData(UserInfoResponse exerciseHomePageInfo) {
        mExerciseHomePageInfo=exerciseHomePageInfo;
        // The avatar loads into mUserIcon with the default avatar as placeholder; the head frame
        // passes 0 instead of a placeholder drawable.
        ImageLoader.getInstance().loadImage(mExerciseHomePageInfo.headPhoto, new ImageViewTarget(mUserIcon), R.drawable.exercise_default_avatar, null);
        ImageLoader.getInstance().loadImage(mExerciseHomePageInfo.headFrameUrl, mIvHeadPhotoFrame, 0);

        // mPayStatus has to be set before uMengCount(10), which reads it for the status value;
        // with payStatus 1 that event carries "0".
        mPayStatus = exerciseHomePageInfo.payStatus;
        uMengCount(10);
        String itemStr;
        // payStatus picks one of four looks: 1 is green trial with days left, 2 is red trial
        // ended, 3 is green with days left, and any other value is red renewable. Statuses 1 and 2
        // use the open-now text and the open button image; 3 and the rest use the renew text and
        // renew button.
        if (exerciseHomePageInfo.payStatus == 1) {
            itemStr = "现在开通，领5倍奖学金";
            mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
            // An expiredDay of zero or less is shown as expiring today, not as a negative count.
            if (exerciseHomePageInfo.expiredDay > 0) {
                mPayStatusText.setText("试用期还剩" + exerciseHomePageInfo.expiredDay + "天");
            } else {
                mPayStatusText.setText("试用今日到期");
            }
            mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
        } else if (exerciseHomePageInfo.payStatus == 2) {
            itemStr = "现在开通，领5倍奖学金";
            mPayStatusText.setText("试用期已结束");
            mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
            mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
        } else if (exerciseHomePageInfo.payStatus == 3) {
            itemStr = "现在续费，领5倍奖学金";
            // As in the status-1 branch, zero or fewer days shows the expires-today text instead
            // of a count.
            if (exerciseHomePageInfo.expiredDay > 0) {
                mPayStatusText.setText("剩余" + exerciseHomePageInfo.expiredDay + "天");
            } else {
                mPayStatusText.setText("试用今日到期");
            }
            mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
            mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
        } else {
            itemStr = "现在续费，领5倍奖学金";
            mPayStatusText.setText("可续费");
            mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
            mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
        }

        // Both promo strings are 11 characters long with 5倍 at indexes 6–7, so the spans colour
        // 0–5 grey, 6–7 orange and 8–10 grey. A string shorter than 8 characters would make
        // setSpan throw.
        SpannableString spannableString = new SpannableString(itemStr);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#899fb3")), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6f21")), 6, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#899fb3")), 8, itemStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mPaySubText.setText(spannableString);

        // The cast needs mRlGuideCloud's layout params to be FrameLayout params. Its top margin is
        // 22% of screen height: on a 2000-pixel screen, 2000 × 0.22 = 440, truncated by the int
        // cast.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mRlGuideCloud.getLayoutParams();
        layoutParams.topMargin = (int)((float)DensityUtils.getScreenHeight(getActivity()) * 0.22f);
        mRlGuideCloud.setLayoutParams(layoutParams);
    }

    @Override
    protected void uMengCount(int flag, Object... extra) {
        Map<String, String> values = new HashMap<String, String>();
        switch (flag) {
            case 1:
                values.put("status", (mPayStatus - 1) + "");
                StatisticsLogger.logEvent("sc4", values, false);
                break;
            case 2:
                values.put("status", (mPayStatus - 1) + "");
                StatisticsLogger.logEvent("sc3", values, false);
                break;
            case 3:
                // Flag 3 splits by status pair: payStatus 1 and 2 log sc5 with status "0" and "1",
                // and payStatus 3 and 4 log sc6 with status "0" and "1".
                if (mPayStatus == 1 || mPayStatus == 2) {
                    if (mPayStatus == 1) {
                        values.put("status", "0");

                    } else {
                        values.put("status", "1");
                    }
                    StatisticsLogger.logEvent("sc5", values, false);
                }
                if (mPayStatus == 3 || mPayStatus == 4) {
                    if (mPayStatus == 3) {
                        values.put("status", "0");
                    } else {
                        values.put("status", "1");
                    }
                    StatisticsLogger.logEvent("sc6", values, false);
                }
                break;
            case 4:
                mUmengService.onEvent("b_sync_chinese_return_click");
                break;
            case 5:
                mUmengService.onEvent("b_sync_chinese_homepage_letter_click");
                break;
            case 6:
                values.put("status", (mPayStatus - 1) + "");
                StatisticsLogger.logEvent("sc8", values, false);
                break;
            case 7:
                values.put("status", (mPayStatus - 1) + "");
                StatisticsLogger.logEvent("sca", values, false);
                break;
            case 8:
                mUmengService.onEvent("b_sync_chinese_return_popup_cancel_click");
                break;
            case 9:
                mUmengService.onEvent("b_sync_chinese_homepage_load");
                break;
            case 10:
                values.put("status", (mPayStatus - 1) + "");
                StatisticsLogger.logEvent("sc2", values, false);
                break;
        }
    }
}
