/*
 * Static helpers that tell related fragments about reading events. Each builds a Bundle whose
 * BroadcastActions.extraAction entry names the event and passes it to the given fragment's
 * notifyFriendsDataChange. Only notifyReadingResult adds a payload. Which fragments receive the
 * bundle is decided by the framework, not here.
 */
package com.cyvorio.rc.modules.reading;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.modules.util.BroadcastActions;

/**
 * 阅读模块 通知friends 广播
 */
public class ReadingFriendsNotifier {

    /**
     * 通知广播阅读结果
     * @param baseFragment 当前类
     * @param bookPassInfo 通关信息
     */
    public static void notifyReadingResult (BaseFragment baseFragment, BookPassInfo bookPassInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "friend_action_reading_get_result");
        // Receivers read the pass data under this key; putSerializable requires BookPassInfo to be
        // Serializable.
        bundle.putSerializable("friend_data_reading_get_result", bookPassInfo);
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知刷新书架书籍解锁状态
     * @param baseFragment baseFragment
     */
    public static void notifyBookUnlock (BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        // Sent with no payload, so receivers must reload the unlock state themselves.
        bundle.putString(BroadcastActions.extraAction, "action_book_unlock");
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知阅读下一关
     * @param baseFragment baseFragment
     */
    public static void notifyReadNext(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "action_read_next");
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知奖励成就界面
     * @param baseFragment baseFragment
     */
    public static void notifyRewardAchievement(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "friend_action_reward_achievement");
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知回到角色信息页面
     * @param baseFragment baseFragment
     */
    public static void notifyGoBackToRoleInfo(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, "friend_action_go_back_to_role_info");
        baseFragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 通知读书群领奖状态
     * @param baseFragment baseFragment
     */
    public static void notifyGroupAwardState(BaseFragment baseFragment) {
        Bundle bundle = new Bundle();
        // Unlike the other actions, this one carries the package prefix; ReadingGroupInfoFragment
        // sends it after a successful award claim.
        bundle.putString(BroadcastActions.extraAction, "com.cyvorio.rc.action_reading_group_award_state");
        baseFragment.notifyFriendsDataChange(bundle);
    }

}
