/*
 * Level map for the vertical calculation exercises, built as overrides of ExerciseMapFragment's
 * hooks. The two URL hooks point at the vertical endpoints, and the tip text and the level-click
 * notice are supplied here. play opens the play scene for the chosen level, and uMengCount maps
 * event ids to tracking calls.
 */
package com.cyvorio.exercise;

import android.text.TextUtils;

import com.solsabex.framework.annotation.Scene;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.model.UnitLevels;
import com.cyvorio.rc.commons.dialog.ContentFragment;

import java.util.HashMap;

/**
 * 竖式关卡fragment
 */
@Scene("exerciseVerticalMap")
public class ExerciseVerticalMapFragment extends ExerciseMapFragment {
    @Override
    protected String getKnowledgePointUrl(String type) {
        // Passes the type unchanged to the vertical knowledge list URL.
        return ExerciseUrls.getVerticalKnowledgeListUrl(type);
    }

    @Override
    protected String getLevelListUrl(int unitId) {
        // Builds the vertical level list URL for the given unit id.
        return ExerciseUrls.getVerticalLevelListUrl(unitId);
    }

    @Override
    protected String getTipNodeInfo() {
        // The same tip text is returned on every call, whatever the node.
        return "温习旧题拿积分";
    }

    /**
     * Only level type 21 gets a notice, and its wording depends on the map's limitFrom ("1" or
     * "2"). In every other case this returns an empty string.
     */
    @Override
    protected String getClickLevelNotice(UnitLevels.LevelItem levelItem) {
        String notice = "";
        if (levelItem.levelType == 21) {
            // TextUtils.equals accepts null, so a missing limitFrom simply matches neither
            // branch.
            if (TextUtils.equals("1", mMapInfo.limitFrom)) {
                notice = getString(R.string.exercise_more_three_section_vertical);
            } else if (TextUtils.equals("2", mMapInfo.limitFrom)) {
                notice = getString(R.string.exercise_more_five_section);
            }
        }
        return notice;
    }

    @Override
    protected void play(UnitLevels.LevelItem levelItem) {
        // Opens the play scene with the level's course section, level type and subject type, the
        // "params_from_homework" source tag, and a callback that overrides none of its methods.
        mSceneManager.openPlayScene12(levelItem.courseSectionId, levelItem.levelType, levelItem.subjectType,
                "params_from_homework", new ContentFragment.Callback2() {
                });
    }

    @Override
    protected void uMengCount(int eventId, Object... objs) {
        // The status value comes from the static ExerciseHomePageFragment.mPayStatus, not from
        // this fragment's arguments, and is logged minus one.
        HashMap<String, String> valueExt = new HashMap<>();
        valueExt.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
        // Ids 1, 3 and 14 to 18 go to StatisticsLogger with the status; ids 6 to 11 go to
        // mUmengService.onEvent by name without it; any other id logs nothing.
        switch (eventId) {
            case 1:
                StatisticsLogger.logEvent("sm9e", valueExt, false);
                break;
            case 3:
                StatisticsLogger.logEvent("sm9f", valueExt, false);
                break;

            case 6:
                mUmengService.onEvent("b_sync_math_vertical_unit_vip_expired_popup_renew_click");
                break;
            case 7:
                mUmengService.onEvent("b_sync_math_vertical_unit_vip_expired_popup_close_click");
                break;
            case 8:
                mUmengService.onEvent("b_sync_math_vertical_unit_vip_expired_popup_load");
                break;
            case 9:
                mUmengService.onEvent("b_sync_math_vertical_unit_trial_expired_popup_renew_click");
                break;
            case 10:
                mUmengService.onEvent("b_sync_math_vertical_unit_trial_expired_popup_close_click");
                break;
            case 11:
                mUmengService.onEvent("b_sync_math_vertical_unit_trial_expired_popup_load");
                break;

            case 14:
                StatisticsLogger.logEvent("sm9k", valueExt, false);
                break;
            case 15:
                StatisticsLogger.logEvent("sm9g", valueExt, false);
                break;
            case 16:
                StatisticsLogger.logEvent("sm9h", valueExt, false);
                break;
            case 17:
                StatisticsLogger.logEvent("sm9i", valueExt, false);
                break;
            case 18:
                StatisticsLogger.logEvent("sm9j", valueExt, false);
                break;
        }
    }
}
