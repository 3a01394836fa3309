/*
 * Adapts the shared PK home page to the Chinese subject. It sets the subject code and display name
 * and the page URL, and it decides where the task, record, book-list, pay and play actions lead.
 * Choosing a grade in the book list runs the callback installed in jumpBookList, which updates the
 * grade label, logs an event and reloads the page data. uMengCount maps a flag to an analytics
 * event, reading payStatus from mOnlinePkHomeInfo rather than from the home page's static status.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：语文PK首页
 */
@Scene("exerciseChinesePkHomePage")
public class ExerciseChinesePkHomePageFragment extends ExercisePkHomeFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Both fields are assigned after super.onCreateImpl returns, so code run inside that call
        // still sees their previous values.
        subjectType = 2;
        subjectName = "同步练•语文";
    }

    @Override
    public String getUrl() {
        return ExerciseUrls.getChinesePkPageUrl();
    }

    @Override
    protected void jumpTask() {
        // When this fragment already has arguments, the same Bundle is reused, so the added
        // from-flag is also written into them; otherwise a new Bundle is made.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("bundle_args_from", 1);

        ExerciseChineseTaskFragment exerciseTaskFragment = newFragment(getActivity(), ExerciseChineseTaskFragment.class);
        exerciseTaskFragment.setArguments(args);
        showFragment(exerciseTaskFragment);
    }

    @Override
    protected void jumpPkRecord() {
        showFragment(BaseFragment.newFragment(getActivity(), ExerciseChineseBaseFragment.class));
    }

    @Override
    protected void jumpBookList() {
        Bundle bundle = new Bundle();
        // The current book is passed only once the PK home info has loaded.
        bundle.putString("params_exercise_current_book", mOnlinePkHomeInfo != null ? mOnlinePkHomeInfo.bookName : null);
        ExerciseChineseBookListFragment bookListFragment = BaseFragment.newFragment(getActivity(), ExerciseChineseBookListFragment.class);
        bookListFragment.setArguments(bundle);
        // On grade selection, the callback shows the grade, logs flag 11, then reloads the data
        // with loadDefaultData(2).
        bookListFragment.setPkCallback(new ExercisePkHomeFragment.GradeSelectListener() {
            @Override
            public void onGradeSelected(String grade) {
                mGrade.setText(grade);
                uMengCount(11);
                loadDefaultData(2);
            }
        });
        showFragment(bookListFragment);
    }

    @Override
    protected void jumpToPayFragment() {
        // Study-card users get the study-card pay page and others the regular Chinese one; no
        // exchange listener is set.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class));
        }
    }

    @Override
    protected void playToPaySound() {
        BgAudioUtil.playBgAudio("music/exercise/exercise_chinese_pk_bubble_audio.mp3", false);
    }

    @Override
    protected void uMengCount(int flag, Object... extra) {
        Map<String, String> values = new HashMap<String, String>();
        switch (flag) {
            case 1:
                mUmengService.onEvent("b_sync_chinese_pk_match_click");
                break;
            case 2:
                mUmengService.onEvent("b_sync_chinese_pk_change_grade_popup_load");
                break;
            case 3:
                mUmengService.onEvent("b_sync_chinese_pk_vip_short_of_card_load");
                break;
            case 4:
                // Flags 4 and 5 read mOnlinePkHomeInfo without a null check, so they need the PK
                // info loaded. They send the value under "type", while flag 9 sends it under
                // "status".
                values.put("type", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("sc2g", values, false);
                break;
            case 5:
                values.put("type", (mOnlinePkHomeInfo.payStatus - 1) + "");
                StatisticsLogger.logEvent("sc2h", values, false);
                break;
            case 6:
                mUmengService.onEvent("b_sync_chinese_pk_unpaid_close_click");
                break;
            case 7:
                mUmengService.onEvent("b_sync_chinese_pk_change_book_click");
                break;
            case 8:
                mUmengService.onEvent("b_sync_chinese_pk_return_click");
                break;
            case 9:
                // The record entry can be tapped before the PK info has loaded.
                if (mOnlinePkHomeInfo != null) {
                    values.put("status", (mOnlinePkHomeInfo.payStatus - 1) + "");
                    StatisticsLogger.logEvent("sc5u", values, false);
                }
                break;
            case 10:
                mUmengService.onEvent("b_sync_chinese_pk_rule_click");
                break;
            case 11:
                mUmengService.onEvent("b_sync_chinese_pk_change_success_load");
                break;
            case 12:
                mUmengService.onEvent("b_sync_chinese_pk_give_card_load");
                break;
            case 13:
                mUmengService.onEvent("b_sync_chinese_pk_give_card_confirm_click");
                break;
            case 14:
                mUmengService.onEvent("b_sync_chinese_pk_load");
                break;
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{ExerciseChineseSecondaryHomePageFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseChineseSecondaryHomePage"};
    }

    @Override
    protected void jumpPlay(Bundle bundle) {
        // Unlike the map page, which opens play with 5 and explicit level fields, PK play passes 6
        // and forwards the whole bundle.
        mSceneManager.openPlayFromPk(6, bundle);
    }
}
