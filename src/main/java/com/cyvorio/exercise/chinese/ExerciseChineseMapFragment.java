/*
 * Adapts the shared exercise level map to the Chinese subject. It supplies the knowledge-point and
 * level-list URLs, the pay destination, the texts of the VIP and gift dialogs, the level-tap
 * notice, and how a level is opened for play. uMengCount maps a numeric flag to an analytics
 * event. It reads the pay status from the static mPayStatus of ExerciseHomePageFragment, so the
 * value is whatever the home page last stored there.
 */
package com.cyvorio.exercise.chinese;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseMapFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.dialog.MapVipDialog;
import com.cyvorio.exercise.dialog.PayGiftDialog;
import com.cyvorio.exercise.model.UnitLevels;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.rc.commons.dialog.ContentFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：语文闯关
 */
@Scene("exerciseChineseMap")
public class ExerciseChineseMapFragment extends ExerciseMapFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    protected String getKnowledgePointUrl(String levelTypes) {
        return ExerciseUrls.getChineseKnowledgeListUrl(levelTypes);
    }

    @Override
    protected String getLevelListUrl(int unitId) {
        return ExerciseUrls.getChineseLevelListUrl(unitId);
    }

    @Override
    protected void jumpToPayFragment() {
        // This uses the same study-card split as the home page, but no exchange listener is
        // attached here.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class));
        }
    }

    @Override
    protected void setVipGuideText(MapVipDialog mapVipDialog) {
        mapVipDialog.setGuideText("布克同步练·语文会员，额外奖励");
    }

    @Override
    protected void setNotBuyContent(PayGiftDialog dialog) {
        // The not-bought and expired dialogs differ in icon, title, body and button text; the \n
        // in each body breaks the line inside the dialog.
        dialog.setHeader(R.drawable.icon_exercise_gift_title_not_vip, "功能未开通", "现在开通\"布克同步练·语文\"，就能继续\n闯关，更有以下惊喜礼包拿!", "去开通");
    }

    @Override
    protected void setExpireContent(PayGiftDialog dialog) {
        dialog.setHeader(R.drawable.icon_exercise_gift_title_buy_vip, "这个功能到期了", "现在续费\"布克同步练·语文\"，就能继续\n闯关，更有以下惊喜礼包拿!", "去续费");
    }

    @Override
    protected String getClickLevelNotice(UnitLevels.LevelItem levelItem) {
        // Returns the same string resource for every level; levelItem is not read.
        return getString(R.string.exercise_more_three_section);
    }

    @Override
    protected void play(UnitLevels.LevelItem levelItem) {
        // No play is started when the UI helper is gone or no level was given.
        if (getUIFragmentHelper() == null || levelItem == null) {
            return;
        }
        // Passes the value 5 together with the tapped level's section id, level type and subject
        // type and the normal-exercise source tag; the callback overrides nothing.
        mSceneManager.openPlayWithScene(5, levelItem.courseSectionId, levelItem.levelType, levelItem.subjectType, "params_from_exercise_normal", new ContentFragment.Callback2() {
        });
    }

    @Override
    protected void uMengCount(int flag, Object... extra) {
        // status is built before the switch, but only the events for flags 14, 16, 17 and 18 use
        // it; for example, mPayStatus 2 gives "1".
        Map<String, String> values = new HashMap<String, String>();
        values.put("status", (ExerciseHomePageFragment.mPayStatus - 1) + "");
        switch (flag) {
            case 1:
                // Flags 1, 6–11 and 13 send the Chinese basic event name when isNormalExercise is
                // set and the midreview name otherwise; flag 12 always sends the basic one.
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_load");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_load");
                }
                break;
            case 3:
                // Flag 3 needs a LevelItem as its first extra; with no extra, or one of another
                // type, nothing is logged.
                if (extra != null && extra.length > 0 && extra[0] instanceof UnitLevels.LevelItem) {
                    UnitLevels.LevelItem levelItem = (UnitLevels.LevelItem) extra[0];
                    Map<String, String> mapValues = new HashMap<>();
                    // 0代表不可以 1代表可以
                    mapValues.put("coin", levelItem.existPayCoins ? "1" : "0");
                    StatisticsLogger.logEvent("scq", mapValues, false);
                }
                break;
            case 6:
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_vip_expired_popup_renew_click");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_vip_expired_popup_renew_click");
                }
                break;
            case 7:
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_vip_expired_popup_close_click");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_vip_expired_popup_close_click");
                }
                break;
            case 8:
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_vip_expired_popup_load");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_vip_expired_popup_load");
                }
                break;
            case 9:
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_trial_expired_popup_renew_click");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_trial_expired_popup_renew_click");
                }
                break;
            case 10:
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_trial_expired_popup_close_click");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_trial_expired_popup_close_click");
                }
                break;
            case 11:
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_trial_expired_popup_load");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_trial_expired_popup_load");
                }
                break;
            case 12:
                mUmengService.onEvent("b_sync_chinese_basic_unit_trial_expired_popup_load");
                break;
            case 13:
                if (isNormalExercise) {
                    mUmengService.onEvent("b_sync_chinese_basic_unit_barrier_popup_confirm_click");
                } else {
                    mUmengService.onEvent("b_sync_math_midreview_unit_barrier_popup_confirm_click");
                }
                break;
            case 14:
                StatisticsLogger.logEvent("scv", values, false);
                break;
            case 15:
                // Flag 15 needs an Integer unit id: 23, 22 and 21 map to type "0", "1" and "2",
                // and any other id sends an empty type. A missing or non-Integer extra logs
                // nothing.
                if (extra != null && extra.length > 0 && extra[0] instanceof Integer) {
                    int unitId = (Integer) extra[0];
                    Map<String, String> mapValues1 = new HashMap<>();
                    String type = "";
                    if (unitId == 23) {
                        type = "0";
                    } else if (unitId == 22) {
                        type = "1";
                    } else if (unitId == 21) {
                        type = "2";
                    }
                    mapValues1.put("type", type);
                    StatisticsLogger.logEvent("scr", mapValues1, false);
                }
                break;
            case 16:
                StatisticsLogger.logEvent("scs", values, false);
                break;
            case 17:
                StatisticsLogger.logEvent("sct", values, false);
                break;
            case 18:
                StatisticsLogger.logEvent("scu", values, false);
                break;
        }
    }
}
