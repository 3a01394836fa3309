/*
 * Result page that supplies a fixed coin label and a fixed pair of scene ids, and maps numbered UI
 * events to stats reports tagged with the pay status read from the static
 * ExerciseHomePageFragment.mPayStatus.
 */
package com.cyvorio.rc.modules.exercise.base;

import android.os.Bundle;

import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.exercise.ExerciseResultFragment;

import java.util.HashMap;

public class ExercisePointsFragment extends ExerciseResultFragment {
    @Override
    protected String getCoinLabel() {
        return "有积分";
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"exerciseVerticalMap", "exerciseSecondaryHomePage"};
    }

    @Override
    protected void reportEvent(int type, Object... objects) {
        // The status key is set only for pay status 1 (sent as "0") or 3 (sent as "1"); any other
        // value sends the event with an empty map.
        HashMap<String, String> params = new HashMap<>();
        if (ExerciseHomePageFragment.mPayStatus == 1) {
            params.put("status", "0");
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            params.put("status", "1");
        }
        // Types outside 1 to 6 send nothing, and event names do not follow type order: type 3
        // sends "sma4" and type 5 sends "sma3".
        switch (type) {
            case 1:
                StatsReporter.sendStats("sma1", params, false);

                break;
            case 2:
                StatsReporter.sendStats("sma2", params, false);
                break;
            case 3:
                StatsReporter.sendStats("sma4", params, false);
                break;
            case 4:
                StatsReporter.sendStats("sma5", params, false);
                break;

            case 5:
                StatsReporter.sendStats("sma3", params, false);
                break;
            case 6:
                StatsReporter.sendStats("sma6", params, false);

                break;

        }
    }
}
