/*
 * English variant of the exercise rank page that fills in the hooks of its rank fragment base:
 * rank page URLs, the rule dialog, the pay page, the PK home page and event logging. A stored
 * study card flag decides which pay page opens. Most logged events carry a pay status flag taken
 * from the exercise home page's shared static pay status.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseRankFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.rc.commons.dialog.BaseDialog;

import java.util.HashMap;
import java.util.Map;

public class ExerciseEnglishHomeFragment  extends ExerciseRankFragment{
    @Override
    protected String buildRankUrl(int type) {
        return ExerciseUrls.getEnglishRankPageUrl(type);
    }

    @Override
    protected void showRuleDialog() {
        ExerciseEnglishDialog dialog = (ExerciseEnglishDialog)
                BaseDialog.showAlignedDialog(getActivity(), ExerciseEnglishDialog.class,
                0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
        // The dialog is shown only when showAlignedDialog returned one. Without a loaded rankInfo
        // the scope falls back to non-province.
        if (dialog != null) {
            dialog.setProvinceScope(rankInfo != null ? rankInfo.isProvince : false);
            dialog.show(this);
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseEnglishPkResult", "exerciseEnglishSecondaryHomePage"};
    }

    @Override
    protected void openWebOrPay() {
        // The flag is read from preferences with a default of false, so a user with no stored
        // value gets the regular English pay page.
        boolean isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
        BaseFragment scFragment;
        if (isStudyCardUser) {
            scFragment = BaseFragment.newFragment(getActivity(),
                    StudyCardExerciseEnglishPayPageFragment.class);
            showFragment(scFragment);
        } else {
            scFragment = BaseFragment.newFragment(getActivity(),
                    ExerciseEnglishPayPageFragment.class);
            showFragment(scFragment);
        }
    }

    @Override
    protected void openPkHome() {
        ExerciseEnglishPkHomePageFragment fragment = BaseFragment
                .newFragment(getActivity(), ExerciseEnglishPkHomePageFragment.class);
        // The PK home page receives this fragment's own arguments Bundle, so whatever was passed
        // to open this page is handed on.
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }

    @Override
    protected void trackEvent(int action, Object... params) {
        // Actions outside 1 to 9 log nothing. Action 9 goes through statsService and leaves the
        // map unused.
        Map<String, String> map = new HashMap<String, String>();
        switch (action) {
            case 1:
                // Pay status 3 is reported as "1" and every other value as "0".
                map.put("pay_status", (ExerciseHomePageFragment.mPayStatus == 3 ? "1" : "0") + "");
                StatisticsLogger.logEvent("se34", map, false);
                break;
            case 2:
                // For action 2, callers must pass at least one extra parameter, since params[0] is
                // read without a length check. It is turned into text by concatenation, so a null
                // parameter is logged as "null".
                map.put("rank_range", params[0] + "");
                StatisticsLogger.logEvent("se3d", map, false);
                break;
            case 3:
                StatisticsLogger.logEvent("se35", map, false);
                break;
            case 4:
                StatisticsLogger.logEvent("se36", map, false);
                break;
            case 5:
                map.put("pay_status", (ExerciseHomePageFragment.mPayStatus == 3 ? "1" : "0") + "");
                StatisticsLogger.logEvent("se3a", map, false);
                break;
            case 6:
                map.put("pay_status", (ExerciseHomePageFragment.mPayStatus == 3 ? "1" : "0") + "");
                StatisticsLogger.logEvent("se3b", map, false);
                break;
            case 7:
                map.put("pay_status", (ExerciseHomePageFragment.mPayStatus == 3 ? "1" : "0") + "");
                StatisticsLogger.logEvent("se3c", map, false);
                break;
            case 8:
                // Unlike the other actions, this logs the raw pay status minus one, so status 3 is
                // sent as "2".
                map.put("type", (ExerciseHomePageFragment.mPayStatus - 1) + "");
                StatisticsLogger.logEvent("sc39", map, false);
                break;
            case 9:
                statsService.onEvent("b_sync_english_rank_pk_click");
                break;
        }
    }
}
