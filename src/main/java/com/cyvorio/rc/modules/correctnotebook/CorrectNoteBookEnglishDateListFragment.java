/*
 * English-subject variant of the wrong-question date list. It inherits the base fragment's
 * loading, list, dialogs and navigation, and replaces the subject code, background, English
 * endpoint, summary titles and event names.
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

@Scene("correctNoteBookEnglishDateList")
public class CorrectNoteBookEnglishDateListFragment extends CorrectNoteBookDateListFragment {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Assigned after super, so the base onCreateImpl still runs with 0. As 2, it falls into
        // onClick's last branch and opens ExerciseEnglishUnitListFragment, and it travels to the
        // correction dialog, the calendar and the review player.
        subjectType = 2;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getContentView().setBackgroundResource(R.drawable.exercise_english_secondary_bg);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // Uses the English endpoint with the same argument rules as the base class: "2" when
        // opened from "correct_record", else "1", for the day held in currentDate.
        String url = ApiUrls.getEnglishWrongQuestionListUrl(currentDate, (from.equals("correct_record") ? 2 : 1) + "");
        return new RequestBuilder<HomeworkDetail2>().get(url, new HomeworkDetail2(), -1);
    }

    @Override
    public String getPerfectTitle() {
        // Must stay 25 characters: the base onGet stops the count highlight 25 characters before
        // the end.
        return "道英语错题已经全部改正啦，快去看看更多同步好题吧！";
    }

    @Override
    public String getToCorrectTitle() {
        // Must stay 24 characters: the base onGet's 23-character end offset is measured against
        // titles of this length.
        return "道英语错题等你改正哦，快来巩固练习、提升成绩吧！";
    }

    @Override
    protected void uMengCount(int tag, Object... params) {
        HashMap<String, String> map = new HashMap<>();
        if (mOnlineQuestionInfo != null && mOnlineQuestionInfo.payStatus != 0) {
            map.put("status", ExerciseHomePageFragment.mPayStatus - 1 + "");
        }
        switch (tag) {
            case 1:
                StatsReporter.sendStats("seaw", map, false);
                break;
            case 2:
                StatsReporter.sendStats("seax", map, false);
                break;
            case 4:
                if (ExerciseHomePageFragment.mPayStatus == 4) {
                    map.put("status", "2");
                }
                StatsReporter.sendStats("seaz", map, false);
                break;
            case 5:
                StatsReporter.sendStats("seb0", map, false);
                break;
        }
    }
}
