/*
 * Opens MainPlayFragment in a graded-reading answer scene. Each public method passes a scene
 * constant and a key_type to openScene. openScene puts both into the arguments, creates the
 * fragment for the caller's activity with no animation, and shows it from the caller.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;

/**
 * 打开分级阅读的答题场景：能力测试（场景 16，key_type 1）和升级考试（场景 17，key_type 4）
 */
public class GradedPlayNavigator {

    /**
     * 能力测试
     */
    public static void openPracticeScene(BaseFragment fragment) {
        // Produces the same arguments as startAbilityTest: the test scene with key_type 1.
        openScene(fragment, MainPlayFragment.SCENE_GRADED_TEST, 1);
    }

    /**
     * 体验营里的能力测试
     */
    public static void startAbilityTest(BaseFragment fragment) {
        openScene(fragment, MainPlayFragment.SCENE_GRADED_TEST, 1);
    }

    /**
     * 升级考试
     */
    public static void openReviewScene(BaseFragment fragment) {
        openScene(fragment, MainPlayFragment.SCENE_GRADED_EXAM, 4);
    }

    private static void openScene(BaseFragment fragment, int scene, int type) {
        Bundle args = new Bundle();
        args.putInt(MainPlayFragment.BUNDLE_ARGS_SCENE, scene);
        args.putInt("key_type", type);
        // Arguments are attached before showFragment, so the play page reads its scene and type
        // from the start.
        MainPlayFragment playFragment = BaseFragment.newFragment(fragment.getActivity(), MainPlayFragment.class);
        playFragment.setAnimationType(AnimationType.ANIM_NONE);
        playFragment.setArguments(args);
        fragment.showFragment(playFragment);
    }
}
