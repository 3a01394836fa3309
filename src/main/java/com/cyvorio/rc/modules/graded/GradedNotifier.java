/*
 * Builds broadcast bundles for the graded-reading pages. Each static method puts an action string
 * under BroadcastActions.extraAction, adds any payload under fixed keys, and hands the bundle to
 * the calling fragment's notifyFriendsDataChange. Receivers read the same action key in
 * onFriendsDataChange and compare the string exactly. GradedTaskResultFragment matches
 * "action_share_success" and GradedUpgradeConditionFragment matches "action_exam_result", so
 * action names and extra keys here must stay in step with theirs. No state is kept, and every call
 * builds a new bundle.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.modules.util.BroadcastActions;

/**
 * 分级阅读模块 通知friends 广播
 */
public class GradedNotifier {

    /**
     * 通知体验营刷新分级信息
     */
    public static void notifyRefreshCamp(BaseFragment baseFragment, MissionDetailInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "action_refresh_camp");
        // The info travels as a Serializable under "online_graded_info", so a receiver has to cast
        // it back to MissionDetailInfo.
        bundle.putSerializable("online_graded_info", info);
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知刷新主页和任务页
     */
    public static void notifyRefreshMain(BaseFragment baseFragment, String bookId) {
        Bundle bundle = new Bundle();
        // Receivers compare this action string character for character, so it must stay exactly as
        // written.
        bundle.putString(BroadcastActions.extraAction, "action_resfresh_main");
        bundle.putString("params_book_id", bookId);
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知任务页换成所选书籍
     */
    public static void notifyRefreshTask(BaseFragment baseFragment, String bookId) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "action_refresh_task");
        bundle.putString("params_book_id", bookId);
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知换书，args 带 class_id 和 params_book_id
     */
    public static void notifyChangeBook(BaseFragment baseFragment, Bundle args) {
        // The copy constructor takes over the caller's class_id and params_book_id entries, and
        // the action key is added to the copy, so the caller's bundle is left unchanged.
        Bundle bundle = new Bundle(args);
        bundle.putString(BroadcastActions.extraAction, "action_change_book");
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知任务页恢复翻页
     */
    public static void notifyRefreshTaskCanScroll(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "action_refresh_task_can_scroll");
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知能力测试结果
     */
    public static void notifyTestResult(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "action_test_result");
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知升级考试结果
     */
    public static void notifyExamResult(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "action_exam_result");
        // GradedUpgradeConditionFragment closes itself when it receives this action.
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知分享成功，可领取奖励的地址
     */
    public static void notifyShareSuccess(BaseFragment baseFragment, String receivedUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "action_share_success");
        // "weburl" is the key GradedTaskResultFragment reads on this action to open the reward
        // page.
        bundle.putString("weburl", receivedUrl);
        baseFragment.notifyFriendsDataChange(bundle);
    }
}
