/*
 * Packs a user action into a Bundle, with the action name under BroadcastActions.extraAction, and
 * hands it to the given fragment's notifyFriendsDataChange. A guess result also carries the
 * progress object and two flags. The star prize carries only its action name, which
 * IdiomBookshelfFragment matches to reload its shelf.
 */
package com.cyvorio.rc.modules.idiom;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.IntegralProgress;
import com.cyvorio.rc.modules.util.BroadcastActions;

/**
 * 用于发送一些用户行为，数据更新广播
 *
 */
public class IdiomActionSender {
    /**
     * 发送猜词结果广播
     *
     * @param progress 猜词结果
     * @param isLastLevel 是否为最后一关
     * @param isGuessed 是否已猜过
     */
    public static void sendGuessResult(BaseFragment fragment,
                                       IntegralProgress progress, boolean isLastLevel, boolean isGuessed) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.extraAction, "action_guess_result");
        // Receivers must read these extras with the same literal keys.
        args.putSerializable("guess_result", progress);
        args.putBoolean("guess_is_last_level", isLastLevel);
        args.putBoolean("guess_is_guessed", isGuessed);
        fragment.notifyFriendsDataChange(args);
    }

    public static void sendLearnPrizeStar(BaseFragment fragment) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.extraAction, "action_learn_prize_star");
        fragment.notifyFriendsDataChange(args);
    }
}
