/*
 * Fills the hooks of PkRecordFragment: the page URL comes from ExerciseUrls, and event type
 * numbers map to statistics events tagged with the static pay status on ExerciseHomePageFragment.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.PkRecordFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;

import java.util.HashMap;

public class ExerciseEnglishBaseFragment extends PkRecordFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    protected String buildPageParams(String urlType, int payStatus) {
        // urlType and payStatus go straight to ExerciseUrls; nothing is checked or changed here.
        return ExerciseUrls.getEnglishOwnerPkRecordUrl(urlType, payStatus);
    }

    @Override
    protected void trackEvent(int eventTypeInArrayFunc, Object... objects) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The status tag is mPayStatus minus one, read at call time, so a pay status of 3 is sent
        // as "2"; types other than 1, 2 and 3 log nothing.
        map.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (eventTypeInArrayFunc) {
            case 1:
                StatisticsLogger.logEvent("se5r", map, false);
                break;
            case 2:
                StatisticsLogger.logEvent("se5t", map, false);
                break;
            case 3:
                StatisticsLogger.logEvent("se5s", map, false);
                break;
            default:
                break;
        }
    }

}
