/*
 * Adapts the shared exercise map to English: it supplies the knowledge-point and level-list URLs,
 * the VIP and pay dialog texts and the pay page to open, and starts play for a chosen level. Level
 * taps open the play scene through the inherited scene manager with scene 10. uMengCount maps
 * option ids to analytics events; most carry the static pay status from ExerciseHomePageFragment,
 * and several fire only for normal exercise.
 */
package com.cyvorio.exercise.english;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExerciseMapFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.dialog.MapVipDialog;
import com.cyvorio.exercise.dialog.PayGiftDialog;
import com.cyvorio.exercise.model.UnitLevels;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.rc.commons.dialog.ContentFragment;

import java.util.HashMap;

@Scene("exerciseEnglishMap")
public class ExerciseEnglishMapFragment extends ExerciseMapFragment {
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }
    @Override
    protected String getKnowledgePointUrl(String id) {
        return ExerciseUrls.getEnglishKnowledgeListUrl(id);
    }
    @Override
    protected String getLevelListUrl(int id) {
        return ExerciseUrls.getEnglishLevelListUrl(id);
    }
    @Override
    protected void jumpToPayFragment() {
        // Picks the study-card pay page when the preference flag is set, else the regular English
        // pay page; unlike the home page, no exchange listener is attached.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            this.showFragment(BaseUIFragment.newFragment(this.getActivity(),
                    StudyCardExerciseEnglishPayPageFragment.class));
        } else {
            this.showFragment(BaseUIFragment.newFragment(this.getActivity(), ExerciseEnglishPayPageFragment.class));
        }
    }
    @Override
    protected void setVipGuideText(MapVipDialog dialog) {
        dialog.setGuideText("晨光练习·英语会员，额外奖励");
    }
    @Override
    protected void setNotBuyContent(PayGiftDialog dialog) {
        // Header for users who never bought: gift title image, a not-opened title, a message to
        // open the English practice, and an open button.
        dialog.setHeader(R.drawable.icon_exercise_gift_title_not_vip,
                "功能未开通",
                "现在开通\"晨光练习·英语\"，就能继续\n闯关，更有以下惊喜礼包拿!",
                "去开通");
    }

    @Override
    protected void setExpireContent(PayGiftDialog dialog) {
        // Same layout for an expired membership, with the renew image, message and button.
        dialog.setHeader(R.drawable.icon_exercise_gift_title_buy_vip, "这个功能到期了",
                "现在续费\"晨光练习·英语\"，就能继续\n闯关，更有以下惊喜礼包拿!",
                "去续费");
    }
    @Override
    protected String getClickLevelNotice(UnitLevels.LevelItem item) {
        // Returns one fixed string resource whatever the item.
        return getString(R.string.exercise_more_three_section);
    }

    @Override
    protected void play(UnitLevels.LevelItem item) {
        // Every level plays as scene 10 with the normal-exercise origin, passing the level's
        // section id, level type and subject type.
        this.mSceneManager.openPlayWithScene(10, item.courseSectionId, item.levelType, item.subjectType, "params_from_exercise_normal",
                new ContentFragment.Callback2() {
                });
    }
    @Override
    protected void uMengCount(int optionID, Object... params) {
        HashMap<String, String> umengMap = new HashMap<>();
        // Status is the static pay status minus 1, e.g. 4 gives "3"; cases 3 and 6 to 12 do not
        // send this map.
        umengMap.put("status", String.valueOf(ExerciseHomePageFragment.mPayStatus-1));
        // Ids without a case, such as 2, 5 and 13, log nothing.
        switch (optionID) {
            case 1:
                // Cases gated on isNormalExercise log nothing in other modes; 12 and 14 to 18 log
                // regardless.
                if (isNormalExercise) {
                    StatisticsLogger.logEvent("seo", umengMap, false);
                }
                break;
            case 3:
                // Without a LevelItem as first argument nothing is logged; otherwise a separate
                // map carries only whether the level has paid coins, 1 or 0.
                if (params == null || params.length <= 0 || !(params[0] instanceof UnitLevels.LevelItem)) {
                    break;
                }
                UnitLevels.LevelItem levelItem = (UnitLevels.LevelItem)params[0];
                HashMap<String, String> umengMap1 = new HashMap<>();
                umengMap1.put("coin", levelItem.existPayCoins ? "1" : "0");
                StatisticsLogger.logEvent("seq", umengMap1, false);
                break;
            case 4:
                if (isNormalExercise) {
                    StatisticsLogger.logEvent("se3f", umengMap, false);
                }
                break;
            case 6:
                if(isNormalExercise){
                    mUmengService.onEvent("b_sync_english_basic_unit_vip_expired_popup_renew_click");
                }
                break;
            case 7:
                if(isNormalExercise){
                    mUmengService.onEvent("b_sync_english_basic_unit_vip_expired_popup_close_click");
                }
                break;
            case 8:
                if(isNormalExercise){
                    mUmengService.onEvent("b_sync_english_basic_unit_vip_expired_popup_load");
                }
                break;
            case 9:
                if(isNormalExercise){
                    mUmengService.onEvent("b_sync_chinese_basic_unit_trial_expired_popup_renew_click");
                }
                break;
            case 10:
                if(isNormalExercise){
                    mUmengService.onEvent("b_sync_chinese_basic_unit_trial_expired_popup_close_click");
                }
                break;
            case 11:
                if(isNormalExercise){
                    mUmengService.onEvent("b_sync_english_basic_unit_trial_expired_popup_load");
                }
                break;
            case 12:
                // Same event as case 11 but not gated on isNormalExercise.
                mUmengService.onEvent("b_sync_english_basic_unit_trial_expired_popup_load");
                break;
            case 14:
                StatisticsLogger.logEvent("sev", umengMap, false);
                break;
            case 15:
                StatisticsLogger.logEvent("ser", umengMap, false);
                break;
            case 16:
                StatisticsLogger.logEvent("ses", umengMap, false);
                break;
            case 17:
                StatisticsLogger.logEvent("set", umengMap, false);
                break;
            case 18:
                StatisticsLogger.logEvent("seu", umengMap, false);
                break;
            case 19:
                if (isNormalExercise) {
                    StatisticsLogger.logEvent("se3e", umengMap, false);
                }
                break;
        }
    }
}
