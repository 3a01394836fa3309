/*
 * Drives the English PK home page on top of ExercisePkHomeFragment: it sets the subject fields,
 * supplies the page URL, and routes each navigation hook to the matching English fragment. Book
 * and grade selection flow back through a callback that updates the grade label and reloads data,
 * while pay navigation picks between two pay pages from a stored preference. Event logging depends
 * on mOnlinePkHomeInfo, so nothing is sent until it has loaded.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;

import java.util.HashMap;

@Scene("exerciseEnglishPkHomePage")
public class ExerciseEnglishPkHomePageFragment extends ExercisePkHomeFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Set after super.onCreateImpl returns, so any values the base assigns there are replaced,
        // and base code running inside that call still sees the earlier ones.
        subjectType = 3;
        subjectName = "同步练•英语";

    }

    @Override
    public String getUrl() {
        return ExerciseUrls.getEnglishPkPageUrl();
    }

    @Override
    protected void jumpTask() {
        // The incoming arguments are reused when present, so the bundle_args_from flag of 1 is
        // added to the same Bundle this page holds, and the task page receives it along with any
        // existing keys.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("bundle_args_from", 1);
        ExerciseEnglishTaskFragment fragment = BaseFragment.newFragment(getActivity(), ExerciseEnglishTaskFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    protected void jumpPkRecord() {
        showFragment(BaseFragment.newFragment(getActivity(), ExerciseEnglishBaseFragment.class));
    }

    @Override
    protected void jumpBookList() {
        Bundle args = new Bundle();
        // The current book is passed only once mOnlinePkHomeInfo has loaded.
        args.putString("params_exercise_current_book", mOnlinePkHomeInfo != null ? mOnlinePkHomeInfo.bookName : null);
        ExerciseEnglishBookListFragment fragment = BaseFragment.newFragment(getActivity(), ExerciseEnglishBookListFragment.class);
        fragment.setArguments(args);
        // On a grade pick the label is updated first, then event 11 is logged and
        // loadDefaultData(2) reloads the page; the log is silently skipped if mOnlinePkHomeInfo is
        // still null.
        fragment.setPkCallback(new GradeSelectListener() {
            @Override
            public void onGradeSelected(String g) {
                mGrade.setText(g);
                uMengCount(11);
                loadDefaultData(2);
            }
        });
        showFragment(fragment);
    }

    @Override
    protected void jumpToPayFragment() {
        // A missing isStudyCardUser preference reads as false, which opens the regular English pay
        // page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExerciseEnglishPayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExerciseEnglishPayPageFragment.class));
        }
    }

    @Override
    protected void playToPaySound() {
        BgAudioUtil.playBgAudio("music/exercise/exercise_english_pk_bubble_audio.mp3", false);
    }

    @Override
    protected void uMengCount(int type, Object... objects) {
        // Returning here keeps every case below from dereferencing mOnlinePkHomeInfo before the
        // home info has loaded.
        if (mOnlinePkHomeInfo == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        switch (type) {
            case 1:
                // Most cases tag the event with payStatus minus one, e.g. payStatus 2 is sent as
                // "1"; cases 4 and 5 put the same value under the key "type".
                map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se29", map, false);
                break;
            case 2:
                map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se28", map, false);
                break;
            case 3:
                mUmengService.onEvent("b_sync_english_pk_vip_short_of_card_load");
                break;
            case 4:
                map.put("type", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se2g", map, false);
                break;
            case 5:
                map.put("type", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se2h", map, false);
                break;
            case 7:
                map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se2b", map, false);
                break;
            case 9:
                map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se5u", map, false);
                break;
            case 10:
                // pay_status is "0" for payStatus 1 and "1" for 2 or 4; any other value sends the
                // event with an empty map.
                if (mOnlinePkHomeInfo.payStatus == 1) {
                    map.put("pay_status", "0");
                } else if (mOnlinePkHomeInfo.payStatus == 2) {
                    map.put("pay_status", "1");
                } else if (mOnlinePkHomeInfo.payStatus == 4) {
                    map.put("pay_status", "1");
                }
                StatisticsLogger.logEvent("se5v", map, false);
                break;
            case 11:
                map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se2d", map, false);
                break;
            case 12:
                map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se2e", map, false);
                break;
            case 13:
                map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("se2f", map, false);
                break;
            case 14:
                if (mOnlinePkHomeInfo != null) {
                    map.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                }
                StatisticsLogger.logEvent("se26", map, false);
                break;
            case 15:
                mUmengService.onEvent("b_sync_english_pk_vip_buy_card_click");
                break;
            // Unlisted types, such as 6 and 8, log nothing.
            default:
                break;
        }
    }


    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        Class<? extends BaseFragment<?>>[] classes = new Class[1];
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
    protected void jumpPlay(Bundle bundle) {
        // The bundle is handed to the scene manager unchanged.
        mSceneManager.openPlayFromPk(11, bundle);
    }
}
