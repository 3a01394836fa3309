/*
 * Configures the English variant of the exercise home page on top of ExerciseHomePageFragment: it
 * supplies the background and animation asset paths, the home and parent-letter URLs, and the
 * pages opened for the secondary list, payment and parent reading. setData is the data entry
 * point: it stores the user info, writes the static pay status that the English map and pay pages
 * also read, logs a page event, then styles the status badge, renew button and offer text by pay
 * status. uMengCount turns option ids into analytics events tagged with that pay status.
 */
package com.cyvorio.exercise.english;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.model.UserInfoResponse;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;

import java.util.HashMap;

@Scene("exerciseEnglishHomePage")
public class ExerciseEnglishHomePageFragment extends ExerciseHomePageFragment {
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }
    /**
     * Sets the background image and the asset folder and JSON file for the Lottie animation, both
     * under exercise/bkyy.
     */
    @Override
    protected void setBgImag() {
        this.mHomeBgImg.setImageResource(R.drawable.exercise_home_bg_english);
        this.mLottieAssetPath = "exercise/bkyy/images/";
        this.mLottieJsonPath = "exercise/bkyy/bukeyingyu.json";
    }
    @Override
    public String getUrl() {
        return ExerciseUrls.getEnglishHomeUrl();
    }
    @Override
    protected String getExerciseParentLetterUrl() {
        return ExerciseUrls.getParentsEnglishLetterUrl();
    }
    @Override
    public void jumpToSecondaryPage() {
        ExerciseEnglishSecondaryHomePageFragment fragment = BaseUIFragment.newFragment(this.getActivity(),
                ExerciseEnglishSecondaryHomePageFragment.class);
        this.showFragment(fragment);
    }
    @Override
    protected void jumpToPayFragment() {
        // Study-card users, flagged in preferences, get the study-card pay page; everyone else,
        // including when the flag was never written, gets the regular English pay page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExerciseEnglishPayPageFragment fragment = BaseUIFragment.newFragment(this.getActivity(),
                    StudyCardExerciseEnglishPayPageFragment.class);
            fragment.setExchangeListener(new StudyCardExercisePayPageFragment.ExchangeSuccessListener() {
                @Override
                public void onExchangeSuccess() {
                    // A successful card exchange triggers a reload of the home page data; the
                    // regular pay page gets no such listener.
                    ExerciseEnglishHomePageFragment.this.loadDefaultData(2);
                }
            });
            this.showFragment(fragment);
        } else {
            this.showFragment(BaseUIFragment.newFragment(getActivity(), ExerciseEnglishPayPageFragment.class));
        }
    }
    @Override
    protected void jumpToParentReadingFragment() {
        // The title is the parent-reading heading and weburl is the English parent letter; a
        // missing scene is only printed.
        Bundle args = new Bundle();
        args.putString("title", "家长必读");
        args.putString("weburl", getExerciseParentLetterUrl());
        try {
            getUIFragmentHelper().openScene("exerciseEnglishParentReading", args);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * The parent-letter, renew and VIP-info clicks all route to the jump methods above, so
     * changing those changes these too.
     */
    @Override
    protected void parentLetterClick() {
        jumpToParentReadingFragment();
    }
    @Override
    protected void renewClick() {
        jumpToPayFragment();
    }
    @Override
    protected void vipInfoClick() {
        jumpToPayFragment();
    }
    @Override
    public void setData(UserInfoResponse info) {
        // info must be non-null; its photo loads with the default avatar as placeholder and its
        // frame with none.
        mExerciseHomePageInfo = info;
        ImageLoader.getInstance().loadImage(info.headPhoto, new ImageViewTarget(mUserIcon), R.drawable.exercise_default_avatar, null);
        ImageLoader.getInstance().loadImage(info.headFrameUrl, this.mIvHeadPhotoFrame, 0);
        // mPayStatus is static on ExerciseHomePageFragment, so it must be set before
        // uMengCount(10), which logs se2 with status mPayStatus - 1; payStatus 3 is logged as "2".
        mPayStatus = info.payStatus;
        uMengCount(10);
        String text2 = "";
        // Status 1 is an active trial: green badge with days left, or the expires-today text when
        // expiredDay is 0 or less, plus the open button.
        if (info.payStatus == 1) {
            text2 = "现在开通，领5倍奖学金";
            this.mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
            if (info.expiredDay > 0) {
                this.mPayStatusText.setText("试用期还剩" + info.expiredDay + "天");
            } else {
                this.mPayStatusText.setText("试用今日到期");
            }
            this.mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
        } else if (info.payStatus == 2) {
            text2 = "现在开通，领5倍奖学金";
            this.mPayStatusText.setText("试用期已结束");
            this.mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
            this.mBtnRenew.setBackgroundResource(R.drawable.exercise_dredge);
        } else if (info.payStatus == 3) {
            text2 = "现在续费，领5倍奖学金";
            if (info.expiredDay > 0) {
                this.mPayStatusText.setText("剩余" + info.expiredDay + "天");
            } else {
                this.mPayStatusText.setText("试用今日到期");
            }
            this.mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_green);
            this.mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
        } else {
            text2 = "现在续费，领5倍奖学金";
            this.mPayStatusText.setText("可续费");
            this.mPayStatusText.setBackgroundResource(R.drawable.exercise_user_info_bg_red);
            this.mBtnRenew.setBackgroundResource(R.drawable.exercise_renew);
        }
        // grey prefix, orange bonus multiplier, grey rest
        SpannableString string = new SpannableString(text2);
        // The span offsets assume each offer text is at least 8 characters, with the two
        // characters at 6..8 highlighted; a shorter text would make setSpan throw.
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#899fb3")), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6f21")), 6, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#899fb3")), 8, text2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.mPaySubText.setText(string);
        // The cast needs mRlGuideCloud to sit in a FrameLayout; the cloud is placed 22% down the
        // screen, e.g. a 2000-pixel-high screen gives a top margin of 440.
        android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams)this.mRlGuideCloud.getLayoutParams();
        layoutParams.topMargin = (int)(DensityUtils.getScreenHeight(getActivity()) * 0.22F);
        this.mRlGuideCloud.setLayoutParams(layoutParams);
    }
    @Override
    protected void uMengCount(int optionID, Object... params) {
        // Each case reads the static pay status; ids other than 1, 2, 3, 5, 6, 7 and 10 log
        // nothing.
        HashMap<String, String> umengMap = new HashMap<>();
        switch(optionID) {
            case 1:
                umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
                StatisticsLogger.logEvent("se4", umengMap, false);
                break;
            case 2:
                umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
                StatisticsLogger.logEvent("se3", umengMap, false);
                break;
            case 3:
                // Trial statuses 1 and 2 log se5 and paid statuses 3 and 4 log se6, each with
                // status 0 for the first and 1 for the second; other statuses log nothing.
                if (mPayStatus == 1 || mPayStatus == 2) {
                    if (mPayStatus == 1) {
                        umengMap.put("status", "0");
                    }else {
                        umengMap.put("status", "1");
                    }
                    StatisticsLogger.logEvent("se5", umengMap, false);
                }
                if (mPayStatus == 3 || mPayStatus == 4) {
                    if (mPayStatus == 3) {
                        umengMap.put("status", "0");
                    }else {
                        umengMap.put("status", "1");
                    }
                    StatisticsLogger.logEvent("se6", umengMap, false);
                }
                break;
            case 5:
                umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
                StatisticsLogger.logEvent("se3t", umengMap, false);
                break;
            case 6:
                umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
                StatisticsLogger.logEvent("se8", umengMap, false);
                break;
            case 7:
                umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
                StatisticsLogger.logEvent("sea", umengMap, false);
                break;
            case 10:
                umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
                StatisticsLogger.logEvent("se2", umengMap, false);
                break;
        }
    }
}
