/*
 * Broadcasts puzzle events from a fragment to its friend fragments: each static method puts an
 * action string under BroadcastActions.ACTION_KEY, plus an optional serializable payload, into a
 * Bundle and passes it to the sender's notifyFriendsDataChange. The seven puzzle-info methods
 * share the payload key data_puzzle_info_new and differ only in action, so a receiver tells them
 * apart by action alone. The result and do-exit notifications also reset SasInfoFragment's static
 * round state before sending, so the next info screen starts again at round one.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.modules.util.BroadcastActions;

public class PuzzleNotifier {

    /**
     * Holds exactly the seven action strings the puzzle-info methods send; the result,
     * boot-finish, do-exit and buy-adapt-vip actions are not in it. A new puzzle-info action has
     * to be added both here and in its method.
     */
    public static final String[] PUZZLE_INFO_ACTIONS = new String[] {
            "action_get_puzzle_info_from_create",
            "action_get_puzzle_info_from_result",
            "action_get_puzzle_info_from_select_grade",
            "action_get_puzzle_info_from_do_exit",
            "action_get_puzzle_info_from_unlock_puzzle",
            "action_get_puzzle_info_from_unlock_gift",
            "action_get_puzzle_info_from_buy_vip"
    };

    /**
     * Sends the puzzle info under the create action; the other puzzle-info senders below differ
     * only in the action string.
     */
    public static void notifyCreatePuzzleInfo(BaseFragment sender, PuzzleInfo puzzleInfo) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_info_from_create");
        args.putSerializable("data_puzzle_info_new", puzzleInfo);
        sender.notifyFriendsDataChange(args);
    }

    public static void notifySelectGradePuzzleInfo(BaseFragment sender, PuzzleInfo puzzleInfo) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_info_from_select_grade");
        args.putSerializable("data_puzzle_info_new", puzzleInfo);
        sender.notifyFriendsDataChange(args);
    }

    public static void notifyResultPuzzleInfo(BaseFragment sender, PuzzleInfo puzzleInfo) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_info_from_result");
        args.putSerializable("data_puzzle_info_new", puzzleInfo);
        sender.notifyFriendsDataChange(args);
    }

    public static void notifyDoExitPuzzleInfo(BaseFragment sender, PuzzleInfo puzzleInfo) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_info_from_do_exit");
        args.putSerializable("data_puzzle_info_new", puzzleInfo);
        sender.notifyFriendsDataChange(args);
    }

    public static void notifyUnlockPuzzlePuzzleInfo(BaseFragment sender, PuzzleInfo puzzleInfo) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_info_from_unlock_puzzle");
        args.putSerializable("data_puzzle_info_new", puzzleInfo);
        sender.notifyFriendsDataChange(args);
    }

    public static void notifyUnlockGiftPuzzleInfo(BaseFragment sender, PuzzleInfo puzzleInfo) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_info_from_unlock_gift");
        args.putSerializable("data_puzzle_info_new", puzzleInfo);
        sender.notifyFriendsDataChange(args);
    }

    public static void notifyBuyVipPuzzleInfo(BaseFragment sender, PuzzleInfo puzzleInfo) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_info_from_buy_vip");
        args.putSerializable("data_puzzle_info_new", puzzleInfo);
        sender.notifyFriendsDataChange(args);
    }

    /**
     * Resetting first clears the round number and integral total before any receiver reacts to the
     * result; the result travels under data_puzzle_result.
     */
    public static void notifyPuzzleResult(BaseFragment sender, ExerciseResult result) {
        SasInfoFragment.resetRound();
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_get_puzzle_result");
        args.putSerializable("data_puzzle_result", result);
        sender.notifyFriendsDataChange(args);
    }

    /**
     * Carries the action alone, with no payload.
     */
    public static void notifyFakePlayBootFinish(BaseFragment sender) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_fake_play_boot_finish");
        sender.notifyFriendsDataChange(args);
    }

    /**
     * Also resets the round state, so leaving mid-run discards the rounds and integral accumulated
     * in SasInfoFragment.
     */
    public static void notifyPuzzleDoExit(BaseFragment sender) {
        SasInfoFragment.resetRound();
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_puzzle_do_exit");
        sender.notifyFriendsDataChange(args);
    }

    public static void notifyPuzzleBuyAdaptVip(BaseFragment sender) {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.ACTION_KEY, "action_puzzle_buy_adapt_vip");
        sender.notifyFriendsDataChange(args);
    }
}
