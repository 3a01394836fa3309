/*
 * Connects the shared task page to English URLs and pages: it supplies the task list, gift and
 * treasure reward URLs, converts view types, and routes to the PK, unit list and pay pages. The PK
 * and unit list jumps pass this page's own arguments on and then finish it, while the pay jump
 * closes it after a delay. Event logging tags most events with the static pay status.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseTaskFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;

import java.util.HashMap;

@Scene("exerciseEnglishTask")
public class ExerciseEnglishTaskFragment extends ExerciseTaskFragment {

    @Override
    protected String getExerciseTaskListUrl() {
        return ExerciseUrls.getEnglishTaskListUrl();
    }

    @Override
    protected String getGiftUrl(int id) {
        // The int id is turned into a string, e.g. 12 becomes "12", to reuse the string-based
        // award URL builder also used by the secondary home page.
        return ExerciseUrls.getEnglishPayoutAwardUrl(id + "");
    }

    @Override
    protected String getBoxRewardGetUrl() {
        return ExerciseUrls.getEnglishTreasureAwardUrl();
    }

    @Override
    protected int translateViewType(int viewType) {
        // Shifts by 200 with no range check, so 203 becomes 3 and 150 becomes -50.
        return viewType - 200;
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        Class<? extends BaseFragment<?>>[] classes = new Class[1];
        // The companion id at index 0 matches the @Scene value of
        // ExerciseEnglishSecondaryHomePageFragment, the same pairing the PK home page declares.
        classes[0] = ExerciseEnglishSecondaryHomePageFragment.class;
        return classes;
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        String[] ids = new String[1];
        ids[0] = "exerciseEnglishSecondaryHomePage";
        return ids;
    }

    @Override
    protected void jumpPayment() {
        //跳转英语vip弹窗
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExerciseEnglishPayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExerciseEnglishPayPageFragment.class));
        }
        // Closes this page one second after the pay page is shown, through the base class's
        // handler.
        myHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 1000);
    }

    @Override
    protected void jumpExercisePk() {
        // The same arguments Bundle is handed to the PK page, and finish runs after showFragment
        // so the new page is already requested when this one closes.
        ExerciseEnglishPkHomePageFragment fragment = BaseFragment.newFragment(getActivity(), ExerciseEnglishPkHomePageFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);
        finish();
    }

    @Override
    protected void jumpExerciseBase() {
        // Mirrors jumpExercisePk for the unit list: arguments are passed through and this page
        // finishes.
        ExerciseEnglishUnitListFragment fragment = newFragment(getActivity(), ExerciseEnglishUnitListFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);
        finish();
    }

    @Override
    protected void umengCount(int type, Object... vals) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Default status is mPayStatus minus one, e.g. 2 becomes "1"; case 4 overrides it below.
        map.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("se3y", map, false);
                break;
            case 2:
                StatisticsLogger.logEvent("se49", map, false);
                break;
            case 3:
                mUmengService.onEvent("b_sync_english_task_gift_renew_click");
                break;
            case 4:
                // Pay status 1 maps to "0" and 4 to "1"; any other status keeps the default, so 2
                // still sends "1" and 3 sends "2".
                if (ExerciseHomePageFragment.mPayStatus == 1) {
                    map.put("status", "0");
                } else if (ExerciseHomePageFragment.mPayStatus == 4) {
                    map.put("status", "1");
                }
                StatisticsLogger.logEvent("se3z", map, false);
                break;
            case 5:
                // Cases 5, 6, 8 and 9 all send the same gift-get event name, so they cannot be
                // told apart in the data.
                mUmengService.onEvent("b_sync_english_task_gift_get_click");
                break;
            case 6:
                mUmengService.onEvent("b_sync_english_task_gift_get_click");
                break;
            case 7:
                mUmengService.onEvent("b_sync_english_task_gift_renewnget_click");
                break;
            case 8:
                mUmengService.onEvent("b_sync_english_task_gift_get_click");
                break;
            case 9:
                mUmengService.onEvent("b_sync_english_task_gift_get_click");
                break;
            case 10:
                StatisticsLogger.logEvent("se43", map, false);
                break;
            case 11:
                StatisticsLogger.logEvent("se44", map, false);
                break;
            case 12:
                StatisticsLogger.logEvent("se45", map, false);
                break;
            case 13:
                StatisticsLogger.logEvent("se46", map, false);
                break;
            case 14:
                StatisticsLogger.logEvent("se47", map, false);
                break;
            case 15:
                StatisticsLogger.logEvent("se48", map, false);
                break;
            // Unlisted types log nothing.
            default:
                break;
        }
    }
}
