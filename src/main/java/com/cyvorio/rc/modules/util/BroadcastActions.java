/*
 * Collects the action strings that pages exchange and the helpers that send them along two routes.
 * Most helpers build a Bundle holding one action under extraAction and hand it to
 * BaseFragment.notifyFriendsDataChange, so a receiver reads that key and compares the string with
 * these constants. notifyHomeworkChange adds more values to that Bundle. The exam and study plan
 * helpers instead send an Intent whose action is the constant through LocalBroadcastUtils, with no
 * extras. Several constants and methods are second names for one value or call, so either name
 * reaches the same receivers.
 */
package com.cyvorio.rc.modules.util;

import android.content.Intent;
import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.LocalBroadcastUtils;

/**
 * Action strings that pages pass to their friend pages (notifyFriendsDataChange) in a Bundle under
 * the "friend_action" key, the key that the exercise module's ActionConstants uses too, and the
 * few actions sent as local broadcasts.
 */
public class BroadcastActions {

    /** Bundle key of the action; all its names are the one key. */
    public static final String extraAction = "friend_action";
    /**
     * Each alias holds the same string as extraAction, so code that puts the action under one name
     * and reads it under another still matches.
     */
    public static final String ACTION_KEY = extraAction;
    public static final String KEY_ACTION = extraAction;
    public static final String EXTRA_ACTION = extraAction;
    public static final String KEY_FRIEND_ACTION = extraAction;

    /**
     * These are Bundle keys for a section id, separate from the action key; no helper in this
     * class puts them into a Bundle.
     */
    public static final String EXTRA_SECTION_ID = "extra_section_id";
    public static final String gmcSectionIdByLevelKey = "gmc_section_id_by_level";

    /**
     * Receivers compare the whole string, so a sender and a receiver must share the same constant
     * rather than retype the text.
     */
    public static final String missionChangeAction = "com.cyvorio.rc.action_missionchange";
    public static final String homeworkChangeAction = "com.cyvorio.rc.action_homeworkchange";
    public static final String homeworkStateChangeAction = "com.cyvorio.rc.action_homework_state_change";
    public static final String ocrHomeworkChangeAction = "com.cyvorio.rc.action_ocr_homework_change";
    public static final String userInfoChangeAction = "com.cyvorio.rc.action_userinfochange";
    public static final String classInfoChangeAction = "com.cyvorio.rc.action_classinfochange";
    public static final String wrongCountChangeAction = "com.cyvorio.rc.action_wrong_count_change";
    public static final String tabChangeAction = "com.cyvorio.rc.action_tab_change";
    public static final String showExitDialogAction = "com.cyvorio.rc.action_show_exit_dialog";
    public static final String attendanceSuccessAction = "com.cyvorio.rc.action_attendance_success";
    public static final String refreshPrizeEntryAction = "com.cyvorio.rc.action_refresh_prize_entry";
    public static final String jumpSasMainAction = "com.cyvorio.rc.action_jump_sas_main";
    /**
     * These two values lack the package prefix that most actions here carry; they are compared as
     * whole strings like the rest.
     */
    public static final String friendActionShieldChange = "friend_action_shield_change";
    public static final String PK_GIVE_UP = "friend_action_pk_give_up";

    /**
     * Where a pay-success action has both a lower-case and an upper-case name, the upper-case one
     * is an alias holding the identical string.
     */
    public static final String vipPaySuccessAction = "com.cyvorio.rc.action_vip_pay_success";
    public static final String ACTION_VIP_PAY_SUCCESS = vipPaySuccessAction;
    public static final String idiomPaySuccessAction = "com.cyvorio.rc.action_idiom_pay_success";
    public static final String ACTION_IDIOM_PAY_SUCCESS = idiomPaySuccessAction;
    public static final String ACTION_SCIENCE_PAY_SUCCESS = "com.cyvorio.rc.action_science_pay_success";
    public static final String studyCardPaySuccessAction = "com.cyvorio.rc.action_study_card_pay_success";
    public static final String ACTION_STUDY_CARD_PAY_SUCCESS = studyCardPaySuccessAction;
    public static final String studyCardNoviceGiftPaySuccessAction = "com.cyvorio.rc.action_study_card_novice_gift_pay_success";
    public static final String ACTION_GMC_PAY_SUCCESS = "com.cyvorio.rc.action_gmc_pay_success";
    public static final String ACTION_BLOCKADE_PAY_SUCCESS = "com.cyvorio.rc.action_blockade_pay_success";
    public static final String gmcBuyAnalysisAction = "com.cyvorio.rc.action_gmc_buy_analysis";
    public static final String gmcMissionChangeAction = "com.cyvorio.rc.action_gmc_mission_change";
    public static final String gmcStarChangeAction = "com.cyvorio.rc.action_gmc_star_change";
    public static final String correctNotebookRewardSuccessAction = "com.cyvorio.rc.action_correct_notebook_reward_success";

    public static final String exerciseSubmitAction = "com.cyvorio.rc.action_exercise_submit";
    public static final String exercisePkSubmitAction = "com.cyvorio.rc.aciton_exercise_pk_submit";
    public static final String exerciseDoTaskAction = "com.cyvorio.rc.action_exercise_do_task";
    public static final String exercisePkResultJumpAction = "com.cyvorio.rc.action_exercise_pk_result_jump";
    public static final String exercisePkQuitAction = "com.cyvorio.rc.action_exercise_pk_quit";
    public static final String exerciseJumpFromProfileMarketAction = "com.cyvorio.rc.action_exercise_jump_from_profile_market";
    public static final String exerciseJumpFromPkHomeAction = "com.cyvorio.rc.action_exercise_jump_from_pk_home";
    public static final String exercisePkCardNumChangeAction = "com.cyvorio.rc.action_exercise_pk_card_num_change";
    public static final String exerciseCoinNumChangeAction = "com.cyvorio.rc.action_exercise_coin_num_change";
    public static final String exerciseDoNextSectionAction = "com.cyvorio.rc.action_action_exercise_do_next_section";

    /**
     * ACTION_EXAM_BEGIN is the one of this group that sendExamBegin broadcasts below.
     */
    public static final String ACTION_EXAM_BEGIN = "com.cyvorio.rc.action_exam_begin";
    public static final String ACTION_EXAM_SUBMITTED = "com.cyvorio.rc.action_exam_submitted";
    public static final String ACTION_EXAM_LEAVE = "com.cyvorio.rc.action_exam_leave";
    public static final String ACTION_HOMEWORK_ANSWER_SHOWN = "com.cyvorio.rc.action_homework_answer_shown";
    public static final String ACTION_REFRESH_HOMEWORK_DETAIL = "com.cyvorio.rc.action_refresh_homework_detail";
    public static final String ACTION_NEW_REWARD_CARD = "com.cyvorio.rc.action_new_reward_card";
    public static final String ACTION_SWITCH_TAB = "com.cyvorio.rc.action_switch_tab";
    public static final String ACTION_FINISH_REWARD_PAGE = "com.cyvorio.rc.action_finish_reward_page";
    public static final String ACTION_REWARD_DATA_LOADED = "com.cyvorio.rc.action_reward_data_loaded";

    /**
     * This is the shared route for the one-value notifications: each call makes a fresh Bundle
     * holding only the action under extraAction, so receivers get no other data. fragment must be
     * non-null, since its method is called directly.
     */
    private static void notify(BaseFragment fragment, String action) {
        Bundle bundle = new Bundle();
        bundle.putString(extraAction, action);
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyMissionChange(BaseFragment fragment) {
        notify(fragment, missionChangeAction);
    }

    public static void notifyExerciseSubmit(BaseFragment fragment) {
        notify(fragment, exerciseSubmitAction);
    }

    public static void notifyUserInfoChange(BaseFragment fragment) {
        notify(fragment, userInfoChangeAction);
    }

    /**
     * This is a second name for notifyUserInfoChange; both send userInfoChangeAction, so callers
     * may use either.
     */
    public static void notifyUserInfoChanged(BaseFragment fragment) {
        notifyUserInfoChange(fragment);
    }

    public static void notifyClassInfoChange(BaseFragment fragment) {
        notify(fragment, classInfoChangeAction);
    }

    /**
     * This is a second name for notifyClassInfoChange, sending the same classInfoChangeAction.
     */
    public static void notifyClassChanged(BaseFragment fragment) {
        notifyClassInfoChange(fragment);
    }

    /**
     * Tells the homework pages that a homework was done; the overview reloads and shows
     * addIntegral.
     */
    public static void notifyHomeworkChange(BaseFragment fragment, String homeworkId, String status,
                                            float rightRate, int addIntegral) {
        // The Bundle is built here rather than through notify because it carries four values
        // beside the action. Receivers must read them with these exact keys and types, e.g.
        // rightRate with getFloat and addIntegral with getInt, since a get of the wrong type
        // returns the default.
        Bundle bundle = new Bundle();
        bundle.putString(extraAction, homeworkChangeAction);
        bundle.putString("homeworkId", homeworkId);
        bundle.putString("status", status);
        bundle.putFloat("rightRate", rightRate);
        bundle.putInt("addIntegral", addIntegral);
        fragment.notifyFriendsDataChange(bundle);
    }

    /** The exam count-down ended: the homework list and the exam cover listen for it. */
    public static void sendExamBegin() {
        // This goes through LocalBroadcastUtils rather than the fragment route, so it needs no
        // fragment and reaches registered broadcast receivers; the Intent carries only its action.
        LocalBroadcastUtils.sendBroadcast(new Intent(ACTION_EXAM_BEGIN));
    }

    /** The exam alarm went off. */
    public static void notifyExamStart() {
        // It only delegates, so the alarm and the end of the count-down produce the identical
        // broadcast.
        sendExamBegin();
    }

    /** Asks the main page to open the study plan (sas) home. */
    public static void jumpToSasMain() {
        // As with sendExamBegin, this is a bare Intent whose only content is jumpSasMainAction.
        LocalBroadcastUtils.sendBroadcast(new Intent(jumpSasMainAction));
    }
}
