/*
 * Adapts the shared secondary home page for English: after setting subject fields it supplies
 * background images and URLs and routes each navigation hook to an English fragment. The PK, rank
 * and task pages receive exerciseSecondaryHomePageInfo.content under bundle_args_gift, and the
 * unit list receives giftInfo under that same key, so these jumps need the page info to have
 * loaded. Analytics cases read the static mPayStatus and fields of the loaded page info.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseSecondaryHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;

import java.util.HashMap;

@Scene("exerciseEnglishSecondaryHomePage")
public class ExerciseEnglishSecondaryHomePageFragment extends ExerciseSecondaryHomePageFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Assigned after the base onCreateImpl, overriding anything it set for these two fields.
        subjectType = 3;
        subjectName = "同步练•英语";
    }

    @Override
    protected void setBackgroundImg() {
        mRootView.setBackgroundResource(R.drawable.exercise_english_secondary_bg);
        mBottomLayout.setBackgroundResource(R.drawable.exercise_english_secondary_bg_bottom);
    }

    @Override
    public String getGiftUrl(String id) {
        // The gift id string goes straight into the payout award URL.
        return ExerciseUrls.getEnglishPayoutAwardUrl(id);
    }

    @Override
    protected void jumpPkFragment() {
        Bundle args = new Bundle();
        // Reads exerciseSecondaryHomePageInfo without a check, so it must already be loaded; the
        // PK page gets only this one argument.
        args.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.content);
        ExerciseEnglishPkHomePageFragment pkHomePageFragment = BaseFragment.newFragment(getActivity(), ExerciseEnglishPkHomePageFragment.class);
        pkHomePageFragment.setArguments(args);
        showFragment(pkHomePageFragment);
    }

    @Override
    protected void jumpToPayFragment() {
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExerciseEnglishPayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExerciseEnglishPayPageFragment.class));
        }
    }

    @Override
    protected void jumpRankFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.content);
        // params_page_from set to 1 travels alongside the gift content; the task jump below sends
        // the content without it.
        bundle.putInt("params_page_from", 1);
        ExerciseEnglishHomeFragment homeFragment = newFragment(getActivity(), ExerciseEnglishHomeFragment.class);
        homeFragment.setArguments(bundle);
        showFragment(homeFragment);
    }

    @Override
    protected void jumpTaskFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.content);
        ExerciseEnglishTaskFragment fragment = newFragment(getActivity(), ExerciseEnglishTaskFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    @Override
    protected void jump2UnitListFragment() {
        Bundle bundle = new Bundle();
        // Unlike the other jumps, this puts giftInfo rather than content under bundle_args_gift,
        // so the unit list page sees a different object under the same key.
        bundle.putSerializable("bundle_args_gift", exerciseSecondaryHomePageInfo.giftInfo);
        ExerciseEnglishUnitListFragment fragment = newFragment(getActivity(), ExerciseEnglishUnitListFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    @Override
    public String getUrl() {
        return ExerciseUrls.getEnglishSectionUrl();
    }

    @Override
    protected void clickRankResultPkNotVipPay() {
        // Same choice as jumpToPayFragment: a study-card user, per the stored flag defaulting to
        // false, gets the study-card pay page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExerciseEnglishPayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExerciseEnglishPayPageFragment.class));
        }
    }

    @Override
    protected void uMengCount(int type, Object... obj) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Status is mPayStatus minus one for every case that uses map, e.g. 1 becomes "0".
        map.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("seb", map, false);
                break;
            case 3:
                StatisticsLogger.logEvent("see", map, false);
                break;
            case 4:
                StatisticsLogger.logEvent("sef", map, false);
                break;
            case 5:
                StatisticsLogger.logEvent("seg", map, false);
                break;
            case 6:
                // giftType minus two, so giftType 2 is sent as type "0" and 3 as "1".
                map.put("type", (exerciseSecondaryHomePageInfo.giftType - 2) + "");
                StatisticsLogger.logEvent("se1w", map, false);
                break;
            case 7:
                // giftType 2 picks the first-get event name; every other value picks the renew
                // name.
                mUmengService.onEvent(exerciseSecondaryHomePageInfo.giftType == 2 ?
                        "b_sync_english_secondary_gift_first_get_click" : "b_sync_english_secondary_gift_renew_get_click");
                break;
            case 8:
                StatisticsLogger.logEvent("seh", map, false);
                break;
            case 10:
                // Logged only for pay status 1 or 2; other statuses drop the event.
                if (ExerciseHomePageFragment.mPayStatus == 1 || ExerciseHomePageFragment.mPayStatus == 2) {
                    StatisticsLogger.logEvent("se1t", map, false);
                }
                break;
            case 11:
                if (ExerciseHomePageFragment.mPayStatus == 1 || ExerciseHomePageFragment.mPayStatus == 2) {
                    StatisticsLogger.logEvent("se1u", map, false);
                }
                break;
            case 12:
                StatisticsLogger.logEvent("se1v", map, false);
                break;
            case 13:
                mUmengService.onEvent("b_sync_english_secondary_gift_renew_load");
                break;
            case 14:
                mUmengService.onEvent("b_sync_english_secondary_gift_renew_pay_click");
                break;
            case 15:
                mUmengService.onEvent("b_sync_english_secondary_gift_renew_close_click");
                break;
            case 16:
                // Needs pkRankInfo and its rankResult to be loaded; the rank result type is sent
                // as is, not shifted.
                map.put("type", exerciseSecondaryHomePageInfo.pkRankInfo.rankResult.type + "");
                StatisticsLogger.logEvent("se21", map, false);
                break;
            case 17:
                mUmengService.onEvent("b_sync_english_secondary_rank_award_get_click");
                break;
            case 19:
                // rankStatus minus one, e.g. rankStatus 2 goes out as "1".
                map.put("type", (exerciseSecondaryHomePageInfo.rankStatus - 1) + "");
                StatisticsLogger.logEvent("se22", map, false);
                break;
            case 25:
                mUmengService.onEvent("b_sync_english_secondary_rank_award_aware_click");
                break;
            case 31:
                // These two go through StatsReporter with a fresh empty map, so the status tag
                // built above is not sent.
                StatsReporter.sendStats("seam", new HashMap<String, String>(), false);
                break;
            case 32:
                StatsReporter.sendStats("sean", new HashMap<String, String>(), false);
                break;
            // Types with no case here, such as 2, 9 and 18, log nothing.
            default:
                break;
        }
    }
}
