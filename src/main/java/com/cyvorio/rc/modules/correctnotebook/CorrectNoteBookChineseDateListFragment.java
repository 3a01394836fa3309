/*
 * Chinese-subject variant of the wrong-question date list. It reuses the base fragment's list,
 * dialogs, calendar and navigation. It changes the subject code, background, request endpoint,
 * summary titles and statistics event names.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

@Scene("correctNoteBookChineseDateList")
public class CorrectNoteBookChineseDateListFragment extends CorrectNoteBookDateListFragment {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Set after super, so the base onCreateImpl still sees 0 here. From here on, 1 sends the
        // skip buttons to ExerciseChineseUnitListFragment and is passed to the correction dialog,
        // the review player and the calendar.
        subjectType = 1;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getContentView().setBackgroundResource(R.drawable.exercise_chinese_secondary_bg);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // Same request shape as the base class but on the Chinese endpoint: an origin of
        // "correct_record" sends "2", any other origin sends "1".
        String url = ApiUrls.getChineseWrongQuestionListUrl(currentDate, (from.equals("correct_record") ? 2 : 1) + "");
        return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
    }

    @Override
    public String getPerfectTitle() {
        // The base onGet highlights only what precedes the last 25 characters, and this title is
        // exactly 25 characters, so only the count is coloured.
        return "道语文错题已经全部改正啦，快去看看更多同步好题吧！";
    }

    @Override
    public String getToCorrectTitle() {
        // The base onGet ends its highlight 23 characters before the end; this title has 24
        // characters, like the other subjects' versions, so the same offsets apply.
        return "道语文错题等你改正哦，快来巩固练习、提升成绩吧！";
    }

    @Override
    protected void uMengCount(int tag, Object... params) {
        HashMap<String, String> map = new HashMap<>();
        if (mOnlineQuestionInfo != null && mOnlineQuestionInfo.payStatus != 0) {
            map.put("status", ExerciseHomePageFragment.mPayStatus - 1 + "");
        }
        switch (tag) {
            case 1:
                StatsReporter.sendStats("scaw", map, false);
                break;
            case 2:
                StatsReporter.sendStats("scax", map, false);
                break;
            case 4:
                if (ExerciseHomePageFragment.mPayStatus == 4) {
                    map.put("status", "2");
                }
                StatsReporter.sendStats("scaz", map, false);
                break;
            case 5:
                StatsReporter.sendStats("scb0", map, false);
                break;
        }
    }
}
