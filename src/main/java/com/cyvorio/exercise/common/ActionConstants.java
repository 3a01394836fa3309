/*
 * Defines the action strings that screens pass to each other as bundle values, plus one helper
 * that sends the correct-notebook submit action. A sender puts one of these strings under the
 * friendAction key and hands the bundle to a fragment's notifyFriendsDataChange. A receiver tells
 * events apart by comparing the text, so each value must stay unique and must match on both sides.
 */
package com.cyvorio.exercise.common;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;

public class ActionConstants {

    /**
     * This is a bundle key, not an action: the value stored under it is one of the action strings
     * below, as notifyCorrectNotebookSubmit shows.
     */
    public static String friendAction = "friend_action";

    /**
     * Values are matched as exact text, so editing one breaks any receiver that still compares
     * against the old literal rather than this field.
     */
    public static String missionChange = "com.cyvorio.rc.action_missionchange";
    public static String homeworkChange = "com.cyvorio.rc.action_homeworkchange";

    /**
     * 练习-提交之后
     */
    public static String exerciseSubmit = "com.cyvorio.rc.action_exercise_submit";

    /**
     * 练习-PK提交之后
     */
    public static String exercisePkSubmit = "com.cyvorio.rc.aciton_exercise_pk_submit";

    /**
     * 练习-做任务
     */
    public static String exerciseDoTask = "com.cyvorio.rc.action_exercise_do_task";

    /**
     * 练习-PK结果页跳转
     */
    public static String exercisePkResultJump = "com.cyvorio.rc.action_exercise_pk_result_jump";

    /**
     * 退出pk
     */
    public static String exercisePkQuit = "com.cyvorio.rc.action_exercise_pk_quit";

    /**
     * 练习-从个人中心商城跳转
     */
    public static String exerciseJumpFromProfileMarket = "com.cyvorio.rc.action_exercise_jump_from_profile_market";

    /**
     * 练习-从PK大厅跳转
     */
    public static String exerciseJumpFromPkHome = "com.cyvorio.rc.action_exercise_jump_from_pk_home";

    public static String exerciseRankRuleClickRedPoint = "com.cyvorio.rc.action_exercise_rank_rule_click_red_point";

    /**
     * 练习-任务状态变化了
     */
    public static String exerciseTaskStatusChange = "com.cyvorio.rc.action_exercise_task_status_change";

    /**
     *练习中pk卡数量变化
     */
    public static String exercisePkCardNumChange = "com.cyvorio.rc.action_exercise_pk_card_num_change";

    /**
     *练习中奥币数量变化
     */
    public static String exerciseCoinNumChange = "com.cyvorio.rc.action_exercise_coin_num_change";

    /**
     *改变教材版本
     */
    public static String exerciseBookSelectChange = "com.cyvorio.rc.action_exercise_book_select_change";

    /**
     * 修改选择教材版本
     */
    public static String exerciseVerticalBookSelectChange = "com.cyvorio.rc.action_exercise_vertical_book_select_change";

    public static String exerciseDoNextSection = "com.cyvorio.rc.action_action_exercise_do_next_section";

    /**
     * 基本信息修改之后
     */
    public static String userInfoChange = "com.cyvorio.rc.action_userinfochange";

    public static String classInfoChange = "com.cyvorio.rc.action_classinfochange";

    /**
     * 忘记密码的action
     */
    public static String forgetPwd = "com.cyvorio.rc.action_forgetpwd";

    /**
     * "成语"支付成功的action
     */
    public static String idiomPaySuccess = "com.cyvorio.rc.action_idiom_pay_success";

    public static String sciencePaySuccess = "com.cyvorio.rc.action_science_pay_success";

    /**
     * "VIP"开通成功的action
     */
    public static String vipPaySuccess = "com.cyvorio.rc.action_vip_pay_success";

    /**
     * This action is sent by notifyCorrectNotebookSubmit below, the only helper in this class;
     * callers put every other action here into a bundle themselves.
     */
    public static String correctNotebookSubmit = "com.cyvorio.rc.action_correct_notebook_submit";

    /**
     * "错题本"作业提交的action
     */
    public static String correctNotebookHomeworkSubmit = "com.cyvorio.rc.action_correct_notebook_homework_submit";

    public static String correctNotebookDoNext = "com.cyvorio.rc.action_correct_notebook_do_next";

    /**
     * Builds a new Bundle holding the single pair friendAction to correctNotebookSubmit and passes
     * it to the fragment's notifyFriendsDataChange. The fragment is used without a check, so a
     * null argument throws NullPointerException.
     */
    public static void notifyCorrectNotebookSubmit(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(ActionConstants.friendAction, ActionConstants.correctNotebookSubmit);
        baseFragment.notifyFriendsDataChange(bundle);
    }

}
